// Replacement for the video-info (UPS) service, in process: builds the UPS answer for a video id
// from the catalogue (com.taobao.motou.stub.catalogue.Catalogue). The video is the programme
// episode whose vidStr matches; its streams are one per stream type (the episode's
// "streamTypes", else the catalogue's ups.defaultStreamTypes) and per audio language (the
// episode's "languages" [{code, lang, vid}], else one "default" language), each with the URL
// <ups.streamUrlBase>/<vid>/<type>.m3u8. An episode may carry "drmType". A paid episode (a
// "payTypeCode" the catalogue's ups.pay.buttons names: 210 member, 221 ticket, 222 pay) is
// answered as a trial, as the service answers a viewer without that right (no account of the
// sign-in stand-in has a membership, ticket or purchase): a Trial of ups.pay.trialSeconds and the
// pay info the app reads - the buy link <ups.pay.buyLink>?vid=<vid> and the scenes
// "trial_playing" and "trial_end", each with a "title" (ups.pay.titles) and a "buttonBuy" (the
// code's button text). A free episode gets neither. An unknown id is an error.
package com.taobao.motou.stub.ups;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.youku.upsplayer.module.AudioLang;
import com.youku.upsplayer.module.Component;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.PayScenes;
import com.youku.upsplayer.module.Scene;
import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.Trial;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.module.VipPayInfo;
import com.youku.upsplayer.module.VipPayInfoResult;

import java.util.ArrayList;
import java.util.List;

public final class UpsServer {

    /** Error code of an unknown video id. */
    public static final int ERR_NO_VIDEO = -2004;

    public static final String DEFAULT_LANG = "default";

    /** Pay scenes of a trial: while it plays, and after it ended. */
    private static final String SCENE_PLAYING = "trial_playing";
    private static final String SCENE_END = "trial_end";

    private UpsServer() {
    }

    public static class UpsException extends Exception {
        public final int code;

        UpsException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static String categoryName(Catalogue cat, String cateId) {
        for (JsonElement c : cat.array("categories")) {
            if (cateId.equals(Catalogue.str(c.getAsJsonObject(), "id"))) {
                return Catalogue.str(c.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    public static VideoInfo videoInfo(String vid) throws UpsException {
        Catalogue cat = Catalogue.get();
        JsonObject programme = cat.programmeByVid(vid);
        if (null == programme) {
            throw new UpsException(ERR_NO_VIDEO, "no video " + vid);
        }
        JsonObject episode = Catalogue.findVideo(programme, vid);
        JsonObject ups = cat.object("ups");

        Video video = new Video();
        video.id = vid;
        video.encodeid = vid;
        video.title = Catalogue.str(episode, "name");
        video.seconds = episode.has("seconds") ? episode.get("seconds").getAsDouble() : 0;
        video.category_letter_id = Catalogue.str(programme, "cateId");

        Show show = new Show();
        show.id = Catalogue.str(programme, "showId");
        show.encodeid = show.id;
        show.title = Catalogue.str(programme, "title");
        show.showcategory = categoryName(cat, Catalogue.str(programme, "cateId"));
        show.video_type = Catalogue.str(episode, "videoType").isEmpty() ? "正片" : Catalogue.str(episode, "videoType");

        JsonArray types = episode.has("streamTypes") ? episode.getAsJsonArray("streamTypes")
                : ups.getAsJsonArray("defaultStreamTypes");
        List<AudioLang> langs = new ArrayList<AudioLang>();
        if (episode.has("languages")) {
            for (JsonElement l : episode.getAsJsonArray("languages")) {
                AudioLang al = new AudioLang();
                al.langcode = Catalogue.str(l.getAsJsonObject(), "code");
                al.lang = Catalogue.str(l.getAsJsonObject(), "lang");
                al.vid = Catalogue.str(l.getAsJsonObject(), "vid");
                langs.add(al);
            }
        } else {
            AudioLang al = new AudioLang();
            al.langcode = DEFAULT_LANG;
            al.lang = "默认";
            al.vid = vid;
            langs.add(al);
        }

        String base = Catalogue.str(ups, "streamUrlBase");
        String drmType = Catalogue.str(episode, "drmType");
        List<Stream> streams = new ArrayList<Stream>();
        JSONObject streamTypes = new JSONObject();
        for (AudioLang al : langs) {
            JSONArray langTypes = new JSONArray();
            for (JsonElement t : types) {
                Stream s = new Stream();
                s.stream_type = t.getAsString();
                s.audio_lang = al.langcode;
                s.m3u8_url = base + "/" + al.vid + "/" + s.stream_type + ".m3u8";
                s.milliseconds_video = (long) (video.seconds * 1000);
                s.drm_type = drmType;
                if (!drmType.isEmpty()) {
                    s.encryptR_server = "r2-" + al.vid;
                    s.stream_ext = new Stream.StreamExt();
                    s.stream_ext.copyright_key = "ck-" + al.vid + "-" + s.stream_type;
                }
                streams.add(s);
                langTypes.add(s.stream_type);
            }
            streamTypes.put(al.langcode, langTypes);
        }
        video.stream_types = streamTypes;

        Dvd dvd = new Dvd();
        dvd.audiolang = langs.toArray(new AudioLang[0]);
        dvd.head = Catalogue.str(episode, "headSeconds");
        dvd.tail = Catalogue.str(episode, "tailSeconds");

        JsonObject pay = ups.has("pay") ? ups.getAsJsonObject("pay") : new JsonObject();
        String button = payButton(pay, episode);
        Trial trial = null;
        VipPayInfo payInfo = null;
        if (null != button) {
            int seconds = pay.get("trialSeconds").getAsInt();
            JsonObject titles = pay.getAsJsonObject("titles");
            trial = new Trial();
            trial.time = String.valueOf(seconds);
            trial.trial_str = String.format(Catalogue.str(titles, SCENE_PLAYING), seconds / 60);
            payInfo = new VipPayInfo();
            payInfo.result = new VipPayInfoResult();
            payInfo.result.buy_link = Catalogue.str(pay, "buyLink") + "?vid=" + vid;
            payInfo.result.pay_scenes = new PayScenes();
            payInfo.result.pay_scenes.scenes = new Scene[]{
                    scene(SCENE_PLAYING, trial.trial_str, button),
                    scene(SCENE_END, Catalogue.str(titles, SCENE_END), button)};
        }
        return new VideoInfo(video, show, streams.toArray(new Stream[0]), dvd, trial, payInfo);
    }

    /** The buy button text of the episode's first paid code, or null for a free episode. */
    private static String payButton(JsonObject pay, JsonObject episode) {
        JsonObject buttons = pay.has("buttons") ? pay.getAsJsonObject("buttons") : new JsonObject();
        if (episode.has("payTypeCode")) {
            for (JsonElement code : episode.getAsJsonArray("payTypeCode")) {
                if (buttons.has(code.getAsString())) {
                    return buttons.get(code.getAsString()).getAsString();
                }
            }
        }
        return null;
    }

    private static Scene scene(String name, String title, String button) {
        Scene scene = new Scene();
        scene.scene = name;
        scene.components = new Component[]{component("title", title), component("buttonBuy", button)};
        return scene;
    }

    private static Component component(String code, String text) {
        Component c = new Component();
        c.code = code;
        c.text = text;
        return c;
    }
}

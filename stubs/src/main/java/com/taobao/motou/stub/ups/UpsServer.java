// Replacement for the video-info (UPS) service, in process: builds the UPS answer for a video id
// from the catalogue (com.taobao.motou.stub.catalogue.Catalogue). The video is the programme
// episode whose vidStr matches; its streams are one per stream type (the episode's
// "streamTypes", else the catalogue's ups.defaultStreamTypes) and per audio language (the
// episode's "languages" [{code, lang, vid}], else one "default" language), each with the URL
// <ups.streamUrlBase>/<vid>/<type>.m3u8. An episode may carry "trial" {time, trial_str} and
// "drmType". An unknown id is an error.
package com.taobao.motou.stub.ups;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.youku.upsplayer.module.AudioLang;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.Trial;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public final class UpsServer {

    /** Error code of an unknown video id. */
    public static final int ERR_NO_VIDEO = -2004;

    public static final String DEFAULT_LANG = "default";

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

        Trial trial = null;
        if (episode.has("trial")) {
            trial = new Trial();
            trial.time = Catalogue.str(episode.getAsJsonObject("trial"), "time");
            trial.trial_str = Catalogue.str(episode.getAsJsonObject("trial"), "trial_str");
        }
        return new VideoInfo(video, show, streams.toArray(new Stream[0]), dvd, trial, null);
    }
}

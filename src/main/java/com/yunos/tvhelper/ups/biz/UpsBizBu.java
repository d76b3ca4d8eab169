/*
 * Exposes the video-info service as a bundle: getVideoInfo starts an asynchronous request and
 * hands the resulting SdkVideoInfo to the caller's listener. The other methods take that
 * SdkVideoInfo and work out which definitions it offers and which stream URL to play. Each of them
 * looks only at streams whose audio language equals the video's current language code. They also
 * translate between numeric quality values, stream-type strings and Definition constants, and keep
 * no state between calls.
 */
package com.yunos.tvhelper.ups.biz;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.VideoInfoRequest;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.MediaMap;
import com.youku.playerservice.data.MediaMap.MediaFormat;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.SdkVideoInfo.QualityWeight;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.concurrent.Callable;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ups.api.IUpsApi;
import com.yunos.tvhelper.ups.api.UpsPublic;
import com.yunos.tvhelper.ups.api.UpsPublic.Definition;
import com.yunos.tvhelper.ups.api.UpsPublic.UpsRequestListener;
import com.yunos.tvhelper.ups.api.UpsPublic.VideoUrlInfoRequst;

import java.util.ArrayList;
import java.util.List;

class UpsBizBu extends LegoBundle implements IUpsApi {

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    @Override
    public String getName() {
        return "ups Bundle";
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void getVideoInfo(Context context, String videoId, final UpsRequestListener listener) {
        PlayerConfig config = new PlayerConfig();
        config.setAppVersion("7.5.0");
        // The request asks for named properties while it runs; only "stoken" gets a value, taken
        // from the passport session, and any other name gets an empty string.
        config.setDynamicProperties(new Callable<String>() {
            @Override
            public String call(String p) {
                if (p.equals("stoken")) {
                    return PassportManager.getInstance().getSToken();
                }
                return "";
            }
        });

        PlayTimeTrack playTimeTrack = new PlayTimeTrack();
        PlayVideoInfo playVid = new PlayVideoInfo(videoId).setNoAdv(true);
        VideoUrlInfoRequst urlInfoReq = new UpsPublic.VideoUrlInfoRequst(context, config, playTimeTrack, 7);
        urlInfoReq.request(playVid, new VideoInfoRequest.Callback() {
            @Override
            public void onSuccess(SdkVideoInfo respInfo) {
                listener.onVideoUrlInfo(respInfo);
            }

            @Override
            public void onFailure(VideoRequestError error) {
                listener.onVideoInfoFail(error);
            }

            @Override
            public void onStat(ConnectStat stat) {
            }
        });
    }

    @Override
    public String qualityToDefinition(int type) {
        for (Definition definition : Definition.values()) {
            if (type == definition.mQuality) {
                return definition.mDefinition;
            }
        }
        return "";
    }

    @Override
    public Definition getDefinitionByQuality(int quality){
        for (Definition definition : Definition.values()) {
            if (quality == definition.mQuality) {
                return definition;
            }
        }
        return null;
    }

    @Override
    public List<Definition> getSupportDefinitionList(SdkVideoInfo video) {
        if (video == null){
            return null;
        }
        List<Definition> canPlay = new ArrayList<>();
        String audioLang = video.getCurrentLanguageCode();
        List<BitStream> minList = new ArrayList<>();

        List<BitStream> allList = video.getBitStreamList();
        if (!ListUtil.isEmpty(allList) && !TextUtils.isEmpty(audioLang)){
            for (BitStream stream : allList){
                if (audioLang.equals(stream.getAudioLang())){
                    minList.add(stream);
                }
            }
        }

        if (containStream(minList, Definition.HD3.mQuality)){
            canPlay.add(Definition.HD3);
        }
        if (containStream(minList, Definition.HD2.mQuality)){
            canPlay.add(Definition.HD2);
        }
        if (containStream(minList, Definition.HD.mQuality)){
            canPlay.add(Definition.HD);
        }
        if (containStream(minList, Definition.SD.mQuality)){
            canPlay.add(Definition.SD);
        }
        return canPlay;
    }

    /**
     * Linear scan; an empty list gives false.
     */
    private boolean containStream(List<BitStream> list, int quality) {
        for (BitStream stream : list){
            if (stream.getQualityType() == quality) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<Definition> getAllDefinitionList(SdkVideoInfo video) {
        if (null == video) {
            return null;
        }

        VideoInfo info = video.getVideoInfo();
        if (null == info) {
            return null;
        }

        Video v = info.getVideo();
        if (null == v) {
            return null;
        }

        JSONObject obj = v.stream_types;
        if (obj == null){
            return null;
        }

        JSONArray typeArray = obj.getJSONArray(video.getCurrentLanguageCode());
        if (typeArray != null){
            // Matches keys as substrings of the serialized array text rather than comparing
            // elements one by one.
            String content = typeArray.toString();
            List<Definition> definitionList = new ArrayList<>();
            if (content.contains(Definition.HD3.mDefinitionKey)){
                definitionList.add(Definition.HD3);
            }
            if (content.contains(Definition.HD2.mDefinitionKey)){
                definitionList.add(Definition.HD2);
            }
            if (content.contains(Definition.HD.mDefinitionKey)){
                definitionList.add(Definition.HD);
            }
            if (content.contains(Definition.SD.mDefinitionKey)){
                definitionList.add(Definition.SD);
            }
            return definitionList;
        }
        return null;
    }

    @Override
    public String getUrlByQuality(SdkVideoInfo info, int quality){
        if (info == null || info.getVideoInfo() == null){
            return "";
        }
        // Starting at the maximum gap with a strict less-than means a stream is chosen only if its
        // gap is below that limit. On a tie, the first stream seen wins. If nothing qualifies, the
        // result stays empty.
        int perfectGap = SdkVideoInfo.QUALITY_WEIGHT_MAX_GAP;
        String perfectUrl = "";
        for (Stream stream : info.getVideoInfo().getStream()) {
            MediaFormat mediaFormat = MediaMap.getMediaH264(stream.stream_type);
            // Streams in other audio languages are skipped before any quality comparison.
            if (stream.audio_lang == null || !stream.audio_lang.equals(info.getCurrentLanguageCode())){
                continue;
            }
            if (mediaFormat.format == quality){
                return stream.m3u8_url;
            } else {
                int currentQualityGap = Math.abs(QualityWeight.getQualityWeight(mediaFormat.format).weight - QualityWeight.getQualityWeight(quality).weight);
                if (currentQualityGap < perfectGap){
                    perfectGap = currentQualityGap;
                    perfectUrl = stream.m3u8_url;
                }
            }
        }
        return perfectUrl;
    }

    @Override
    public String getDefinitionByType(String type) {
        String definition = "";
        if (!TextUtils.isEmpty(type)) {
           // Order matters because the tests are substring checks: "3gphd" and "flvhd" both
           // contain "hd", and "hd3" is tested before "hd", or "mp4hd3" would fall through to HD.
           // For example, "mp4hd2" fails the 3gphd, flv and hd3 tests, then matches "hd2".
           if (type.contains("3gphd")) {
                definition = UpsPublic.Definition.LC.mDefinition;
            } else if (type.contains("flvhd") || type.contains("flv")) {
                definition = UpsPublic.Definition.SD.mDefinition;
            } else if (type.contains("mp4hd3") || type.contains("hd3")) {
                definition = UpsPublic.Definition.HD3.mDefinition;
            } else if (type.contains("mp4hd2") || type.contains("hd2")) {
                definition = UpsPublic.Definition.HD2.mDefinition;
            } else if (type.contains("mp4hd") || type.contains("hd")) {
                definition = UpsPublic.Definition.HD.mDefinition;
            }
        }
        return definition;
    }
}

/*
 * Builds a list of play requests for the episodes after the current one and sends it to the
 * connected device as its next-play list. preloadPlayUrl starts a round: it trims or resets the
 * cached list in updateInfo, rechecks cached entries for expiry, then fetches play info one vid at
 * a time through UpsRequestListener. Each callback appends or replaces one entry and triggers the
 * next fetch until the programme has no next vid, a cap is hit or a failure occurs, and then
 * sendToDongle sends the list. The list, the parallel maps and the counters are shared by all
 * these steps, so callbacks drop results whose request no longer matches mCurrentReqInfo.
 */
package com.taobao.motou.common.ups;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.motou.common.mtop.ProgrammeMtop;
import com.taobao.motou.common.mtop.ProgrammeResult;
import com.taobao.motou.common.mtop.ProgrammeResultListener;
import com.taobao.motou.common.play.DefinitionMgr;
import com.taobao.motou.common.play.JujiInfo;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.play.SdkVideoInfoWrapper;
import com.taobao.motou.common.ut.DlnaTrack;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.DrmUtils;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ups.api.UpsApiBu;
import com.yunos.tvhelper.ups.api.UpsPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预加载后续剧集的播放地址，并作为连播列表发送给设备
 */
public class UpsManager {

    private final String TAG = "UpsManager";

    /**
     * 180 * 60 * 1000 = 10,800,000 ms caps the summed duration of the preloaded episodes and is
     * the fallback URL lifetime.
     */
    private final int MAX_MILLISECONDS = 180 * 60 * 1000; // 三小时
    /**
     * onVideoUrlInfo stops when mCurrentCount + 1 reaches this, so at most 19 entries are
     * collected in one round.
     */
    private final int MAX_EPISODES = 20;

    private RequestInfo mCurrentReqInfo;
    private ProgrammeMtop mProgrammeMtop;
    /**
     * Time of the last accepted preloadPlayUrl call; 0 until the first one, used for the 3 s
     * dedupe and for mElapseTime.
     */
    private long mPreRequestTime;
    /**
     * Milliseconds between the previous and the current preload; subtracted from each cached
     * entry's remaining expiry when it is rechecked.
     */
    private int mElapseTime;

    /**
     * Ordered next-play entries; index i holds episode mEpisodeStart + i.
     */
    private List<HurlRequest> mPlayList = new ArrayList<>();
    /**
     * Cumulative play time in ms from the start of the list up to and including this entry's end.
     */
    private Map<HurlRequest, Integer> mPlayUrlToMilliseconds = new HashMap<>();
    private Map<HurlRequest, String> mPlayUrlToVid = new HashMap<>();
    private Map<String, HurlRequest> mVidToPlayUrl = new HashMap<>();
    /**
     * Remaining URL lifetime in ms for each entry, parsed from the URL's expire parameter or
     * MAX_MILLISECONDS.
     */
    private Map<HurlRequest, Integer> mPlayUrlToExpire = new HashMap<>();
    /**
     * Duration in ms of each entry alone.
     */
    private Map<HurlRequest, Integer> mPlayUrlToDration = new HashMap<>();
    /**
     * Summed duration of the entries accepted so far in this round.
     */
    private int mCurrentMilliseconds;
    /**
     * Episode of the first list entry; mEpisodeEnd is one past the last known entry.
     */
    private int mEpisodeStart;
    private int mEpisodeEnd;
    /**
     * Number of leading list entries confirmed valid in the current round; also the slot the next
     * fetched entry is written to.
     */
    private int mCurrentCount;

    public UpsManager() {
    }

    /**
     * Runs only when the device supports the next-play-list call and the remote config enables
     * serialized play.
     */
    public void preloadPlayUrl(RequestInfo reqInfo) {
        if (DevBridgeManager.getInstance().getDeviceBridge().isSupport("com.youku.dop.player.setNextPlayList", 1) == false) {
            return;
        }

        if (SupportApiBu.api().orange().motou().supportSerializedPlay == false) {
            return;
        }

        LogEx.i(TAG, "requestInfo=" + reqInfo);
        // Ignores a repeat of the same show, language, quality and episode within 3000 ms of the
        // previous request.
        if (System.currentTimeMillis() - mPreRequestTime < 3000
                && null != reqInfo
                && mCurrentReqInfo != null
                && reqInfo.equals(mCurrentReqInfo)
                && reqInfo.getEpisode() == mCurrentReqInfo.getEpisode()) {
            return;
        }

        // Cancels any in-flight programme lookup from the previous round before the shared state
        // is changed.
        if (mProgrammeMtop != null) {
            mProgrammeMtop.cancle();
        }

        // On the first call mElapseTime stays 0, so nothing is deducted from expiries.
        if (mPreRequestTime > 0) {
            mElapseTime = (int) (System.currentTimeMillis() - mPreRequestTime);
        }
        updateInfo(reqInfo);

        mCurrentReqInfo = reqInfo;
        mPreRequestTime = System.currentTimeMillis();
        mCurrentMilliseconds = 0;
        mCurrentCount = 0;

        // Walks cached entries from the start, counting valid ones into mCurrentCount and
        // mCurrentMilliseconds; returns the first expired entry, or null.
        HurlRequest request = findFirstExpireUrl(0);
        // All cached entries are still valid: continue with the episode right after them, or send
        // the list as is when the programme has no further vid.
        if (null == request && !ListUtil.isEmpty(mPlayList)) {
            String nextVid = mCurrentReqInfo.getVid(mEpisodeStart + mCurrentCount);
            if (!TextUtils.isEmpty(nextVid)) {
                loadPlayUrl(nextVid);
            } else {
                sendToDongle(mPlayList);
            }
        } else {
            // An expired entry was found: its vid is unmapped and written into the current request
            // (the caller's object), so that vid is reloaded into the same slot. With an empty
            // list the requested vid is loaded.
            if (!ListUtil.isEmpty(mPlayList)) {
                String vid = mPlayUrlToVid.remove(request);
                mVidToPlayUrl.remove(vid);
                mCurrentReqInfo.setVid(vid);
            }
            loadPlayUrl(mCurrentReqInfo.getVid());
        }
    }

    /**
     * Picks the user's last definition when the video has that stream; otherwise the first
     * available of HD, SD, LC, HD2, HD3 in that order, and HD2 when none match.
     */
    public UpsPublic.Definition getDefinition(SdkVideoInfoWrapper videoInfo) {
        UpsPublic.Definition definition = UpsPublic.Definition.HD2;
        int quality = DefinitionMgr.getInst().getLastDefinition();
        if (quality == -1) {
            definition = UpsPublic.Definition.HD2;
        }

        if (videoInfo.containPlayStream(quality)) {// 使用用户上次选择的清晰度
            definition = UpsApiBu.api().getDefinitionByQuality(quality);
        } else {// 否则按固定顺序查找可用的清晰度
            if (videoInfo.containPlayStream(UpsPublic.Definition.HD.mQuality)) {
                definition = UpsPublic.Definition.HD;
            } else if (videoInfo.containPlayStream(UpsPublic.Definition.SD.mQuality)) {
                definition = UpsPublic.Definition.SD;
            } else if (videoInfo.containPlayStream(UpsPublic.Definition.LC.mQuality)) {
                definition = UpsPublic.Definition.LC;
            } else if (videoInfo.containPlayStream(UpsPublic.Definition.HD2.mQuality)) {
                definition = UpsPublic.Definition.HD2;
            } else if (videoInfo.containPlayStream(UpsPublic.Definition.HD3.mQuality)) {
                definition = UpsPublic.Definition.HD3;
            }
        }

        return definition;
    }

    /**
     * Reuses the list when the new request matches the current one, every entry has a cumulative
     * time, and the episode lies in [mEpisodeStart, mEpisodeEnd). Otherwise all cached state is
     * cleared and the list restarts at the requested episode.
     */
    private void updateInfo(RequestInfo regInfo) {
        if (regInfo != null) {
            regInfo.getShowId();
        }
        if (mCurrentReqInfo != null
                && mCurrentReqInfo.equals(regInfo)
                && !ListUtil.isEmpty(mPlayList)
                && mPlayUrlToMilliseconds.keySet().containsAll(mPlayList)
                && regInfo.getEpisode() >= mEpisodeStart
                && regInfo.getEpisode() < mEpisodeEnd) {
            // Number of leading entries that are now behind the requested episode and must be
            // dropped.
            int diffCount = regInfo.getEpisode() - mEpisodeStart;
            if (diffCount >= 0 && diffCount < mPlayList.size()) {
                int count = mPlayList.size();
                int thisdur = 0;

                for (int i = 0; i < count; i++) {
                    HurlRequest req = mPlayList.get(i);
                    // Dropped entries leave every map. thisdur ends as the cumulative time of the
                    // last dropped entry, which is the total duration of all dropped ones.
                    if (i < diffCount) {
                        String vid = mPlayUrlToVid.remove(req);
                        mVidToPlayUrl.remove(vid);
                        mPlayUrlToExpire.remove(req);
                        thisdur = mPlayUrlToMilliseconds.remove(req);
                        mPlayUrlToDration.remove(req);
                    } else {
                        // Rebases cumulative times to the new start; e.g. cumulative 30, 70, 120
                        // min with diffCount 2 gives thisdur 70, and the third entry becomes 50.
                        int milliseconds = mPlayUrlToMilliseconds.get(req);
                        mPlayUrlToMilliseconds.put(req, milliseconds - thisdur);
                    }
                }

                mCurrentMilliseconds -= thisdur;
                mCurrentCount -= diffCount;
                mPlayList = mPlayList.subList(diffCount, mPlayList.size() - 1);
            }

            // The new start is the requested episode; the end follows from the trimmed list
            // length.
            mEpisodeStart = regInfo.getEpisode();
            mEpisodeEnd = mEpisodeStart + mPlayList.size();
        } else {
            mCurrentMilliseconds = 0;
            mCurrentCount = 0;
            mEpisodeEnd = mEpisodeStart = regInfo.getEpisode();

            mPlayList.clear();
            mVidToPlayUrl.clear();
            mPlayUrlToVid.clear();
            mPlayUrlToMilliseconds.clear();
            mPlayUrlToExpire.clear();
            mPlayUrlToDration.clear();
        }
    }

    /**
     * An entry from startIndex onward stays valid while its cumulative play time plus the elapsed
     * time fits within its remaining expiry. For example, cumulative 3,600,000 plus elapsed
     * 600,000 against expiry 4,000,000 is past the limit. A valid entry is counted and its expiry
     * reduced by the elapsed time. The first failing entry loses its time, expiry and duration
     * mappings but stays in the list and is returned.
     */
    private HurlRequest findFirstExpireUrl(int startIndex) {
        int count = ListUtil.getListCount(mPlayList);
        HurlRequest request = null;
        HurlRequest reqv = null;
        boolean findExpire = false;
        for (int i = startIndex; i < count; i++) {
            reqv = mPlayList.get(i);
            if (mPlayUrlToMilliseconds.get(reqv) + mElapseTime <= mPlayUrlToExpire.get(reqv)) {
                mCurrentCount++;
                mCurrentMilliseconds += mPlayUrlToDration.get(reqv);
                int oldExpire = mPlayUrlToExpire.get(reqv);
                mPlayUrlToExpire.put(reqv, oldExpire - mElapseTime);
            } else {
                LogEx.w(TAG, "playUrl:" + reqv + " is invalidate.");
                mPlayUrlToExpire.remove(reqv);
                mPlayUrlToMilliseconds.remove(reqv);
                mPlayUrlToDration.remove(reqv);
                findExpire = true;
                break;
            }
        }

        return findExpire ? reqv : request;
    }

    private void loadPlayUrl(String vid) {
        // The listener captures the current request at call time so that a reply arriving after a
        // newer request is discarded.
        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), vid, new UpsRequestListener(mCurrentReqInfo));
    }

    private void loadProgramme(String vid) {
        // Looks up the programme for vid; the result continues the chain with the video after it,
        // or sends the list.
        mProgrammeMtop = new ProgrammeMtop();
        mProgrammeMtop.setVid(vid);
        mProgrammeMtop.request(new ProgrammeRequestListener(vid));
    }

    private void sendToDongle(List<HurlRequest> playList) {
        // Marks the known range as ending after the confirmed entries before the list goes to the
        // device.
        mEpisodeEnd = mEpisodeStart + mCurrentCount;
        for (int i = 0; i < mPlayList.size(); i++) {
            LogEx.i(TAG, mPlayList.get(i).getTitle() + ":" + mPlayList.get(i).getPlayUrl());
        }
        DevBridgeManager.getInstance().getDeviceBridge().setNextPlayRequestList(playList);
    }

    /**
     * Sets the requested language on the video info before choosing the definition, so the URL is
     * taken for that language's streams.
     */
    private String getPlayUrl(SdkVideoInfoWrapper videoInfo) {
        // 按请求的语言设置当前语言
        if (null != mCurrentReqInfo && !TextUtils.isEmpty(mCurrentReqInfo.getLanguageCode())) {
            videoInfo.setCurLangCode(mCurrentReqInfo.getLanguageCode());
        }

        // 优先使用用户设置的清晰度
        UpsPublic.Definition definition = getDefinition(videoInfo);

        String url = UpsApiBu.api().getUrlByQuality(videoInfo.getSdkVideoInfo(), definition.mQuality);
        return url;
    }

    private HurlRequest getRequest(SdkVideoInfoWrapper videoInfo) {
        HurlRequest request = null;
        if (videoInfo != null) {
            request = new HurlRequest();
            UpsPublic.Definition definition = getDefinition(videoInfo);

            request.addCustomProp("showVideoType", videoInfo.getShowVideoType())
                    .addCustomProp("category", videoInfo.getShowCategory()).addCustomProp("categoryId", String.valueOf(videoInfo.getCid()))
                    .addCustomProp("realVid", videoInfo.getVidByLangDes(videoInfo.getDefaultLangDes())).addCustomProp("langCode", videoInfo.getCurLangCode())
                    .setClient(PlayController.getInstance().getCurrentClient())
                    .setProjMode(DevProject.DevProjMode.NORMAL_2).setDuration(videoInfo.getDuration())
                    .setScene(DevProject.DevProjScene.LASTUSEDEV).setVid(videoInfo.getVid())
                    .setShowId(videoInfo.getShowId()).setShowTitle(videoInfo.getShowName()).setTitle(videoInfo.getTitle())
                    .setDefinition(definition.mQuality).setDefinitionName(definition.mDefinition).setProgress(videoInfo.getHeaderTime())
                    .setTailTime(videoInfo.getTailTime()).setPlayUrl(getPlayUrl(videoInfo)).setQuality(definition.mQuality)
                    .setSdkVideoInfo(videoInfo.getSdkVideoInfo())
                    ;

            int drmType = DrmUtils.getDrmType(videoInfo.getSdkVideoInfo(), definition.mQuality);
            if (drmType != -1) {
                DrmUtils.appendDrmCopyright(request, videoInfo.getSdkVideoInfo(), definition.mQuality);
                request.setDrmType(drmType);
            }

            if (DlnaTrack.getInst().getPlayTrack() != null) {
                request.setUtStartTime(DlnaTrack.getInst().getPlayTrack().startPlayTime);
                request.setUtGetExtraMediaInfoTime(DlnaTrack.getInst().getPlayTrack().getExtraMediaInfoTime);
            }
        }
        return request;
    }

    /**
     * Receives play info for one vid and extends the next-play list, keeping the request info that
     * was current when the fetch was issued.
     */
    private class UpsRequestListener implements UpsPublic.UpsRequestListener {

        private RequestInfo mRequestInfo;

        public UpsRequestListener(RequestInfo regInfo) {
            mRequestInfo = regInfo;
        }

        @Override
        public void onVideoUrlInfo(SdkVideoInfo videoInfo) {
            if (null == mRequestInfo) {
                return;
            }

            // Drops the result when the current request changed to a different show, language or
            // quality meanwhile.
            if (mRequestInfo.equals(mCurrentReqInfo) == false) {
                return;
            }

            SdkVideoInfoWrapper videoInfoWrapper = new SdkVideoInfoWrapper(videoInfo);
            HurlRequest request = getRequest(videoInfoWrapper);
            int milliseconds = mCurrentMilliseconds + videoInfoWrapper.getDuration();
            // Stops before adding this video if the total would pass three hours or the count cap
            // is reached, sending only the confirmed prefix. For example, with mCurrentCount 19,
            // 19 + 1 = 20 ≥ 20.
            if (milliseconds > MAX_MILLISECONDS || (mCurrentCount + 1) >= MAX_EPISODES) {
                sendToDongle(new ArrayList<>(mPlayList.subList(0, mCurrentCount)));
                return;
            }

            mCurrentMilliseconds += videoInfo.getDuration();
            if (request != null) {
                int expire = MAX_MILLISECONDS;

                // 累计播放时长超过播放地址的有效期时，直接发送给dongle
                try {
                    Uri uri = Uri.parse(request.getPlayUrl());
                    String eta = uri.getQueryParameter("expire");
                    expire = (int) (Integer.parseInt(eta) * 1000);
                    if (mCurrentMilliseconds > expire) {
                        sendToDongle(new ArrayList<>(mPlayList.subList(0, mCurrentCount)));
                        return;
                    }

                } catch (Exception e) {
                    // expire 无法解析时沿用默认值
                }

                // Overwrites the slot of an expired entry being reloaded, or appends when the list
                // has no entry at this index.
                if (mCurrentCount < mPlayList.size()) {
                    mPlayList.remove(mCurrentCount);
                    mPlayList.add(mCurrentCount, request);
                } else {
                    mPlayList.add(request);
                }

                mCurrentCount++;

                // Records this entry in every parallel map so later rounds can trim, rebase and
                // recheck it.
                mPlayUrlToMilliseconds.put(request, mCurrentMilliseconds);
                mVidToPlayUrl.put(videoInfo.getVid(), request);
                mPlayUrlToVid.put(request, videoInfo.getVid());
                mPlayUrlToExpire.put(request, expire);
                mPlayUrlToDration.put(request, videoInfo.getDuration());

                // Continues past this slot: reloads the next cached entry that has expired.
                // Otherwise it fetches the vid for episode mEpisodeStart + mCurrentCount, and
                // sends the whole list when no such vid exists.
                HurlRequest nextReq = findFirstExpireUrl(mCurrentCount);
                if (nextReq != null) {
                    String vid = mPlayUrlToVid.remove(nextReq);
                    mVidToPlayUrl.remove(vid);
                    loadPlayUrl(vid);
                } else {
                    String nextVid = mCurrentReqInfo.getVid(mEpisodeStart + mCurrentCount);
                    if (!TextUtils.isEmpty(nextVid)) {
                        loadPlayUrl(nextVid);
                    } else {
                        sendToDongle(mPlayList);
                    }
                }
            }
        }

        @Override
        public void onVideoInfoFail(VideoRequestError error) {
            if (!ListUtil.isEmpty(mPlayList) && null != mRequestInfo
                    && mRequestInfo.equals(mCurrentReqInfo)) {
                sendToDongle(new ArrayList<>(mPlayList.subList(0, mCurrentCount)));
            }
        }
    }

    /**
     * Handles the programme lookup for mVid: loads the vid of the video after it, and sends the
     * current list when there is none or the lookup fails.
     */
    private class ProgrammeRequestListener implements ProgrammeResultListener {
        private String mVid;

        public ProgrammeRequestListener(String vid) {
            mVid = vid;
        }

        @Override
        public void onProgrammeSuccess(ProgrammeResult result) {
            String vid = getNextVideoVid(result);
            if (!TextUtils.isEmpty(vid)) {
                loadPlayUrl(vid);
            } else {
                sendToDongle(mPlayList);
            }
        }

        @Override
        public void onFail(MtopPublic.MtopErr err) {
            sendToDongle(mPlayList);
        }

        /**
         * Returns "" for a null result or model, or when no next video follows mVid.
         */
        private String getNextVideoVid(ProgrammeResult result) {
            String vid = "";
            if (null == result || null == result.model) {
                return vid;
            }

            JujiInfo info = Utils.findJujiInfo(result.model, mVid);
            if (null != info && null != info.nextVideo) {
                vid = info.nextVideo.vidStr;
            }

            return vid;
        }
    }
}

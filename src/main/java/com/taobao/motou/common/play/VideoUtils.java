/*
 * Helpers for the play screen: building PayInfo from a video's VIP pay data, opening the Youku app
 * or its store entry, jumping to a third-party app or H5 page for a VideoInfo, and normalising
 * vids. getPayInfo relies on getVipPayInfoResult and getComponent; VideoInfo.equals and hashCode
 * rely on getDecodeVid.
 */
package com.taobao.motou.common.play;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.taobao.motou.common.R;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.SysUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.Component;
import com.youku.upsplayer.module.Scene;
import com.youku.upsplayer.module.VipPayInfoResult;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;

public class VideoUtils {

    /**
     * Scene names matched against the pay scenes in getComponent.
     */
    public static final String SCENE_END = "trial_end";
    public static final String SCENE_PLAYING = "trial_playing";

    private static final String TAG = "VideoUtils";

    private static final String SELECTED = "true";

    private static final String SCENE_CODE_TITLE = "title";
    private static final String SCENE_CODE_BUY = "buttonBuy";

    /**
     * Buy link comes from the VIP pay result; text comes from the components of the scene named
     * sen. Any non-null component marks the info valid; a title component sets the trial text with
     * two trailing spaces, a buttonBuy component sets the pay tip, and a later component with the
     * same code overwrites an earlier one.
     */
    public static PayInfo getPayInfo(SdkVideoInfo videoInfo, String sen) {
        PayInfo payInfo = new PayInfo();
        VipPayInfoResult result = getVipPayInfoResult(videoInfo);
        Component[] components = getComponent(videoInfo, sen);

        if (result != null) {
            payInfo.setBuyLink(result.buy_link);
        }

        if (components != null) {
            for (Component component : components) {
                if (component != null) {
                    payInfo.setValidate(true);
                    if (SCENE_CODE_TITLE.equals(component.code)) {
                        payInfo.setTrial(component.text + "  ");
                    } else if (SCENE_CODE_BUY.equals(component.code)) {
                        payInfo.setPayTips(component.text);
                    }
                }
            }
        }
        return payInfo;
    }

    /**
     * Error case: only the trial string is taken, and validity is set only when trial data exists.
     */
    public static PayInfo getErrorPayInfo(SdkVideoInfo vi) {
        PayInfo payInfo = new PayInfo();
        if (vi != null && vi.getTrial() != null) {
            payInfo.setValidate(true);
            payInfo.setTrial(vi.getTrial().trial_str);
        }
        return payInfo;
    }

    private static VipPayInfoResult getVipPayInfoResult(SdkVideoInfo sdkVideoInfo) {
        VipPayInfoResult result = null;
        if (sdkVideoInfo != null && sdkVideoInfo.getVipPayInfo() != null) {
            result = sdkVideoInfo.getVipPayInfo().result;
        }
        return result;
    }

    /**
     * Returns the components of the first non-null scene whose name equals scene, or null if any
     * link of the chain is missing or none match; scene must not be null since it is the receiver
     * of equals.
     */
    private static Component[] getComponent(SdkVideoInfo sdkVideoInfo, String scene) {
        if (sdkVideoInfo != null && sdkVideoInfo.getVipPayInfo() != null
                && sdkVideoInfo.getVipPayInfo().result != null
                && sdkVideoInfo.getVipPayInfo().result.pay_scenes != null
                && sdkVideoInfo.getVipPayInfo().result.pay_scenes.scenes != null) {
            for (Scene mem : sdkVideoInfo.getVipPayInfo().result.pay_scenes.scenes) {
                if (mem != null) {
                    if (scene.equals(mem.scene)) {
                        return mem.components;
                    }
                }
            }
        }
        return null;
    }

    /**
     * With the Youku app installed, opens a view intent whose URI has scheme youku, authority
     * play, query source=motou and vid when given; otherwise calls AppUtil.goToMarket with the
     * package name.
     */
    public static void goYKApp(String vid) {
    	if (SysUtils.isAppInstalled("com.youku.phone")) {
    		Uri.Builder builder = new Uri.Builder().scheme("youku").authority("play");
            builder.appendQueryParameter("source", "motou");
            if (!TextUtils.isEmpty(vid)) {
                builder.appendQueryParameter("vid", vid);
            }
            AppUtil.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    	} else {
    		AppUtil.goToMarket("com.youku.phone");
    	}
    }
    
    public static void jumpOther(VideoInfo videoInfo){
        if(videoInfo == null){
            LogEx.w(TAG, "jumpOther videoInfo is null");
            return;
        }
        // H5-cast mode follows PlayController, not the VideoInfo's own isH5Cast flag; it requires
        // isSupportH5Cast from the support API and a page URL, then opens the page through
        // UiApiBu's browser.
        if(PlayController.getInstance().isH5Cast()){
            if(!SupportApiBu.api().orange().h5cast().isSupportH5Cast()){
                ToastUtils.toastShort(R.string.not_support_ht_cast);
                return;
            }
            if(!TextUtils.isEmpty(videoInfo.pageUrlForH5Cast)){
                UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(videoInfo.pageUrlForH5Cast);
                UiApiBu.h5().openBrowser(LegoApp.ctx(), opt);
            }else{
                LogEx.w(TAG, "pageUrl is null,videoInfo=" + videoInfo);
            }
        }else{
            // Otherwise a scheme result wins over a history item; with neither, a long toast
            // reports failure.
            if(videoInfo.schemeResult != null){
                HistoryManager.getInstance().goToThirdApp(null, videoInfo.schemeResult.model, false);
            }else if(videoInfo.historyItem != null){
                HistoryManager.getInstance().goToThirdApp(videoInfo.historyItem, null, true);
            }else{
                ToastUtils.toastLong(R.string.fail_to_jump_other);
            }
        }
    }
    
    /**
     * Empty vids and vids not starting with X come back unchanged. For X vids the rest is padded
     * by length mod 4 (3 adds one =, 2 adds two, 0 or 1 none), Base64-decoded, parsed as a decimal
     * long and shifted right by 2, so decoded text 400 yields 100.
     */
    public static String getDecodeVid(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return vid;
        }
        String id = vid.substring(0, 1);
        if (!id.equals("X")) {
            return vid;
        } else {
            String videoId = vid.substring(1);
            int mod = videoId.getBytes().length % 4;
            if (mod == 3) {
                videoId = videoId + "=";
            } else if (mod == 2) {
                videoId = videoId + "==";
            }
            try {
                byte[] base64 = Base64.decode(videoId, Base64.DEFAULT);
                String idStr = new String(base64);
                // Bad Base64 or non-numeric decoded text throws and lands in the catch.
                long retId = Long.parseLong(idStr);
                retId = retId >> 2;
                return "" + retId;
            } catch (Exception e) {
                // 解码失败时返回补齐后的vid
                return id + videoId;
            }
        }
    }
}

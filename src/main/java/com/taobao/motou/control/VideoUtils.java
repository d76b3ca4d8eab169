/*
 * Turns the VIP payment data that the player SDK attaches to a video into a PayInfo for the trial
 * and purchase prompts, and launches the Youku app or its market page. getPayInfo reads the buy
 * link from the pay info result and the text components of the pay scene that matches the scene
 * name, and the two private getters do the null-guarded traversal. getErrorPayInfo fills a PayInfo
 * from the trial description alone. PayInfo is always returned non-null, so callers check its
 * validate flag rather than null.
 */
package com.taobao.motou.control;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.motou.common.play.PayInfo;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.SysUtils;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.Component;
import com.youku.upsplayer.module.Scene;
import com.youku.upsplayer.module.VipPayInfoResult;

public class VideoUtils {
    private static final String SCENE_CODE_TITLE = "title";
    private static final String SCENE_CODE_BUY = "buttonBuy";
    private static final String SELECTED = "true";
    /**
     * Scene names that can be passed as the scene argument to getPayInfo and compared with each
     * Scene's scene field.
     */
    public static final String SCENE_PLAYING = "trial_playing";
    public static final String SCENE_END = "trial_end";

    public static PayInfo getPayInfo(SdkVideoInfo sdkVideoInfo, String scene) {
        PayInfo payInfo = new PayInfo();
        VipPayInfoResult result = getVipPayInfoResult(sdkVideoInfo);
        Component[] components = getComponent(sdkVideoInfo, scene);
        if (result != null) {
            payInfo.setBuyLink(result.buy_link);
        }
        if (components != null) {
            // validate turns true as soon as any non-null component exists, even one whose code is
            // neither title nor buttonBuy. If codes repeat, later components overwrite the text
            // set by earlier ones.
            for (Component component : components) {
                if (component != null) {
                    payInfo.setValidate(true);
                    if (SCENE_CODE_TITLE.equals(component.code)) {
                        // The title text gets two trailing spaces appended before it is stored as
                        // the trial text.
                        payInfo.setTrial(component.text + "  ");
                    } else if (SCENE_CODE_BUY.equals(component.code)) {
                        payInfo.setPayTips(component.text);
                    }
                }
            }
        }
        return payInfo;
    }

    public static PayInfo getErrorPayInfo(SdkVideoInfo sdkVideoInfo) {
        PayInfo payInfo = new PayInfo();
        // Only the trial string is copied here; the buy link and pay tips stay unset.
        if (sdkVideoInfo != null && sdkVideoInfo.getTrial() != null) {
            payInfo.setValidate(true);
            payInfo.setTrial(sdkVideoInfo.getTrial().trial_str);
        }
        return payInfo;
    }

    public static void goYKApp(String vid) {
        if (SysUtils.isAppInstalled("com.youku.phone")) {
            Uri.Builder builder = new Uri.Builder().scheme("youku").authority("play");
            builder.appendQueryParameter("source", "motou");
            if(!TextUtils.isEmpty(vid)) {
                builder.appendQueryParameter("vid", vid);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
            AppUtil.startActivity(intent);
        } else {
            // When the package is not installed, the user is sent to the store page instead.
            AppUtil.goToMarket("com.youku.phone");
        }
    }

    private static Component[] getComponent(SdkVideoInfo sdkVideoInfo, String scene) {
        Component[] components = null;
        // Every link of the chain is checked before use, so missing pay data gives null and
        // getPayInfo skips its component loop.
        if (sdkVideoInfo != null && sdkVideoInfo.getVipPayInfo() != null
                && sdkVideoInfo.getVipPayInfo().result != null
                && sdkVideoInfo.getVipPayInfo().result.pay_scenes != null
                && sdkVideoInfo.getVipPayInfo().result.pay_scenes.scenes != null) {
            Scene[] scenes = sdkVideoInfo.getVipPayInfo().result.pay_scenes.scenes;
            for (Scene s : scenes) {
                // scene must be non-null whenever scenes exist, because it is the receiver of
                // equals. The first matching scene wins, and its components may themselves be
                // null.
                if (s != null && scene.equals(s.scene)) {
                    components = s.components;
                    break;
                }
            }
        }
        return components;
    }

    private static VipPayInfoResult getVipPayInfoResult(SdkVideoInfo sdkVideoInfo) {
        VipPayInfoResult result = null;
        if (sdkVideoInfo != null && sdkVideoInfo.getVipPayInfo() != null) {
            result = sdkVideoInfo.getVipPayInfo().result;
        }
        return result;
    }
}

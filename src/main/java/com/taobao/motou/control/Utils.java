/*
 * Stateless static helpers used by the control screens for display sizing and text styling, device
 * matching, time formatting, episode lookup, screen sharing and string checks. Only dp2px and
 * shareScreen reach outside their arguments, through the application context and AppUtil.
 */
package com.taobao.motou.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.search.result.SRProgramme;
import com.taobao.motou.search.result.SRVideo;
import com.taobao.motou.share.util.AppUtil;
import com.yunos.lego.LegoApp;

import java.io.File;
import java.util.List;

public class Utils {

    /**
     * Converts dp to pixels using the display density, rounding half up; with density 2.0, 16dp
     * gives (int)(32 + 0.5) = 32. Without a context it treats density as 1 and rounds the dp
     * value.
     */
    public static int dp2px(float dpValue) {
        Context ctx = LegoApp.ctx();
        if (ctx == null) {
            return Math.round(dpValue);
        } else {
            final float scale = ctx.getResources().getDisplayMetrics().density;
            return (int) (scale * dpValue + 0.5);
        }
    }

    /**
     * 设置TextView是否为粗体显示
     *
     * @param tv   TextView实例
     * @param bold 是否粗体显示
     */
    public static void setTextBold(TextView tv, boolean bold) {
        if (tv != null) {
            // Any failure while setting the paint flag is swallowed, so the call never throws for
            // a non-null view.
            try {
                Paint tp = tv.getPaint();
                if (tp != null) {
                    tp.setFakeBoldText(bold);
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * 判断本地设备和已连接设备是否相同
     *
     * @param cd 已连接设备Model
     * @param ld 本地设备Model
     * @return true：相同，false：不同
     */
    public static boolean isSameDevice(DeviceClient cd, LocalDevPublic.LocalDevice ld) {
        boolean result = false;
        // The uuid decides the match whenever it is present, and the ip is compared only when the
        // uuid is empty; false when both are empty or either argument is null.
        if (cd != null && ld != null) {
            if (!TextUtils.isEmpty(ld.uuid)) {
                result = ld.uuid.equals(cd.getDeviceUuid());
            } else if (!TextUtils.isEmpty(ld.ip)) {
                result = ld.ip.equals(cd.getIp());
            }
        }
        return result;
    }

    /**
     * 返回指定毫秒数的时间串 (mm:ss 格式)
     */
    public static String getDuration(long duration_ms) {
        int nMin;
        int nSec;
        // Whole seconds are truncated and minutes are not capped at 60; 125000 ms gives 125 s, so
        // "02:05", and 3725000 ms gives "62:05".
        long longSec = duration_ms / 1000;
        nMin = (int) longSec / 60;
        nSec = (int) longSec % 60;
        return String.format("%1$02d:%2$02d", nMin, nSec);
    }

	/**
	 *  计算某个综艺节目某期的位置index、SRVideo信息及下一期的SRVideo信息
	 * @param pgm  综艺节目信息
	 * @param videoId 某期的videoId
	 * @return JujiInfo
	 */
	public static JujiInfo findJujiInfo(SRProgramme pgm, String videoId) {
		JujiInfo info = null;
		if (pgm == null || TextUtils.isEmpty(videoId)
				|| pgm.sites == null || pgm.sites.size() <= 0
				|| pgm.sites.get(0).videos == null
				|| pgm.sites.get(0).videos.size() <= 0) {
			return info;
		}
		// Only the first site's video list is searched.
		List<SRVideo> videos = pgm.sites.get(0).videos;
		if (videos != null && !TextUtils.isEmpty(videoId)) {
			for (int i = 0; i < videos.size(); i++) {
				SRVideo tmp = videos.get(i);
				// Returns on the first vidStr match; nextVideo stays null when the match is the
				// last entry, and the method returns null when nothing matches.
				if (tmp != null && videoId.equals(tmp.vidStr)) {
					info = new JujiInfo();
					info.index = i;
					info.video = tmp;
					if (i + 1 < videos.size()) {
						info.nextVideo = videos.get(i + 1);
					}
					break;
				}
			}
		}
		return info;
	}

	public static void shareScreen(String url){
		Intent intent = new Intent( Intent.ACTION_SEND);
		// The path is wrapped as a file Uri and offered as an image stream through a chooser with
		// an empty title.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(url)));
		intent.setType("image/*");
		intent = Intent.createChooser(intent, "");
		AppUtil.startActivity(intent);
	}

	public static boolean isStrNull(String str){
		// The literal "null" in any letter case counts as null, as do null and empty.
		return TextUtils.isEmpty(str) || str.equalsIgnoreCase("null");
	}
}

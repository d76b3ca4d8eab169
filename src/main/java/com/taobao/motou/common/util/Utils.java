/*
 * Static helpers: dp-to-pixel conversion, duration formatting, matching and ordering of DmrDevice
 * renderers, episode lookup in a search programme, score and string checks, display names for
 * media folders, and a share chooser. The folder name table is filled once from string resources
 * when the class loads and is only read afterwards.
 */
package com.taobao.motou.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.mtop.model.SRSite;
import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.common.play.JujiInfo;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.youku.dlnadmc.api.DmrDevice;
import com.yunos.lego.LegoApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Maps raw directory names to localized labels; keys not listed here fall through to the name
     * itself in getDisplayName.
     */
    private static Map<String, String> mDirNameToDispalyName = new HashMap<>();
    static {
        mDirNameToDispalyName.put("WeiXin", ResUtils.getString(R.string.weixin));
        mDirNameToDispalyName.put("Alipay", ResUtils.getString(R.string.Alipay));
        mDirNameToDispalyName.put("Camera", ResUtils.getString(R.string.camera));

        mDirNameToDispalyName.put("video_dir_name", ResUtils.getString(R.string.local_video));
        mDirNameToDispalyName.put("Screenshots", ResUtils.getString(R.string.screen_shots));
        mDirNameToDispalyName.put("news_article", ResUtils.getString(R.string.news_article));
    }
    /**
     * Without an application context the dp value itself is rounded; otherwise it is scaled by
     * density and rounded half up, e.g. 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, cast to 21.
     */
    public static int dp2px(float dpValue) {
        final Context context = LegoApp.ctx();
        if (context == null) {
            return Math.round(dpValue);
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((double) (scale * dpValue) + 0.5);
    }
    public static void setTextBold(final TextView tv, final boolean bold) {
        if (null != tv) {
            try {
                final Paint paint = tv.getPaint();
                if (null != paint) {
                    paint.setFakeBoldText(bold);
                }
            } catch (final Throwable error) {
                // ignore error
            }
        }
    }
    /**
     * Splits a count of seconds into hours, minutes and seconds, e.g. 3725 gives 62 minutes and 5
     * seconds, then 1 hour 2 minutes 5 seconds; under 60 seconds hour and minute stay 0.
     */
    public static String foramtDuration(final int duration) {
        int hour = 0;
        int minute = duration / 60;
        int second = duration % 60;

        if (minute > 0) {
            hour = minute / 60;
            minute = minute % 60;
        } else {
            minute = 0;
        }

        return ResUtils.getString(R.string.play_duration, hour, minute, second);
    }

    public static String getDuration(final long progress){
        // Progress is in milliseconds and is truncated to whole seconds, so 61999 formats as 0 h 1
        // min 1 s.
        return foramtDuration((int) (progress / 1000));
    }

    public static boolean isSameDevice(DeviceClient dc, LocalDevPublic.LocalDevice d) {
        if (null == dc || null == d) {
            return false;
        }
        // A non-empty uuid decides alone: the ip is compared only when the local device has no
        // uuid.
        if (!TextUtils.isEmpty(d.uuid)) {
            if (d.uuid.equals(dc.getDeviceUuid())) {
                return true;
            }
            return false;
        } else if (!TextUtils.isEmpty(d.ip)) {
            return d.ip.equals(dc.getIp());
        }
        return false;
    }
    public static JujiInfo findJujiInfo(final SRProgramme sr, final String vid) {
        if (null == sr || TextUtils.isEmpty(vid)) {
            return null;
        }
        // Only the first site's video list is searched, and the first video whose vidStr matches
        // wins.
        if (sr.sites != null && sr.sites.size() > 0) {
            SRSite siteList = sr.sites.get(0);
            if (siteList.videos != null && siteList.videos.size() > 0) {
                List<SRVideo> videos = siteList.videos;
                for (int count = 0; count < videos.size(); count++) {
                    SRVideo video = videos.get(count);
                    if (video != null && vid.equals(video.vidStr)) {
                        final JujiInfo jujiInfo = new JujiInfo();
                        jujiInfo.index = count;
                        jujiInfo.video = video;
                        // For the last video in the list nextVideo stays unset.
                        if (count + 1 < videos.size()) {
                            jujiInfo.nextVideo = videos.get(count + 1);
                        }
                        return jujiInfo;
                    }
                }
            }
        }
        return null;
    }

    public static boolean validateScore(String score) {
        // Only the empty string and the exact text "0.0" are rejected; "0" or "0.00" still count
        // as valid.
        if (!TextUtils.isEmpty(score) && !"0.0".equals(score)) {
            return true;
        }
       return false;
    }

    public static String getDisplayName(String dirName) {
        String displayName = mDirNameToDispalyName.get(dirName);
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return dirName;
    }
    public static void shareScreen(String path) {
        // Shares the file at path as an image through a system chooser with an empty title.
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        share.setType("image/*");
        AppUtil.startActivity(Intent.createChooser(share, ""));
    }

    //是否盒子用户
    public static boolean currentIsOwnDevice() {
        DeviceClient client = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        // Only a polled client backed by a DmrDevice can count as an own device; any other client
        // returns false.
        if ((null != client) && (client.getClient() instanceof DmrDevice)) {
            return ((DmrDevice) client.getClient()).isOwnDevice();
        }
        return false;
    }
    public static void sortDrmDevices(List<DmrDevice> devices) {
        if (!ListUtil.isEmpty(devices)) {
            List<DmrDevice> temp = new ArrayList<>();
            // Walks the list backwards, inserting own and MagicBox devices at the front, appending
            // the rest and dropping nulls. For [A, Own, C, MagicBox] the result is [Own, MagicBox,
            // C, A]: front devices keep their order, the others come out reversed, and the list is
            // rewritten in place.
            for (int i = ListUtil.getListCount(devices) - 1; i >= 0; --i) {
                DmrDevice data = devices.get(i);
                if (null != data) {
                    if (data.isOwnDevice()) {
                        temp.add(0, data);
                    } else if (isMagicBox(data)) {
                        temp.add(0, data);
                    } else {
                        temp.add(data);
                    }
                }
            }
            devices.clear();
            devices.addAll(temp);
        }
    }
    public static boolean isStrNull(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        // Also treats the literal text "null" in any case, such as "NULL", as empty.
        if (str.equalsIgnoreCase("null")){
            return true;
        }
        return false;
    }

    public static boolean isMagicBox(DmrDevice dmrDevice) {
        if (null != dmrDevice && !TextUtils.isEmpty(dmrDevice.getModelName())) {
            // The model name prefix check is case-sensitive.
            return dmrDevice.getModelName().startsWith("MagicBox");
        }
        return false;
    }
}

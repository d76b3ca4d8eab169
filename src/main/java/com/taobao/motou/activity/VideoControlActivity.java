/*
 * Hosts the video remote-control screen, opened by a VIEW intent whose scheme is "motou" plus a
 * debug suffix and whose authority is video_control, carrying optional launch data as a JSON
 * string in the "parameter" extra. The static open helpers build that JSON for a video id or for a
 * web-cast URL. onCreate and onNewIntent pass the intent to parseIntent, which finds or creates
 * the ControlFragmentNew and installs it. Instances are tracked in a static list of weak
 * references so that a new one finishes older ones, and the fragment sits in a static field shared
 * by all instances.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.service.SerializeManager;
import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.control.ControlFragmentNew;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.DebugUtils;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoControlActivity extends BaseActivity {

    private static final String TAG = "VideoControlActivity";
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references let destroyed instances be collected even if onDestroy never removes them;
     * finishAll and onDestroy are what keep the list short.
     */
    private static List<WeakReference<VideoControlActivity>> activitys = new ArrayList<WeakReference<VideoControlActivity>>();
    /**
     * Static, so every instance and mVolumeDownRunbable see the same fragment; onDestroy clears it
     * only when it belongs to the activity being destroyed.
     */
    private static ControlFragmentNew fragment;
    private boolean mIsFirstShow = true;
    private long lastBackTime;

    public static void open(Activity activity) {
        Uri.Builder ub = new Uri.Builder().scheme("motou" + DebugUtils.getSchemeSuffix()).authority("video_control");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, ub.build()));
    }

    /**
     * Returns without starting anything when activity is null, and shows the device-not-found
     * dialog instead unless the device state is 2 or the caller is the welcome screen.
     */
    public static void open(Activity activity, String vid, String title, String fromPage, long progress, String realVid) {
        if (activity == null) {
            return;
        }
        // 2: device connected
        if (PageFragment.mDeviceState != 2 && !(activity instanceof WelcomeActivity)) {
            DialogUtil.showDevNotFound(activity);
            return;
        }
        Uri.Builder ub = new Uri.Builder().scheme("motou" + DebugUtils.getSchemeSuffix()).authority("video_control");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OPEN_TYPE", "OPEN_FROM_VID");
            jsonObject.put("vid", vid);
            jsonObject.put("title", title);
            // fromPage is stored only when vid is non-empty, and progress only when it is
            // positive, so a progress of 0 leaves the key out entirely.
            if (!TextUtils.isEmpty(vid)) {
                jsonObject.put("fromPage", fromPage);
            }
            if (progress > 0) {
                jsonObject.put("progress", progress);
            }
            jsonObject.put("realVid", realVid);
        } catch (JSONException e) {
            LogEx.w(TAG, e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, ub.build());
        intent.putExtra("parameter", jsonObject.toString());
        activity.startActivity(intent);
    }

    /**
     * Unlike the vid overload, this one does no null or device-state check before starting the
     * activity.
     */
    public static void openFromH5Cast(Activity activity,
                                      String videoUrl,
                                      long progress,
                                      String url,
                                      String title,
                                      String tip,
                                      String from,
                                      String header, long requestSeq
    ) {
        Uri.Builder ub = new Uri.Builder().scheme("motou" + DebugUtils.getSchemeSuffix()).authority("video_control");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OPEN_TYPE", "OPEN_FROM_URL");
            jsonObject.put("playUrl", videoUrl);
            jsonObject.put("pageUrl", url);
            jsonObject.put("title", title);
            jsonObject.put("desc", tip);
            jsonObject.put("from", from);
            jsonObject.put("header", header);
            jsonObject.put("requestSeq", requestSeq);
            if (progress > 0) {
                jsonObject.put("progress", progress);
            }
        } catch (JSONException e) {
            LogEx.w(TAG, e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, ub.build());
        intent.putExtra("parameter", jsonObject.toString());
        activity.startActivity(intent);
    }

    /**
     * Finishes every tracked instance that is still alive and empties the list; references already
     * cleared by the collector are simply dropped.
     */
    public static void finishAll() {
        for (WeakReference<VideoControlActivity> activity : activitys) {
            VideoControlActivity act = activity.get();
            if (act != null) {
                act.finish();
            }
        }
        activitys.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.w(TAG, "VideoControlActivity onCreate " + this);
        // Older instances are finished before this one is added, so this instance is never
        // finished by its own call and ends up the only tracked one.
        finishAll();
        activitys.add(new WeakReference<VideoControlActivity>(this));
        parseIntent(getIntent());
        SerializeManager.getInstance().startSerializeService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogEx.w(TAG, "VideoControlActivity onNewIntent " + this);
        // setIntent keeps getIntent() returning the newest launch data rather than the one from
        // onCreate.
        setIntent(intent);
        parseIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The play bar is shown once, on the first focus change of this instance, whether focus
        // was gained or lost.
        if (mIsFirstShow) {
            if (null != fragment) {
                fragment.showPlayBar(true);
            }
            mIsFirstShow = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogEx.w(TAG, "VideoControlActivity onResume " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogEx.w(TAG, "VideoControlActivity onPause " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogEx.w(TAG, "VideoControlActivity onStop " + this);
    }

    @Override
    protected void onDestroy() {
        // Ownership is checked before super.onDestroy, while the fragment is still attached,
        // because a newer instance may already have put its own fragment in the shared field.
        boolean ownFragment = fragment != null && fragment.getActivity() == this;
        super.onDestroy();
        LogEx.w(TAG, "VideoControlActivity onDestroy " + this);
        for (WeakReference<VideoControlActivity> activity : activitys) {
            VideoControlActivity act = activity.get();
            if (act == this) {
                // Removing inside the loop is followed at once by break, so the iteration never
                // continues over the changed list.
                activitys.remove(activity);
                break;
            }
        }
        if (ownFragment) {
            fragment = null;
        }
    }

    /**
     * A missing, empty or malformed parameter leaves jsonObject null, which is what
     * PlayController.init receives in the reuse branch.
     */
    private void parseIntent(Intent intent) {
        String parameter = intent.getStringExtra("parameter");
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(parameter)) {
                jsonObject = new JSONObject(parameter);
            }
        } catch (JSONException e) {
            LogEx.w(TAG, e);
        }

        // The static field is reset and then refilled from this activity's fragment manager, so a
        // fragment left over from another instance is never reused here.
        fragment = null;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (!ListUtil.isEmpty(fragmentList)) {
            for (Fragment f : fragmentList) {
                if (f instanceof ControlFragmentNew) {
                    fragment = (ControlFragmentNew) f;
                    break;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        // A new fragment reads the parameter from its arguments and calls requestNowbar(null); a
        // reused one gets new arguments, hides its play bar when parameter is non-null, and
        // PlayController is re-initialised directly with the parsed JSON.
        if (fragment == null) {
            fragment = new ControlFragmentNew();
            fragment.setArguments(bundle);
            fragment.requestNowbar(null);
        } else {
            fragment.setArguments(bundle);
            if (parameter != null) {
                fragment.showPlayBar(false);
            }
            PlayController.getInstance().init(jsonObject);
        }
        installFragment(fragment);
    }

    private static final int BACK_DIRECT_TIME = 4000; //毫秒
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back needs two presses within BACK_DIRECT_TIME. If the first press is at 10000 ms it
        // shows a hint and is consumed; a second at 12500 ms is 2500 ms later, not over 4000, so
        // it reaches super and does the normal back action.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                long cur = SystemClock.elapsedRealtime();
                if ((cur - lastBackTime) > BACK_DIRECT_TIME) {
                    lastBackTime = cur;
                    Toast.makeText(this, R.string.vc_back_tips, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    lastBackTime = cur;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Does nothing if no fragment is currently set.
     */
    private Runnable mVolumeDownRunbable = new Runnable() {
        @Override
        public void run() {
            if(fragment != null) {
                fragment.volumeDown();
            }
        }
    };
}

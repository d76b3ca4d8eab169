/*
 * Shows a welcome screen, gets the user's consent to the privacy policy when needed, then looks
 * for known local devices before opening the control screen. onCreate reads two preference flags.
 * If no consent is needed, it loads local devices and starts a probe right away. Otherwise
 * onWindowFocusChanged shows the policy dialog, and agreeing starts the same loading. Probe
 * results, focus changes and agreement all call goNext, which reposts one shared runnable on the
 * main-thread handler. That runnable refuses to navigate while consent is pending or the activity
 * is finishing.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.trunk.MyApplication;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.welcome.PrivacyPolicyDialog;
import com.yunos.tvhelper.ui.trunk.welcome.WelcomeFragment;

import java.util.List;
import java.util.Properties;

public class WelcomeActivity extends BasePermissionActivity {
    static final String TAG = "WelcomeActivity";
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private PrivacyPolicyDialog mPrivacyPolicy;
    /**
     * True on first launch or after a policy update. While true, mDelayRunnable opens nothing.
     * Only the dialog's agree button clears it.
     */
    private boolean shouldShowPrivacyPolicy = false;
    /**
     * Set the first time the policy dialog is shown and never reset, so later focus gains do not
     * reopen it. The denial and quit dialogs call showPrivacyPolicy directly instead.
     */
    private boolean mDialogShow;
    private boolean probeEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate " + savedInstanceState);
        // A launcher start while another activity already sits below this one in the task finishes
        // at once, so the user returns to the existing screens instead of seeing a second welcome
        // screen.
        if (!isTaskRoot() && getIntent() != null) {
            Log.i(TAG, "launcher when not task root, finish");
            String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        probeEnd = false;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new WelcomeFragment()).commit();

        // The defaults decide a fresh install: a missing consent key reads as true and a missing
        // update key as false. That makes shouldShowPrivacyPolicy true, and the dialog appears.
        boolean firstShow = SharedPreferenceUtils.getBoolean("user_privacy_policy", true);
        boolean hasUpdate = SharedPreferenceUtils.getBoolean("user_privacy_has_update", false);
        Log.i(TAG, "shouldShowPrivacyPolicy firstShow:" + firstShow + " hasUpdate:" + hasUpdate);
        shouldShowPrivacyPolicy = firstShow || hasUpdate;

        // Device loading, tracking and the probe stay deferred until the user agrees, in which
        // case the positive listener runs them.
        if (!shouldShowPrivacyPolicy) {
            startLoadLocal();
            sendLoalDevListUT();
            UiApiBu.video().startLaunchTrack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(TAG, "onWindowFocusChanged hasFocus:" + hasFocus + " shouldShowPrivacyPolicy:" + shouldShowPrivacyPolicy);

        // Only a focus gain with consent pending opens the dialog, and only once. Every other case
        // schedules navigation at once, which the runnable ignores while consent is pending. With
        // consent given, whichever of focus or a probe result reaches goNext first navigates.
        if (hasFocus && shouldShowPrivacyPolicy) {
            if (!mDialogShow) {
                showPrivacyPolicy();
            }
        } else {
            goNext(0);
        }
    }

    /**
     * Passed to startDetect as its duration argument, together with a retry interval of 400.
     */
    private static final int WELCOME_DURATION = 1500;

    /**
     * Loading is asynchronous: the callback hands the loaded group to startProbe, which decides
     * when to navigate.
     */
    private void startLoadLocal() {
        Log.i(TAG, "startLoadLocal");
        LocalDevApiBu.api().loadLocalDevices(new LocalDevPublic.LoadCallback() {
            @Override
            public void onLoad(LocalDevPublic.LocalDeviceGroup deviceGroup) {
                startProbe(deviceGroup);
            }
        });
    }

    /**
     * Chooses by the number of bound devices. Zero navigates immediately. One probes that device
     * by name with the last flag false. Two or more probe with a null name and the flag true.
     * Success navigates at once, and failure waits 200 before navigating.
     */
    private void startProbe(LocalDevPublic.LocalDeviceGroup deviceGroup) {
        Log.i(TAG, "startProbe size:" + deviceGroup.bindDevices.size());
        int retryInterval = 400;
        if (deviceGroup.bindDevices.isEmpty()) {
            Log.i(TAG, "startProbe skip, no local device");
            probeEnd = true;
            goNext(0);
        } else if (deviceGroup.bindDevices.size() == 1) {
            ProbeApiBu.api().startDetect(deviceGroup.bindDevices.get(0).deviceName, WELCOME_DURATION,
                    retryInterval, false, new ProbePublic.IProbeResultListener() {
                        @Override
                        public void onSucceed(List<ProbePublic.Device> deviceList) {
                            Log.i(TAG, "probe single onSucceed:" + deviceList.size());
                            probeEnd = true;
                            goNext(0);
                        }

                        @Override
                        public void onFail() {
                            Log.i(TAG, "probe single onFail");
                            probeEnd = true;
                            goNext(200);
                        }
                    });
        } else {
            ProbeApiBu.api().startDetect(null, WELCOME_DURATION, retryInterval,
                    true, new ProbePublic.IProbeResultListener() {
                        @Override
                        public void onSucceed(List<ProbePublic.Device> deviceList) {
                            Log.i(TAG, "probe multi onSucceed:" + deviceList.size());
                            probeEnd = true;
                            goNext(0);
                        }

                        @Override
                        public void onFail() {
                            Log.i(TAG, "probe multi onFail");
                            probeEnd = true;
                            goNext(200);
                        }
                    });
        }
    }

    /**
     * Removing before posting keeps at most one navigation pending. Example: a probe failure posts
     * with 200, then a focus change posts with 0. The 200 post is cancelled and the runnable runs
     * once, immediately.
     */
    private void goNext(int delay) {
        Log.i(TAG, "goNext delay:" + delay);
        uiHandler.removeCallbacks(mDelayRunnable);
        uiHandler.postDelayed(mDelayRunnable, delay);
    }

    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            if (shouldShowPrivacyPolicy) {
                LogEx.i(TAG, "goNext shouldShowPrivacyPolicy, skip");
                return;
            }
            // Once navigated, the activity is finishing: a later probe result or focus change opens
            // nothing.
            if (isFinishing()) {
                return;
            }

            LogEx.i(TAG, "goNext");
            UiApiBu.video().openControl(WelcomeActivity.this, "", "");
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        Log.i(TAG, "finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending navigation so the runnable never runs after the activity is destroyed.
        uiHandler.removeCallbacks(mDelayRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends one tracking event per stored device whose uuid is non-empty, with the uuid inside the
     * event name. A null or empty list sends nothing.
     */
    private void sendLoalDevListUT() {
        List<LocalDevPublic.LocalDevice> list = LocalDevApiBu.api().getAllLocalDevices();
        if (!ListUtil.isEmpty(list)) {
            for (LocalDevPublic.LocalDevice device : list) {
                if (device != null && !TextUtils.isEmpty(device.uuid)) {
                    SupportApiBu.api().ut().commitEvt("refs_dlna_uuid=" + device.uuid, new Properties());
                }
            }
        }
    }

    /**
     * Builds and shows the consent dialog. It is reached from focus gain and again from the denial
     * and quit dialogs, so the same instance is reused until the user agrees.
     */
    private void showPrivacyPolicy() {
        mDialogShow = true;

        if (mPrivacyPolicy == null) {
            mPrivacyPolicy = new PrivacyPolicyDialog(this);
        }
        // Guards against stacking a second show when a retry path calls in while the dialog is
        // still open.
        if (mPrivacyPolicy.isShowing()) {
            return;
        }

        mPrivacyPolicy.setCancelable(false);
        boolean showLink1 = true;
        boolean showLink2 = true;
        String title = getString(R.string.privacy_policy_tip);
        String message = getString(R.string.user_privacy_policy);
        // On first consent, the bundled strings are shown with the subtitle. After a policy
        // update, the title, text and link visibility come from stored JSON, and the subtitle is
        // hidden.
        if (SharedPreferenceUtils.getBoolean("user_privacy_policy", true)) {
            Log.i(TAG, "first");
            mPrivacyPolicy.setTitle(title);
            mPrivacyPolicy.setMessage(message);
            mPrivacyPolicy.showSubTitle(true);
        } else {
            Log.i(TAG, "update");
            // Any exception while parsing or reading keys is only logged. Values assigned before
            // the failure stay, so the bundled strings and both links remain as the fallback when
            // parsing fails first.
            try {
                JSONObject privacy = JSON.parseObject(SharedPreferenceUtils.getString("user_privacy_update_content", ""));
                title = privacy.getString("sayhello");
                message = privacy.getString("paragrah");
                if (!TextUtils.isEmpty(message)) {
                    // The stored text carries the two characters backslash and n as line breaks.
                    // For example, "a\nb" written that way becomes "a", a newline, then "b".
                    message = message.replace("\\n", "\n");
                }
                Log.i(TAG, "title:" + title + " content:" + message);
                String link1 = privacy.getString("link1");
                // A link shows only when its value is present, not blank and not the word "null"
                // in any case. "NULL" or "  " hides it. The trim call runs only after the null
                // check has passed.
                if (!"null".equalsIgnoreCase(link1) && !TextUtils.isEmpty(link1) && !TextUtils.isEmpty(link1.trim())) {
                    showLink1 = true;
                } else {
                    showLink1 = false;
                }
                String link2 = privacy.getString("link2");
                if (!"null".equalsIgnoreCase(link2) && !TextUtils.isEmpty(link2) && !TextUtils.isEmpty(link2.trim())) {
                    showLink2 = true;
                } else {
                    showLink2 = false;
                }
            } catch (Exception e) {
                Log.w(TAG, "", e);
            }
            mPrivacyPolicy.setTitle(title);
            mPrivacyPolicy.setMessage(message);
            mPrivacyPolicy.showSubTitle(false);
        }
        mPrivacyPolicy.showEntry(showLink1, showLink2);
        mPrivacyPolicy.setPositiveText(R.string.agree);
        mPrivacyPolicy.setNegativeText(R.string.reject);
        mPrivacyPolicy.setNegativeTextColor(getResources().getColor(R.color.color_33));
        // Both link handlers open the stored URL with ACTION_VIEW in whatever app handles it. The
        // activity stays where it is underneath.
        mPrivacyPolicy.setPrivacyPolicy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(SharedPreferenceUtils.getPrivacyUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mPrivacyPolicy.setUserPolicy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(SharedPreferenceUtils.getUserUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Rejecting does not end anything directly. It leads to the denial dialog, which offers
        // another chance to agree.
        mPrivacyPolicy.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyPolicy.dismiss();
                showPrivacyDeniedDlg();
            }
        });
        mPrivacyPolicy.setPositiveListener(new View.OnClickListener() {
            // Consent is stored first so the next launch skips the dialog. The flag is cleared
            // before goNext(0), otherwise the runnable would skip navigation. Navigating
            // immediately cancels any pending post, and a probe result that arrives later finds
            // the activity finishing.
            @Override
            public void onClick(View v) {
                SharedPreferenceUtils.commit("user_privacy_policy", false);
                SharedPreferenceUtils.commit("user_privacy_has_update", false);
                shouldShowPrivacyPolicy = false;
                MyApplication.getInstance().checkInit();
                startLoadLocal();
                sendLoalDevListUT();
                UiApiBu.video().startLaunchTrack();
                mPrivacyPolicy.dismiss();
                // Dropping the reference means that if showPrivacyPolicy were reached again, it
                // would build a fresh dialog.
                mPrivacyPolicy = null;
                startLoadLocal();
                goNext(0);
            }
        });
        mPrivacyPolicy.show();
    }

    /**
     * The positive button returns to the policy dialog, and the negative one escalates to the quit
     * dialog. Both dialogs ignore back presses because they are not cancelable.
     */
    private void showPrivacyDeniedDlg() {
        // No dialog is built once the activity is finishing, since it could no longer be shown
        // over this window.
        if (isFinishing()) {
            return;
        }
        AppDialog appDialog = new AppDialog(this);
        appDialog.setTitle(R.string.privacy_denied_dlg_title);
        appDialog.setMessage(R.string.privacy_denied_dlg_msg);
        appDialog.setPositiveText(R.string.privacy_denied_dlg_positive);
        appDialog.setNegativeText(R.string.privacy_denied_dlg_negative);
        appDialog.setNegativeTextColor(getResources().getColor(R.color.color_33));
        appDialog.setCancelable(false);
        appDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDialog.dismiss();
                showPrivacyPolicy();
            }
        });
        appDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDialog.dismiss();
                showQuitDlg();
            }
        });
        appDialog.show();
    }

    /**
     * The last step of the rejection path. The positive button loops back to the policy dialog.
     * The negative one finishes the activity without ever opening the control screen.
     */
    private void showQuitDlg() {
        if (isFinishing()) {
            return;
        }
        AppDialog appDialog = new AppDialog(this);
        appDialog.setTitle(R.string.privacy_quit_dlg_title);
        appDialog.setPositiveText(R.string.privacy_quit_dlg_positive);
        appDialog.setNegativeText(R.string.privacy_quit_dlg_negative);
        appDialog.setNegativeTextColor(getResources().getColor(R.color.color_33));
        appDialog.setCancelable(false);
        appDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDialog.dismiss();
                showPrivacyPolicy();
            }
        });
        appDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDialog.dismiss();
                WelcomeActivity.this.finish();
            }
        });
        appDialog.show();
    }
}

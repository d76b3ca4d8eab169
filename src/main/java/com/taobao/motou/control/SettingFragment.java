/*
 * Shows a settings page for the watched device and turns row taps into private commands, sent
 * through the device bridge and MTDlnaApi. In onCreate the fragment registers rename and
 * system-info callbacks with the process-wide bridge, and in onDestroy it unregisters them.
 * onResume fills the name row and asks the bridge for system info; the answer fills mSysInfo and
 * the resolution subtitle. Every command goes through send, which wraps a Sender call in a
 * DlnaStrCallback, posts the answer to the main thread and runs an onOk step only while the
 * fragment is still added. The picture size is kept in the fragment rather than read from the
 * device.
 */
package com.taobao.motou.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.motou.activity.DeviceAboutActivity;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the device in use, through its private commands: name, resolution, picture size,
 * network diagnosis, about, reboot and factory reset.
 */
public class SettingFragment extends PageFragment implements View.OnClickListener {
    /** Picture sizes offered, in percent of the screen. */
    private static final int[] SIZES = {100, 95, 90, 85, 80};

    /**
     * The bridge is the shared singleton, fetched when the fragment object is constructed.
     * Anything registered on it stays referenced until it is unregistered.
     */
    private final IDeviceBridge mBridge = DevBridgeManager.getInstance().getDeviceBridge();
    /**
     * Answers from the DLNA stack are posted through this main-thread handler. onDestroy empties
     * it, so no posted answer runs after the fragment is destroyed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private View mNameView;
    private View mResolutionView;
    private View mSizeView;
    private View mNetDiagView;
    private View mAboutView;
    private View mRebootView;
    private View mResetView;
    /**
     * This stays null until the first system-info answer arrives through mSysInfoCallback. The
     * resolution dialog will not open before then.
     */
    private DevSystemInfo mSysInfo;
    /**
     * This value is never read from the device. It starts at 100 with each new fragment and
     * changes only when a size command succeeds.
     */
    private int mSize = SIZES[0];

    private String tag() {
        return LogEx.tag(this);
    }

    public static SettingFragment create() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is done in onCreate, not onResume, so an answer that arrives while the page
        // is paused still updates its row. Both registrations must stay paired with the
        // unregistrations in onDestroy.
        mBridge.registerRenameCallback(mRenameCallback);
        mBridge.registerSystemInfoCallback(mSysInfoCallback);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.fragment_device_setting, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.user_center_title);
        titleTextView.setText(R.string.dev_setting_title);
        titleTextView.setVisibility(View.VISIBLE);

        // Each row is kept by reference because onClick tells the rows apart by identity, not by
        // id.
        mNameView = row(view, R.id.dev_setting_name, R.string.dev_setting_name);
        mResolutionView = row(view, R.id.dev_setting_resolution, R.string.dev_setting_resolution);
        mSizeView = row(view, R.id.dev_setting_size, R.string.dev_setting_size);
        mNetDiagView = row(view, R.id.dev_setting_net_diag, R.string.dev_setting_net_diag);
        mAboutView = row(view, R.id.dev_setting_about, R.string.dev_setting_about);
        mRebootView = row(view, R.id.dev_setting_reboot, R.string.dev_setting_reboot);
        mResetView = row(view, R.id.dev_setting_reset, R.string.dev_setting_reset);
        // Until the user picks another size, the size row shows the starting value, formatted by
        // dev_setting_percent with 100.
        setSubTitle(mSizeView, getString(R.string.dev_setting_percent, mSize));
    }

    private View row(View host, int id, int title) {
        // The subtitle is cleared so the row shows no layout text until real data arrives. The
        // fragment is also set as the row's click listener.
        View row = host.findViewById(id);
        ((TextView) row.findViewById(R.id.user_center_setting_item_title)).setText(title);
        ((TextView) row.findViewById(R.id.user_center_setting_sub_title)).setText(null);
        row.setOnClickListener(this);
        return row;
    }

    private void setSubTitle(View row, CharSequence text) {
        // Bridge callbacks are registered in onCreate, before onViewCreated has found the rows, so
        // a row may still be null when an answer arrives.
        if (null != row) {
            ((TextView) row.findViewById(R.id.user_center_setting_sub_title)).setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceClient client = mBridge.getPollDevice();
        // getPollDevice gives null when no device is watched or it is not currently found; in that
        // case the name row shows the disconnected text.
        setSubTitle(mNameView, null != client ? client.getFriendlyName() : getString(R.string.dev_disconnect));
        // The answer arrives later through mSysInfoCallback. If the bridge has no target udn,
        // nothing is sent.
        mBridge.getSysInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This drops answers that are already posted but not yet run. The isAdded check in send
        // covers answers that arrive after the fragment is detached but before it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mBridge.unregisterRenameCallback(mRenameCallback);
        mBridge.unregisterSystemInfoCallback(mSysInfoCallback);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Dialogs need a live activity, so taps are ignored once the fragment is detached or the
        // activity is finishing.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        if (R.id.user_center_back == v.getId()) {
            activity.onBackPressed();
            return;
        }
        // Back and About work without a device; every row checked after this needs a found device.
        if (v == mAboutView) {
            DeviceAboutActivity.open(activity);
            return;
        }
        // The device is looked up on every tap, so commands go to the udn that is current at that
        // moment.
        DeviceClient client = mBridge.getPollDevice();
        if (null == client) {
            ToastUtils.toastShort(R.string.dev_disconnect);
            return;
        }
        if (v == mNameView) {
            showRenameDialog(activity, client.getFriendlyName());
        } else if (v == mResolutionView) {
            showResolutionDialog(activity, client.getDeviceUuid());
        } else if (v == mSizeView) {
            showSizeDialog(activity, client.getDeviceUuid());
        } else if (v == mNetDiagView) {
            netDiagnose(client.getDeviceUuid());
        } else if (v == mRebootView) {
            // Reboot and factory reset share one confirm path, and the boolean chooses both the
            // command and the toast.
            confirm(activity, R.string.dev_setting_reboot_confirm, client.getDeviceUuid(), false);
        } else if (v == mResetView) {
            confirm(activity, R.string.dev_setting_reset_confirm, client.getDeviceUuid(), true);
        }
    }

    private void showRenameDialog(Activity activity, String current) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(current);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dev_setting_rename_title)
                .setView(input)
                .setNegativeButton(R.string.dev_setting_cancel, null)
                .setPositiveButton(R.string.dev_setting_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed first, so a name made only of spaces counts as
                        // empty. Success is not reported here: it arrives later through
                        // mRenameCallback, which updates the name row.
                        String name = input.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.toastShort(R.string.dev_setting_name_empty);
                        } else if (!mBridge.rename(name)) {
                            ToastUtils.toastShort(R.string.dev_disconnect);
                        }
                    }
                })
                .show();
    }

    private void showResolutionDialog(Activity activity, final String udn) {
        // With no info yet, or an empty resolution list, the code asks again and tells the user it
        // is reading. The user has to tap again once the answer has filled mSysInfo.
        if (null == mSysInfo || mSysInfo.resolution.isEmpty()) {
            mBridge.getSysInfo();
            ToastUtils.toastShort(R.string.dev_setting_reading);
            return;
        }
        // A copy is taken so the indices in the dialog stay tied to the list it shows, even if a
        // later answer replaces mSysInfo while the dialog is open.
        final List<String> items = new ArrayList<String>(mSysInfo.resolution);
        // The checked item is the index of the current resolution; if that value is not in the
        // list, indexOf gives -1 and no item is checked.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dev_setting_resolution)
                .setSingleChoiceItems(items.toArray(new String[0]), items.indexOf(mSysInfo.current),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                send(udn, "resolution", new Sender() {
                                    @Override
                                    public int send(String udn, DlnaStrCallback cb) {
                                        // The device receives the index into its own list, not the
                                        // label. For example, choosing the second entry sends 1.
                                        return MTDlnaApi.getInstance().privateAdjustResolution(udn, which, cb);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The chosen label is shown right away, and system info is
                                        // read again so mSysInfo.current matches the device.
                                        setSubTitle(mResolutionView, items.get(which));
                                        mBridge.getSysInfo();
                                    }
                                });
                            }
                        })
                .show();
    }

    private void showSizeDialog(Activity activity, final String udn) {
        String[] items = new String[SIZES.length];
        int checked = 0;
        // The labels are built from SIZES, and checked stays 0 when mSize is not in SIZES. With
        // mSize 90, for example, the loop sets checked to 2.
        for (int i = 0; i < SIZES.length; i++) {
            items[i] = getString(R.string.dev_setting_percent, SIZES[i]);
            if (SIZES[i] == mSize) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dev_setting_size)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Unlike resolution, the percent value itself is sent: choosing index 3
                        // sends 85.
                        final int size = SIZES[which];
                        send(udn, "size", new Sender() {
                            @Override
                            public int send(String udn, DlnaStrCallback cb) {
                                return MTDlnaApi.getInstance().privateAdjustSize(udn, size, cb);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // mSize changes only on success, so after a failure the dialog
                                // still checks the earlier size.
                                mSize = size;
                                setSubTitle(mSizeView, getString(R.string.dev_setting_percent, size));
                            }
                        });
                    }
                })
                .show();
    }

    private void netDiagnose(String udn) {
        // The running text is set before sending. Only the onOk step replaces it, so on failure
        // the subtitle stays as it is and only a toast is shown.
        setSubTitle(mNetDiagView, getString(R.string.dev_setting_net_diag_running));
        send(udn, "net diagnosis", new Sender() {
            @Override
            public int send(String udn, DlnaStrCallback cb) {
                return MTDlnaApi.getInstance().privateNetDiagnosis(udn, cb);
            }
        }, new Runnable() {
            @Override
            public void run() {
                setSubTitle(mNetDiagView, getString(R.string.dev_setting_net_diag_ok));
            }
        });
    }

    private void confirm(Activity activity, int msg, final String udn, final boolean reset) {
        final AppDialog dlg = new AppDialog(activity);
        dlg.setTitle(msg);
        dlg.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before sending, so a second tap cannot send the command twice.
                dlg.dismiss();
                send(udn, reset ? "factory reset" : "reboot", new Sender() {
                    @Override
                    public int send(String udn, DlnaStrCallback cb) {
                        return reset ? MTDlnaApi.getInstance().privateFactoryReset(udn, cb)
                                : MTDlnaApi.getInstance().privateReboot(udn, cb);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toastShort(reset ? R.string.dev_setting_reset_sent : R.string.dev_setting_reboot_sent);
                    }
                });
            }
        });
        dlg.show();
    }

    /**
     * Lets send share one answer path across different MTDlnaApi calls. The int returned is the
     * stack's immediate result, where 0 means the command was accepted.
     */
    private interface Sender {
        int send(String udn, DlnaStrCallback cb);
    }

    /**
     * Sends one private command; onOk runs on the main thread when the device answers with
     * result 0 (or no result) while the page is still added, a failure is told with a toast.
     */
    private void send(String udn, final String what, Sender sender, final Runnable onOk) {
        // Each Sender calls MTDlnaApi.getInstance, so without an instance nothing is sent and a
        // disconnected toast is shown instead.
        if (!MTDlnaApi.haveInstance()) {
            ToastUtils.toastShort(R.string.dev_disconnect);
            return;
        }
        LogEx.i(tag(), what + " to " + udn);
        int ret = sender.send(udn, new DlnaStrCallback() {
            @Override
            public void onSucceed(String devUdn, String result) {
                // The answer is judged on the callback's own thread, and only the resulting
                // boolean is carried to the main thread.
                final boolean ok = isResultOk(result);
                LogEx.i(tag(), what + " answer: " + result);
                // The stack may answer on its own thread, but views and onOk must run on the main
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the page was left before the device answered
                        if (!isAdded()) {
                            return;
                        }
                        if (ok) {
                            onOk.run();
                        } else {
                            ToastUtils.toastShort(R.string.dev_setting_failed);
                        }
                    }
                });
            }

            @Override
            public void onFail(String devUdn, int errorCode) {
                LogEx.w(tag(), what + " failed: " + errorCode);
                // A failure is only toasted, so there is no isAdded check here.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toastShort(R.string.dev_setting_failed);
                    }
                });
            }
        });
        // A non-zero value means the stack did not send the command, so the failure is shown right
        // away on the tapping thread.
        if (0 != ret) {
            LogEx.w(tag(), what + " not sent: " + ret);
            ToastUtils.toastShort(R.string.dev_setting_failed);
        }
    }

    /**
     * A missing or empty answer counts as success, and so does an answer that is not JSON. Only a
     * JSON "result" other than 0 fails: {"result":0} and "done" pass, {"result":-1} fails, and {}
     * passes because the default is 0.
     */
    private static boolean isResultOk(String result) {
        if (TextUtils.isEmpty(result)) {
            return true;
        }
        try {
            return 0 == new JSONObject(result).optInt("result", 0);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The bridge calls this on the main thread once the device gives a non-null answer. newName is
     * the name that was requested, not one read back from the device.
     */
    private final DevRenameCallback mRenameCallback = new DevRenameCallback() {
        @Override
        public void onRename(String newName) {
            setSubTitle(mNameView, newName);
            ToastUtils.toastShort(R.string.dev_setting_renamed);
        }
    };

    /**
     * The latest info replaces mSysInfo; the resolution dialog reads its list and current entry
     * from it.
     */
    private final DevInfocallback mSysInfoCallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(DevSystemInfo sysInfo) {
            mSysInfo = sysInfo;
            setSubTitle(mResolutionView, sysInfo.current);
        }
    };
}

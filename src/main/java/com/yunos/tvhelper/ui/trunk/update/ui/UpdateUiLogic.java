/*
 * Drives one update prompt for an activity, from showing it to installing the APK. start checks
 * UpdateChecker and shows the dialog. "Update" goes through onUpdateClicked to either install the
 * cached file or download it: a worker thread runs fetch and md5Matches and posts progress and the
 * result back through mHandler to the main thread. closeObj cancels the download, drops pending
 * posts and the dialog, and clears mActivity, so start does nothing afterwards.
 */
package com.yunos.tvhelper.ui.trunk.update.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.share.util.FileUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The update dialog of one page: the new version and its release note, "update" and "later".
 * "Update" installs the APK, downloading it first into UpdateChecker's download path unless a file
 * with the release's MD5 is already there; the dialog shows the download's progress, and a
 * download whose MD5 differs is deleted and not installed. closeObj dismisses the dialog and stops
 * the download.
 */
public class UpdateUiLogic {
    /** FileProvider authority (after the package name) that hands the APK to the installer. */
    public static final String FILE_PROVIDER_SUFFIX = ".update.fileprovider";

    private static final String APK_MIME = "application/vnd.android.package-archive";

    private BaseActivity mActivity;
    private AppDialog mDlg;
    private int mNegativeText = R.string.update_later;
    private DialogInterface.OnDismissListener mDismissListener;
    /**
     * The running download, and also the token that lets a posted result tell whether it still
     * belongs to the current download; null when idle.
     */
    private Call mDownload;
    /**
     * Carries progress and results from the download thread to the main thread, where the dialog
     * is touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String tag() {
        return LogEx.tag(this);
    }

    public UpdateUiLogic(BaseActivity activity) {
        AssertEx.logic(null != activity);
        mActivity = activity;
    }

    public void setNegativeText(int textId) {
        mNegativeText = textId;
    }

    /**
     * Kept for a dialog not yet built, and applied at once to one already built.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
        if (null != mDlg) {
            mDlg.setOnDismissListener(listener);
        }
    }

    /**
     * Shows the dialog when an update is available.
     *
     * @param force true to show it now; false to show it only when the checker allows the daily
     *              prompt
     */
    public void start(boolean force) {
        UpdateChecker checker = UpdateChecker.getInst();
        if (!checker.isUpdateAvailable()) {
            LogEx.i(tag(), "no update");
            return;
        }
        if (!force && !checker.shouldShowUpdateDialog()) {
            LogEx.i(tag(), "prompted today");
            return;
        }
        // A prompt is skipped when closeObj has cleared the activity, the activity is finishing,
        // or a dialog is already up.
        if (null == mActivity || mActivity.isFinishing() || null != mDlg) {
            return;
        }

        final UiTrunkDef.AppUpdateInfo info = checker.getUpdateInfo();
        LogEx.i(tag(), "show update: " + info);
        mDlg = new AppDialog(mActivity);
        mDlg.setCancelable(false);
        mDlg.setTitle(checker.determineUpdatePromptTitle());
        mDlg.setMessage(describe(info));
        mDlg.setPositiveText(R.string.update_now);
        mDlg.setNegativeText(mNegativeText);
        mDlg.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateClicked(info);
            }
        });
        mDlg.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings page no longer pops the dialog up by itself for this version.
                SpMgr.getInst().versionSp().edit().putBoolean(null != info.verName ? info.verName : "", true).apply();
                closeObj();
            }
        });
        if (null != mDismissListener) {
            mDlg.setOnDismissListener(mDismissListener);
        }
        mDlg.show();
        // Recorded after showing, so shouldShowUpdateDialog can hold back the next non-forced
        // prompt.
        checker.saveLastUpdateTime();
    }

    /**
     * Dismisses the dialog and stops a running download.
     */
    public void closeObj() {
        if (null != mDownload) {
            mDownload.cancel();
            mDownload = null;
        }
        // A null token removes every pending progress and result post, so none of them reaches the
        // dialog after closing.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mDlg) {
            // mDlg is cleared before dismiss, so code run by the dismiss listener sees no dialog.
            AppDialog dlg = mDlg;
            mDlg = null;
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }
        mActivity = null;
    }

    private String describe(UiTrunkDef.AppUpdateInfo info) {
        String msg = LegoApp.ctx().getString(R.string.update_new_version, null != info.verName ? info.verName : "");
        if (!TextUtils.isEmpty(info.intro)) {
            msg += "\n" + info.intro;
        }
        return msg;
    }

    private void onUpdateClicked(UiTrunkDef.AppUpdateInfo info) {
        // A second tap while a download runs is ignored.
        if (null != mDownload) {
            return;
        }
        UpdateChecker checker = UpdateChecker.getInst();
        // A null path leaves no place to save the APK, so only a failure toast is shown.
        String path = checker.getDownloadFilePath();
        if (null == path) {
            ToastUtils.toastShort(R.string.update_download_failed);
            return;
        }
        // When the checker needs no download, the file already at path is installed as it is.
        if (!checker.needDownload()) {
            install(new File(path));
            closeObj();
            return;
        }
        download(info, new File(path));
    }

    private void download(final UiTrunkDef.AppUpdateInfo info, final File target) {
        LogEx.i(tag(), "download " + info.url + " to " + target);
        showProgress(0);
        final Call call = new OkHttpClient().newCall(new Request.Builder().url(info.url).build());
        mDownload = call;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is deleted unless both the transfer and the MD5 check pass; md5Matches
                // is skipped when fetch fails.
                final boolean ok = fetch(call, target) && md5Matches(info, target);
                if (!ok) {
                    target.delete();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // closeObj has cleared mDownload, so this result is dropped and nothing is
                        // installed or shown.
                        if (mDownload != call) {
                            return;
                        }
                        mDownload = null;
                        if (ok) {
                            install(target);
                            closeObj();
                        } else {
                            ToastUtils.toastShort(R.string.update_download_failed);
                            if (null != mDlg) {
                                mDlg.setPositiveText(R.string.update_now);
                                mDlg.setMessage(describe(info));
                            }
                        }
                    }
                });
            }
        }, "update-download").start();
    }

    /** Runs on the download thread. */
    private boolean fetch(Call call, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            Response resp = call.execute();
            if (!resp.isSuccessful()) {
                LogEx.w(tag(), "download http " + resp.code());
                closeQuietly(resp.body());
                return false;
            }
            // OkHttp gives -1 when the length is unknown; no progress is posted then.
            long total = resp.body().contentLength();
            in = resp.body().byteStream();
            out = new FileOutputStream(target);
            byte[] buf = new byte[16 * 1024];
            long done = 0;
            int lastPercent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // done is a long, so done * 100 can't overflow. For a 2,000,000-byte file,
                    // 16,384 bytes give 1,638,400 / 2,000,000 = 0, so the first post comes at 1%;
                    // 0% is already shown by download.
                    final int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(percent);
                            }
                        });
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LogEx.w(tag(), "download failed: " + e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private boolean md5Matches(UiTrunkDef.AppUpdateInfo info, File file) {
        String md5 = FileUtils.md5(file);
        // A missing or empty digest never matches, and the comparison ignores case.
        boolean match = !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(info.md5);
        if (!match) {
            LogEx.w(tag(), "md5 mismatch: " + md5 + ", expected " + info.md5);
        }
        return match;
    }

    /**
     * Does nothing once the dialog is gone, so late progress posts are harmless.
     */
    private void showProgress(int percent) {
        if (null != mDlg) {
            mDlg.setMessage(LegoApp.ctx().getString(R.string.update_downloading, percent));
        }
    }

    private void install(File apk) {
        LogEx.i(tag(), "install " + apk);
        Uri uri;
        // From Android N a file URI can't be passed to another app, so a content URI from the
        // authority packageName + FILE_PROVIDER_SUFFIX is used; older versions take the file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(LegoApp.ctx(), LegoApp.ctx().getPackageName() + FILE_PROVIDER_SUFFIX, apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK is needed because the activity is started from LegoApp.ctx() rather than from
        // an activity; the read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no installer, the error is only logged.
        try {
            LegoApp.ctx().startActivity(intent);
        } catch (Exception e) {
            LogEx.w(tag(), "no installer: " + e);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}

/*
 * Shares login info between apps. The process whose package matches the hard-coded host name owns
 * the file in its own files directory, and any other package finds the same path through a
 * restricted package context of the host. One lazily built instance holds that path and a weak
 * reference to the application context. Only the host writes: saveAuthInfo encrypts and writes
 * through a temporary file. Any package can call getAuthInfo to read and decrypt, and
 * isAuthInfoValid builds on it to check the decrypted JSON for profile fields.
 */
package com.youku.usercenter.passport.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.usercenter.passport.util.EncryptUtil;
import com.youku.usercenter.passport.util.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AuthSyncHelper {

    private static final String TAG = "YKLogin.AuthSyncHelper";
    private static final String AUTH_SYNC_FILE = "passport_auth_file";
    private static final String AUTH_TEMP_FILE = "passport_auth_file.tmp";

    private static AuthSyncHelper sInstance;

    private WeakReference<Context> mContextRef;
    private String mPkgName;
    private File mAuthFilePath;
    private boolean mAuthHost;

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass. The application context is stored, not the caller's activity.
     */
    public static AuthSyncHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AuthSyncHelper.class) {
                if (sInstance == null) {
                    sInstance = new AuthSyncHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private AuthSyncHelper(Context context) {
        this.mContextRef = new WeakReference<>(context);
        this.mPkgName = context.getPackageName();
        // True only inside the host package, and only then is writing allowed.
        mAuthHost = "com.youku.phone".equals(mPkgName);
        try {
            if (mAuthHost) {
                mAuthFilePath = new File(context.getFilesDir(), AUTH_SYNC_FILE);
            } else {
                Context otherContext = context.createPackageContext("com.youku.phone",
                        Context.CONTEXT_RESTRICTED);
                mAuthFilePath = new File(otherContext.getFilesDir(), AUTH_SYNC_FILE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null once the weak reference has been cleared, which makes saving fail and reading
     * return null.
     */
    private Context getContext() {
        return this.mContextRef != null ? mContextRef.get() : null;
    }

    @SuppressLint("SetWorldReadable")
    @WorkerThread
    public boolean saveAuthInfo(String authInfo) {
        boolean result = false;
        // Outside the host, nothing is written and the result stays false.
        if (mAuthFilePath != null && mAuthHost) {
            try {
                Context context = getContext();
                // Null or empty input clears the stored info. The result is the delete outcome,
                // which is false when no file exists.
                if(TextUtils.isEmpty(authInfo)) {
                    result = mAuthFilePath.delete();
                } else if(context == null) {
                    AdapterForTLog.loge(TAG, "Cannot encrypt auth info, the Context is null.");
                } else {
                    authInfo = EncryptUtil.sdkStaticEncrypt(context, authInfo);

                    // Writing to a sibling temp file and renaming it over the target keeps readers
                    // from seeing a half-written file. The chain stops at the first step that
                    // fails, so a failed write skips the rename and returns false.
                    File temp = new File(mAuthFilePath.getParent(), AUTH_TEMP_FILE);
                    result = FileUtil.writeFile(temp, authInfo)
                            && temp.renameTo(mAuthFilePath)
                            && mAuthFilePath.setReadable(true, false);
                }
            } catch (Throwable e) {
                AdapterForTLog.loge(TAG, "save auth info into " + mAuthFilePath, e);
                e.printStackTrace();
            }
        }
        AdapterForTLog.logd(TAG, "saveAuthInfo: " + result);
        return result;
    }

    @WorkerThread
    public String getAuthInfo() {
        String authInfo = null;
        if (mAuthFilePath != null) {
            authInfo = FileUtil.readFile(mAuthFilePath);
        }
        AdapterForTLog.logd(TAG, mPkgName+" getAuthInfo: " + !TextUtils.isEmpty(authInfo));

        Context context = getContext();
        // Returns null when nothing was read or the context is gone.
        return (!TextUtils.isEmpty(authInfo) && context != null) ?
                EncryptUtil.sdkStaticDecrypt(context, authInfo) : null;
    }

    @WorkerThread
    public boolean isAuthInfoValid() {
        boolean valid = false;
        try {
            // A missing or malformed value throws while parsing, is caught, and yields false.
            JSONObject jo = new JSONObject(getAuthInfo());
            // Valid when at least one field is non-empty. For example,
            // {"displayName":"","portraitUrl":"x"} is valid, and {} is not.
            if(!(TextUtils.isEmpty(jo.optString("displayName")) &&
                    TextUtils.isEmpty(jo.optString("portraitUrl")))) {
                valid = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return valid;
    }
}

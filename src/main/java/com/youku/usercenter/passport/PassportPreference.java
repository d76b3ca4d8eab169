/*
 * Keeps the passport's persistent state in one private SharedPreferences file, reached through a
 * synchronized singleton. Objects such as the account and the SMS, password and login records are
 * stored as Gson JSON strings. They are read back through two fromJson helpers that turn a
 * missing, empty or unparsable string into null. Plain strings and flags are stored as they are,
 * and each getter supplies its own default. Writes use apply(), so the in-memory values change at
 * once and the disk write happens in the background.
 */
package com.youku.usercenter.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.passport.libs.LoginRecord;
import com.youku.usercenter.passport.data.PwdRecord;
import com.youku.usercenter.passport.data.SMSRecord;
import com.youku.usercenter.passport.util.EncryptUtil;
import com.youku.usercenter.passport.util.Logger;

/**
 * Everything the sign-in service keeps across runs, in one SharedPreferences file.
 */
public class PassportPreference {
    private static final String PREF_NAME = "passport_preference";

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_LAST_NAME = "last_login_name";
    private static final String KEY_LAST_YTID = "last_login_ytid";
    private static final String KEY_LAST_AVATAR = "last_login_avatar";
    private static final String KEY_LOGIN_UTDID = "login_utdid";
    private static final String KEY_SMS_RECORD = "sms_record";
    private static final String KEY_PWD_RECORD = "pwd_record";
    private static final String KEY_LOGOUT_PUSH = "logout_push";
    private static final String KEY_LOGIN_RECORD = "login_record";
    /**
     * Prefix only: the real key is this plus tlsite, e.g. tlsite "1" gives "sns_info_1", and a
     * null tlsite gives "sns_info_null" through string concatenation.
     */
    private static final String KEY_SNS_INFO = "sns_info_";
    private static final String KEY_HUAWEI_PROTOCOLS = "huawei_protocols";
    private static final String KEY_TRUST_DOMAINS = "trust_domains";
    private static final String KEY_HANDLE_BIND_TAOBAO_ERROR = "handle_bind_taobao_error";
    private static final String KEY_SWITCH_BIND_OTHERS = "switch_bind_others";
    private static final String KEY_FINGERPRINT_AUTH = "fingerprint_auth";

    private static PassportPreference sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    /**
     * The application context is preferred, so the instance does not keep an Activity alive. When
     * the resolved context differs by reference from the cached one, the instance is replaced.
     * Being synchronized, concurrent first calls create a single instance.
     */
    public static synchronized PassportPreference getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PassportPreference(app);
        }
        return sInstance;
    }

    private PassportPreference(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return mContext;
    }

    public Account getAccount() {
        // Null when no account was ever stored, after setAccount(null), or when the stored JSON no
        // longer parses into Account.
        return fromJson(mPrefs.getString(KEY_ACCOUNT, null), Account.class);
    }

    /**
     * Stores the signed-in account and remembers it as the last one; null clears the session but
     * keeps the last-account fields.
     */
    public void setAccount(Account account) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (account == null) {
            editor.remove(KEY_ACCOUNT);
        } else {
            editor.putString(KEY_ACCOUNT, mGson.toJson(account));
            editor.putString(KEY_LAST_NAME, account.getDisplayName());
            editor.putString(KEY_LAST_YTID, account.mYtid);
            editor.putString(KEY_LAST_AVATAR, account.mAvatarUrl);
        }
        // The edits go out as one batch, so readers never see the new account paired with the
        // previous last-login fields.
        editor.apply();
    }

    public String getLastLoginName() {
        return mPrefs.getString(KEY_LAST_NAME, "");
    }

    public String getLastLoginYtid() {
        return mPrefs.getString(KEY_LAST_YTID, "");
    }

    public String getLastLoginAvatar() {
        return mPrefs.getString(KEY_LAST_AVATAR, "");
    }

    /**
     * Device id at the last successful login; empty before the first login on this device.
     */
    public String getOldLoginUtdid() {
        return mPrefs.getString(KEY_LOGIN_UTDID, "");
    }

    public void setLoginUtdid(String utdid) {
        mPrefs.edit().putString(KEY_LOGIN_UTDID, utdid).apply();
    }

    public SMSRecord getSmsRecord() {
        return fromJson(mPrefs.getString(KEY_SMS_RECORD, null), SMSRecord.class);
    }

    public void setSmsRecord(SMSRecord record) {
        // SharedPreferences treats putString with a null value as remove, so a null record makes
        // getSmsRecord return null; setPwdRecord and setLoginRecord work the same way.
        mPrefs.edit().putString(KEY_SMS_RECORD, record == null ? null : mGson.toJson(record)).apply();
    }

    public PwdRecord getPwdRecord() {
        return fromJson(mPrefs.getString(KEY_PWD_RECORD, null), PwdRecord.class);
    }

    public void setPwdRecord(PwdRecord record) {
        mPrefs.edit().putString(KEY_PWD_RECORD, record == null ? null : mGson.toJson(record)).apply();
    }

    /**
     * Protocols shown on the Huawei sign-in page, as a JSON array of {name: url}; none are
     * configured, so the page shows its defaults.
     */
    public String getHuaweiProtocols() {
        return mPrefs.getString(KEY_HUAWEI_PROTOCOLS, "");
    }

    /**
     * Hosts whose pages may call the passport web bridge; none configured means the built-in
     * hosts.
     */
    public List<String> getTrustDomains() {
        // The empty default makes fromJson return null, which becomes a new empty list, so callers
        // never receive null.
        String json = mPrefs.getString(KEY_TRUST_DOMAINS, "");
        // A TypeToken is needed because a Class cannot carry the String element type of the list,
        // so the Type overload of fromJson is used.
        List<String> list = fromJson(json, new TypeToken<List<String>>() { }.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Whether a bind conflict with a shop-site account offers to bind another account.
     */
    public boolean needHandleBindTaobaoError() {
        // A key that was never written reads as true, as in needSwitchBindOthers.
        return mPrefs.getBoolean(KEY_HANDLE_BIND_TAOBAO_ERROR, true);
    }

    /**
     * Whether a bind conflict offers moving the third-party account to the signed-in one.
     */
    public boolean needSwitchBindOthers() {
        return mPrefs.getBoolean(KEY_SWITCH_BIND_OTHERS, true);
    }

    public void setLoginRecord(LoginRecord record) {
        mPrefs.edit().putString(KEY_LOGIN_RECORD, record == null ? null : mGson.toJson(record)).apply();
    }

    public void setLogoutPush(String push) {
        mPrefs.edit().putString(KEY_LOGOUT_PUSH, push).apply();
    }

    public void setSNSInfo(String tlsite, String info) {
        // A null info removes the key, after which getSNSInfo returns "".
        mPrefs.edit().putString(KEY_SNS_INFO + tlsite, info).apply();
    }

    public LoginRecord getLoginRecord() {
        return fromJson(mPrefs.getString(KEY_LOGIN_RECORD, null), LoginRecord.class);
    }

    public String getSNSInfo(String tlsite) {
        return mPrefs.getString(KEY_SNS_INFO + tlsite, "");
    }

    /**
     * The signed-in account's id encrypted with this app's key (EncryptUtil); empty when nobody is
     * signed in.
     */
    public String getEncryptedYtid() {
        // Each call reads and parses the stored JSON again rather than caching the account.
        Account account = getAccount();
        if (account == null || TextUtils.isEmpty(account.mYtid)) {
            return "";
        }
        String encrypted = EncryptUtil.sdkStaticEncrypt(mContext, account.mYtid);
        // A null result from the encryption maps to "", so callers get the same value as when
        // nobody is signed in.
        return encrypted == null ? "" : encrypted;
    }

    public boolean isFingerprintAuthEnabled() {
        // Off until setFingerprintAuthEnabled(true) has been called.
        return mPrefs.getBoolean(KEY_FINGERPRINT_AUTH, false);
    }

    public void setFingerprintAuthEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_FINGERPRINT_AUTH, enabled).apply();
    }

    /**
     * This overload handles generic types such as List<String>. The result is cast to whatever T
     * the caller expects, unchecked.
     */
    private <T> T fromJson(String json, java.lang.reflect.Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (Throwable e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * This overload handles plain classes and has the same empty-input and failure rules as the
     * Type overload.
     */
    private <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Throwable e) {
            Logger.printStackTrace(e);
            return null;
        }
    }
}

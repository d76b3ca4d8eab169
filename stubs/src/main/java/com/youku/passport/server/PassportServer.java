// Stand-in for the video-site account server that the login SDK and the passport requests talk
// to (not reachable here): a small in-process replacement. Accounts are keyed by mobile number and
// kept in the app's SharedPreferences, so they survive a restart like server accounts would.
// A mobile number with a code of 4 or more digits (after a code was requested for it) logs in; an
// account (its mobile number) and its password log in; a wrong password fails; an SMS login of an
// unknown number answers "needs registration" with a token that registers it; a register form
// creates the account. Sessions, authorisation codes and QR confirmations are kept per session id;
// a login QR code a device shows logs in the account that confirmed it; binding a number moves the
// account to it.
package com.youku.passport.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.AliUserResponseData;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.passport.libs.LoginArgument;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PassportServer {
    public static final int CODE_SUCCESS = 3000;
    public static final int CODE_NEED_REGISTER = 14088;
    public static final int CODE_WRONG_PASSWORD = 10003;
    public static final int CODE_NO_ACCOUNT = 10004;
    public static final int CODE_BAD_SMS_CODE = 10005;
    public static final int CODE_SMS_NOT_SENT = 10006;
    public static final int CODE_BAD_MOBILE = 10007;
    public static final int CODE_ALREADY_REGISTERED = 10008;
    public static final int CODE_BAD_TOKEN = 10009;
    public static final int CODE_NOT_LOGGED_IN = 10010;
    public static final int CODE_BAD_QRCODE = 10011;
    public static final int CODE_BAD_PASSWORD = 10012;

    public static final String MSG_WRONG_PASSWORD = "账号名或登录密码不正确";
    public static final String MSG_NO_ACCOUNT = "该账号不存在";
    public static final String MSG_BAD_SMS_CODE = "验证码错误，请重新输入";
    public static final String MSG_SMS_NOT_SENT = "请先获取验证码";
    public static final String MSG_BAD_MOBILE = "请输入正确的手机号";
    public static final String MSG_ALREADY_REGISTERED = "该手机号已注册，请直接登录";
    public static final String MSG_BAD_TOKEN = "登录凭证已失效";
    public static final String MSG_NOT_LOGGED_IN = "登录状态已失效，请重新登录";
    public static final String MSG_BAD_QRCODE = "二维码无效";
    public static final String MSG_BAD_PASSWORD = "密码需为6-20位";
    public static final int CODE_BAD_NICKNAME = 10013;
    public static final int CODE_NICKNAME_TAKEN = 10014;
    public static final String MSG_BAD_NICKNAME = "昵称需为2-20个字符";
    public static final String MSG_NICKNAME_TAKEN = "该昵称已被使用";
    public static final int CODE_QR_WAITING = 10015;
    public static final String MSG_QR_WAITING = "等待扫码确认";
    /**
     * Content of a login QR code this server makes, followed by its token.
     */
    public static final String QR_LOGIN_URL = "https://account.example/qrlogin?c=";
    /**
     * The server's picture of a login QR code, followed by its token.
     */
    public static final String QR_IMAGE_URL = "https://account.example/qrcode.png?c=";

    /**
     * Account center of the account server (its pages answer through bridge urls).
     */
    public static final String ACCOUNT_CENTER_URL = "https://account.example/center";

    /**
     * Picture every new account starts with.
     */
    public static final String DEFAULT_AVATAR = "file:///android_asset/passport_default_avatar.png";

    private static final String PREF = "passport_server";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_SESSIONS = "sessions";
    private static final String KEY_NEXT_ID = "next_id";

    public static class ServerAccount {
        public String ytid;
        public String mobile;
        public String password;
        public String nick;
        public String avatar;
        public String email;
    }

    private static PassportServer sInstance;

    private final Gson mGson = new Gson();
    private final Map<String, ServerAccount> mAccounts = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Set<String> mSmsSent = new HashSet<>();
    private final Map<String, String> mRegTokens = new HashMap<>();
    private final Map<String, String> mAuthCodes = new HashMap<>();
    private final Map<String, String> mQrConfirmed = new HashMap<>();
    private final Set<String> mQrCodes = new HashSet<>();
    private final Map<String, LoginArgument> mLoginLinks = new HashMap<>();
    private final Map<String, String> mSmsOutbox = new HashMap<>();
    private long mNextId = 1000001;
    private int mNickSeq;

    public static synchronized PassportServer getInstance() {
        if (sInstance == null) {
            sInstance = new PassportServer();
        }
        return sInstance;
    }

    private PassportServer() {
        load();
    }

    // ---------------------------------------------------------------- SMS and login

    /**
     * Sends a code to mobile; the answer's returnValue is the SMS session id.
     */
    public synchronized RpcResponse<String> sendSmsCode(String mobile) {
        RpcResponse<String> resp = new RpcResponse<>();
        if (!isMobile(mobile)) {
            return fail(resp, CODE_BAD_MOBILE, MSG_BAD_MOBILE);
        }
        mSmsSent.add(mobile);
        resp.code = CODE_SUCCESS;
        resp.message = "验证码已发送";
        resp.returnValue = UUID.randomUUID().toString();
        return resp;
    }

    public synchronized RpcResponse<LoginReturnData> loginBySms(String mobile, String smsCode) {
        RpcResponse<LoginReturnData> resp = new RpcResponse<>();
        RpcResponse<LoginReturnData> bad = checkSms(mobile, smsCode);
        if (bad != null) {
            return bad;
        }
        ServerAccount account = mAccounts.get(mobile);
        if (account == null) {
            String token = UUID.randomUUID().toString();
            mRegTokens.put(token, mobile);
            resp.code = CODE_NEED_REGISTER;
            resp.message = "该手机号未注册";
            resp.returnValue = new LoginReturnData();
            resp.returnValue.token = token;
            return resp;
        }
        mSmsSent.remove(mobile);
        return loginOk(account);
    }

    public synchronized RpcResponse<LoginReturnData> loginByPassword(String account, String password) {
        RpcResponse<LoginReturnData> resp = new RpcResponse<>();
        ServerAccount a = findAccount(account);
        if (a == null) {
            return fail(resp, CODE_NO_ACCOUNT, MSG_NO_ACCOUNT);
        }
        if (TextUtils.isEmpty(a.password) || !a.password.equals(password)) {
            return fail(resp, CODE_WRONG_PASSWORD, MSG_WRONG_PASSWORD);
        }
        return loginOk(a);
    }

    /**
     * Creates the account an earlier "needs registration" answer named, and logs it in.
     */
    public synchronized RpcResponse<LoginReturnData> registerByToken(String token) {
        RpcResponse<LoginReturnData> resp = new RpcResponse<>();
        String mobile = token == null ? null : mRegTokens.remove(token);
        if (mobile == null) {
            return fail(resp, CODE_BAD_TOKEN, MSG_BAD_TOKEN);
        }
        ServerAccount account = mAccounts.get(mobile);
        if (account == null) {
            account = newAccount(mobile, null, null);
        }
        mSmsSent.remove(mobile);
        return loginOk(account);
    }

    public synchronized RpcResponse<LoginReturnData> register(String mobile, String smsCode, String password, String email) {
        RpcResponse<LoginReturnData> resp = new RpcResponse<>();
        RpcResponse<LoginReturnData> bad = checkSms(mobile, smsCode);
        if (bad != null) {
            return bad;
        }
        if (mAccounts.containsKey(mobile)) {
            return fail(resp, CODE_ALREADY_REGISTERED, MSG_ALREADY_REGISTERED);
        }
        if (password != null && (password.length() < 6 || password.length() > 20)) {
            return fail(resp, CODE_BAD_PASSWORD, MSG_BAD_PASSWORD);
        }
        ServerAccount account = newAccount(mobile, password, email);
        mSmsSent.remove(mobile);
        return loginOk(account);
    }

    /**
     * Login with a token. A sign-on token this server issued (an authorisation code) logs its
     * account in once; tokens of other services (carrier number, Huawei) are unknown here and
     * refused.
     */
    public synchronized RpcResponse<LoginReturnData> loginByToken(String token, String tokenType) {
        String ytid = token == null ? null : mAuthCodes.remove(token);
        if (ytid != null) {
            for (ServerAccount account : mAccounts.values()) {
                if (ytid.equals(account.ytid)) {
                    return loginOk(account);
                }
            }
        }
        return fail(new RpcResponse<LoginReturnData>(), CODE_BAD_TOKEN, MSG_BAD_TOKEN);
    }

    public synchronized void logout(String sid) {
        if (sid != null && mSessions.remove(sid) != null) {
            save();
        }
    }

    public synchronized boolean isSessionValid(String sid) {
        return sid != null && mSessions.containsKey(sid);
    }

    // ---------------------------------------------------------------- authorisation

    /**
     * An authorisation code for another app, for the user of session sid.
     */
    public synchronized RpcResponse<String> createAuthCode(String sid, String appId) {
        RpcResponse<String> resp = new RpcResponse<>();
        String ytid = sid == null ? null : mSessions.get(sid);
        if (ytid == null) {
            return fail(resp, CODE_NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        }
        if (TextUtils.isEmpty(appId)) {
            return fail(resp, CODE_BAD_TOKEN, "应用参数缺失");
        }
        String code = "ac" + UUID.randomUUID().toString().replace("-", "");
        mAuthCodes.put(code, ytid);
        resp.code = CODE_SUCCESS;
        resp.message = "ok";
        resp.returnValue = code;
        return resp;
    }

    /**
     * The user of session sid confirms the login that the QR code qrcode stands for.
     */
    public synchronized RpcResponse<String> confirmQrLogin(String sid, String qrcode) {
        RpcResponse<String> resp = new RpcResponse<>();
        String ytid = sid == null ? null : mSessions.get(sid);
        if (ytid == null) {
            return fail(resp, CODE_NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        }
        if (TextUtils.isEmpty(qrcode)) {
            return fail(resp, CODE_BAD_QRCODE, MSG_BAD_QRCODE);
        }
        mQrConfirmed.put(qrcode, ytid);
        resp.code = CODE_SUCCESS;
        resp.message = "已确认登录";
        resp.returnValue = ytid;
        return resp;
    }

    /**
     * Account id that confirmed qrcode, or null while nobody has.
     */
    public synchronized String getQrConfirmedUser(String qrcode) {
        return mQrConfirmed.get(qrcode);
    }

    /**
     * A new login QR code for a device that shows it; the answer's returnValue is its token, the
     * code's content is QR_LOGIN_URL followed by the token.
     */
    public synchronized RpcResponse<String> createQrCode() {
        String token = "qr" + UUID.randomUUID().toString().replace("-", "");
        mQrCodes.add(token);
        RpcResponse<String> resp = new RpcResponse<>();
        resp.code = CODE_SUCCESS;
        resp.message = "ok";
        resp.returnValue = token;
        return resp;
    }

    /**
     * The device showing the QR code of token asks whether someone confirmed it: then that
     * account logs in there (once); until then the answer is CODE_QR_WAITING.
     */
    public synchronized RpcResponse<LoginReturnData> pollQrLogin(String token) {
        if (token == null || !mQrCodes.contains(token)) {
            return fail(new RpcResponse<LoginReturnData>(), CODE_BAD_QRCODE, MSG_BAD_QRCODE);
        }
        String ytid = mQrConfirmed.remove(QR_LOGIN_URL + token);
        if (ytid == null) {
            return fail(new RpcResponse<LoginReturnData>(), CODE_QR_WAITING, MSG_QR_WAITING);
        }
        mQrCodes.remove(token);
        for (ServerAccount account : mAccounts.values()) {
            if (ytid.equals(account.ytid)) {
                return loginOk(account);
            }
        }
        return fail(new RpcResponse<LoginReturnData>(), CODE_NO_ACCOUNT, MSG_NO_ACCOUNT);
    }

    // ---------------------------------------------------------------- profile

    /**
     * The account of session sid (a copy), or null when the session is unknown.
     */
    public synchronized ServerAccount getSessionAccount(String sid) {
        String ytid = sid == null ? null : mSessions.get(sid);
        if (ytid == null) {
            return null;
        }
        for (ServerAccount a : mAccounts.values()) {
            if (ytid.equals(a.ytid)) {
                ServerAccount copy = new ServerAccount();
                copy.ytid = a.ytid;
                copy.mobile = a.mobile;
                copy.nick = a.nick;
                copy.avatar = a.avatar;
                copy.email = a.email;
                return copy;
            }
        }
        return null;
    }

    /**
     * A nickname suggestion for the user of session sid.
     */
    public synchronized RpcResponse<String> suggestNickname(String sid) {
        RpcResponse<String> resp = new RpcResponse<>();
        if (sid == null || !mSessions.containsKey(sid)) {
            return fail(resp, CODE_NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        }
        String[] words = {"追剧达人", "电影迷", "夜猫子", "小影迷", "看剧君"};
        int n = mNickSeq++;
        resp.code = CODE_SUCCESS;
        resp.message = "ok";
        resp.returnValue = words[n % words.length] + (1000 + (n * 7919) % 9000);
        return resp;
    }

    /**
     * Renames the user of session sid; 2 to 20 characters, not taken by another account.
     */
    public synchronized RpcResponse<String> changeNickname(String sid, String nick) {
        RpcResponse<String> resp = new RpcResponse<>();
        String ytid = sid == null ? null : mSessions.get(sid);
        if (ytid == null) {
            return fail(resp, CODE_NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        }
        if (nick == null || nick.trim().length() < 2 || nick.trim().length() > 20) {
            return fail(resp, CODE_BAD_NICKNAME, MSG_BAD_NICKNAME);
        }
        ServerAccount self = null;
        for (ServerAccount a : mAccounts.values()) {
            if (ytid.equals(a.ytid)) {
                self = a;
            } else if (nick.trim().equals(a.nick)) {
                return fail(resp, CODE_NICKNAME_TAKEN, MSG_NICKNAME_TAKEN);
            }
        }
        if (self == null) {
            return fail(resp, CODE_NO_ACCOUNT, MSG_NO_ACCOUNT);
        }
        self.nick = nick.trim();
        save();
        resp.code = CODE_SUCCESS;
        resp.message = "ok";
        resp.returnValue = self.nick;
        return resp;
    }

    /**
     * Page of the account center serving scene for the user of session sid.
     */
    public synchronized RpcResponse<String> getAccountCenterUrl(String sid, String scene) {
        RpcResponse<String> resp = new RpcResponse<>();
        if (sid == null || !mSessions.containsKey(sid)) {
            return fail(resp, CODE_NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        }
        resp.code = CODE_SUCCESS;
        resp.message = "ok";
        resp.returnValue = ACCOUNT_CENTER_URL + "?scene=" + scene;
        return resp;
    }

    /**
     * Moves the user of session sid to the number mobile, checked by its SMS code; a number of
     * another account is refused. The answer's returnValue is the masked number.
     */
    public synchronized RpcResponse<String> bindMobile(String sid, String mobile, String smsCode) {
        RpcResponse<String> resp = new RpcResponse<>();
        String ytid = sid == null ? null : mSessions.get(sid);
        if (ytid == null) {
            return fail(resp, CODE_NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        }
        RpcResponse<LoginReturnData> bad = checkSms(mobile, smsCode);
        if (bad != null) {
            return fail(resp, bad.code, bad.message);
        }
        ServerAccount owner = mAccounts.get(mobile);
        if (owner != null && !ytid.equals(owner.ytid)) {
            return fail(resp, CODE_ALREADY_REGISTERED, MSG_ALREADY_REGISTERED);
        }
        for (Map.Entry<String, ServerAccount> entry : new HashMap<>(mAccounts).entrySet()) {
            if (ytid.equals(entry.getValue().ytid)) {
                mAccounts.remove(entry.getKey());
                entry.getValue().mobile = mobile;
                mAccounts.put(mobile, entry.getValue());
            }
        }
        mSmsSent.remove(mobile);
        save();
        resp.code = CODE_SUCCESS;
        resp.message = "绑定成功";
        resp.returnValue = maskMobile(mobile);
        return resp;
    }

    // ---------------------------------------------------------------- login links

    /**
     * The user of session sid invites the owner of mobile (shown as role): the server sends that
     * number an SMS with a login link, whose token names a recommended SMS login for that number.
     * The answer's returnValue is the link token.
     */
    public synchronized RpcResponse<String> sendLoginInvitation(String sid, String mobile, String role) {
        RpcResponse<String> resp = new RpcResponse<>();
        String ytid = sid == null ? null : mSessions.get(sid);
        if (ytid == null) {
            return fail(resp, CODE_NOT_LOGGED_IN, MSG_NOT_LOGGED_IN);
        }
        if (!isMobile(mobile)) {
            return fail(resp, CODE_BAD_MOBILE, MSG_BAD_MOBILE);
        }
        ServerAccount inviter = null;
        for (ServerAccount a : mAccounts.values()) {
            if (ytid.equals(a.ytid)) {
                inviter = a;
            }
        }
        LoginArgument arg = new LoginArgument();
        arg.loginType = "mobile_sms_code";
        arg.loginMobile = mobile;
        arg.maskMobile = maskMobile(mobile);
        arg.isLoginMobile = true;
        arg.displayName = inviter == null ? role : inviter.nick;
        arg.portrait = inviter == null ? null : inviter.avatar;
        ServerAccount invitee = mAccounts.get(mobile);
        arg.ytid = invitee == null ? null : invitee.ytid;
        String token = "lk" + UUID.randomUUID().toString().replace("-", "");
        mLoginLinks.put(token, arg);
        mSmsOutbox.put(mobile, "youku://passport/login?type=recommend&dataToken=" + token);
        resp.code = CODE_SUCCESS;
        resp.message = "邀请短信已发送";
        resp.returnValue = token;
        return resp;
    }

    /**
     * The login link of the last invitation SMS sent to mobile (what its owner receives), or null.
     */
    public synchronized String getSentLoginLink(String mobile) {
        return mSmsOutbox.get(mobile);
    }

    /**
     * The recommended login a link token names, or null for an unknown token.
     */
    public synchronized LoginArgument getLoginArgument(String token) {
        return token == null ? null : mLoginLinks.get(token);
    }

    // ---------------------------------------------------------------- helpers

    private RpcResponse<LoginReturnData> checkSms(String mobile, String smsCode) {
        if (!isMobile(mobile)) {
            return fail(new RpcResponse<LoginReturnData>(), CODE_BAD_MOBILE, MSG_BAD_MOBILE);
        }
        if (!mSmsSent.contains(mobile)) {
            return fail(new RpcResponse<LoginReturnData>(), CODE_SMS_NOT_SENT, MSG_SMS_NOT_SENT);
        }
        if (smsCode == null || smsCode.length() < 4 || !TextUtils.isDigitsOnly(smsCode)) {
            return fail(new RpcResponse<LoginReturnData>(), CODE_BAD_SMS_CODE, MSG_BAD_SMS_CODE);
        }
        return null;
    }

    private ServerAccount findAccount(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ServerAccount a = mAccounts.get(name);
        if (a != null) {
            return a;
        }
        for (ServerAccount account : mAccounts.values()) {
            if (name.equals(account.ytid) || name.equals(account.nick) || name.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    private ServerAccount newAccount(String mobile, String password, String email) {
        ServerAccount account = new ServerAccount();
        account.ytid = String.valueOf(mNextId++);
        account.mobile = mobile;
        account.password = password;
        account.email = email;
        account.nick = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        account.avatar = DEFAULT_AVATAR;
        mAccounts.put(mobile, account);
        save();
        return account;
    }

    private RpcResponse<LoginReturnData> loginOk(ServerAccount account) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(sid, account.ytid);
        save();

        AliUserResponseData data = new AliUserResponseData();
        data.userId = account.ytid;
        data.nick = account.nick;
        data.headPicLink = account.avatar;
        data.sid = sid;
        data.loginServiceExt = buildLoginServiceExt(account, sid);

        RpcResponse<LoginReturnData> resp = new RpcResponse<>();
        resp.code = CODE_SUCCESS;
        resp.message = "登录成功";
        resp.returnValue = new LoginReturnData();
        resp.returnValue.showLoginId = maskMobile(account.mobile);
        resp.returnValue.data = mGson.toJson(data);
        return resp;
    }

    /**
     * The video-site part of the session: youkuExt holds a JSON text whose content holds a JSON
     * text with the user and the tokens.
     */
    private String buildLoginServiceExt(ServerAccount account, String sid) {
        try {
            JSONObject userInfo = new JSONObject();
            userInfo.put("ytid", account.ytid);
            userInfo.put("nickname", account.nick);
            userInfo.put("avatar", account.avatar);
            userInfo.put("mobile", maskMobile(account.mobile));
            userInfo.put("email", account.email == null ? "" : account.email);
            JSONObject content = new JSONObject();
            content.put("userInfo", userInfo);
            content.put("stoken", sid);
            content.put("yktk", "yktk_" + account.ytid + "_" + sid.substring(0, 8));
            JSONObject youkuExt = new JSONObject();
            youkuExt.put("content", content.toString());
            JSONObject ext = new JSONObject();
            ext.put("youkuExt", youkuExt.toString());
            return ext.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.length() >= 6 && mobile.length() <= 15 && TextUtils.isDigitsOnly(mobile);
    }

    private static <T> RpcResponse<T> fail(RpcResponse<T> resp, int code, String message) {
        resp.code = code;
        resp.message = message;
        return resp;
    }

    private SharedPreferences prefs() {
        Context context = DataProviderFactory.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        Map<String, ServerAccount> accounts = mGson.fromJson(prefs.getString(KEY_ACCOUNTS, "{}"),
                new TypeToken<Map<String, ServerAccount>>() { }.getType());
        Map<String, String> sessions = mGson.fromJson(prefs.getString(KEY_SESSIONS, "{}"),
                new TypeToken<Map<String, String>>() { }.getType());
        if (accounts != null) {
            mAccounts.putAll(accounts);
        }
        if (sessions != null) {
            mSessions.putAll(sessions);
        }
        mNextId = prefs.getLong(KEY_NEXT_ID, mNextId);
    }

    private void save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .putString(KEY_ACCOUNTS, mGson.toJson(mAccounts))
                .putString(KEY_SESSIONS, mGson.toJson(mSessions))
                .putLong(KEY_NEXT_ID, mNextId)
                .apply();
    }
}

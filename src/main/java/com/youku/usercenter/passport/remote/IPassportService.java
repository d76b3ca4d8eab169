/*
 * Moves every passport call between a calling app and the service process over Binder. A caller
 * gets a Proxy from Stub.asInterface. Its methods open a Parcel with the interface token (begin),
 * write the arguments, send them under the method's code and read the reply (call). In the
 * service, Stub.onTransact checks the token, reads the arguments back, runs the implementing
 * method and writes any result. Callback and provider objects cross as binders. Nothing in a
 * Parcel labels its values, so codes and read order must match the write order exactly.
 */
package com.youku.usercenter.passport.remote;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * What the passport service offers other apps bound to it (remote/PassportService). Stub is the
 * service side, Proxy the client side: each call is one transaction with its arguments in order;
 * a Parcelable argument or result is preceded by 1, or is 0 when null.
 */
public interface IPassportService extends IInterface {
    /**
     * The config crosses behind the presence flag from writeParcelable and is rebuilt by
     * PassportConfig.CREATOR, so a null config arrives as null.
     */
    void init(PassportConfig config) throws RemoteException;

    /**
     * The callback's binder is sent ahead of the config. A null callback arrives as null, because
     * ICallback.Stub.asInterface returns null for a null binder.
     */
    void initWithCallback(ICallback callback, PassportConfig config) throws RemoteException;

    /**
     * Two strings and no callback: the Proxy returns once the service has run the method, and the
     * reply carries only the exception status.
     */
    void validatePassport(String uid, String sToken) throws RemoteException;

    /**
     * Every boolean result travels as an int, 1 for true and 0 for false, and the Proxy reads any
     * nonzero value as true.
     */
    boolean isLogin() throws RemoteException;

    /**
     * String results may be null; writeString and readString carry null through unchanged.
     */
    String getSToken() throws RemoteException;

    String getYktk() throws RemoteException;

    String getEncryptedYtId() throws RemoteException;

    String getCookie() throws RemoteException;

    void logout() throws RemoteException;

    /**
     * UserInfo comes back behind the same presence flag as a Parcelable argument, so 0 in the
     * reply means null.
     */
    UserInfo getUserInfo() throws RemoteException;

    /**
     * The two ints go first, then the Intent behind its presence flag, rebuilt on the service side
     * by Intent.CREATOR.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent) throws RemoteException;

    void SNSAuth(String source, String extra) throws RemoteException;

    void SNSLogin(ICallback callback, String source, String extra) throws RemoteException;

    void handleMMAuth(String authCode) throws RemoteException;

    void getSNSBindInfos(ICallback callback) throws RemoteException;

    void SNSAddBind(ICallback callback, String source) throws RemoteException;

    void SNSDeleteBind(ICallback callback, String source) throws RemoteException;

    /**
     * Wire order is the callback binder, source, packageKey, then isLogin and hasAuth as ints.
     */
    void bindSNS(ICallback callback, String source, String packageKey, boolean isLogin, boolean hasAuth) throws RemoteException;

    void unbindSNS(ICallback callback, String source, String extra) throws RemoteException;

    boolean shouldOverrideUrlLoading(String url) throws RemoteException;

    void h5ToNativeLogin(ICallback callback) throws RemoteException;

    void refreshSToken() throws RemoteException;

    /**
     * errorCode is written as an int and ts as a long; changing the order on only one side would
     * misread both values.
     */
    boolean handleCookieError(int errorCode, long ts) throws RemoteException;

    boolean isLogining() throws RemoteException;

    boolean isBoundMobile() throws RemoteException;

    /**
     * bindMobile, verifyMobile and pullNicknameModify are the only calls that put the callback
     * after their strings. Both sides follow the parameter order, so here the binder is written
     * and read last.
     */
    void bindMobile(String mobile, String vcode, ICallback callback) throws RemoteException;

    void verifyMobile(String token1, String allowToken, String mobile, ICallback callback) throws RemoteException;

    void pullNicknameModify(String mobile, String oldName, ICallback callback) throws RemoteException;

    /**
     * The only call that both takes a callback and returns a value; the string comes back in the
     * reply of the same transaction.
     */
    String getSNSBindInfoSync(ICallback callback, String source, boolean isLogin, boolean hasAuth) throws RemoteException;

    /**
     * The provider crosses as a binder and is rebuilt on the service side by
     * ISNSRegisterProvider.Stub.asInterface.
     */
    void setSnsRegisterProvider(ISNSRegisterProvider provider) throws RemoteException;

    void snsBind(ICallback callback, String source) throws RemoteException;

    void snsBindAndAuthorize(ICallback callback, String source, String packageKey) throws RemoteException;

    void loginAndAuthorize(ICallback callback, String source) throws RemoteException;

    boolean firstLogin() throws RemoteException;

    void isHuaweiLogin(ICallback callback) throws RemoteException;

    void openAuthManagerPage(ICallback callback) throws RemoteException;

    String getSecurityUrl() throws RemoteException;

    boolean isFingerprintAvailable() throws RemoteException;

    boolean isFingerprintAuthEnabled() throws RemoteException;

    void setFingerprintAuthEnabled(boolean enabled) throws RemoteException;

    void getSNSBindInfo(ICallback callback, String type) throws RemoteException;

    void getMCAuthLoginInfo(ICallback callback, String appId, String authCode, String sign, String aliId) throws RemoteException;

    void getUpdatedUserInfo(ICallback callback) throws RemoteException;

    void handleMMAuthFail() throws RemoteException;

    boolean isQuickLoginAvailable() throws RemoteException;

    void sendLoginInvitation(ICallback callback, String relation) throws RemoteException;

    void addRelation(ICallback callback) throws RemoteException;

    void queryDeviceUserInfo(ICallback callback, String yktk) throws RemoteException;

    /**
     * The uri is sent as a plain string and the answer comes back as an int, 1 or 0.
     */
    boolean handleSchema(String uri) throws RemoteException;

    void getUserTags(ICallback callback, String groupType, String tags, String reserve) throws RemoteException;

    void pullRelation(ICallback callback, String yktk, String reserve) throws RemoteException;

    String getLoginRecord() throws RemoteException;

    void getUnionToken(ICallback callback, String appKey) throws RemoteException;

    void getUnionTokenByUnit(ICallback callback, String appKey, String unit) throws RemoteException;

    /**
     * Carries one string and no callback, so the caller learns nothing back beyond the exception
     * status.
     */
    void pullLoginDialog(String loginReason) throws RemoteException;

    void checkAndLoginTaobao(ICallback callback, boolean isKernelLogin, boolean pullAuth, boolean reuseTaobaoToken) throws RemoteException;

    abstract class Stub extends Binder implements IPassportService {
        static final String DESCRIPTOR = "com.youku.usercenter.passport.remote.IPassportService";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, giving 56 codes from +0
         * to +55. Proxy and Stub both use these constants. Appending a method keeps the old codes,
         * but inserting or reordering one shifts every later code, and a peer built with the old
         * numbering would then run a different method.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_initWithCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_validatePassport = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isLogin = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSToken = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getYktk = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getEncryptedYtId = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getCookie = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onActivityResult = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_SNSAuth = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_SNSLogin = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_handleMMAuth = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getSNSBindInfos = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_SNSAddBind = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_SNSDeleteBind = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_bindSNS = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_unbindSNS = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_shouldOverrideUrlLoading = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_h5ToNativeLogin = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_refreshSToken = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_handleCookieError = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_isLogining = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_isBoundMobile = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_bindMobile = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_verifyMobile = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_pullNicknameModify = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getSNSBindInfoSync = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_setSnsRegisterProvider = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_snsBind = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_snsBindAndAuthorize = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_loginAndAuthorize = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_firstLogin = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_isHuaweiLogin = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_openAuthManagerPage = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_getSecurityUrl = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_isFingerprintAvailable = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_isFingerprintAuthEnabled = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_setFingerprintAuthEnabled = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_getSNSBindInfo = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getMCAuthLoginInfo = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_getUpdatedUserInfo = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_handleMMAuthFail = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_isQuickLoginAvailable = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_sendLoginInvitation = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_addRelation = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_queryDeviceUserInfo = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_handleSchema = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_getUserTags = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_pullRelation = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_getLoginRecord = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_getUnionToken = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_getUnionTokenByUnit = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_pullLoginDialog = IBinder.FIRST_CALL_TRANSACTION + 54;
        /**
         * The highest code. onTransact treats anything above it, such as FIRST_CALL_TRANSACTION +
         * 56, as not belonging to this interface.
         */
        static final int TRANSACTION_checkAndLoginTaobao = IBinder.FIRST_CALL_TRANSACTION + 55;

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets
         * queryLocalInterface find it when the caller is in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service itself when it runs in this process, else a proxy that calls it.
         */
        public static IPassportService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so a caller has to check the result
            // before calling through it.
            if (obj == null) {
                return null;
            }
            // The lookup uses the DESCRIPTOR that the constructor registered. A binder from
            // another process has no local interface, so the code falls through to a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPassportService) {
                return (IPassportService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so handing it to the system publishes this object;
            // Proxy.asBinder returns the wrapped remote binder instead.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query that Binder uses to report which interface a binder
            // speaks, before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside TRANSACTION_init to TRANSACTION_checkAndLoginTaobao go to Binder's own
            // handling before the token is read, so Binder's system transactions still work.
            if (code < TRANSACTION_init || code > TRANSACTION_checkAndLoginTaobao) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token written by Proxy.begin and throws when it is not DESCRIPTOR, so no
            // argument is read from a Parcel meant for another interface.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_init: {
                    // The presence flag is read first: 0 gives a null config and skips CREATOR,
                    // while any other value rebuilds the config from the bytes that follow.
                    PassportConfig config = 0 != data.readInt() ? PassportConfig.CREATOR.createFromParcel(data) : null;
                    init(config);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initWithCallback: {
                    // readStrongBinder yields null when the Proxy sent no callback, and
                    // asInterface then returns null, so the implementation can receive a null
                    // callback.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    PassportConfig config = 0 != data.readInt() ? PassportConfig.CREATOR.createFromParcel(data) : null;
                    initWithCallback(callback, config);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_validatePassport: {
                    // Read in the order Proxy.validatePassport writes them: uid, then sToken.
                    String uid = data.readString();
                    String sToken = data.readString();
                    validatePassport(uid, sToken);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isLogin: {
                    // writeNoException goes before the result, because Proxy.call consumes that
                    // header with readException before the Proxy calls readInt.
                    boolean result = isLogin();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSToken: {
                    // A null token is written as null and read back as null by the Proxy.
                    String result = getSToken();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getYktk: {
                    // Like every String getter here, the result follows the no-exception header,
                    // and the Proxy reads it as the first value.
                    String result = getYktk();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getEncryptedYtId: {
                    String result = getEncryptedYtId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getCookie: {
                    String result = getCookie();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_logout: {
                    // A void call still writes the no-exception header, which is all the Proxy
                    // reads from this reply.
                    logout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    UserInfo result = getUserInfo();
                    reply.writeNoException();
                    // writeParcelable writes 0 for a null UserInfo, and Proxy.getUserInfo turns
                    // that 0 back into null.
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_onActivityResult: {
                    // Two ints, then the Intent behind its flag; reading the flag before the ints
                    // would shift every value.
                    int requestCode = data.readInt();
                    int resultCode = data.readInt();
                    Intent intent = 0 != data.readInt() ? Intent.CREATOR.createFromParcel(data) : null;
                    onActivityResult(requestCode, resultCode, intent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SNSAuth: {
                    // Both strings may be null; readString gives null wherever the Proxy wrote
                    // null.
                    String source = data.readString();
                    String extra = data.readString();
                    SNSAuth(source, extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SNSLogin: {
                    // Callback first, then source and extra, in the order Proxy.SNSLogin writes
                    // them.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    String extra = data.readString();
                    SNSLogin(callback, source, extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleMMAuth: {
                    String authCode = data.readString();
                    handleMMAuth(authCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSNSBindInfos: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    getSNSBindInfos(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SNSAddBind: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    SNSAddBind(callback, source);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SNSDeleteBind: {
                    // Same layout as SNSAddBind, a callback then source, so only the transaction
                    // code tells the two calls apart.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    SNSDeleteBind(callback, source);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_bindSNS: {
                    // Each boolean is read as an int, and any nonzero value means true.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    String packageKey = data.readString();
                    boolean isLogin = data.readInt() != 0;
                    boolean hasAuth = data.readInt() != 0;
                    bindSNS(callback, source, packageKey, isLogin, hasAuth);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unbindSNS: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    String extra = data.readString();
                    unbindSNS(callback, source, extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_shouldOverrideUrlLoading: {
                    // The answer goes back as 1 or 0 after the no-exception header.
                    String url = data.readString();
                    boolean result = shouldOverrideUrlLoading(url);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_h5ToNativeLogin: {
                    // The callback is the only argument. Because the method returns void, any
                    // answer can reach the caller only through that callback.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    h5ToNativeLogin(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshSToken: {
                    refreshSToken();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleCookieError: {
                    // errorCode is read as an int, then ts as a long, and the boolean answer goes
                    // back as 1 or 0.
                    int errorCode = data.readInt();
                    long ts = data.readLong();
                    boolean result = handleCookieError(errorCode, ts);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLogining: {
                    boolean result = isLogining();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isBoundMobile: {
                    boolean result = isBoundMobile();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_bindMobile: {
                    // The strings come before the callback here, matching the parameter order in
                    // which Proxy.bindMobile writes them.
                    String mobile = data.readString();
                    String vcode = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    bindMobile(mobile, vcode, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_verifyMobile: {
                    // Three strings, then the callback, as Proxy.verifyMobile writes them.
                    String token1 = data.readString();
                    String allowToken = data.readString();
                    String mobile = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    verifyMobile(token1, allowToken, mobile, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pullNicknameModify: {
                    // mobile and oldName, then the callback last.
                    String mobile = data.readString();
                    String oldName = data.readString();
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    pullNicknameModify(mobile, oldName, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSNSBindInfoSync: {
                    // The callback comes in with the arguments, and the method's string is
                    // returned in this same reply after the no-exception header.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    boolean isLogin = data.readInt() != 0;
                    boolean hasAuth = data.readInt() != 0;
                    String result = getSNSBindInfoSync(callback, source, isLogin, hasAuth);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setSnsRegisterProvider: {
                    // The provider's binder is turned into an ISNSRegisterProvider by that
                    // interface's own Stub.asInterface.
                    ISNSRegisterProvider provider = ISNSRegisterProvider.Stub.asInterface(data.readStrongBinder());
                    setSnsRegisterProvider(provider);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_snsBind: {
                    // Same layout as SNSAddBind and SNSDeleteBind: a callback then one string,
                    // with only the code choosing the method.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    snsBind(callback, source);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_snsBindAndAuthorize: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    String packageKey = data.readString();
                    snsBindAndAuthorize(callback, source, packageKey);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loginAndAuthorize: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String source = data.readString();
                    loginAndAuthorize(callback, source);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_firstLogin: {
                    boolean result = firstLogin();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isHuaweiLogin: {
                    // Only a callback is passed and nothing but the exception status is returned,
                    // so a result can reach the caller only through the callback.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    isHuaweiLogin(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openAuthManagerPage: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    openAuthManagerPage(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSecurityUrl: {
                    String result = getSecurityUrl();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isFingerprintAvailable: {
                    boolean result = isFingerprintAvailable();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isFingerprintAuthEnabled: {
                    boolean result = isFingerprintAuthEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setFingerprintAuthEnabled: {
                    // Any nonzero int enables it and zero disables it.
                    boolean enabled = data.readInt() != 0;
                    setFingerprintAuthEnabled(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSNSBindInfo: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String type = data.readString();
                    getSNSBindInfo(callback, type);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMCAuthLoginInfo: {
                    // Four strings after the callback, read strictly by position.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String appId = data.readString();
                    String authCode = data.readString();
                    String sign = data.readString();
                    String aliId = data.readString();
                    getMCAuthLoginInfo(callback, appId, authCode, sign, aliId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUpdatedUserInfo: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    getUpdatedUserInfo(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleMMAuthFail: {
                    handleMMAuthFail();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isQuickLoginAvailable: {
                    boolean result = isQuickLoginAvailable();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendLoginInvitation: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String relation = data.readString();
                    sendLoginInvitation(callback, relation);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addRelation: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    addRelation(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryDeviceUserInfo: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String yktk = data.readString();
                    queryDeviceUserInfo(callback, yktk);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleSchema: {
                    String uri = data.readString();
                    boolean result = handleSchema(uri);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUserTags: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String groupType = data.readString();
                    String tags = data.readString();
                    String reserve = data.readString();
                    getUserTags(callback, groupType, tags, reserve);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pullRelation: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String yktk = data.readString();
                    String reserve = data.readString();
                    pullRelation(callback, yktk, reserve);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLoginRecord: {
                    String result = getLoginRecord();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getUnionToken: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String appKey = data.readString();
                    getUnionToken(callback, appKey);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUnionTokenByUnit: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    String appKey = data.readString();
                    // One string more than getUnionToken: appKey, then unit.
                    String unit = data.readString();
                    getUnionTokenByUnit(callback, appKey, unit);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pullLoginDialog: {
                    // loginReason is the only argument; no callback travels with it.
                    String loginReason = data.readString();
                    pullLoginDialog(loginReason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkAndLoginTaobao: {
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    // Three ints, read as booleans in parameter order, where any nonzero value
                    // means true.
                    boolean isKernelLogin = data.readInt() != 0;
                    boolean pullAuth = data.readInt() != 0;
                    boolean reuseTaobaoToken = data.readInt() != 0;
                    checkAndLoginTaobao(callback, isKernelLogin, pullAuth, reuseTaobaoToken);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Writes 1 and then the object with write flags 0, or 0 alone for null. Proxy and Stub use
         * it both for Parcelable arguments and for the UserInfo result, and the reader must check
         * the flag before calling CREATOR.
         */
        static void writeParcelable(Parcel parcel, Parcelable value) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            }
        }

        /**
         * Built by asInterface around a binder from another process. It holds no state but that
         * binder, and every method runs begin, writes its arguments, calls call, reads any result
         * and recycles the reply.
         */
        private static class Proxy implements IPassportService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so passing a Proxy on to another call sends the
                // service's own binder, not a new one.
                return mRemote;
            }

            /**
             * Sends one call and returns the answer with its exception status read; the caller
             * recycles it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // reply comes from Parcel's pool and must be recycled by whoever ends up holding
                // it.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call two-way: this thread waits until the service has run
                    // the method and filled reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service side wrote into reply; otherwise it steps
                    // past the no-exception header, so the result is read next.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never receives reply, so it is recycled here before
                    // the exception goes on.
                    reply.recycle();
                    throw e;
                } finally {
                    // data is recycled in every case, so a caller must not touch data after call
                    // returns or throws.
                    data.recycle();
                }
                return reply;
            }

            private static Parcel begin() {
                // The interface token must be written first, because Stub.onTransact checks it
                // before it reads any argument.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void init(PassportConfig config) throws RemoteException {
                Parcel data = begin();
                // A null config writes only the flag 0, which the Stub reads back as null.
                writeParcelable(data, config);
                // A void call reads nothing from the reply, so the reply is recycled at once.
                call(TRANSACTION_init, data).recycle();
            }

            @Override
            public void initWithCallback(ICallback callback, PassportConfig config) throws RemoteException {
                Parcel data = begin();
                // A null callback is sent as a null binder, and the Stub then passes null to the
                // implementation.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                writeParcelable(data, config);
                call(TRANSACTION_initWithCallback, data).recycle();
            }

            @Override
            public void validatePassport(String uid, String sToken) throws RemoteException {
                Parcel data = begin();
                // uid, then sToken, the order in which the Stub reads them.
                data.writeString(uid);
                data.writeString(sToken);
                call(TRANSACTION_validatePassport, data).recycle();
            }

            @Override
            public boolean isLogin() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_isLogin, data);
                try {
                    // Any nonzero int reads as true; finally recycles reply even when reading
                    // throws.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getSToken() throws RemoteException {
                Parcel data = begin();
                // The header was already consumed inside call, so the first read here is the
                // result itself.
                Parcel reply = call(TRANSACTION_getSToken, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getYktk() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_getYktk, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getEncryptedYtId() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_getEncryptedYtId, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCookie() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_getCookie, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel data = begin();
                // No arguments, so the Parcel holds only the interface token.
                call(TRANSACTION_logout, data).recycle();
            }

            @Override
            public UserInfo getUserInfo() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_getUserInfo, data);
                try {
                    // 0 means the service returned null; only a nonzero flag lets CREATOR read the
                    // UserInfo fields.
                    return 0 != reply.readInt() ? UserInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) throws RemoteException {
                Parcel data = begin();
                data.writeInt(requestCode);
                data.writeInt(resultCode);
                // The Intent follows the two ints behind its presence flag, so a null intent costs
                // a single int.
                writeParcelable(data, intent);
                call(TRANSACTION_onActivityResult, data).recycle();
            }

            @Override
            public void SNSAuth(String source, String extra) throws RemoteException {
                Parcel data = begin();
                data.writeString(source);
                data.writeString(extra);
                call(TRANSACTION_SNSAuth, data).recycle();
            }

            @Override
            public void SNSLogin(ICallback callback, String source, String extra) throws RemoteException {
                Parcel data = begin();
                // Callback binder first, then source and extra; the Stub reads the same three in
                // this order.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(source);
                data.writeString(extra);
                call(TRANSACTION_SNSLogin, data).recycle();
            }

            @Override
            public void handleMMAuth(String authCode) throws RemoteException {
                Parcel data = begin();
                data.writeString(authCode);
                call(TRANSACTION_handleMMAuth, data).recycle();
            }

            @Override
            public void getSNSBindInfos(ICallback callback) throws RemoteException {
                Parcel data = begin();
                // Only the callback's binder is sent; the service answers through it, since the
                // reply holds only the exception status.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_getSNSBindInfos, data).recycle();
            }

            @Override
            public void SNSAddBind(ICallback callback, String source) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(source);
                call(TRANSACTION_SNSAddBind, data).recycle();
            }

            @Override
            public void SNSDeleteBind(ICallback callback, String source) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // Same bytes as SNSAddBind under a different code, so the code alone decides which
                // method runs.
                data.writeString(source);
                call(TRANSACTION_SNSDeleteBind, data).recycle();
            }

            @Override
            public void bindSNS(ICallback callback, String source, String packageKey, boolean isLogin, boolean hasAuth) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(source);
                data.writeString(packageKey);
                // The booleans go as 1 or 0 after the two strings.
                data.writeInt(isLogin ? 1 : 0);
                data.writeInt(hasAuth ? 1 : 0);
                call(TRANSACTION_bindSNS, data).recycle();
            }

            @Override
            public void unbindSNS(ICallback callback, String source, String extra) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // source and extra follow the callback, and either may be null.
                data.writeString(source);
                data.writeString(extra);
                call(TRANSACTION_unbindSNS, data).recycle();
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) throws RemoteException {
                Parcel data = begin();
                data.writeString(url);
                // The url is the only argument, and the answer comes back as an int.
                Parcel reply = call(TRANSACTION_shouldOverrideUrlLoading, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void h5ToNativeLogin(ICallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_h5ToNativeLogin, data).recycle();
            }

            @Override
            public void refreshSToken() throws RemoteException {
                Parcel data = begin();
                // No arguments and no result; the call still blocks until the service has run the
                // method.
                call(TRANSACTION_refreshSToken, data).recycle();
            }

            @Override
            public boolean handleCookieError(int errorCode, long ts) throws RemoteException {
                Parcel data = begin();
                data.writeInt(errorCode);
                // writeLong keeps all 64 bits of ts, and the Stub reads it with readLong after the
                // int.
                data.writeLong(ts);
                Parcel reply = call(TRANSACTION_handleCookieError, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isLogining() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_isLogining, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isBoundMobile() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_isBoundMobile, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void bindMobile(String mobile, String vcode, ICallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeString(mobile);
                data.writeString(vcode);
                // The callback is written after vcode, matching the Stub, which reads both strings
                // before the binder.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_bindMobile, data).recycle();
            }

            @Override
            public void verifyMobile(String token1, String allowToken, String mobile, ICallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeString(token1);
                data.writeString(allowToken);
                data.writeString(mobile);
                // The callback is last again, after token1, allowToken and mobile.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_verifyMobile, data).recycle();
            }

            @Override
            public void pullNicknameModify(String mobile, String oldName, ICallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeString(mobile);
                data.writeString(oldName);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_pullNicknameModify, data).recycle();
            }

            @Override
            public String getSNSBindInfoSync(ICallback callback, String source, boolean isLogin, boolean hasAuth) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(source);
                data.writeInt(isLogin ? 1 : 0);
                data.writeInt(hasAuth ? 1 : 0);
                // Even with a callback, the call blocks until the string result arrives in this
                // reply.
                Parcel reply = call(TRANSACTION_getSNSBindInfoSync, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setSnsRegisterProvider(ISNSRegisterProvider provider) throws RemoteException {
                Parcel data = begin();
                // A null provider is sent as a null binder.
                data.writeStrongBinder(provider == null ? null : provider.asBinder());
                call(TRANSACTION_setSnsRegisterProvider, data).recycle();
            }

            @Override
            public void snsBind(ICallback callback, String source) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(source);
                call(TRANSACTION_snsBind, data).recycle();
            }

            @Override
            public void snsBindAndAuthorize(ICallback callback, String source, String packageKey) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(source);
                // packageKey follows source, after the callback binder.
                data.writeString(packageKey);
                call(TRANSACTION_snsBindAndAuthorize, data).recycle();
            }

            @Override
            public void loginAndAuthorize(ICallback callback, String source) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(source);
                call(TRANSACTION_loginAndAuthorize, data).recycle();
            }

            @Override
            public boolean firstLogin() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_firstLogin, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void isHuaweiLogin(ICallback callback) throws RemoteException {
                Parcel data = begin();
                // The callback is the only argument, so any answer comes back through it rather
                // than through the reply.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_isHuaweiLogin, data).recycle();
            }

            @Override
            public void openAuthManagerPage(ICallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_openAuthManagerPage, data).recycle();
            }

            @Override
            public String getSecurityUrl() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_getSecurityUrl, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isFingerprintAvailable() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_isFingerprintAvailable, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isFingerprintAuthEnabled() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_isFingerprintAuthEnabled, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setFingerprintAuthEnabled(boolean enabled) throws RemoteException {
                Parcel data = begin();
                // enabled is written as 1 or 0, and the Stub reads any nonzero int as true.
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_setFingerprintAuthEnabled, data).recycle();
            }

            @Override
            public void getSNSBindInfo(ICallback callback, String type) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(type);
                call(TRANSACTION_getSNSBindInfo, data).recycle();
            }

            @Override
            public void getMCAuthLoginInfo(ICallback callback, String appId, String authCode, String sign, String aliId) throws RemoteException {
                Parcel data = begin();
                // The order must stay appId, authCode, sign, aliId. The Stub reads four strings by
                // position, so swapping two writes would hand the service the wrong value without
                // any error.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(appId);
                data.writeString(authCode);
                data.writeString(sign);
                data.writeString(aliId);
                call(TRANSACTION_getMCAuthLoginInfo, data).recycle();
            }

            @Override
            public void getUpdatedUserInfo(ICallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_getUpdatedUserInfo, data).recycle();
            }

            @Override
            public void handleMMAuthFail() throws RemoteException {
                Parcel data = begin();
                // Neither an argument nor a result: only the token is sent, and the empty reply is
                // dropped.
                call(TRANSACTION_handleMMAuthFail, data).recycle();
            }

            @Override
            public boolean isQuickLoginAvailable() throws RemoteException {
                Parcel data = begin();
                Parcel reply = call(TRANSACTION_isQuickLoginAvailable, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void sendLoginInvitation(ICallback callback, String relation) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // relation is the only string after the callback.
                data.writeString(relation);
                call(TRANSACTION_sendLoginInvitation, data).recycle();
            }

            @Override
            public void addRelation(ICallback callback) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_addRelation, data).recycle();
            }

            @Override
            public void queryDeviceUserInfo(ICallback callback, String yktk) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // yktk follows the callback as a plain string.
                data.writeString(yktk);
                call(TRANSACTION_queryDeviceUserInfo, data).recycle();
            }

            @Override
            public boolean handleSchema(String uri) throws RemoteException {
                Parcel data = begin();
                // uri goes as the only string, and true comes back as 1.
                data.writeString(uri);
                Parcel reply = call(TRANSACTION_handleSchema, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void getUserTags(ICallback callback, String groupType, String tags, String reserve) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // groupType, tags and reserve follow the callback in this order.
                data.writeString(groupType);
                data.writeString(tags);
                data.writeString(reserve);
                call(TRANSACTION_getUserTags, data).recycle();
            }

            @Override
            public void pullRelation(ICallback callback, String yktk, String reserve) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // yktk, then reserve, after the callback binder.
                data.writeString(yktk);
                data.writeString(reserve);
                call(TRANSACTION_pullRelation, data).recycle();
            }

            @Override
            public String getLoginRecord() throws RemoteException {
                Parcel data = begin();
                // The login record comes back as one string, possibly null.
                Parcel reply = call(TRANSACTION_getLoginRecord, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void getUnionToken(ICallback callback, String appKey) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // appKey follows the callback; getUnionTokenByUnit sends the same bytes plus unit
                // under its own code.
                data.writeString(appKey);
                call(TRANSACTION_getUnionToken, data).recycle();
            }

            @Override
            public void getUnionTokenByUnit(ICallback callback, String appKey, String unit) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // appKey, then unit, the order in which the Stub reads them.
                data.writeString(appKey);
                data.writeString(unit);
                call(TRANSACTION_getUnionTokenByUnit, data).recycle();
            }

            @Override
            public void pullLoginDialog(String loginReason) throws RemoteException {
                Parcel data = begin();
                // Only loginReason travels; nothing comes back but the exception status.
                data.writeString(loginReason);
                call(TRANSACTION_pullLoginDialog, data).recycle();
            }

            @Override
            public void checkAndLoginTaobao(ICallback callback, boolean isKernelLogin, boolean pullAuth, boolean reuseTaobaoToken) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                // The three flags go as ints in parameter order after the callback binder.
                data.writeInt(isKernelLogin ? 1 : 0);
                data.writeInt(pullAuth ? 1 : 0);
                data.writeInt(reuseTaobaoToken ? 1 : 0);
                call(TRANSACTION_checkAndLoginTaobao, data).recycle();
            }
        }
    }
}

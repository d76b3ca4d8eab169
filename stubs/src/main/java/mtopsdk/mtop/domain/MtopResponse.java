// Stand-in for the mtop SDK (not served): one gateway answer: its envelope bytes
// {"api", "v", "ret": ["CODE::msg"], "data"} and the ret code tests.
package mtopsdk.mtop.domain;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MtopResponse {
    public static final String RET_NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";

    private final String mApi;
    private final String mRetCode;
    private final String mRetMsg;
    private final byte[] mBytedata;
    private JSONObject mDataJsonObject;

    public MtopResponse(String api, String retCode, String retMsg, byte[] bytedata) {
        mApi = api;
        mRetCode = retCode;
        mRetMsg = retMsg;
        mBytedata = bytedata;
        if (null != bytedata) {
            try {
                mDataJsonObject = new JSONObject(new String(bytedata, StandardCharsets.UTF_8)).optJSONObject("data");
            } catch (JSONException e) {
                mDataJsonObject = null;
            }
        }
    }

    public String getApi() {
        return mApi;
    }

    public String getRetCode() {
        return mRetCode;
    }

    public String getRetMsg() {
        return mRetMsg;
    }

    public byte[] getBytedata() {
        return mBytedata;
    }

    /** The "data" object of the envelope, or null. */
    public JSONObject getDataJsonObject() {
        return mDataJsonObject;
    }

    public boolean isApiSuccess() {
        return "SUCCESS".equals(mRetCode);
    }

    public boolean isNetworkError() {
        return RET_NETWORK_ERROR.equals(mRetCode);
    }

    public boolean isSessionInvalid() {
        return "FAIL_SYS_SESSION_EXPIRED".equals(mRetCode) || "ERR_SID_INVALID".equals(mRetCode);
    }

    public boolean isApiLockedResult() {
        return "FAIL_SYS_API_LOCKED".equals(mRetCode);
    }

    public boolean isIllegelSign() {
        return "FAIL_SYS_ILLEGAL_SIGN".equals(mRetCode);
    }

    public boolean isExpiredRequest() {
        return "FAIL_SYS_REQUEST_EXPIRED".equals(mRetCode);
    }

    public boolean is41XResult() {
        return "FAIL_SYS_TRAFFIC_LIMIT".equals(mRetCode) || (null != mRetCode && mRetCode.startsWith("FAIL_SYS_41"));
    }

    public boolean isMtopSdkError() {
        return null != mRetCode && mRetCode.startsWith("ANDROID_SYS_");
    }

    public boolean isMtopServerError() {
        return null != mRetCode && mRetCode.startsWith("FAIL_SYS_");
    }
}

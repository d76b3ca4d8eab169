// Stand-in for the mtop SDK (not served): one gateway request: API name, version, data (JSON text of the fields).
package mtopsdk.mtop.domain;

public class MtopRequest {
    private String mApiName;
    private String mVersion;
    private boolean mNeedEcode;
    private String mData = "{}";

    public String getApiName() {
        return mApiName;
    }

    public void setApiName(String apiName) {
        mApiName = apiName;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public boolean isNeedEcode() {
        return mNeedEcode;
    }

    public void setNeedEcode(boolean needEcode) {
        mNeedEcode = needEcode;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }
}

/*
 * Collects the parts of one request through chained with-methods, then passes itself to NetRequest
 * in build. The body is made lazily by buildData. It turns the params map into JSON, adds basic
 * info (the PassportManager app id and this builder's nonce), device info and, optionally, extra
 * info, then formats the result for MTOP or plain posting. build also gives the adapter the same
 * nonce and MTOP flag, so the body and the adapter agree. Params and flags must be set before the
 * first getData or build, because the body is computed only once.
 */
package com.youku.usercenter.passport.net;

import android.content.Context;
import android.text.TextUtils;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.adapter.AbsRequestAdapter;
import com.youku.usercenter.passport.util.RequestUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetRequestBuilder {
    
    private boolean mUseMtop = true;
    private Context mContext;
    private String mUrl;
    private String mData;
    private String mNonce;
    private Map<String, Object> mParams;
    private boolean mWithExtraInfo;//是否在公共参数里添加额外信息
    private AbsRequestAdapter mAdapter;
    private Map<String, String> mCookies;
    private boolean mNeedSession;//请求是否需要session
    
    public NetRequestBuilder(Context context){
        mContext = context;
        // One nonce per builder, taken as the decimal form of a random long, which may be
        // negative. It is shared by the body and the adapter.
        mNonce = String.valueOf(new SecureRandom().nextLong());
    }
    
    Context getContext(){
        return mContext;
    }
    
    String getUrl(){
        return mUrl;
    }
    
    boolean isUseMtop(){
        return mUseMtop;
    }
    
    /**
     * Returns null when no params were given.
     */
    public String getData(){
        buildData();
        return mData;
    }
    
    public AbsRequestAdapter getAdapter(){
        return mAdapter;
    }
    
    public Map<String, String> getCookies(){
        return mCookies;
    }
    
    public NetRequestBuilder withUrl(String url){
        mUrl = url;
        return this;
    }
    
    public NetRequestBuilder withMtop(boolean useMtop){
        mUseMtop = useMtop;
        return this;
    }
    
    public NetRequestBuilder withParams(Map<String, Object> params){
        mParams = params;
        return this;
    }
    
    public NetRequestBuilder withExtraInfo(){
        mWithExtraInfo = true;
        return this;
    }
    
    public NetRequestBuilder withAdapter(AbsRequestAdapter adapter){
        mAdapter = adapter;
        return this;
    }
    
    /**
     * The map is created on the first call even if key or value is empty, so after any call
     * getCookies returns a map and not null. Empty keys or values are skipped, and a repeated key
     * replaces the earlier value.
     */
    public NetRequestBuilder withCookie(String key, String value){
        if (mCookies == null) {
            mCookies = new HashMap<String, String>();
        }
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mCookies.put(key, value);
        }
        return this;
    }

    public NetRequestBuilder needSession(boolean need) {
        mNeedSession = need;
        return this;
    }

    public boolean needSession() {
        return mNeedSession;
    }
    
    public NetRequest build(){
        // The body is built before NetRequest is constructed, so the request sees mData.
        buildData();
        if (mAdapter != null) {
            mAdapter.setNonce(mNonce);
            mAdapter.setUseMtop(mUseMtop);
        }
        return new NetRequest(this);
    }
    
    private void buildData(){
        // Once mData is set, later changes to params, extra info or the MTOP flag are ignored.
        // Null or empty params leave mData null.
        if (TextUtils.isEmpty(mData) && mParams != null && mParams.size() > 0) {
            JSONObject jo = new JSONObject(mParams);
            String appId = PassportManager.getInstance().getConfig().mAppId;
            RequestUtil.addBasicInfo(jo, mContext, appId, mNonce);
            RequestUtil.addDeviceInfo(jo, mContext);
            if (mWithExtraInfo) {
                RequestUtil.addExtraInfo(jo, mContext);
            }
            mData = RequestUtil.formatPost(jo.toString(), mUseMtop);
        }
    }

}

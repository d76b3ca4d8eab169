/*
 * Test screen with two buttons. One logs out through PassportManager and closes the host activity.
 * The other sends an RPC through AliMemberSDK's RpcService to fetch login cookies, and shows the
 * result as a toast.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.Site;
import com.ali.user.open.core.model.RpcRequest;
import com.ali.user.open.core.model.RpcRequestCallbackWithCode;
import com.ali.user.open.core.model.RpcResponse;
import com.ali.user.open.core.service.RpcService;
import com.taobao.login4android.biz.getWapCookies.mtop.GetWapLoginCookiesResponseData;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.util.SysUtil;

public class TestFragment extends BaseFragment implements View.OnClickListener {
    private Button mClose;
    /**
     * Stored in onAttach and used by the click handlers for finish() and the toasts.
     */
    private Activity mActivity;
    private Button mRegister;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.passport_test);
    }

    @Override
    protected void initView() {
        super.initView();
        // The button with the logout id is the one that logs out and closes, despite the field's
        // name.
        mClose = (Button) mRootView.findViewById(R.id.logout);
        mClose.setOnClickListener(this);
        mRegister = (Button) mRootView.findViewById(R.id.testTao);
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.logout) {
            // Logs out with the reason "from test" and then finishes the activity, so the user
            // leaves this screen right away.
            PassportManager.getInstance().logout("from test");
            mActivity.finish();
        } else if (id == R.id.testTao) {
            this.getWapCookies(",", new RpcRequestCallbackWithCode() {

                @Override
                public void onSuccess(RpcResponse rpcResponse) {
                    SysUtil.showQuickToast(mActivity, "获取淘宝cookie成功");
                }

                @Override
                public void onSystemError(String code, RpcResponse rpcResponse) {
                    // A system error is shown exactly like an ordinary error, with the response
                    // message or a fallback text when the response is null.
                    onError(code, rpcResponse);
                }

                @Override
                public void onError(String s, RpcResponse rpcResponse) {
                    SysUtil.showQuickToast(mActivity, (rpcResponse != null ? rpcResponse.message : " 失败 response=null"));
                }
            });
        }
    }

    /**
     * Builds an RpcRequest for the getWapLoginCookies target, version 1.0. The request needs a
     * session and an ecode, uses the site-specific mtop instance, and asks for the reply to be
     * parsed into GetWapLoginCookiesResponseData.
     */
    public void getWapCookies(String cookieDomains, RpcRequestCallbackWithCode callback) {
        RpcRequest request = new RpcRequest();
        request.target = "com.taobao.mtop.login.getWapLoginCookies";
        request.version = "1.0";
        request.NEED_SESSION = true;
        request.NEED_ECODE = true;
        request.mtopInstanceName = Site.getMtopInstanceTag("taobao");

        AliMemberSDK.getService(RpcService.class).remoteBusiness(request, GetWapLoginCookiesResponseData.class, callback);
    }
}

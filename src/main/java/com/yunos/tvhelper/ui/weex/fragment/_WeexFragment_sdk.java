/*
 * Owns the WXSDKInstance for a Weex page fragment and ties it to the fragment lifecycle. The
 * instance is created in onCreate, gets start, resume, pause, stop and back calls, and is
 * destroyed in onDestroy. render must be called once after the view exists. It stores the params
 * and registers a connectivity listener whose callback calls renderByUrl when connectivity is not
 * NONE. The render listener's onViewCreated unregisters that listener and places the Weex view
 * inside the WeexView root. Scroll callbacks from the instance fan out to listeners registered on
 * the fragment.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXRenderStrategy;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.weex.sdk.TvhWXSDKInstance;

import java.util.LinkedList;

/**
 * Weex page in Fragment
 *
 */
public class _WeexFragment_sdk extends BaseFragment {

    /**
     * Protected so _WeexFragment_evt can fire events and resize the page. It is set to null at the
     * start of onDestroy.
     */
    protected WXSDKInstance mWXSDKInstance;
    private WeexParams mWeexParams;
    /**
     * Holds the listeners added through registerOnWXScrollListener. Duplicates are rejected, and
     * onDestroy asserts that the list is empty.
     */
    private LinkedList<OnWXScrollListener> mListeners = new LinkedList<>();
    private IWXRenderListener mWXRenderListener = new IWXRenderListener() {

        @Override
        public void onViewCreated(WXSDKInstance instance, View view) {
            LogEx.d(tag(), "hit");

            // Unregistering here stops later connectivity changes from triggering another
            // renderByUrl once the page view exists.
            ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
            // removeAllViews makes the WeexView hold only the newest Weex root view.
            view(WeexView.class).removeAllViews();
            view(WeexView.class).addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            onWeexViewCreated();
        }

        @Override
        public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
            LogEx.d(tag(), "hit, size: " + width + " * " + height);
            onWeexRenderSuccess();
        }

        @Override
        public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
            LogEx.d(tag(), "hit, size: " + width + " * " + height);
        }

        @Override
        public void onException(WXSDKInstance instance, String errCode, String msg) {
            LogEx.w(tag(), "hit, err: " + errCode + ", msg: " + msg);
        }

    };
    private OnWXScrollListener mDelegateWxScrollListener = new OnWXScrollListener() {

        @Override
        public void onScrolled(View view, int x, int y) {
            // Dispatching over an array copy lets a listener register or unregister during the
            // loop without a ConcurrentModificationException.
            Object[] objs = mListeners.toArray();

            for (Object obj : objs) {
                ((OnWXScrollListener) obj).onScrolled(view, x, y);
            }
        }

        @Override
        public void onScrollStateChanged(View view, int x, int y, int newState) {
            Object[] objs = mListeners.toArray();

            for (Object obj : objs) {
                ((OnWXScrollListener) obj).onScrollStateChanged(view, x, y, newState);
            }
        }

    };
    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr
            .IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            // render must have set mWeexParams before this listener is registered.
            AssertEx.logic(null != mWeexParams);

            if (type != ConnectivityMgr.ConnectivityType.NONE) {
                LogEx.i(tag(), "do render: " + mWeexParams);

                String pageName = StrUtil.isValidStr(mWeexParams.mPageName)
                        ? mWeexParams.mPageName : "default";
                mWXSDKInstance.renderByUrl(
                        pageName,
                        mWeexParams.mUrl,
                        mWeexParams.mOptions,
                        mWeexParams.mJsonInitData,
                        WXRenderStrategy.APPEND_ASYNC);
            }
        }

    };

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires every instance of this class to be a WeexFragment.
        mWXSDKInstance = new TvhWXSDKInstance(activity(), (WeexFragment) this);
        mWXSDKInstance.registerRenderListener(mWXRenderListener);
        mWXSDKInstance.registerOnWXScrollListener(mDelegateWxScrollListener);
        mWXSDKInstance.onActivityCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mWXSDKInstance) {
            WXSDKInstance wxSdkInst = mWXSDKInstance;
            mWXSDKInstance = null;
            wxSdkInst.onActivityDestroy();
            // Every scroll listener, such as WeexView's, must have unregistered by now; the
            // assertion checks that the list is empty.
            AssertEx.checkEmptyArr(mListeners.toArray(), "wx scroll listener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // The root is always a new WeexView, which the render listener's view(WeexView.class)
        // calls rely on.
        return new WeexView(activity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the render trigger if the view goes away before the Weex view was created.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        mWXSDKInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mWXSDKInstance.onActivityPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        mWXSDKInstance.onActivityStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        mWXSDKInstance.onActivityStop();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = super.onBackPressed();

        // Weex gets the back event only when the base fragment did not handle it; the base result
        // is returned unchanged.
        if (!handled) {
            mWXSDKInstance.onActivityBack();
        }

        return handled;
    }

    public void render(WeexParams wxaParams) {
        AssertEx.logic(null != wxaParams);
        LogEx.i(tag(), "params: " + wxaParams);
        // Requires the fragment view to exist and allows only one call per fragment, since
        // mWeexParams is never cleared.
        AssertEx.logic(stat().haveView());
        AssertEx.logic("duplicated called", null == mWeexParams);
        mWeexParams = wxaParams;

        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    /**
     * Subclass hook that runs after the Weex view is attached to the WeexView.
     */
    protected void onWeexViewCreated() {
    }

    /**
     * Subclass hook that runs when the render listener reports success.
     */
    protected void onWeexRenderSuccess() {
    }

    public void registerOnWXScrollListener(OnWXScrollListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
    }

    /**
     * Removing a listener that is not registered is a no-op.
     */
    public void unregisterOnWXScrollListenerIf(OnWXScrollListener listener) {
        AssertEx.logic(null != listener);
        mListeners.remove(listener);
    }

}

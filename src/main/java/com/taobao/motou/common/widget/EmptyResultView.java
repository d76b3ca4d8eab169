/*
 * Shows an empty-page notice made of an icon, a message and a retry link for server errors, and
 * switches to a no-network notice while connectivity is lost. mContentType keeps the type the page
 * asked for. The connectivity listener is registered when the owning fragment's view is created
 * and removed when that view is destroyed. It shows the no-network notice without overwriting the
 * stored type, so the requested content comes back once a connection returns.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.search.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

/**
 * 页面空数据提示
 */
public class EmptyResultView extends LinearLayout implements UiAppDef.IFragmentEvtListener {

    /**
     * These are the types for setContentType, and any value other than the first two gets the
     * server-error display with the retry link.
     */
    public static final int CONTENT_NO_RESULT = 0;
    public static final int CONTENT_NO_NETWORK = 1;
    public static final int SERVER_EXCEPTION = 2;

    private int mContentType = CONTENT_NO_RESULT;
    private ImageView mIconTip;
    private TextView mTextTip;
    private TextView mRetry;
    private String mEmptyTipText;

    /**
     * Guards the inflate so the child layout is added only once, even if onFinishInflate runs
     * again.
     */
    private boolean mOnFinishInflateCalled;

    public EmptyResultView(Context context) {
        super(context);
    }

    public EmptyResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyResultView(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child views exist only after this runs, so setContentType and setOnRetryClickListener
     * must not be called before inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
            inflate(getContext(), R.layout.search_empty_result, this);
            mIconTip = ((ImageView) findViewById(R.id.icon_tip));
            mTextTip = ((TextView) findViewById(R.id.text_tip));
            mRetry = ((TextView) findViewById(R.id.retry));
        }
    }

    /**
     * Stores the type and sets the icon, text and retry visibility. The no-result text is the tip
     * from setEmptyTip when that tip is non-empty, and the default string otherwise.
     */
    public void setContentType(int type) {
        this.mContentType = type;
        if (type == CONTENT_NO_NETWORK) {
            mIconTip.setImageResource(R.drawable.network_exception);
            mTextTip.setText(getResources().getString(R.string.no_network));
            mRetry.setVisibility(GONE);
        } else if (type == CONTENT_NO_RESULT) {
            mIconTip.setImageResource(R.drawable.no_result);
            if (TextUtils.isEmpty(mEmptyTipText)) {
                mTextTip.setText(getResources().getString(R.string.search_no_result));
            } else {
                mTextTip.setText(mEmptyTipText);
            }
            mRetry.setVisibility(GONE);
        } else {
            mIconTip.setImageResource(R.drawable.network_exception);
            mTextTip.setText(getResources().getString(R.string.network_exception));
            mRetry.setVisibility(VISIBLE);
        }
    }

    /**
     * Takes effect only on the next setContentType call and does not refresh the text already
     * shown.
     */
    public void setEmptyTip(String tip) {
        mEmptyTipText = tip;
    }

    public void setOnRetryClickListener(View.OnClickListener l) {
        mRetry.setOnClickListener(l);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        // Shows the no-network notice first, and the registered listener replaces it once a
        // connection is reported.
        mConnListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    @Override
    public void onFragmentResume(BaseFragment f) {

    }

    @Override
    public void onFragmentPause(BaseFragment f) {

    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
    }

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emType) {
            if (emType != ConnectivityMgr.ConnectivityType.NONE) {
                //恢复网络显示错误内容
                setContentType(mContentType);
            } else {
                //无网络显示无网络提示
                int type = mContentType;
                // setContentType overwrites mContentType, so the saved type is put back to survive
                // the outage.
                setContentType(CONTENT_NO_NETWORK);
                mContentType = type;
            }
        }
    };
}

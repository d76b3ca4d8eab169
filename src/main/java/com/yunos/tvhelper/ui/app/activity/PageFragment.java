/*
 * Base page fragment that inflates a shared page layout, optionally fills its top container with
 * the nowbar layout, applies a background type read from its arguments, and lets subclasses add
 * content through onCreatePageContentView. Chained setters write flags into the arguments bundle,
 * and onCreateView reads them back, so they must run before the view is created. A device state
 * kept in a static field is shared by all pages; setDevState stores it and redraws this page and
 * the currently resumed page, which a static reference tracks from onResume to onPause. While
 * searching, a ten-second timer on the main looper switches the state to disconnected. Page enter
 * and leave events go to the analytics service for subclasses that return a page.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.nowbar.NowbarFragment;
import com.taobao.motou.nowbar.PageNowbarContainer;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

import java.util.Properties;

public abstract class PageFragment extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    public static final String ACTION_DEVICE_CONNECT = "action.device.connect";
    public static final String ACTION_DEVICE_DISCONNECT = "action.device.disconnect";

    /**
     * Subclasses return their analytics page; a null result skips both the enter call in onResume
     * and the leave call in onPause.
     */
    protected abstract UtPublic.UtPage getUtPage();

    /**
     * Hook for adding properties to the empty Properties object that onResume builds; the default
     * returns it unchanged.
     */
    protected Properties getUtPageProp(@NonNull Properties p) {
        return p;
    }

    private static final String EXTRA_NEED_NOWBAR = "need_nowbar";

    private static final String EXTRA_BG_TYPE = "bg_type";

    private static final String EXTRA_FROST_BG_BITMAP = "frost_bg_bitmap";

    /**
     * Set only for FROST_GLASS pages, from the activity's saved fragment state, and written back
     * in onSaveStateToActivity so it survives recreation.
     */
    private Bitmap mFrostBgBitmap;

    public PageFragment() {
    }

    /**
     * 请求页面顶部导航栏
     */
    public PageFragment requestNowbar(@Nullable UiAppDef.NowbarParam param) {
        // Only a flag is stored; onCreateView reads it and inflates the nowbar layout into the
        // container. Returns this so calls can be chained.
        getArgumentsEx(true).putSerializable(EXTRA_NEED_NOWBAR, true);

        return this;
    }

    /**
     * 设置页面背景类型，具体参考 PageBgType
     */
    public PageFragment setBgType(UiAppDef.PageBgType bgType) {
        // A null type fails the logic assertion; the stored type takes effect only if set before
        // onCreateView reads the arguments.
        AssertEx.logic(null != bgType);

        getArgumentsEx(true).putSerializable(EXTRA_BG_TYPE, bgType);

        return this;
    }

    /**
     * Final so every subclass shares the frame layout; subclass content is added last, after the
     * nowbar and background are set up.
     */
    @Nullable
    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_layout, container, false);

        mNowbarContainer = (PageNowbarContainer)v.findViewById(R.id.page_nowbar_container);
        // The tip, state text and loading views exist only when the nowbar was requested;
        // otherwise they stay null and all device state display is skipped.
        if (getArgumentsEx(false).getBoolean(EXTRA_NEED_NOWBAR, false)) {
            inflater.inflate(R.layout.nowbar_fragment, mNowbarContainer);
            mDeviceDisconnectTip = v.findViewById(R.id.device_disconnect_tip);
            mDevState = (TextView) v.findViewById(R.id.dev_state);
            mLoading = v.findViewById(R.id.circle_loading);
        }

        UiAppDef.PageBgType bgType = (UiAppDef.PageBgType)getArgumentsEx(false).getSerializable(EXTRA_BG_TYPE);

        // With no type set the layout's own background is kept; for FROST_GLASS the bitmap lookup
        // may return null when nothing was saved.
        if (UiAppDef.PageBgType.TRANSPARENT == bgType) {
            v.setBackgroundColor(Color.TRANSPARENT);

        } else if (UiAppDef.PageBgType.FROST_GLASS == bgType) {
            mFrostBgBitmap = tryGetFrostBgFromBundle();
        }

        onCreatePageContentView(inflater, (ViewGroup) v.findViewById(R.id.page_content));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this page as the one that setDevState on another page also redraws.
        mCurrentPageFagment = this;
        if (mDeviceDisconnectTip != null) {
            showDevState();
            mDeviceDisconnectTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiApiBu.trunk().openDeviceList(getActivity());
                }
            });
        }

        if (null != getUtPage()) {
            SupportApiBu.api().ut().enterPage(this, getUtPage(), getUtPageProp(new Properties()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mCurrentPageFagment = null;
        // Cancels a pending search timeout so a paused page does not later switch the shared state
        // to disconnected.
        mHandler.removeCallbacks(mSearchTimeOutRunnable);
        unregisterReceiver();

        if (null != getUtPage()) {
            SupportApiBu.api().ut().leavePage(this);
        }
    }

    @Override
    public void onSaveStateToActivity(@NonNull Bundle outState) {
        super.onSaveStateToActivity(outState);
        if (mFrostBgBitmap != null) {
            outState.putParcelable(EXTRA_FROST_BG_BITMAP, mFrostBgBitmap);
        }
    }

    protected void onCreatePageContentView(LayoutInflater layoutInflater, ViewGroup parent) {
    }

    /**
     * Shared by every page instance and starts at 0, which equals DEV_STATE_SEARCHING.
     */
    public static int mDeviceState = 0;
    /**
     * Redraws this page, then the resumed page if it differs; other pages keep their old display
     * until showDevState runs in their onResume.
     */
    protected void setDevState(int state) {
        mDeviceState = state;
        showDevState();
        if (mCurrentPageFagment != null && mCurrentPageFagment != this) {
            mCurrentPageFagment.showDevState();
        }
    }

    private void showDevState() {
        if (mDeviceDisconnectTip != null) {
            // Each searching update restarts the timer: removing the pending runnable before
            // posting keeps only one, so the state turns disconnected ten seconds after the last
            // searching update.
            if (mDeviceState == DEV_STATE_SEARCHING) {
                mDeviceDisconnectTip.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mDevState.setText(R.string.device_searching);
                mHandler.removeCallbacks(mSearchTimeOutRunnable);
                mHandler.postDelayed(mSearchTimeOutRunnable, DEVICE_SEARCH_TIME_OUT);
            } else if (mDeviceState == DEV_STATE_DISCONNECT) {
                mLoading.setVisibility(View.GONE);
                mDeviceDisconnectTip.setVisibility(View.VISIBLE);
                // The text depends on whether a device has been selected: the disconnected text if
                // one is, otherwise the prompt to add a device.
                if (LocalDevApiBu.api().getCurrentSelectDevice() != null) {
                    mDevState.setText(R.string.device_disconnect);
                } else {
                    mDevState.setText(R.string.add_device);
                }
            } else {
                // Any other value, including DEV_STATE_CONNECT, cancels the timer and hides the
                // tip.
                mHandler.removeCallbacks(mSearchTimeOutRunnable);
                mDeviceDisconnectTip.setVisibility(View.GONE);
            }
        }
    }

    public boolean haveTitlebar() {
        return null != getChildFragmentManager().findFragmentById(R.id.page_titlebar);
    }

    public boolean haveNowbar() {
        return null != getChildFragmentManager().findFragmentById(R.id.page_nowbar);
    }

    @NonNull
    public TitlebarFragment titlebar() {
        TitlebarFragment f = (TitlebarFragment) getChildFragmentManager().
            findFragmentById(R.id.page_titlebar);

        // Fails the logic assertion, naming the subclass, when no fragment sits under
        // page_titlebar; haveTitlebar checks this first.
        AssertEx.logic(getClass().getSimpleName() + " didn't have titlebar", null != f);

        return f;
    }

    @NonNull
    public NowbarFragment nowbar() {
        NowbarFragment f = (NowbarFragment) getChildFragmentManager().
                findFragmentById(R.id.page_nowbar);

        AssertEx.logic(getClass().getSimpleName() + " didn't have nowbar", null != f);

        return f;
    }

    @NonNull
    public PageNowbarContainer nowbarContainer() {
        return mNowbarContainer;
    }

    private Bitmap tryGetFrostBgFromBundle() {
        // Reads the host activity's saved fragment state under the same key that
        // onSaveStateToActivity writes.
        return (Bitmap) activity().fragmentSavedStat().getParcelable(EXTRA_FROST_BG_BITMAP);
    }

    private void registerReceiver() {
        // The flag keeps the receiver from being registered twice; it is set only when an activity
        // is attached, so a call while detached does nothing.
        if (mIsRegisterReceiver) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            mIsRegisterReceiver = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DEVICE_DISCONNECT);
            filter.addAction(ACTION_DEVICE_CONNECT);
            activity.registerReceiver(mDeviceConnectivityReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (!mIsRegisterReceiver) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            // The flag is cleared only when an activity is present, so an unregister while
            // detached leaves it set for a later attempt.
            mIsRegisterReceiver = false;
            activity.unregisterReceiver(mDeviceConnectivityReceiver);
        }
    }

    private PageNowbarContainer mNowbarContainer;
    private View mDeviceDisconnectTip;
    private TextView mDevState;
    private View mLoading;
    private boolean mIsRegisterReceiver;

    public static final int DEV_STATE_SEARCHING = 0;
    public static final int DEV_STATE_DISCONNECT = DEV_STATE_SEARCHING + 1;
    public static final int DEV_STATE_CONNECT = DEV_STATE_SEARCHING + 2;
    /**
     * Ten seconds in milliseconds, the delay after which a search with no further update becomes
     * DEV_STATE_DISCONNECT.
     */
    private final int DEVICE_SEARCH_TIME_OUT = 10 * 1000;
    private static PageFragment mCurrentPageFagment;

    /**
     * Bound to the main looper so the timeout runnable touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver mDeviceConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // -1 marks an action that is neither connect nor disconnect and leaves the tip
                // unchanged; only visibility changes here, not the text or loading view.
                int visibility = -1;
                if (ACTION_DEVICE_CONNECT.equals(action)) {
                    visibility = View.GONE;
                } else if (ACTION_DEVICE_DISCONNECT.equals(action)) {
                    visibility = View.VISIBLE;
                }
                if (visibility != -1 && mDeviceDisconnectTip != null) {
                    mDeviceDisconnectTip.setVisibility(visibility);
                }
            }
        }
    };
    private Runnable mSearchTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes through setDevState so the resumed page is redrawn as well.
            setDevState(DEV_STATE_DISCONNECT);
        }
    };
}

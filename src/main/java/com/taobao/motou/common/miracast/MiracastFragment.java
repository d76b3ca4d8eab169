/*
 * Runs the wireless screen-mirroring page: a looping two-page description carousel, a switch that
 * turns mirroring on or off on the connected device, a help link and a back button. The carousel
 * starts near the middle of a huge virtual page range. It moves forward one page 5 seconds after
 * each time scrolling settles. The switch sends a start or stop command, shows an in-progress
 * label and blocks repeat taps until either a connectivity callback arrives or a 10-second timeout
 * restores the label from the manager's current state. The listener is registered in onResume and
 * removed in onPause.
 */
package com.taobao.motou.common.miracast;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.occult.OccultUT;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.bridge.OccultManager;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

/**
 * Wireless screen mirroring
 */
public class MiracastFragment extends PageFragment {
    private final String TAG = "MiracastFragment";
    private final String MIRACAST_TIP_URL = "http://t.cn/E4BfVBi";
    private ViewPager mViewPager;
    private LinearLayout mIndicatorContainer;
    private FrameLayout mMiracastSwitchContainer;
    private TextView mMiracastSwitch;
    private TextView mMiracastTip;
    private ImageView mBack;
    private MiracastDescAdapter mAdapter;
    /**
     * Used only for the 10-second command timeout, so clearing all of its callbacks never touches
     * the carousel timer on mUIHandler.
     */
    private Handler mMiracastStatusHandler = new Handler(Looper.getMainLooper());
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Virtual carousel position last seen in onPageSelected; it stays 0 until the first page is
     * selected.
     */
    private int mCurrentPosition;
    private MiracastManager mMiracastMgr = MiracastManager.getInstance();
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    /**
     * True from a switch tap until the connectivity callback or the timeout clears it; while true,
     * further switch taps are ignored.
     */
    private boolean mIsSendingCommand;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        View view = inflater.inflate(R.layout.activity_miracast, parent);
        initView(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new MiracastDescAdapter(getActivity());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mMiracastTip.setOnClickListener(mOnClickListener);
        mMiracastSwitchContainer.setOnClickListener(mOnClickListener);
        mBack.setOnClickListener(mOnClickListener);
        // Starts in the middle of the virtual range, so the carousel can be swiped both ways at
        // once.
        mViewPager.setCurrentItem(getFirstPosition());
        addIndicator();
        // Sets the switch label from the manager's current state before any callback arrives.
        refreshMiracastStatus(mMiracastMgr.isConnected());
    }

    private void initView(View view) {
        mViewPager = view.findViewById(R.id.viewpager);
        mIndicatorContainer = view.findViewById(R.id.desc_indicator);
        mMiracastSwitchContainer = view.findViewById(R.id.miracast_switch_container);
        mMiracastSwitch = view.findViewById(R.id.miracast_switch);
        mMiracastTip = view.findViewById(R.id.miracast_tip);
        mBack = view.findViewById(R.id.back);
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlay();
        // The listener is added here and removed in onPause, so state changes while paused are not
        // shown until the next refresh.
        mMiracastMgr.registerListener(mOnMiracastConnectivityListener);
        MiracastUT.sendExposureUT();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
        mMiracastMgr.unregisterListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delayed runnables and callbacks check these fields for null, so a timer that fires
        // after the view is destroyed does nothing.
        mViewPager = null;
        mIndicatorContainer = null;
        mMiracastSwitchContainer = null;
        mMiracastSwitch = null;
        mMiracastTip = null;
        mBack = null;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MIRACAST;
    }

    private void addIndicator() {
        if (mIndicatorContainer == null) return;
        int size = ResUtils.getDimensionPixelSize(R.dimen.sketch_12);

        // Builds exactly two dots to match the two description pages. Only the first dot gets a
        // right margin, and it starts as the selected one.
        for (int i = 0; i < 2; i++) {
            View view = new View(getActivity());
            view.setBackgroundResource(R.drawable.indicator_selector);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i < 1) {
                params.rightMargin = ResUtils.getDimensionPixelSize(R.dimen.sketch_24);
            }
            if (i == 0) {
                view.setSelected(true);
            }
            mIndicatorContainer.addView(view, params);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (v == mMiracastSwitchContainer) {
                // Without the device link the command cannot be sent, so only a toast is shown.
                if (!mDeviceBridge.isIdcEstablished()) {
                    ToastUtils.toastShort(R.string.dev_disconnect);
                    return;
                }
                LogEx.i(TAG, "miracast is connected=" + mMiracastMgr.isConnected() + ",mIsSendingCommand=" + mIsSendingCommand);
                if (mIsSendingCommand) {
                    return;
                }

                mIsSendingCommand = true;
                // Drops any earlier timeout before arming a new one. If no connectivity callback
                // comes within 10 seconds, mMiracastStatusRunnable clears the busy flag and resets
                // the label.
                mMiracastStatusHandler.removeCallbacksAndMessages(null);
                mMiracastStatusHandler.postDelayed(mMiracastStatusRunnable, 10 * 1000);
                if (!mMiracastMgr.isConnected()) {
                    setMiracastStatus(R.string.opening_miracast, false);
                    mDeviceBridge.startMiracast();
                    MiracastUT.sendStartUT();
                    // Turning mirroring on also stops the local TV sound feature if it is running,
                    // and tells the user with a toast.
                    if (OccultManager.getInstance(MiracastFragment.this.getContext()).isLocalOccultRunning()) {
                        OccultManager.getInstance(MiracastFragment.this.getContext()).stopOccult();
                        ToastUtils.toastShort("镜像功能打开，关闭电视传音");
                        OccultUT.sendCloseUT();
                    }
                } else {
                    setMiracastStatus(R.string.closing_miracast, true);
                    mDeviceBridge.stopMiracast();
                    MiracastUT.sendCloseUT();
                }
                // Runs after either command to bring the manager's system info up to date.
                mMiracastMgr.syncSystemInfo();
            } else if (v == mBack) {
                getActivity().finish();
            } else if (v == mMiracastTip) {
                UiApiBu.h5().openExtBrowser(activity, MIRACAST_TIP_URL);
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mIndicatorContainer == null) return;
            // Clears the dot of the previously stored position and selects the dot for the new
            // one. For example, going from 1073741822 to 1073741823 moves the highlight between
            // the two dots that getRealPosition maps these positions to.
            View currentIndicator = mIndicatorContainer.getChildAt(mAdapter.getRealPosition(mCurrentPosition));
            if (currentIndicator != null) {
                currentIndicator.setSelected(false);
            }

            View lastIndicator = mIndicatorContainer.getChildAt(mAdapter.getRealPosition(position));
            if (lastIndicator != null) {
                lastIndicator.setSelected(true);
            }

            mCurrentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // mLoopPlay does not re-post itself, so the carousel keeps advancing only because each
            // settled scroll, including the one it triggers, schedules the next step here.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                startPlay();
            }
        }
    };

    private MiracastManager.OnMiracastConnectivityListener mOnMiracastConnectivityListener = new MiracastManager.OnMiracastConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // The real state has arrived, so the pending timeout is cancelled and the switch is
            // unlocked.
            mMiracastStatusHandler.removeCallbacksAndMessages(null);
            mIsSendingCommand = false;
            refreshMiracastStatus(isConnected);
        }
    };

    private Runnable mMiracastStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // The timeout path: no callback arrived, so the label is rebuilt from whatever the
            // manager now reports.
            mIsSendingCommand = false;
            if (mMiracastMgr.isConnected()) {
                setMiracastStatus(R.string.close_miracast, true);
            } else {
                setMiracastStatus(R.string.open_miracast, false);
            }
        }
    };

    private void setMiracastStatus(int status, boolean isOpen) {
        if (mMiracastSwitch == null) {
            return;
        }
        mMiracastSwitch.setText(status);
        int width = ResUtils.getDimensionPixelSize(R.dimen.sketch_44);
        Drawable drawable = ResUtils.getDrawable(isOpen ? R.drawable.ic_close_miracast : R.drawable.ic_open_miracast);
        // Compound drawables need explicit bounds; the icon is drawn as a square with the
        // sketch_44 dimension as its side.
        drawable.setBounds(0, 0, width, width);
        mMiracastSwitch.setCompoundDrawables(drawable, null, null, null);
    }

    private void refreshMiracastStatus(boolean isOpen) {
        if (mMiracastSwitch != null) {
            // Re-enables the switch text view every time the state is refreshed, whether or not
            // anything disabled it.
            mMiracastSwitch.setEnabled(true);
        }
        if (isOpen) {
            setMiracastStatus(R.string.close_miracast, isOpen);
        } else {
            setMiracastStatus(R.string.open_miracast, isOpen);
        }
    }

    /**
     * Worked through: Integer.MAX_VALUE / 2 is 1073741823, which is odd, so 1 is subtracted to get
     * the even value 1073741822. On an even start the carousel begins on the page that position 0
     * would show.
     */
    private int getFirstPosition() {
        // Integer.MAX_VALUE / 2 - ((Integer.MAX_VALUE / 2) % 2)
        return 1073741822;
    }

    private void startPlay() {
        // Cancels any pending step first, so repeated calls never stack more than one pending
        // advance.
        stopPlay();
        mUIHandler.postDelayed(mLoopPlay, 5000);
    }

    private void stopPlay() {
        mUIHandler.removeCallbacks(mLoopPlay);
    }

    private Runnable mLoopPlay = new Runnable() {
        @Override
        public void run() {
            if (mViewPager == null) {
                return;
            }
            // Only at the very end of the range does it jump back. Here Integer.MAX_VALUE % 2 is
            // 1, so the target is 1 + 1 + 1073741822 = 1073741824, an even position like the
            // starting point.
            if (mCurrentPosition == Integer.MAX_VALUE) {
                // wrap back to the middle while continuing the page sequence
                int position = 1 + (mCurrentPosition % 2) + getFirstPosition();
                mViewPager.setCurrentItem(position, true);
            } else {
                mViewPager.setCurrentItem(mCurrentPosition + 1, true);
            }
        }
    };
}

/*
 * Builds the user-center page: a profile header, a strip of recent history, fixed entries for
 * tuition, FAQ and devices, a row for the selected device, and feature modules sent by the server.
 * onCreate creates the shared click handler and sends the feature request; onMtopSucc later posts
 * the modules to the UI thread. onViewCreated binds the views, onStart rebuilds the device row,
 * and onResume refreshes the profile and registers the login receiver until onPause. When the user
 * is logged in, updateUserInfo restarts a history sync whose completion queries stored history,
 * and onResult hands the items to updateHistory on the UI thread.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.common.app.Utils;
import com.taobao.motou.common.app.model.FeatureModel;
import com.taobao.motou.common.app.model.FeatureModule;
import com.taobao.motou.common.app.model.FeatureResult;
import com.taobao.motou.common.app.mtop.FeatureReq;
import com.taobao.motou.common.app.widget.FeatureGrid;
import com.taobao.motou.common.app.widget.FunctionList;
import com.taobao.motou.common.history.HistoryAdapter;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.handler.EventHandler;
import com.taobao.motou.history.DBOperatorListener;
import com.taobao.motou.history.DBOperatorResult;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.listener.SyncHistoryListener;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.usercenter.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.result.UserInfo;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends PageFragment implements DBOperatorListener, MtopPublic.IMtopListener {
    private static final String TAG = "UserCenterFragment";
    /**
     * The login, forced-expiry and logout actions all lead to the same full refresh of the profile
     * header. It is only registered between onResume and onPause, but onResume itself calls
     * updateUserInfo, so a change made while paused is still shown on return.
     */
    private BroadcastReceiver mLoginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(TAG, "onReceive:" + action);
            if ("passport_user_login".equals(action)) {
                // 用户登录
                updateUserInfo();
            } else if ("passport_expire_logout".equals(action)) {
                // 用户过期
                updateUserInfo();
            } else if ("passport_user_logout".equals(action)) {
                // 登出
                updateUserInfo();
            }
        }
    };

    // 用户信息模块
    private ImageView mAvatarIv;
    private TextView mNicknameTv;
    // 未登录状态
    private TextView mLoginBtnTv;
    private TextView mLoginTipsTv;

    // 历史记录模块
    private RecyclerView mHisList;
    private HistoryAdapter mHisAdapter;

    // 设备列表
    private LinearLayout mDeviceList;

    /**
     * Upper bound on the number of items asked for when history is queried after a sync.
     */
    private static final int MAX_RECENT_COUNT = 50;

    /**
     * One click listener shared by the title bar, the fixed entries, device rows, history items
     * and feature lists. It is released and set to null in onDestroy.
     */
    private EventHandler mEventHandler;

    /**
     * Receives the views built by updateFeatureModules; it is only made visible once a non-empty
     * module list arrives.
     */
    private LinearLayout mFeatureContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventHandler = new EventHandler(this);
        // Sent once per fragment creation, before any view exists; the fragment is the listener,
        // so the answer comes back through onMtopSucc or onMtopFailed.
        SupportApiBu.api().mtop().sendReq(new FeatureReq(), FeatureResult.class, this);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.USER_CENTER;
    }

    @Override
    protected void onCreatePageContentView(final LayoutInflater inflater, final ViewGroup host) {
        super.onCreatePageContentView(inflater, host);
        inflater.inflate(R.layout.user_center_main, host);
    }

    @Override
    public void onViewCreated(final View host, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(host, savedInstanceState);

        // 拦截拖动事件
        host.findViewById(R.id.user_center_title_bar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the title bar, including the initial down
                // event, so the bar claims the whole gesture.
                return true;
            }
        });

        // 标题栏
        ImageView backIv = (ImageView) host.findViewById(R.id.user_center_back);
        backIv.setImageResource(R.drawable.user_center_back_light);
        backIv.setOnClickListener(mEventHandler);
        View settingView = host.findViewById(R.id.user_center_setting);
        settingView.setOnClickListener(mEventHandler);
        settingView.setVisibility(View.VISIBLE);

        // 用户信息模块
        host.findViewById(R.id.user_center_user_info).setOnClickListener(mEventHandler);
        mAvatarIv = (ImageView) host.findViewById(R.id.user_center_avatar);
        mLoginBtnTv = (TextView) host.findViewById(R.id.user_center_login_name);
        mLoginTipsTv = (TextView) host.findViewById(R.id.user_center_login_tips);
        mNicknameTv = (TextView) host.findViewById(R.id.user_center_nickname);

        // 历史记录模块
        View historyTitleView = host.findViewById(R.id.user_center_history_more);
        historyTitleView.setOnClickListener(mEventHandler);
        TextView historyTitleTv = (TextView) historyTitleView.findViewById(R.id.user_center_list_item_title);
        ImageView historyIconIv = (ImageView) historyTitleView.findViewById(R.id.icon_item);
        historyTitleTv.setTextColor(Color.BLACK);
        historyTitleTv.setTypeface(null, Typeface.BOLD);
        historyTitleTv.setText(R.string.user_center_history);
        historyIconIv.setImageResource(R.drawable.icon_item_history);

        mHisList = (RecyclerView) host.findViewById(R.id.user_center_history_list);
        mHisList.setLayoutManager(new LinearLayoutManager(host.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The history header row stays hidden; only the horizontal list below it is shown or
        // hidden, by updateHistory.
        historyTitleView.setVisibility(View.GONE);

        //导学入口
        View tuition = host.findViewById(R.id.user_center_tuition);
        tuition.setOnClickListener(mEventHandler);
        TextView tuitionTitleTv = (TextView) tuition.findViewById(R.id.user_center_list_item_title);
        ImageView tuitionIconIv = (ImageView) tuition.findViewById(R.id.icon_item);
        tuitionTitleTv.setTextColor(Color.BLACK);
        tuitionTitleTv.setTypeface(null, Typeface.BOLD);
        tuitionTitleTv.setText(R.string.user_center_tuition);
        tuitionIconIv.setImageResource(R.drawable.icon_item_tuition);

        // The right-hand sub-title slot of the shared item layout, made visible here to hold the
        // action text.
        TextView tuitionRight = (TextView) tuition.findViewById(R.id.user_center_list_item_sub_title);
        tuitionRight.setTextColor(Color.BLACK);
        tuitionRight.setText(R.string.user_center_play);
        tuitionRight.setVisibility(View.VISIBLE);

        // 常见问题（FAQ）入口
        View faqView = host.findViewById(R.id.user_center_faq);
        faqView.setOnClickListener(mEventHandler);
        TextView faqTitleTv = (TextView) faqView.findViewById(R.id.user_center_list_item_title);
        ImageView faqIconIv = (ImageView) faqView.findViewById(R.id.icon_item);
        faqTitleTv.setTextColor(Color.BLACK);
        faqTitleTv.setTypeface(null, Typeface.BOLD);
        faqTitleTv.setText(R.string.user_center_faq);
        faqIconIv.setImageResource(R.drawable.icon_faq);

        // Child 0 of this layout is kept as a fixed header; updateDevices removes and re-adds
        // everything after it.
        mDeviceList = (LinearLayout) host.findViewById(R.id.user_center_devices);

        // 我的设备
        View myDeviceView = host.findViewById(R.id.user_center_add_device);
        myDeviceView.setOnClickListener(mEventHandler);
        TextView myDeviceTitleTv = (TextView) myDeviceView.findViewById(R.id.user_center_list_item_title);
        ImageView myDeviceIconIv = (ImageView) myDeviceView.findViewById(R.id.icon_item);
        myDeviceTitleTv.setTextColor(Color.BLACK);
        myDeviceTitleTv.setTypeface(null, Typeface.BOLD);
        myDeviceTitleTv.setText(R.string.user_center_my_devices);
        myDeviceIconIv.setImageResource(R.drawable.icon_item_mine);

        TextView myDeviceRight = (TextView) myDeviceView.findViewById(R.id.user_center_list_item_sub_title);
        myDeviceRight.setTextColor(Color.BLACK);
        myDeviceRight.setText(R.string.user_center_add_device);
        myDeviceRight.setVisibility(View.VISIBLE);

        mFeatureContainer = (LinearLayout) host.findViewById(R.id.user_center_feature_container);

        // Fires the page-visit trace each time the view is created, not each time it resumes.
        sendEnterPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start so the row reflects whichever device is selected by then.
        updateDevices();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 更新用户信息
        updateUserInfo();
        // Registered after the refresh and unregistered in onPause, so the receiver is never
        // registered twice.
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEventHandler != null) {
            mEventHandler.release();
            mEventHandler = null;
        }
        // Cancels a sync still in flight so its completion cannot query history for a destroyed
        // fragment.
        HistoryManager.getInstance().cancelSyncHistory(mSyncHistoryListener);
        mSyncHistoryListener = null;
    }

    /**
     * When logged in, shows the nickname and hides the login prompt. The avatar is loaded as a
     * circle, with the default image as placeholder, only when the URL is non-empty; otherwise the
     * current image is kept. When logged out, it resets the avatar and shows the prompt, but
     * leaves the history list as it was.
     */
    private void updateUserInfo() {
        if (PassportManager.getInstance().isLogin()) {
            UserInfo userInfo = PassportManager.getInstance().getUserInfo();
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.mAvatarUrl)) {
                    ImageUtils.loadImage(ImageUtils.with(getContext()), mAvatarIv, userInfo.mAvatarUrl,
                            R.drawable.user_center_default_avatar, false, true, false, new GlideCircleTransform());
                }
                mNicknameTv.setText(userInfo.mNickName);
            }

            mLoginTipsTv.setVisibility(View.GONE);
            mLoginBtnTv.setVisibility(View.GONE);
            mNicknameTv.setVisibility(View.VISIBLE);

            // 更新用户历史记录
            HistoryManager.getInstance().cancelSyncHistory(mSyncHistoryListener);
            HistoryManager.getInstance().syncHistory(mSyncHistoryListener);
        } else {
            mAvatarIv.setImageResource(R.drawable.user_center_default_avatar);
            mLoginTipsTv.setVisibility(View.VISIBLE);
            mLoginBtnTv.setVisibility(View.VISIBLE);
            mNicknameTv.setVisibility(View.GONE);
        }
    }

    /**
     * Queries stored history whether or not the sync succeeded, so local items still show after a
     * failed sync. Results arrive in onResult because the fragment is passed as the DB listener.
     */
    private SyncHistoryListener mSyncHistoryListener = new SyncHistoryListener() {
        @Override
        public void onComplete(boolean success) {
            HistoryManager.getInstance().query(MAX_RECENT_COUNT, UserCenterFragment.this);
        }
    };

    /**
     * A null or empty list hides the list and drops the adapter, so the next non-empty result
     * builds a fresh one. Otherwise the existing adapter is reused and fed the new items.
     */
    private void updateHistory(List<HistoryItem> historyItems) {
        if (historyItems == null || historyItems.isEmpty()) {
            mHisList.setAdapter(null);
            mHisList.setVisibility(View.GONE);
            mHisAdapter = null;
        } else {
            if (mHisAdapter == null) {
                mHisAdapter = new HistoryAdapter(LegoApp.ctx(), mEventHandler);
                mHisList.setAdapter(mHisAdapter);
            }
            mHisAdapter.updateHistory(historyItems);
            mHisList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty device group returns early and leaves the previously built rows in place.
     * Otherwise every row after the header is replaced. For example, with 3 children,
     * removeViews(1, 2) leaves only the header.
     */
    public void updateDevices() {
        LocalDevPublic.LocalDeviceGroup ldg = LocalDevApiBu.api().getLocalDeviceGroup(null);
        if (ldg == null || ldg.isEmpty()) {
            return;
        }

        int count = mDeviceList.getChildCount();
        if (count > 1) {
            mDeviceList.removeViews(1, count - 1);
        }

        // 获得当前设备&设备列表
        LocalDevPublic.LocalDevice localDevice = LocalDevApiBu.api().getCurrentSelectDevice();
        LayoutInflater layoutInflater = LayoutInflater.from(LegoApp.ctx());
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.user_center_common_margin_left);
        LinearLayout.LayoutParams divider1lp = null;
        LinearLayout.LayoutParams divider2lp;
        // Holds only the currently selected device, so at most one row is built here.
        List<LocalDevPublic.LocalDevice> locals = new ArrayList<>();
        if (LocalDevApiBu.api().getCurrentSelectDevice() != null) {
            locals.add(LocalDevApiBu.api().getCurrentSelectDevice());
        }

        for (LocalDevPublic.LocalDevice ld : locals) {
            View v = layoutInflater.inflate(R.layout.user_center_device_item, mDeviceList, false);

            // 设置点击事件响应行为
            View layoutItem = v.findViewById(R.id.user_center_device);
            // The click handler reads the device from this tag to know which one was tapped.
            layoutItem.setTag(ld); // LocalDevice which to select
            layoutItem.setOnClickListener(mEventHandler);

            // 设置item的间隔区域样式，第一项之后的分隔线左缩进
            if (divider1lp == null) {
                View divider1 = v.findViewById(R.id.user_center_list_divider);
                divider1lp = (LinearLayout.LayoutParams) divider1.getLayoutParams();
            } else {
                View divider1 = v.findViewById(R.id.user_center_list_divider);
                divider2lp = (LinearLayout.LayoutParams) divider1.getLayoutParams();
                divider2lp.leftMargin = marginLeft;
            }

            // 设备名称
            TextView titleTv = (TextView) v.findViewById(R.id.user_center_list_item_title);
            titleTv.setText(ld.displayName);

            // 设备状态
            TextView subTitleTv = (TextView) v.findViewById(R.id.user_center_list_item_sub_title);
            // The status text and colour below are chosen per device, but the view itself stays
            // GONE.
            subTitleTv.setVisibility(View.GONE);
            if (ld.equals(localDevice)) {
                subTitleTv.setText(R.string.user_center_current_device);
                subTitleTv.setTextColor(0xFFFF0000); // 红色
            } else {
                subTitleTv.setText(R.string.user_center_unconnected);
                subTitleTv.setTextColor(ResUtils.getColor(R.color.user_center_item_sub_title_color));
            }

            mDeviceList.addView(v);
        }
    }

    /**
     * Appends views without clearing the container. Category "10000" becomes a vertical function
     * list; every other category becomes a titled grid. Dividers go only between modules. For
     * example, with 3 modules, indices 0 and 1 get a divider and index 2 does not, and each
     * divider's style follows the module before it.
     */
    private void updateFeatureModules(List<FeatureModule> modules) {
        if (modules == null || modules.isEmpty()) {
            return;
        }
        mFeatureContainer.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(LegoApp.ctx());
        int count = modules.size();
        for (int i = 0; i < count; i++) {
            FeatureModule fm = modules.get(i);
            if ("10000".equals(fm.categoryId)) {
                FunctionList fl = (FunctionList) layoutInflater.inflate(R.layout.user_center_function_list, mFeatureContainer, false);
                fl.setOnItemClickListener(mEventHandler);
                fl.setItems(fm.items);
                mFeatureContainer.addView(fl);
                // 插入分类间分隔符
                if (i + 1 < count) {
                    // Inflating with a root and no attach flag adds the divider straight into the
                    // container.
                    layoutInflater.inflate(R.layout.function_divider, mFeatureContainer);
                }
            } else {
                // 分类标题
                TextView categoryTitle = (TextView) layoutInflater.inflate(R.layout.grid_column, mFeatureContainer, false);
                categoryTitle.setText(fm.categoryName);

                // 插入列表
                FeatureGrid grid = (FeatureGrid) layoutInflater.inflate(R.layout.user_center_feature_grid, mFeatureContainer, false);
                grid.setOnItemClickListener(mEventHandler);
                grid.setItems(fm.items);
                mFeatureContainer.addView(categoryTitle);
                mFeatureContainer.addView(grid);
                // 插入分类间分隔符
                if (i + 1 < count) {
                    layoutInflater.inflate(R.layout.app_divider, mFeatureContainer);
                }
            }
        }
    }

    @Override
    public void onResult(final DBOperatorResult aResult) {
        // Null or failed results are ignored, and the current history list stays on screen.
        if (aResult == null || !aResult.isSuccess()) {
            return;
        }
        final Activity activity = getActivity();
        if (activity != null) {
            // The DB callback is not assumed to run on the UI thread, so views are updated through
            // runOnUiThread. If the fragment is detached and there is no activity, the result is
            // dropped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHistory(aResult.getHistoryItems());
                }
            });
        }
    }

    @Override
    public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull final MtopPublic.IMtopDo ret, MtopPublic.MtopDataSource dataSrc) {
        LogEx.w(TAG, "success to request feature list!");
        if (ret instanceof FeatureResult) {
            FeatureResult fr = (FeatureResult) ret;
            final FeatureModel fm = fr.model;
            // The entrance filter runs on the result before the module list is checked for
            // emptiness.
            Utils.appEntranceFilter(fr); // 过滤定制入端
            if (fm != null && fm.modules != null && !fm.modules.isEmpty()) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateFeatureModules(fm.modules);
                        }
                    });
                } else {
                    LogEx.w(TAG, "UserCenterActivity is null!");
                }
            } else {
                LogEx.w(TAG, "no feature!");
            }
        }
    }

    @Override
    public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr error) {
        // A failure is only logged; the feature container is left untouched.
        LogEx.w(TAG, "Request feature list error:" + error.name());
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("passport_user_login");
        filter.addAction("passport_user_logout");
        // 用于更新用户信息使用
        filter.addAction("passport_expire_logout");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(LegoApp.ctx()).registerReceiver(mLoginStatusReceiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(LegoApp.ctx()).unregisterReceiver(mLoginStatusReceiver);
    }

    private void sendEnterPage() {
        // Page-visit trace event sent with no extra parameters.
        UTUtils.sendCommentUt("mtrace_my_page", null);
    }
}

/*
 * Shows the dongle bind page: it lists detected devices and lets the user bind one, start a
 * pairing flow or start a new search. onResume fills the list from the probe API's detected
 * devices and registers a Wi-Fi listener, and onPause undoes both and stops detection. Wi-Fi
 * changes choose between a Wi-Fi setting child fragment and the device list, and may start a
 * refresh. A refresh runs on the main-thread handler: it starts detection, then rebuilds the list
 * from the probe result callback and again after a fixed delay. Each rebuild goes through
 * updateData, which filters devices, marks bound ones and chooses the header, banner and footer
 * state.
 */
package com.yunos.tvhelper.ui.dongle.entry;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_faq;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairEntryActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairWifiSettingFragment;
import com.yunos.tvhelper.ui.dongle.pair.DLNADetector;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DongleBindFragment extends BaseEntryFragment implements View.OnClickListener {

    static final String TAG = "DongleBindFragment";

    private TextView mTitleView;
    private TextView mSummaryView;
    private TextView mSearchingView;
    private TextView mStartSearchView;
    private LinearLayout mDevLayout;
    private DevAdapter mDevAdapter;
    private ImageView mBannerView;
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private ViewGroup mWifiSettingView;
    /**
     * Runs the refresh task and its delayed follow-up on the main thread; clearing it with
     * removeCallbacksAndMessages(null) drops every pending refresh at once.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private boolean resumed = false; //页面是否处于前台

    private String tag() {
        return LogEx.tag(this);
    }


    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_BIND;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_bind_title));

        titlebar().setElemAt(new TitleElem_faq(), TitlebarDef.TitlebarRoomId.RIGHT_1);

        // The element just placed at RIGHT_1 is fetched as a TitleElem_imgbtn, and its click opens
        // the main page.
        titlebar().r1(TitleElem_imgbtn.class).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // move to mainpage
                MainpageActivity.open(activity());
            }
        });

        mBannerView = (ImageView) view().findViewById(R.id.banner);
        mWifiSettingView = (ViewGroup) view().findViewById(R.id.wifi_setting);
        mTitleView = (TextView) view().findViewById(R.id.title_text);
        mSummaryView = (TextView) view().findViewById(R.id.summary_text);
        mStartSearchView = (TextView) view().findViewById(R.id.dev_foot_start_search);
        mStartSearchView.setOnClickListener(this);
        mSearchingView = (TextView) view().findViewById(R.id.dev_foot_searching);
        view().findViewById(R.id.dongle_start_pair).setOnClickListener(this);


        mDevLayout = (LinearLayout) view().findViewById(R.id.dev_list);
        // The adapter writes its item views straight into mDevLayout rather than into an
        // AdapterView, so it must be built after the layout is found.
        mDevAdapter = new DevAdapter(getActivity(), mDevLayout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued refresh or delayed updateData so none runs against views that are being
        // destroyed.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.fragment_dongle_main, parent);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Shows what the probe API already holds before any new detection; a null or empty result
        // gives the no-device state.
        updateData(ProbeApiBu.api().getDetectedDevices());
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(mWifiStateListener);
        Log.i(TAG, "onResume");
    }

    /**
     * Forwards each Wi-Fi change to updateWifiState, which ignores it while the page is not
     * resumed.
     */
    private WifiStateManager.AdaptWifiStateListener mWifiStateListener = new WifiStateManager.AdaptWifiStateListener() {
        @Override
        public void onWifiChange(boolean connected, String ssid) {
            super.onWifiChange(connected, ssid);
            updateWifiState(connected, ssid);
        }
    };

    /**
     * Picks the page state from the Wi-Fi state. For example, connected to "HomeNet" with a first
     * detected device whose bindSSID is "HomeNet": the list is rebuilt, and a refresh starts only
     * if no device survives filtering. If the bindSSIDs differ or nothing is detected, the list is
     * cleared and a refresh starts.
     */
    private void updateWifiState(boolean connected, String ssid) {
        if (!resumed) {
            return;
        }

        Log.i(TAG, "onWifiChange connect:" + connected + " ssid:" + ssid);
        if (connected) {
            // This one SSID is handled like no usable network: the list is cleared and the setting
            // view is shown with type 4, whereas a disconnect uses type 0.
            if (TextUtils.equals("example-corp", ssid)){
                updateData(null);
                showWifiSettingView(true, 4);
                return;
            }
            showWifiSettingView(false, -1);
            List<ProbePublic.Device> detectedDevices = ProbeApiBu.api().getDetectedDevices();

            boolean bindSSID = false;
            if (detectedDevices != null && !detectedDevices.isEmpty()) {
                // Only the first detected device's bindSSID is compared with the current SSID; the
                // other devices are not checked.
                bindSSID = TextUtils.equals(ssid, detectedDevices.get(0).bindSSID);
                if (!bindSSID) {
                    Log.i(TAG, "onWifiChange device invalid currentSSID:" + ssid + " bindSSID:" + bindSSID);
                }
            }

            if (bindSSID) {
                //更新已探测设备，如果没有设备，开始扫描
                if (!updateData(detectedDevices)) {
                    mUIHandler.removeCallbacksAndMessages(null);
                    mUIHandler.post(mRefreshUITask);
                    showView(true, true, mDevAdapter.mDevices.isEmpty());
                }
                return;
            }
        } else {
            //未连接wifi
            updateData(null);
            showWifiSettingView(true, 0);
            return;
        }
        // Reached when connected but the first device was bound on another SSID, or nothing was
        // detected.
        updateData(null);
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.post(mRefreshUITask);
        showView(true, true, mDevAdapter.mDevices.isEmpty());
    }

    private void showWifiSettingView(boolean show, int type) {
        if (mWifiSettingView == null) {
            return;
        }

        // Hiding only sets the container to GONE; the child fragment added earlier stays in place.
        mWifiSettingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            try {
                DonglePairWifiSettingFragment fragment = new DonglePairWifiSettingFragment();
                Bundle args = new Bundle();
                args.putInt("type", type);
                args.putString("title", mWifiSettingView.getResources().getString(R.string.dongle_title_bind));

                fragment.setArguments(args);

                // Every show replaces the container's fragment with a new instance carrying the
                // given type. commitAllowingStateLoss lets the commit go through even after the
                // fragment's state has been saved.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.wifi_setting, fragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.dongle_start_pair) {
            Log.i(TAG, "start pair");
            // Opens the pairing entry with 0 as its second argument.
            DonglePairEntryActivity.open(activity(), 0);

        } else if (i == R.id.dev_foot_start_search) {
            Log.i(TAG, "start search");
            // onlyTitle is passed as false so the "searching" footer stays visible during a
            // user-started search.
            showView(true, false, mDevAdapter.mDevices.isEmpty());
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler.post(mRefreshUITask);
        }
    }

    /**
     * showSearching chooses between the animated pairing banner with the start-search footer
     * hidden, and the static connect banner with the start-search footer shown. emptyDev hides the
     * device list and its summary. Outside a search, the footer text becomes a research prompt
     * when the list is empty and a start-search prompt when it is not.
     */
    private void showView(boolean showSearching, boolean onlyTitle, boolean emptyDev) {
        Log.i(TAG, "showLoadingView loading:" + showSearching + " onlyTitle:" + onlyTitle + " empty:" + emptyDev);
       if (showSearching) {
            mStartSearchView.setVisibility(View.GONE);
            // onlyTitle true hides the "searching" footer and, with no devices, shows the loading
            // title instead of the no-device title.
            mSearchingView.setVisibility(onlyTitle ? View.GONE : View.VISIBLE);
            // The banner drawable is cast to AnimationDrawable, so this resource has to be an
            // animation list for the cast and start() to succeed.
            mBannerView.setImageResource(R.drawable.main_banner_pairing_animation);
            AnimationDrawable drawable = (AnimationDrawable) mBannerView.getDrawable();
            drawable.start();
            if (emptyDev) {
                mDevLayout.setVisibility(View.GONE);
                mTitleView.setText(onlyTitle ? R.string.dongle_add_title_loading : R.string.dongle_add_title_no_dev);
                mSummaryView.setVisibility(View.GONE);
            } else {
                mDevLayout.setVisibility(View.VISIBLE);
                mSummaryView.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.dongle_add_tips_main);
            }
        } else {
            mStartSearchView.setVisibility(View.VISIBLE);
            mSearchingView.setVisibility(View.GONE);
            mBannerView.setImageResource(R.drawable.main_banner_icon_connect);
            if (emptyDev) {
                mDevLayout.setVisibility(View.GONE);
                mTitleView.setText(R.string.dongle_add_title_no_dev);
                mSummaryView.setVisibility(View.GONE);
                mStartSearchView.setText(R.string.dongle_add_foot_research);
            } else {
                mDevLayout.setVisibility(View.VISIBLE);
                mTitleView.setText(R.string.dongle_add_tips_main);
                mStartSearchView.setText(R.string.dongle_add_foot_start_search);
                mSummaryView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新投屏设备
     *
     * @param devices 投屏设备
     * @return true 有设备， false 无设备
     */
    private boolean updateData(List<ProbePublic.Device> devices) {
        // The current SSID decides whether devices in AP mode are kept: they stay only while the
        // phone is connected to a dongle hotspot.
        String currentSSID = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
        //判断当前连接的wifi是否为dongle热点
        boolean isConnectDongle = DevicesUtils.isDongleName(currentSSID);
        LocalDevPublic.LocalDeviceGroup localDeviceGroup = LocalDevApiBu.api().getLocalDeviceGroup(null);
        Log.i(TAG, "updateData " +
                " size:" + (devices == null ? 0 : devices.size()) +
                " isConnectDongle:" + isConnectDongle +
                " localDeviceGroup:" + (localDeviceGroup == null? "null" : localDeviceGroup.bindDevices));

        //已连接dongle并且无设备时使用空列表
        if (isConnectDongle && (devices == null || devices.isEmpty())) {
            // A null list becomes empty when connected to a dongle; the branches below treat null
            // and empty the same way.
            if (devices == null) {
                devices = new ArrayList<>();
            }
        }
        List<DisplayDevItem> devicesInList = new ArrayList<>();

        if (devices == null || devices.isEmpty()) {
            mDevAdapter.setDevices(devicesInList);
        } else {
            // Entries are removed through the iterator from the passed list itself, so the
            // emptiness test after the loop, and the return value, reflect only the devices that
            // were kept.
            Iterator<ProbePublic.Device> it = devices.iterator();
            while (it.hasNext()) {
                ProbePublic.Device dev = it.next();
                if (dev == null) {
                    continue;
                } else if (dev.pairState == 3) {
                    Log.i(TAG, "remove ap dongle PAIR_STATE_WAIT_DLNA_RESP dongle:" + dev.getDisplayName());
                    it.remove();
                    continue;
                } else if (dev.apMode && !isConnectDongle) {
                    //连接非dongle过滤dongle
                    Log.i(TAG, "remove ap dongle, currentSSID: " + currentSSID + " dongle:" + dev.getDisplayName());
                    it.remove();
                    continue;
                }
                DisplayDevItem dongleDevItem = new DisplayDevItem();
                dongleDevItem.device = dev;
                // A device counts as bound when any locally bound device matches it by IP or by
                // name, as isBind checks.
                dongleDevItem.hasBind = isBind(localDeviceGroup, dev);
                devicesInList.add(dongleDevItem);
            }
            mDevAdapter.setDevices(devicesInList);
        }
        // Whenever the list is rebuilt, the page leaves the searching state: the static banner is
        // shown and the start-search footer is visible.
        if (devices != null && !devices.isEmpty()) {
            //展示设备列表
            showView(false, false, false);
            return true;
        } else {
            showView(false, false, true);
        }
        return false;
    }

    /**
     * 检测设备是否已绑定
     *
     * @param localDeviceGroup 已投屏列表
     * @param dev 检测设备
     * @return true：已经投射点列表包含检测设备
     */
    private boolean isBind(LocalDevPublic.LocalDeviceGroup localDeviceGroup, ProbePublic.Device dev) {
        // A null or empty group, or a null device, means not bound. TextUtils.equals treats two
        // nulls as equal, so a bound entry and a probed device that both lack an IP count as a
        // match.
        if (localDeviceGroup == null || localDeviceGroup.isEmpty() || dev == null) {
            return false;
        }

        List<LocalDevPublic.LocalDevice> bindDevices = localDeviceGroup.bindDevices;
        for (LocalDevPublic.LocalDevice bindDevice : bindDevices) {
            if (bindDevice != null &&
                    (TextUtils.equals(bindDevice.ip, dev.ip) ||
                            TextUtils.equals(bindDevice.deviceName, dev.deviceName))) {
                return true;
            }
        }
        return false;
    }

    private Runnable mRefreshUITask = new Runnable() {
        @Override
        public void run() {
            if (!resumed) {
                return;
            }
            // Guarded by resumed because the task may already be queued when the page pauses. The
            // probe result listener calls updateData as soon as detection reports success or
            // failure.
            ProbeApiBu.api().startDetect(null, 4500, 500, true, probeResultListener);

            //延迟5.5秒开始分析扫描结果
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<ProbePublic.Device> devices = ProbeApiBu.api().getDetectedDevices();
                    updateData(devices);
                }
            }, 5500);
        }
    };

    /**
     * Both callbacks return early when the page is not resumed, since detection may report after
     * onPause. A failure clears the list.
     */
    private ProbePublic.IProbeResultListener probeResultListener = new ProbePublic.IProbeResultListener() {
        @Override
        public void onSucceed(List<ProbePublic.Device> devices) {
            if (!resumed) {
                return;
            }
            Log.i(TAG, "refresh dev succeed, size: " + (devices == null ? "0" : devices.size()));
            updateData(devices);
        }

        @Override
        public void onFail() {
            if (!resumed) {
                return;
            }
            Log.i(TAG, "refresh dev fail");

            updateData(null);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        mUIHandler.removeCallbacksAndMessages(null);
        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(mWifiStateListener);
        // Stopping detection here pairs with startDetect in the refresh task, so no scan keeps
        // running while the page is in the background.
        ProbeApiBu.api().stopDetect();

        Log.i(TAG, "onPause");
    }

    /**
     * Orders unbound items before bound ones. Collections.sort is stable, so probe order is kept
     * within each group; for example, [bound X, unbound Y, unbound Z] becomes [Y, Z, X].
     */
    private static Comparator<DisplayDevItem> sLocalDevComparator = new Comparator<DisplayDevItem>() {
        @Override
        public int compare(DisplayDevItem lhs, DisplayDevItem rhs) {
            if (lhs.hasBind == rhs.hasBind) {
                return 0;
            }
            return lhs.hasBind ? 1 : -1;
        }
    };


    /**
     * Pairs a probed device with whether it matched an entry in the local bound-device group when
     * the list was built.
     */
    static class DisplayDevItem {
        //已绑定设备则true，否则false
        public boolean hasBind;
        public ProbePublic.Device device;
    }

    /**
     * Acts as a list model without an AdapterView: notifyDataSetChanged is overridden to inflate
     * every item again into the given LinearLayout. Each call therefore rebuilds all child views.
     */
    private static class DevAdapter extends BaseAdapter {
        private List<DisplayDevItem> mDevices = new ArrayList<>();

        private Activity mActivity;
        private LayoutInflater mLayoutInflater;
        private LinearLayout mRootView;

        public DevAdapter(Activity activity, LinearLayout rootView) {
            mActivity = activity;
            mLayoutInflater = LayoutInflater.from(activity);
            mRootView = rootView;
        }

        /**
         * One listener is shared by all rows and reads the device from the row's tag. It binds the
         * device locally, opens video control, selects the device in the DLNA detector and sends
         * it a bind-succeeded message at its IP.
         */
        private View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProbePublic.Device device = (ProbePublic.Device) v.getTag();

                LocalDevApiBu.api().bindDevice(device);
                //open video control
                DongleStarter.openVideoControl((BaseActivity)mActivity, false);

                DLNADetector.getInstance().selectDevice(device.getIp(), device.deviceName);
                ProbeApiBu.api().sendSingleMsg(device.getIp(),
                        ProbePublic.Message.getBindSucceedMsg(device.deviceName));
            }
        };

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list do not affect the rows; null gives an empty list. Sorting happens before the rows
         * are redrawn.
         */
        public void setDevices(List<DisplayDevItem> devices) {
            mDevices.clear();
            if (devices != null) {
                mDevices.addAll(devices);
            }
            Collections.sort(mDevices, sLocalDevComparator);
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // Clears the old rows first so the layout never shows stale entries next to new ones.
            // Each row gets full width and a fixed height taken from the dimension resource.
            mRootView.removeAllViews();
            int count = getCount();
            for (int i = 0; i < count; i++) {
                // No view is recycled and no parent is passed, so every row is inflated fresh with
                // no parent.
                View view = getView(i, null, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        mActivity.getResources().getDimensionPixelSize(R.dimen.dongle_list_item_height));
                mRootView.addView(view, layoutParams);
            }
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public DisplayDevItem getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Because parent is null here, the item layout is inflated without parent layout
            // params; the caller supplies them when it adds the view.
            View itemView = mLayoutInflater.inflate(R.layout.dev_list_item, parent, false);
            MyViewHolder holder = new MyViewHolder(itemView);

            DisplayDevItem displayItem = mDevices.get(position);
            ProbePublic.Device device = displayItem.device;
            holder.titleView.setText(device.getDisplayName());
            itemView.setOnClickListener(onItemClickListener);
            itemView.setTag(device);
            // The bind label's text follows hasBind, but the label is left hidden, as is the
            // bind-fail view.
            holder.bindView.setVisibility(View.GONE);

            if (displayItem.hasBind) {
                holder.bindView.setText(R.string.dongle_main_binded);
            } else {
                holder.bindView.setText(R.string.dongle_main_bind);
            }
            holder.bindFailView.setVisibility(View.GONE);

            return itemView;
        }

        /**
         * Extends RecyclerView.ViewHolder only to hold the three looked-up views of one row; it is
         * never passed to a RecyclerView.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView bindView;
            public TextView bindFailView;

            public MyViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.device_title);
                bindView = (TextView) itemView.findViewById(R.id.summary_bind);
                bindFailView = (TextView) itemView.findViewById(R.id.summary_bind_fail);
            }
        }
    }
}

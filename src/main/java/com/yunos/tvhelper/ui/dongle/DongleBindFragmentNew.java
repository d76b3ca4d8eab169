/*
 * Shows a page for binding a dongle: it lists nearby DLNA renderers that report themselves as own
 * devices, and it lets the user start the pairing flow or search again. While resumed, the
 * fragment is registered as a device observer and a Wi-Fi listener. startSearch asks the bridge to
 * search and posts a 10-second timeout on a main-thread handler. When that timeout fires, the
 * observer is unregistered and the page switches to its idle state. Wi-Fi changes go through
 * updateWifiState, which either swaps in a Wi-Fi setting child fragment or restarts the search,
 * and which may prompt the user to open location settings. Device callbacks rebuild the list
 * through updateData, and DevAdapter inflates the rows directly into a LinearLayout.
 */
package com.yunos.tvhelper.ui.dongle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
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

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_faq;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairEntryActivity;
import com.yunos.tvhelper.ui.dongle.entry.BaseEntryFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairWifiSettingFragment;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IDeviceObserver itself, so registering `this` with the bridge routes onAdded,
 * onUpdate and onRemove to this fragment.
 */
public class DongleBindFragmentNew extends BaseEntryFragment implements
        View.OnClickListener,
        IDeviceObserver {

    private TextView mTitleView;
    private TextView mSummaryView;
    static final String TAG = "DongleBindFragment";

    private ImageView mBannerView;
    private LinearLayout mDevLayout;
    private TextView mStartSearchView;
    private TextView mSearchingView;
    private DevAdapter mDevAdapter;
    /**
     * Search window in milliseconds: 10 * 1000 = 10000 ms, after which mStopSearchRunnable ends
     * the searching state.
     */
    private final int SEARCH_TIME_OUT = 10 * 1000;
    private IDeviceBridge mDeviceBridge;
    /**
     * Bound to the main looper so the timeout runnable touches views on the UI thread; it is
     * cleared in stopSearch, startSearch and onDestroyView.
     */
    private Handler mUIHandler;
    private ViewGroup mWifiSettingView;
    /**
     * True only between onResume and onPause; updateWifiState ignores Wi-Fi callbacks while it is
     * false.
     */
    private boolean resumed;
    /**
     * The location prompt currently shown, if any, kept so it can be dismissed before a new one is
     * built and released after a button press.
     */
    private AppDlg mLocationDlg;

    public DongleBindFragmentNew() {
        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mUIHandler = new Handler(Looper.getMainLooper());
        resumed = false;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_BIND;
    }

    /**
     * Sets up the title bar, looks up the views and creates the adapter on dev_list; this must run
     * before onResume, because startSearch uses mDevAdapter without a null check.
     */
    @Override
    public void onViewCreated(
            View vg,
            Bundle savedInstanceState) {

        super.onViewCreated(vg, savedInstanceState);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_connect_title));
        titlebar().setElemAt(new TitleElem_faq(), TitlebarDef.TitlebarRoomId.RIGHT_1);
        // Clicking the element in the RIGHT_1 slot opens the main page.
        titlebar().r1(TitleElem_imgbtn.class).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        mDevAdapter = new DevAdapter(getActivity(), mDevLayout);
    }

    /**
     * Asks for coarse location when it is not yet granted; the outcome is handled in
     * mLocationPermissionReq, and the cast requires the host activity to be a BaseActivity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!PermissionUtil.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) && getActivity() != null) {
            ((BaseActivity) getActivity()).commitPermissionReq(mLocationPermissionReq);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending search timeout so it cannot run showView against a destroyed view
        // hierarchy.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup rootView) {
        super.onCreatePageContentView(inflater, rootView);
        // Inflates the page layout into the root that onViewCreated later searches for its views.
        inflater.inflate(R.layout.fragment_dongle_main, rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the listener is registered, so a Wi-Fi callback delivered during registration
        // passes the guard in updateWifiState.
        resumed = true;
        startSearch();
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(mWifiStateListener);
        Log.i(TAG, "onResume");
    }

    /**
     * Forwards every Wi-Fi change to updateWifiState after the base class handles it.
     */
    private WifiStateManager.AdaptWifiStateListener mWifiStateListener = new WifiStateManager.AdaptWifiStateListener() {
        @Override
        public void onWifiChange(boolean connect, String ssid) {
            super.onWifiChange(connect, ssid);
            updateWifiState(connect, ssid);
        }
    };

    /**
     * When granted, the bridge's DLNA SDK is reset; when denied, the host activity is closed if it
     * is still attached.
     */
    private UiAppDef.IPermissionReq mLocationPermissionReq = new UiAppDef.IPermissionReq() {
        public void onFinished(BasePermissionActivity activity,
                               boolean granted, Object... extras) {
            if(granted) {
                DevBridgeManager.getInstance().getDeviceBridge().resetDlnaSDK();
            } else {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
        
        @Override
        public String getExpectedPermission() {
            return Manifest.permission.ACCESS_COARSE_LOCATION;
        }

        public String getPermissionDescription() {
            return getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_pair_location);
        }
    };

    /**
     * On connect, one specific hard-coded SSID shows the setting view with type 4 and starts no
     * search; any other SSID restarts the search and shows the list in its loading state. In both
     * cases, any old location prompt is dismissed and the list is refreshed. On disconnect, the
     * search stops and the setting view is shown with type 0.
     */
    private void updateWifiState(boolean connect, String ssid) {
        if (!resumed)
            return;
        LogEx.i(TAG, "onWifiChange connect:" + connect + " ssid:" + ssid);
        if (connect) {
            if(TextUtils.equals("alibaba-inc", ssid)) {
                showWifiSettingView(true, 4);
            } else {
                startSearch();
                showWifiSettingView(false, -1);
                // Loading state with the searching label hidden; with no devices, the title shows
                // the loading text.
                showView(true, true, mDevAdapter.mDevices.isEmpty());
            }
            //wlan连接时检查定位是否开启
            if (mLocationDlg != null) {
                mLocationDlg.dismissIf();
                mLocationDlg = null;
            }
            // Android reports WifiManager.UNKNOWN_SSID when the SSID cannot be read even with the
            // permission, for example when location services are off, so the prompt only appears
            // in that case.
            if (PermissionUtil.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
                    // Returns before updateData when the fragment has no activity, so the list is
                    // not refreshed on this path.
                    if (getActivity() == null) return;
                    mLocationDlg = new AppDlg();
                    mLocationDlg.setCaller(getActivity());
                    // The prompt cannot be closed by touching outside it, so only its buttons end
                    // it.
                    mLocationDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                    mLocationDlg.setDlgListener(new DlgDef.IAppDlgListener() {
                        public void onCancelled(AppDlg dlg) {
                        }

                        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId buttonId, Object extra) {
                            if (DlgDef.DlgBtnId.POSITIVE == buttonId) {
                                try {
                                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Opens the system location settings; any exception, such as
                                    // no activity handling the intent, is printed and ignored.
                                    startActivityForResult(i, 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (DlgDef.DlgBtnId.NEGATIVE == buttonId) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                            // Whichever button is pressed, the dialog is dismissed and the
                            // reference is cleared, so the next Wi-Fi change builds a fresh one.
                            if (mLocationDlg != null) {
                                mLocationDlg.dismissIf();
                                mLocationDlg = null;
                            }
                        }
                    });

                    // Builds a title-less message with exactly two buttons; reset clears any
                    // previous buttons before they are set.
                    mLocationDlg.dlgView().hideTitle()
                            .setMsg(getString(com.taobao.motou.common.R.string.location_dlg_content))
                            .btns()
                            .reset()
                            .setBtn(DlgDef.DlgBtnId.POSITIVE, com.taobao.motou.common.R.string.positive, null)
                            .setBtn(DlgDef.DlgBtnId.NEGATIVE, com.taobao.motou.common.R.string.negative, null);
                    mLocationDlg.showAsPopup();
                }
            }

            updateData();
        } else {
            stopSearch();
            showWifiSettingView(true, 0);
        }
    }

    /**
     * Order matters: the observer is registered before the cached devices are loaded and the
     * search starts, so no callback is missed. Any earlier pending timeout is removed before a new
     * one is posted, so repeated calls restart the 10-second window instead of stacking timeouts.
     */
    private void startSearch() {
        mDeviceBridge.registerDeviceObserver(this);
        mDevAdapter.setData(getMotouDevices());
        mDeviceBridge.search();
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.postDelayed(mStopSearchRunnable, SEARCH_TIME_OUT);
    }

    /**
     * Unregisters the observer and cancels the timeout, so the views stay in whatever state they
     * were last given.
     */
    private void stopSearch() {
        mDeviceBridge.unregisterDeviceObserver(this);
        mUIHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Shows or hides the Wi-Fi setting container. When showing it, a new
     * DonglePairWifiSettingFragment is created with the given type and a bind title, and it
     * replaces whatever child fragment was there; hiding it leaves the child fragment in place.
     */
    private void showWifiSettingView(boolean show, int code) {
        // Null before onViewCreated has run, and then the call does nothing.
        if (mWifiSettingView == null) return;
        mWifiSettingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            try {
                DonglePairWifiSettingFragment donglePairWifiSettingFragment = new DonglePairWifiSettingFragment();
                Bundle b = new Bundle();
                b.putInt("type", code);
                b.putString("title", mWifiSettingView.getResources().getString(R.string.dongle_title_bind));
                donglePairWifiSettingFragment.setArguments(b);
                // commitAllowingStateLoss lets the replace go through even after the host state
                // has been saved, where commit would throw.
                getChildFragmentManager().beginTransaction().replace(R.id.wifi_setting, donglePairWifiSettingFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dongle_start_pair) {
            Log.i(TAG, "start pair");
            DonglePairEntryActivity.open(activity(), 0);
        } else if (id == R.id.dev_foot_start_search) {
            Log.i(TAG, "start search");
            // Clearing first makes showView receive noDevice=true, so the page shows the no-device
            // title with the searching label visible.
            mDevAdapter.clear();
            showView(true, false, mDevAdapter.mDevices.isEmpty());
            startSearch();
        }
    }

    /**
     * loading selects the animated banner and hides the footer button; start hides the searching
     * label; noDevice hides the list. Example: after a timeout with zero devices, showView(false,
     * false, true) gives the static banner, the footer button with the research text, and the
     * no-device title.
     */
    private void showView(boolean loading, boolean start, boolean noDevice) {
        Log.i(TAG, "showLoadingView loading:" + loading + " onlyTitle:" + start + " empty:" + noDevice);
        if (loading) {
            mStartSearchView.setVisibility(View.GONE);
            mSearchingView.setVisibility(start ? View.GONE : View.VISIBLE);
            mBannerView.setImageResource(R.drawable.main_banner_pairing_animation);
            ((AnimationDrawable) mBannerView.getDrawable()).start();
            if (noDevice) {
                mDevLayout.setVisibility(View.GONE);
                mTitleView.setText(start ? R.string.dongle_add_title_loading : R.string.dongle_add_title_no_dev);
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
            if (noDevice) {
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

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the guard is cleared, the search stops and the Wi-Fi listener is
        // removed.
        resumed = false;
        stopSearch();
        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(mWifiStateListener);
        Log.i(TAG, "onPause");
    }

    /**
     * All three observer callbacks ignore the client passed in and rebuild the whole list from the
     * DLNA API.
     */
    @Override
    public void onAdded(DeviceClient deviceClient) {
        updateData();
    }

    @Override
    public void onUpdate(DeviceClient deviceClient) {
        updateData();
    }

    @Override
    public void onRemove(DeviceClient deviceClient) {
        updateData();
    }

    private void updateData() {
        // mDevAdapter is null until onViewCreated has run.
        if (mDevAdapter != null) {
            mDevAdapter.setData(getMotouDevices());
        }
    }
    
    /**
     * Queries with null SSID and BSSID and keeps only entries whose isOwnDevice is true; it
     * returns an empty list, never null, when nothing is found.
     */
    private List<DmrDevice> getMotouDevices() {
        List<DmrDevice> l = MTDlnaApi.getInstance().getDeviceBySsidAndBssid(null, null);
        List<DmrDevice> dl = new ArrayList<>();
        if (!ListUtil.isEmpty(l)) {
            for (DmrDevice deviceClient : l) {
                if (deviceClient.isOwnDevice()) {
                    dl.add(deviceClient);
                }
            }
        }
        return dl;
    }
    
    /**
     * Not attached to any AdapterView: the overridden notifyDataSetChanged re-inflates every row
     * into mRootView. Being static, it keeps no reference to the fragment, only to the activity
     * and the layout.
     */
    private static class DevAdapter extends BaseAdapter {

        private List<DmrDevice> mDevices = new ArrayList<>();
        private Activity mActivity;
        private LayoutInflater mLayoutInflater;
        private LinearLayout mRootView;

        public DevAdapter(Activity activity, LinearLayout rootView) {
            mActivity = activity;
            mLayoutInflater = LayoutInflater.from(activity);
            mRootView = rootView;
        }

        public void setData(List<DmrDevice> data) {
            // A null or empty input leaves mDevices empty, and all rows are removed.
            if (mDevices == null) mDevices = new ArrayList<>();
            mDevices.clear();
            if (!ListUtil.isEmpty(data)) {
                mDevices.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void add(DmrDevice item) {
            // Duplicates are detected with equals on DmrDevice, so an equal device is not added
            // twice.
            if (!mDevices.contains(item)) {
                mDevices.add(item);
                notifyDataSetChanged();
            }
        }

        public void remove(DmrDevice item) {
            mDevices.remove(item);
            notifyDataSetChanged();
        }

        public void clear() {
            mDevices.clear();
            notifyDataSetChanged();
        }

        // Rebuilds the item views directly inside the LinearLayout instead of using a list view
        @Override
        public void notifyDataSetChanged() {
            // Does not call super, so only mRootView reflects the change. Each call removes every
            // row and inflates getCount() new ones, each given the fixed height
            // dongle_list_item_height.
            mRootView.removeAllViews();
            int c = getCount();
            for (int i = 0; i < c; i++) {
                // A null parent is passed, so the XML root's layout params are dropped and
                // replaced by those built on the next line.
                View view = getView(i, null, null);
                mRootView.addView(view, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        mActivity.getResources().getDimensionPixelSize(R.dimen.dongle_list_item_height)));
            }
        }

        /**
         * Used only to group the row's three text views; a new holder is created for every row and
         * is never reused.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView bindView;
            public TextView bindFailView;

            public MyViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.device_title);
                bindView = (TextView) view.findViewById(R.id.summary_bind);
                bindFailView = (TextView) view.findViewById(R.id.summary_bind_fail);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Always inflates a fresh view and overwrites convertView, so no row view is recycled.
            convertView = mLayoutInflater.inflate(R.layout.dev_list_item, parent, false);
            MyViewHolder holder = new MyViewHolder(convertView);
            DmrDevice item = mDevices.get(position);
            holder.titleView.setText(item.getFriendlyName());
            convertView.setOnClickListener(onItemClickListener);
            // The device is stored as the tag so that onItemClickListener can recover it.
            convertView.setTag(item);

            // The bind and bind-failure labels are hidden on every row.
            holder.bindView.setVisibility(View.GONE);
            holder.bindFailView.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public DmrDevice getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids change when the list changes.
            return position;
        }

        /**
         * Wraps the tapped device in a DeviceClient, makes it the current local device, and opens
         * the control page with empty arguments. This requires mActivity to be a BaseActivity.
         */
        private View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof DmrDevice) {
                    DeviceClient deviceClient = new DeviceClient();
                    deviceClient.setClient(view.getTag());
                    LocalDevApiBu.api().setCurrentDevice(deviceClient);
                    UiApiBu.video().openControl((BaseActivity) mActivity, "", "");
                }
            }
        };
    }

    /**
     * Runs SEARCH_TIME_OUT after startSearch. It unregisters the observer, so later discoveries no
     * longer update the list, and shows the idle state, with isEmpty meaning getCount() == 0.
     */
    private Runnable mStopSearchRunnable = new Runnable() {
        @Override
        public void run() {
            mDeviceBridge.unregisterDeviceObserver(DongleBindFragmentNew.this);
            showView(false, false, mDevAdapter.isEmpty());
        }
    };
}

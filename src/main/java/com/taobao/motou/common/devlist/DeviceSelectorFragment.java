/*
 * Shows a page that lists DLNA renderer devices and lets the user pick one as the current device,
 * after which the hosting activity finishes. A search runs when the view is created on Wi-Fi, on
 * pull-to-refresh, and whenever Wi-Fi reports connected. Each search fills the list from
 * MTDlnaApi's device query, registers this fragment as a device observer so every added, updated
 * or removed device re-reads that query, and restarts a 10 second timer. When the timer fires it
 * ends the refresh spinner and shows either the empty tip or an ad image. A connectivity listener
 * drives a mobile/no-network banner, and the Wi-Fi listener asks the user to turn on location when
 * the SSID comes back unknown.
 */
package com.taobao.motou.common.devlist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.common.R;
import com.taobao.motou.common.devlist.mtop.DongleAdResult;
import com.taobao.motou.common.widget.LoadingView;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.share.net.NetConnectivityMgr;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.SysUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

import java.util.List;

public class DeviceSelectorFragment extends PageFragment implements IDeviceObserver, SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "DeviceSelectorFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerViewEx mDeviceList;
    private View mBack;
    private TextView mTitle;
    private TextView mAddDevice;
    private ImageView mAdImage;
    private View mNoDeviceTip;
    private LoadingView mLoadingView;
    private View mMobileNetTip;
    private View mContent;
    private TextView mMobileOrNoneTip;

    private DeviceListAdapter mDeviceListAdapter;
    private DongleAdResult mAdResult;
    /**
     * Set by onRefresh and cleared only by mNoDeviceRunnable, so further pulls during the 10
     * second window do not restart the search.
     */
    private boolean mIsRefresh;

    /**
     * Pending callbacks on this handler are dropped in onDestroyView.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.fragment_device_selector, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        mDeviceListAdapter = new DeviceListAdapter();
        mDeviceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mDeviceList.setAdapter(mDeviceListAdapter);
        mTitle.setText(R.string.select_device);
        // Registered for the life of the view and unregistered in onDestroyView, so banner updates
        // never reach views that are gone.
        NetConnectivityMgr.getInstance().registerConnectivityListener(mConnectivityListener);

        // With no network only the banner is shown; the search below runs only on Wi-Fi, so on
        // mobile data the list stays empty until the Wi-Fi listener reports a connection.
        if (NetConnectivityMgr.getInstance().getCurrentType() == NetConnectivityMgr.ConnectivityType.NONE){
            showOrHiddenMobileNetTip(NetConnectivityMgr.ConnectivityType.NONE);
        }

        if (NetConnectivityMgr.getInstance().getCurrentType() == NetConnectivityMgr.ConnectivityType.WIFI) {
            startSearch();
        }
    }

    private void initView() {
        // These lookups must run before any listener, search or timer reads the fields, which is
        // why initView is the first step in onViewCreated.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view().findViewById(R.id.refresh);
        mDeviceList = (RecyclerViewEx) view().findViewById(R.id.device_list);
        mBack = view().findViewById(R.id.back);
        mTitle = (TextView) view().findViewById(R.id.top_title);
        mAddDevice = (TextView) view().findViewById(R.id.add_device);
        mAdImage = (ImageView) view().findViewById(R.id.ad_image);
        mNoDeviceTip = view().findViewById(R.id.no_device);
        mLoadingView = (LoadingView) view().findViewById(R.id.loading);
        mMobileNetTip = view().findViewById(R.id.mobile_net_tip);
        mContent = view().findViewById(R.id.content);
        mMobileOrNoneTip = (TextView) view().findViewById(R.id.mobile_or_no_net_tip);

        mSwipeRefreshLayout.setColorSchemeColors(ResUtils.getColor(R.color.blue_0076FF));
        // The spinner scales as it appears and travels from offset 0 down to the sketch_154
        // dimension.
        mSwipeRefreshLayout.setProgressViewOffset(true, 0, ResUtils.getDimensionPixelSize(R.dimen.sketch_154));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBack.setOnClickListener(mOnClickListener);
        mAddDevice.setOnClickListener(mOnClickListener);
        mAdImage.setOnClickListener(mOnClickListener);
        mDeviceList.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only rows tagged with a DmrDevice are selectable; the device is wrapped in a
                // DeviceClient, made current, and the page closes to return to the caller.
                if (view.getTag() instanceof DmrDevice) {
                    DeviceClient client = new DeviceClient();
                    client.setClient(view.getTag());
                    LocalDevApiBu.api().setCurrentDevice(client);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result comes back through mLocationPermissionReq, which resets the DLNA SDK when the
        // permission is granted.
        if (!PermissionUtil.isGranted("android.permission.ACCESS_COARSE_LOCATION") && getActivity() != null) {
            ((BaseActivity)getActivity()).commitPermissionReq(mLocationPermissionReq);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // The Wi-Fi listener is held only between onResume and onPause, so Wi-Fi changes while the
        // page is in the background start no search.
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(mWifiStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(mWifiStateListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetConnectivityMgr.getInstance().unregisterConnectivityListener(mConnectivityListener);
        // Cancelling the timer keeps mNoDeviceRunnable from touching views after they are
        // destroyed; stopSearch then stops observer callbacks into this fragment.
        mHanlder.removeCallbacks(mNoDeviceRunnable);
        mAdResult = null;
        mUIHandler.removeCallbacksAndMessages(null);
        stopSearch();

    }


    private void goToBuy(boolean useTmall, String itemId) {
        if (null == getActivity()) {
            return;
        }

        String tmallUrl = String.format(TMALL_SCHEME, itemId);
        String url = useTmall ? tmallUrl : TAOBAO_SCHEME + itemId;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            LogEx.w(TAG, "fail to tmall, errMsg=" + e.getMessage());
        }

    }

    /**
     * Resets the list and the empty tip, fills the list from the current device query, then starts
     * a bridge search and restarts the 10 second timer.
     */
    private void startSearch() {
        if (mDeviceListAdapter != null) {
            mDeviceListAdapter.clear();
        }

        if (mNoDeviceTip != null) {
            mNoDeviceTip.setVisibility(View.GONE);
        }

        // The same query updateData runs, so the first fill and later observer updates show the
        // same device set.
        List<DmrDevice> dmrDevices =  MTDlnaApi.getInstance().getDeviceBySsidAndBssid(null, null);
        if (ListUtil.isEmpty(dmrDevices)) {
            // The loading view shows only while the query is empty; onAdded hides it once the
            // first device arrives.
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        // The ad is hidden at every search start; only mNoDeviceRunnable can show it again.
        mAdImage.setVisibility(View.GONE);
        mDeviceListAdapter.setData(dmrDevices);
        DevBridgeManager.getInstance().getDeviceBridge().registerDeviceObserver(this);
        DevBridgeManager.getInstance().getDeviceBridge().search();

        // Removing before posting leaves a single pending timer, so repeated searches push the 10
        // second deadline back instead of stacking runs.
        mHanlder.removeCallbacks(mNoDeviceRunnable);
        mHanlder.postDelayed(mNoDeviceRunnable, 10000);
    }

    /**
     * Only stops observer callbacks; the timer and the bridge's own search are left alone.
     */
    private void stopSearch() {
        DevBridgeManager.getInstance().getDeviceBridge().unregisterDeviceObserver(this);
    }

    /**
     * MOBILE and NONE show the banner with matching text and hide the ad; any other type hides the
     * banner. Content and the add button are made visible in both branches.
     */
    private void showOrHiddenMobileNetTip(NetConnectivityMgr.ConnectivityType type){
        if (type == NetConnectivityMgr.ConnectivityType.MOBILE || type == NetConnectivityMgr.ConnectivityType.NONE) {
            if (type == NetConnectivityMgr.ConnectivityType.MOBILE) {
                mMobileOrNoneTip.setText(R.string.mobile_net_tip);
            } else {
                mMobileOrNoneTip.setText(R.string.no_net_tip);
            }
            mMobileNetTip.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.VISIBLE);
            mAddDevice.setVisibility(View.VISIBLE);
            mAdImage.setVisibility(View.GONE);
        } else {
            mMobileNetTip.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
            mAddDevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_CONNECT;
    }

    @Override
    public void onAdded(DeviceClient deviceClient) {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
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

    /**
     * Re-reads the whole device query on each callback instead of applying the single changed
     * device, so the deviceClient argument is never used; the empty tip then follows the item
     * count.
     */
    private void updateData() {
        if (mDeviceListAdapter != null) {
            mDeviceListAdapter.setData(MTDlnaApi.getInstance().getDeviceBySsidAndBssid(null, null));
        }
        if (mDeviceListAdapter.getItemCount() == 0) {
            mNoDeviceTip.setVisibility(View.VISIBLE);
        } else {
            mNoDeviceTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        if (!mIsRefresh) {
            mIsRefresh = true;
            // Clearing the bridge's known DLNA devices first keeps stale entries out of the
            // refreshed list.
            DevBridgeManager.getInstance().getDeviceBridge().clearDlnaDevices();
            startSearch();
        }
    }

    private final String PKG_TAOBAO = "com.taobao.taobao";
    private final String PKG_TMALL = "com.tmall.wireless";
    private boolean resumed = false;

    private final String TAOBAO_SCHEME = "taobao://item.taobao.com/item.htm?id=";
    private final String TMALL_SCHEME = "tmall://tmallclient/?{\"action\":”item:id=%s”}";

    /**
     * Carries only mNoDeviceRunnable, posted by startSearch and removed in onDestroyView.
     */
    private Handler mHanlder = new Handler(Looper.getMainLooper());

    private WifiStateManager.AdaptWifiStateListener mWifiStateListener = new WifiStateManager.AdaptWifiStateListener() {
        @Override
        public void onWifiChange(boolean connected, String SSID) {
            super.onWifiChange(connected, SSID);
            LogEx.i(TAG, "onWifiChange connect:" + connected + " ssid:" + SSID);
            // On connect a new search starts and any earlier location dialog is dismissed before a
            // new one may be built; on disconnect only the observer is removed and the list keeps
            // its rows.
            if (connected) {
                startSearch();
                if (mLocationDlg != null) {
                    mLocationDlg.dismissIf();
                    mLocationDlg = null;
                }
                // SSID is hidden while location is off; ask the user to enable it
                if (PermissionUtil.isGranted("android.permission.ACCESS_COARSE_LOCATION") && "<unknown ssid>".equals(SSID)) {
                    // Returning here also skips the updateData call below.
                    if (getActivity() == null) {
                        return;
                    }

                    mLocationDlg = new AppDlg();
                    mLocationDlg.setCaller(getActivity());
                    // Touching outside cannot close it, so the user must pick a button.
                    mLocationDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                    mLocationDlg.setDlgListener(new DlgDef.IAppDlgListener() {
                        @Override
                        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object userData) {
                            if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                                try {
                                    // Opens the system location settings with request code 2; a
                                    // missing settings screen is only printed.
                                    Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(it, 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (btnId == DlgDef.DlgBtnId.NEGATIVE) {
                                // Declining closes the whole page, since without location the SSID
                                // stays unknown.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            // Either button dismisses the dialog and clears the field, so the next
                            // Wi-Fi change can build a fresh one.
                            if(mLocationDlg != null){
                                mLocationDlg.dismissIf();
                                mLocationDlg = null;
                            }
                        }

                        @Override
                        public void onCancelled(AppDlg dlg) {

                        }
                    });

                    mLocationDlg.dlgView().hideTitle().setMsg(getString(R.string.location_dlg_content)).btns()
                            .reset()
                            .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.positive, null)
                            .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.negative, null);
                    mLocationDlg.showAsPopup();
                }
                // Runs after startSearch so the empty tip matches the list filled at search start.
                updateData();
            } else {
                stopSearch();
            }
        }
    };

    private AppDlg mLocationDlg;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (v == mBack) {
                activity.finish();
            } else if (v == mAddDevice) {
                // A config flag chooses between the new-device entry and the environment selector.
                if (SupportApiBu.api().orange().motou().useOldMode) {
                    UiApiBu.dongle().openNewDeviceEntry((BaseActivity) activity);
                } else {
                    UiApiBu.dongle().openEnvSelectorActivity(activity);
                }
            } else if (v == mAdImage) {
                if (mAdResult == null) {
                    return;
                }
                // The Tmall app is preferred, then Taobao; with neither installed the ad's url
                // opens in the in-app browser with casting off and redirection skipped.
                if (SysUtils.isAppInstalled(PKG_TMALL)) {
                    goToBuy(true, mAdResult.model.itemId);
                } else if (SysUtils.isAppInstalled(PKG_TAOBAO)) {
                    goToBuy(false, mAdResult.model.itemId);
                } else {
                    // An ad without a model or url ends here with only a log line.
                    if (mAdResult == null || mAdResult.model == null || TextUtils.isEmpty(mAdResult.model.url)) {
                        LogEx.w(TAG, "can not go to client, and the url is null.");
                        return;
                    }
                    UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(mAdResult.model.url);
                    opt.setSupportH5Cast(false);
                    opt.setSkipRedirection(true);
                    UiApiBu.h5().openBrowser(activity, opt);
                }
            }
        }
    };

    private UiAppDef.IPermissionReq mLocationPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getExpectedPermission() {
            return "android.permission.ACCESS_COARSE_LOCATION";
        }

        @Override
        public String getPermissionDescription() {
            return getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_search_location);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean allow, Object... data) {

            // A denial does nothing further; a grant resets the DLNA SDK.
            if (allow) {
                // search device
                DevBridgeManager.getInstance().getDeviceBridge().resetDlnaSDK();
            }
        }
    };

    /**
     * Runs 10 seconds after the latest startSearch: it ends the pull-to-refresh state so another
     * pull is accepted, hides the loading view, and shows the empty tip when no device was found.
     */
    private Runnable mNoDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            mIsRefresh = false;
            mSwipeRefreshLayout.setRefreshing(false);
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }

            if (mDeviceListAdapter.getItemCount() == 0) {
                mNoDeviceTip.setVisibility(View.VISIBLE);
            }

            // The ad appears only when the list holds no motou device and the ad has an image url;
            // the image loads only while an activity is attached.
            if (!mDeviceListAdapter.hasMotou() && mAdResult != null && mAdResult.model != null && !TextUtils.isEmpty(mAdResult.model.img)) {
                mAdImage.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    ImageUtils.loadImage(ImageUtils.with(getActivity()), mAdImage, mAdResult.model.img, -1);
                }
            }
        }
    };

    /**
     * Forwards each connectivity change so the banner tracks the current network type.
     */
    private NetConnectivityMgr.IConnectivityChangeListener mConnectivityListener = new NetConnectivityMgr.IConnectivityChangeListener() {
        @Override
        public void onConnectivityChanged(NetConnectivityMgr.ConnectivityType connectivityType) {
            showOrHiddenMobileNetTip(connectivityType);
        }
    };
}

/*
 * Shows an instruction panel telling the user which Wi-Fi to join, with texts chosen by the "type"
 * argument. One line of the panel opens the system Wi-Fi settings. While resumed it listens for
 * Wi-Fi changes. Once the condition for its type is met, it either starts pairing, when the
 * "gotoPair" argument is set, or hides its own view. The "target" argument names the expected
 * SSID, and "title" overrides the page title.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;

public class DonglePairWifiSettingFragment extends DongleBaseFragment implements WifiStateManager.WifiStateListener {
    public static final String TAG = "DonglePairWifiSetting";
    /**
     * SSID on which TYPE_INVALID_INNER_WIFI keeps the panel shown.
     */
    public static final String INNER_WIFI = "alibaba-inc";

    /**
     * Waits for any valid connection; onViewCreated has no case for it, so it shows the default
     * disconnected texts.
     */
    public static final int TYPE_CHECK_CONNECT = 0;
    // 确保接的是天猫魔投的热点
    public static final int TYPE_CONNECT_DONGLE = 1;
    // 确保接到与盒子同一网络的网络
    public static final int TYPE_CONNECT_TARGET = 2;
    // 确保接到酒店模式热点
    public static final int TYPE_CONNECT_HOTEL_MODE = 3;
    // 内网检测
    public static final int TYPE_INVALID_INNER_WIFI = 4;
    private TextView mTitleView;
    private TextView mSummaryView1;
    private TextView mSummaryView2;
    private TextView mSummaryView3;

    private String mTitle;
    private int mType;
    private String mTarget;
    /**
     * When true, meeting the type's condition calls gotoPair instead of hiding the view.
     */
    private boolean gotoPair;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dongle_pair_setting_wifi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Arguments are read before super.onViewCreated so that mTitle, which getTitle returns, is
        // already set if the base reads the title there.
        Bundle args = getArgumentsEx(false);
        mType = args.getInt("type", -1);
        gotoPair = args.getBoolean("gotoPair", false);
        mTarget = args.getString("target");
        mTitle = args.getString("title");

        super.onViewCreated(view, savedInstanceState);

        mTitleView = (TextView) view().findViewById(R.id.dongle_title);
        mSummaryView1 = (TextView) view().findViewById(R.id.dongle_summary1);
        mSummaryView2 = (TextView) view().findViewById(R.id.dongle_summary2);
        mSummaryView3 = (TextView) view().findViewById(R.id.dongle_summary3);

        // Any type without its own case, including TYPE_CHECK_CONNECT and the -1 used when "type"
        // is absent, shows the disconnected texts. In each case exactly one line opens Wi-Fi
        // settings.
        switch (mType) {
            default: {
                mTitleView.setText(R.string.dongle_wifi_disconnect_title);
                mSummaryView1.setText(R.string.dongle_wifi_disconnect_tips1);
                mSummaryView2.setText(R.string.dongle_wifi_disconnect_tips2);
                mSummaryView2.setOnClickListener(goWifiSettingListener);
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
            }
            break;
            case TYPE_CONNECT_DONGLE: {
                mTitleView.setText(R.string.dongle_wifi_connect_motou_title);
                mSummaryView1.setText(R.string.dongle_wifi_change_tips2);
                mSummaryView1.setOnClickListener(goWifiSettingListener);
                mSummaryView2.setText(String.format(getResources().getString(R.string.dongle_wifi_connect_motou_tips2), mTarget));
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
            }
            break;
            case TYPE_CONNECT_TARGET: {
                mTitleView.setText(R.string.dongle_wifi_connect_target_title);
                mSummaryView1.setText(String.format(getResources().getString(R.string.dongle_wifi_connect_target_tips1), mTarget));
                mSummaryView2.setText(R.string.dongle_wifi_change_tips2);
                mSummaryView2.setOnClickListener(goWifiSettingListener);
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
            }
            break;
            case TYPE_CONNECT_HOTEL_MODE: {
                mTitleView.setText("在目前的网络下，为确保播放效果，需切换手机网络");
                mSummaryView1.setText("前往系统设置");
                mSummaryView1.setOnClickListener(goWifiSettingListener);
                mSummaryView2.setText("按照电视上的提示选择网络，输入密码");
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
            }
            break;
            case TYPE_INVALID_INNER_WIFI: {
                mTitleView.setText("天猫魔投不支持内网，请更换网络");
                mSummaryView1.setText("alibaba-inc 使用加强的网络安全策略，请不要在内网下使用魔投");
                mSummaryView2.setText(R.string.dongle_wifi_change_tips2);
                mSummaryView2.setOnClickListener(goWifiSettingListener);
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
            }
            break;
        }
    }

    /**
     * An explicit "title" argument wins; otherwise the title is the paired device's display name,
     * or the generic add-device string when there is no pair data.
     */
    @Override
    protected String getTitle() {
        if (TextUtils.isEmpty(mTitle)) {
            PairData pairData = getPairData();
            return pairData == null ? getString(R.string.dongle_add_device) : pairData.getDisplayName();
        } else {
            return mTitle;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(this);
    }

    @Override
    public void onWifiStateChange(WifiStateManager.WifiState wifiState) {
        if (!isActive()) {
            return;
        }
        boolean valid = wifiState.validConnected();
        // When not validly connected, ssid stays empty, so the TYPE_INVALID_INNER_WIFI case treats
        // the phone as off INNER_WIFI.
        String ssid = "";
        if (wifiState.validConnected()) {
            ssid = DevicesUtils.formalizeWiFiSSID(wifiState.wifiInfo.getSSID());
        }
        Log.i(TAG, "onWifiStateChange " + wifiState.connected + " " + valid + " mType:" + mType + " " + ssid + " mTarget:" + mTarget);
        switch (mType) {
            case TYPE_CHECK_CONNECT: {
                if (wifiState.validConnected()) {
                    if (gotoPair) {
                        gotoPair(getPairData());
                    } else {
                        if (getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
            case TYPE_CONNECT_TARGET:
            case TYPE_CONNECT_DONGLE:
            case TYPE_CONNECT_HOTEL_MODE: {
                if (wifiState.validConnected()) {
                    // With gotoPair set, pairing starts once the SSID matches the target, or on any
                    // network when the target is empty.
                    if (gotoPair && (TextUtils.isEmpty(mTarget) || mTarget.equals(ssid))) {
                        gotoPair(getPairData());
                        return;
                    }
                    // Example: mTarget "Home" with gotoPair false. Joining "Home" hides the view,
                    // while joining "Guest" leaves it visible.
                    if (TextUtils.isEmpty(mTarget) || mTarget.equals(ssid)) {
                        if (getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;

            case TYPE_INVALID_INNER_WIFI: {
                // Satisfied by either disconnecting or joining any SSID other than INNER_WIFI.
                if (!wifiState.validConnected() || !INNER_WIFI.equals(ssid)) {
                    if (gotoPair) {
                        gotoPair(getPairData());
                    } else {
                        if (getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
            // Same rule as the target cases, so an unknown type still hides or pairs once the SSID
            // matches.
            default: {
                if (wifiState.validConnected()) {
                    if (gotoPair && (TextUtils.isEmpty(mTarget) || mTarget.equals(ssid))) {
                        gotoPair(getPairData());
                        return;
                    }
                    if (TextUtils.isEmpty(mTarget) || mTarget.equals(ssid)) {
                        if (getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Opens the system Wi-Fi settings through DevicesUtils.
     */
    private View.OnClickListener goWifiSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DevicesUtils.gotoWifiSetting(getActivity());
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onResume, so no Wi-Fi callback reaches this fragment once
        // its view is gone.
        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(this);
    }

    @Override
    protected boolean checkPairData() {
        return false;
    }
}

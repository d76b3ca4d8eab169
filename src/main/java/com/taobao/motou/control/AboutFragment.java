/*
 * Shows the device in use and its system info as a list of label and value rows. When the view is
 * created, the system info string stored on the polled device is parsed and shown at once. Each
 * onResume asks the bridge again, and the callback registered in onCreate rebuilds the whole list
 * when an answer arrives. The callback is removed in onDestroy, so any answer in that span reaches
 * show.
 */
package com.taobao.motou.control;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.search.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

import org.json.JSONObject;

/**
 * About the device in use: its name and the system info it reports (model, firmware, app version,
 * addresses, serial number, network and resolution). The info last read is shown at once and
 * read again from the device.
 */
public class AboutFragment extends PageFragment implements View.OnClickListener {
    private final IDeviceBridge mBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private LinearLayout mList;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * @param extras the opening intent's extras, may be null
     */
    public static AboutFragment create(Bundle extras) {
        AboutFragment f = new AboutFragment();
        if (null != extras) {
            f.getArgumentsEx(true).putAll(extras);
        }
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the view, so a reply can come before onViewCreated;
        // show then finds mList null and drops it.
        mBridge.registerSystemInfoCallback(mSysInfoCallback);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.fragment_device_about, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.user_center_title);
        titleTextView.setText(R.string.dev_setting_about);
        titleTextView.setVisibility(View.VISIBLE);
        mList = (LinearLayout) view.findViewById(R.id.dev_about_list);

        // The cached info fills the page before the fresh request returns. If it is missing or
        // fails to parse, cached stays null and only the name row is shown.
        DeviceClient client = mBridge.getPollDevice();
        DevSystemInfo cached = null;
        if (null != client && !TextUtils.isEmpty(client.getSystemInfo())) {
            try {
                cached = DevSystemInfo.parserFromJson(new JSONObject(client.getSystemInfo()));
            } catch (Exception e) {
                LogEx.w(tag(), "cached system info: " + e);
            }
        }
        show(client, cached);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks again; the answer comes back through mSysInfoCallback, not as a return
        // value.
        mBridge.getSysInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBridge.unregisterSystemInfoCallback(mSysInfoCallback);
    }

    private void show(DeviceClient client, DevSystemInfo info) {
        // mList is set only in onViewCreated, so an earlier reply has nothing to fill.
        if (null == mList) {
            return;
        }
        // The list is rebuilt from scratch each time, so repeated replies replace the rows rather
        // than append to them.
        mList.removeAllViews();
        // With no polled device, the name row shows the disconnected text instead.
        addRow(R.string.dev_setting_name, null != client ? client.getFriendlyName() : getString(R.string.dev_disconnect));
        if (null == info) {
            return;
        }
        addRow(R.string.dev_about_model, info.model);
        addRow(R.string.dev_about_firmware, info.firmware);
        addRow(R.string.dev_about_app_version, info.appVersionName);
        addRow(R.string.dev_about_ip, info.ip);
        addRow(R.string.dev_about_mac, info.mac);
        addRow(R.string.dev_about_sn, info.sn);
        addRow(R.string.dev_about_ssid, info.ssid);
        addRow(R.string.dev_setting_resolution, info.current);
    }

    private void addRow(int label, String value) {
        // Inflated with attachToRoot false so the list's layout params apply, then added
        // explicitly below.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.user_center_setting_item, mList, false);
        ((TextView) row.findViewById(R.id.user_center_setting_item_title)).setText(label);
        ((TextView) row.findViewById(R.id.user_center_setting_sub_title)).setText(value);
        // These rows get no click listener, so the row layout's more indicator is hidden.
        row.findViewById(R.id.user_center_setting_item_more).setVisibility(View.GONE);
        mList.addView(row);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener. getActivity is null once the
        // fragment is detached, hence the check.
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    private final DevInfocallback mSysInfoCallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(DevSystemInfo sysInfo) {
            // The polled device is read again when the reply arrives, so the name row follows
            // whichever device is polled at that moment.
            show(mBridge.getPollDevice(), sysInfo);
        }
    };
}

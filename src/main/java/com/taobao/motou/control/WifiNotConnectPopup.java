/*
 * Shows a popup telling the user Wi-Fi is not connected, with a bold title and an optional Wi-Fi
 * name line. It uses the same single-instance tracking as the other popups here: a static weak
 * reference to the newest popup, cleared by the close button. The name can change at any time
 * through setWifiName, and it is reapplied once the content view exists.
 */
package com.taobao.motou.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.util.Utils;
import com.taobao.motou.search.R;
import com.yunos.tvhelper.ui.app.popup.PopupBase;

import java.lang.ref.WeakReference;

public class WifiNotConnectPopup extends PopupBase {
    private static final String TAG = "MorePopup";
    private static WeakReference<WifiNotConnectPopup> last;
    private Context mCtx;
    private View mClose;
    private String mWifiName;
    private TextView mWifiNameTextView;

    public static WifiNotConnectPopup getLast() {
        if (last != null) {
            return last.get();
        }
        return null;
    }

    public static void hideLast() {
        if (last != null) {
            WifiNotConnectPopup popup = last.get();
            if (popup != null) {
                popup.dismissIf();
            }
            last = null;
        }
    }

    public WifiNotConnectPopup(Context ct, String name) {
        mCtx = ct;
        // hideLast must run before last is reassigned, so it dismisses the previously tracked
        // popup rather than this one.
        hideLast();
        last = new WeakReference<>(this);
        mWifiName = name;
    }

    /**
     * Can be called before the content view exists. The name is only stored then, and it is
     * applied when onContentViewCreated calls this again. An empty or null name hides the name
     * line.
     */
    public void setWifiName(String name) {
        mWifiName = name;
        if (mWifiNameTextView != null) {
            if (TextUtils.isEmpty(mWifiName)) {
                mWifiNameTextView.setVisibility(View.GONE);
            } else {
                mWifiNameTextView.setText(mWifiName);
                mWifiNameTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.vc_wifi_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        mClose = contentView.findViewById(R.id.vc_wifi_close);
        TextView t = (TextView) contentView.findViewById(R.id.vc_wifi_title);
        Utils.setTextBold(t,true);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIf();
                // Clears tracking so getLast stops returning this closed popup.
                WifiNotConnectPopup.last = null;
            }
        });
        mWifiNameTextView = (TextView) contentView.findViewById(R.id.vc_wifi_name);
        // Applies the name given to the constructor or set before the view existed.
        setWifiName(mWifiName);
    }


}

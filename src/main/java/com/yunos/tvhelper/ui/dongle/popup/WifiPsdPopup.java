/*
 * Shows the network name in the title and reads the key from the edit field when OK is pressed.
 * The callback is optional, and when it is null the popup only closes. The cancel button goes
 * through onCancelEvt, which also handles the popup's cancel event.
 */
package com.yunos.tvhelper.ui.dongle.popup;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.R;

/**
 * Asks for the key of a network that has one: "OK" with an empty key is refused, a key goes to
 * the callback and closes the popup; "cancel" and the back key close it.
 */
public class WifiPsdPopup extends PopupBase implements View.OnClickListener {

    public interface PsdCallback {
        void onOk(String text);

        void onCancel();
    }

    private final String mSsid;
    private final PsdCallback mCallback;
    /**
     * Set when the content view is built and read only on OK.
     */
    private EditText mPsdEdit;

    public WifiPsdPopup(String ssid, PsdCallback callback) {
        mSsid = ssid;
        mCallback = callback;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dongle_wifi_psd_popup, parent, false);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        super.onContentViewCreated(inflater, contentView);
        ((TextView) contentView.findViewById(R.id.psd_popup_title)).setText(
                contentView.getResources().getString(R.string.dongle_psd_popup_title, mSsid));
        mPsdEdit = (EditText) contentView.findViewById(R.id.psd_popup_edit);
        contentView.findViewById(R.id.psd_popup_ok).setOnClickListener(this);
        contentView.findViewById(R.id.psd_popup_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.psd_popup_ok) {
            String psd = mPsdEdit.getText().toString();
            // The key is not trimmed. Only an empty field is refused, and a key made of spaces is
            // passed on.
            if (TextUtils.isEmpty(psd)) {
                Toast.makeText(caller(), R.string.dongle_psd_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Dismissed without the cancelled flag, unlike the cancel path.
            dismissIf();
            if (null != mCallback) {
                mCallback.onOk(psd);
            }
        } else if (v.getId() == R.id.psd_popup_cancel) {
            onCancelEvt();
        }
    }

    @Override
    protected void onCancelEvt() {
        // Marked as cancelled, which sets this dismissal apart from the OK path, since OK
        // dismisses without a parameter.
        dismissIf(new PopupDef.PopupDismissParam().setCancelled(true));
        if (null != mCallback) {
            mCallback.onCancel();
        }
    }
}

/*
 * Shows a toast from any thread by posting to the main looper, where a white 14sp centered
 * TextView with a rounded background replaces the platform's default toast view. The boolean picks
 * the long or short duration.
 */
package com.taobao.motou;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.lego.LegoApp;

public class MToast {

    /**
     * Bound to the main looper, so every toast is built and shown on the UI thread even when show
     * is called from a worker thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void show(final String msg, final boolean showTimeLong) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast mToast = Toast.makeText(LegoApp.ctx(), msg, showTimeLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                TextView v = new TextView(LegoApp.ctx());
                v.setText(msg);
                v.setTextColor(Color.WHITE);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                v.setLineSpacing(0, 1.4f);
                mToast.setView(v);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                v.setBackgroundResource(com.yunos.tvhelper.utils.R.drawable.toast_corner_bg);
                mToast.show();
            }
        });
    }
}

// Stand-in for the video-site QR login confirmation page (youku://passport/qrlogin, part of the
// maker's passport package, not in the tree). It shows which account will log in on the other
// device; "confirm" tells the account server the signed-in user authorises the scanned code
// (auth_url, else auth_code, else short_url), "cancel" closes it. Without a signed-in session the
// server refuses and the page says so.
package com.youku.passport.qrlogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.rpc.RpcResponse;
import com.taobao.login4android.Login;
import com.youku.passport.server.PassportServer;

public class QrLoginConfirmActivity extends Activity {
    public static final int RESULT_FAIL = 1000;

    private String mQrCode;
    private Button mConfirm;
    private Button mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mQrCode = firstNonEmpty(extras.getString("auth_url"), extras.getString("auth_code"),
                    extras.getString("short_url"));
        }
        if (TextUtils.isEmpty(mQrCode)) {
            setResult(RESULT_FAIL);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("确认在其他设备上登录");
        title.setTextSize(20);
        TextView account = new TextView(this);
        String nick = Login.getNick();
        account.setText(TextUtils.isEmpty(nick) ? "当前未登录" : "登录账号：" + nick);
        mConfirm = new Button(this);
        mConfirm.setText("确认登录");
        mCancel = new Button(this);
        mCancel.setText("取消");
        layout.addView(title);
        layout.addView(account);
        layout.addView(mConfirm);
        layout.addView(mCancel);
        setContentView(layout);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void confirm() {
        RpcResponse<String> response = PassportServer.getInstance().confirmQrLogin(Login.getSid(), mQrCode);
        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_SHORT).show();
        setResult(response.code == PassportServer.CODE_SUCCESS ? RESULT_OK : RESULT_FAIL);
        finish();
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
        }
        return null;
    }
}

package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.R;

/**
 * The push message box. The app receives no push messages, so it shows the empty box.
 */
public class PushmsgActivity extends BaseActivity {
    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, PushmsgActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushmsg);
        findViewById(R.id.pushmsg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

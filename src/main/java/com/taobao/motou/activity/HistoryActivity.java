/*
 * Screen that hosts a HistoryFragment, opened from another BaseActivity.
 */
package com.taobao.motou.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.history.HistoryFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class HistoryActivity extends BaseActivity {
    public static void open(BaseActivity from) {
        from.startActivity(new Intent(from, HistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(HistoryFragment.create());
    }
}

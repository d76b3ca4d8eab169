package com.yunos.tvhelper.ui.h5.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.h5.fragment.BrowserInputFragment;

/**
 * Page for typing an address, opened from the cast browser's title bar with the current URL as
 * the starting text.
 */
public class BrowserInputActivity extends BaseActivity {

    public static void open(Context ctx, String url) {
        AssertEx.logic(ctx != null);
        Intent t_intent = new Intent(ctx, BrowserInputActivity.class);
        t_intent.putExtra("url", url);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(ctx instanceof Activity)) {
            t_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(t_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(BrowserInputFragment.create(getIntent().getStringExtra("url")));
    }
}

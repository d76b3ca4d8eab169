/*
 * Hosts BrowserPageDataFragment full screen, passing it the launch extras so the fragment can read
 * which page to show from the "index" key, collection or history.
 */
package com.yunos.tvhelper.ui.h5.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.h5.fragment.BrowserPageDataFragment;

public class BrowserPageDataActivity extends BaseActivity {

    private BrowserPageDataFragment mFragment;

    /**
     * Values for the "index" extra; open is called with INDEX_COLLECTION for the collection page.
     */
    public static int INDEX_COLLECTION = 0, INDEX_HISTORY = 1;

    public static void open(Context ctx, int index) {
        AssertEx.logic(ctx != null);
        Intent t_intent = new Intent(ctx, BrowserPageDataActivity.class);
        t_intent.putExtra("index", index);
        // A context that is not an Activity has no task to join, so NEW_TASK is needed for
        // startActivity to work.
        if (!(ctx instanceof Activity)) {
            t_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(t_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = BrowserPageDataFragment.create();
        Intent t_intent = getIntent();
	       // The whole extras bundle becomes the fragment's arguments, so the fragment reads
	       // "index" under the same key open writes.
	       Bundle args = t_intent.getExtras();
	       mFragment.setArguments(args);
        installFragment(mFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragment = null;
    }

}

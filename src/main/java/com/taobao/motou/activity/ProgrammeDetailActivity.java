/*
 * Opens a programme detail screen for a show id passed as an intent extra. The id is kept in
 * mShowId and exposed through getShowId for the installed DetailFragment to read.
 */
package com.taobao.motou.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.detail.DetailFragment;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class ProgrammeDetailActivity extends BaseActivity {
    private static final String TAG = "ProgrammeDetailActivity";

    private static final String SHOW_ID = "showId";

    private String mShowId = "";


    /**
     * A null caller is logged and nothing is started.
     */
    public static void open(BaseActivity caller, String showId) {
        if (null == caller) {
            LogEx.w(TAG, "caller is null.");
            return;
        }
        Intent intent = new Intent(caller, ProgrammeDetailActivity.class);
        intent.putExtra(SHOW_ID, showId);
        caller.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            // getStringExtra returns null when the extra is missing, replacing the "" default.
            mShowId = intent.getStringExtra(SHOW_ID);
        }
        installFragment(DetailFragment.create().requestNowbar(null));
    }

    public String getShowId() {
        return mShowId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset to "" so getShowId returns empty after destruction.
        mShowId = "";
    }
}

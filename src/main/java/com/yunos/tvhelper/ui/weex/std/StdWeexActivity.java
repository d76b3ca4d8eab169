/*
 * Activity that shows a single Weex page. open() packs the WeexParams into the launching intent.
 * onCreate reads them back and installs a StdWeexPageFragment built from them.
 */
package com.yunos.tvhelper.ui.weex.std;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;

public class StdWeexActivity extends BaseActivity {
    private String tag() {
        return LogEx.tag(this);
    }

    private static final String EXTRA_WEEX_PARAMS = "std_weex_params";

    public static void open(Activity from, WeexParams params) {
        AssertEx.logic(from != null);
        AssertEx.logic(params != null);

        // The params travel as a Serializable extra under EXTRA_WEEX_PARAMS, the same key that
        // onCreate reads.
        from.startActivity(new Intent(from, StdWeexActivity.class).putExtra(EXTRA_WEEX_PARAMS, params));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null if the activity was started without going through open(), and that null is
        // passed straight to the fragment.
        WeexParams params = (WeexParams) getIntent().getSerializableExtra(EXTRA_WEEX_PARAMS);
        installFragment(StdWeexPageFragment.create(params).requestNowbar(null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Opens the search page for a caller-chosen set of targets. open packs the varargs targets into
 * one intent extra, and onCreate reads it back, converts the elements to SearchTarget and passes
 * them to SearchFragment.create.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ArrUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.search.SearchFragment;

/**
 *
 * <br>
 * 关联Fragment: <br>
 * - SearchFragment <br>
 */
public class SearchActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Called with no targets, this still stores an empty array, which onCreate then treats like a
     * missing extra.
     */
    public static void open(BaseActivity caller, IUiApi_trunk.SearchTarget ...targets) {
        caller.startActivity(new Intent(caller, SearchActivity.class)
                .putExtra(EXTRA_SEARCH_TARGETS, targets)
        );
    }

    // ////////////////////////////////////////////////////////////////////////////
    // create & destroy activity

    private static final String EXTRA_SEARCH_TARGETS = "search_targets";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is read as a plain Object array and converted element by element below,
        // instead of being cast straight to a SearchTarget array.
        Object[] objs = (Object[])getIntent().getSerializableExtra(EXTRA_SEARCH_TARGETS);

        // A null or empty extra installs no fragment, so the activity then opens with no page
        // content.
        if (null != objs && objs.length > 0) {
            installFragment(SearchFragment.create(ArrUtil.safeConvertArr(objs, IUiApi_trunk.SearchTarget.class)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

package com.taobao.motou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.taobao.motou.search.SearchFragment;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * The video search page: hosts SearchFragment (hot words, search history, results).
 */
public class SearchActivity extends BaseActivity {

    private static final String EXTRA_SEARCH_TARGETS = "search_targets";

    /**
     * The targets travel as one array extra; calling with none passes an empty array.
     */
    public static void open(BaseActivity from, IUiApi_trunk.SearchTarget... targets) {
        from.startActivity(new Intent(from, SearchActivity.class).putExtra(EXTRA_SEARCH_TARGETS, targets));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(SearchFragment.create());
    }

    /**
     * Hides the soft keyboard shown for the window of token.
     */
    public void hideSoftInput(IBinder token) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}

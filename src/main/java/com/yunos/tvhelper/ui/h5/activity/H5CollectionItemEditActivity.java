/*
 * Hosts H5CollectionItemEditFragment for a single URL. The static open packs the url, the title
 * and an add flag into the intent, and onCreate hands all of these extras to the fragment as its
 * arguments.
 */
package com.yunos.tvhelper.ui.h5.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.h5.fragment.H5CollectionItemEditFragment;

public class H5CollectionItemEditActivity extends BaseActivity {

    private H5CollectionItemEditFragment mFragment;

    public static void open(Context ctx, String url, String title, boolean add) {
        AssertEx.logic(ctx != null);
        // Only the url must be non-empty; the title may be null or empty.
        AssertEx.logic(!TextUtils.isEmpty(url));
        Intent t_intent = new Intent(ctx, H5CollectionItemEditActivity.class);
        if (!(ctx instanceof Activity)) {
            t_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        t_intent.putExtra("url", url);
        t_intent.putExtra("title", title);
        // The add flag tells the fragment whether the item is being added rather than edited.
        t_intent.putExtra("add", add);
        ctx.startActivity(t_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = H5CollectionItemEditFragment.create();
        Intent t_intent = getIntent();
        // The fragment reads "url", "title" and "add" under the same keys open writes.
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

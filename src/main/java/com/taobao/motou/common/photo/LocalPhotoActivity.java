/*
 * Opens the folder screen: open stores the folder name in the intent under
 * LocalPhotoFragment.DIR_NAME, and onCreate copies that extra into the arguments of a fresh
 * fragment before installFragment shows it.
 */
package com.taobao.motou.common.photo;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Photos of one local folder: hosts LocalPhotoFragment, which reads the folder name from its
 * DIR_NAME argument.
 */
public class LocalPhotoActivity extends BaseActivity {
    public static void open(BaseActivity from, String dir) {
        Intent intent = new Intent(from, LocalPhotoActivity.class);
        intent.putExtra(LocalPhotoFragment.DIR_NAME, dir);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalPhotoFragment fragment = new LocalPhotoFragment();
        Bundle args = new Bundle();
        // getStringExtra yields null when the activity was started without the extra, and that
        // null is passed on as the argument.
        args.putString(LocalPhotoFragment.DIR_NAME, getIntent().getStringExtra(LocalPhotoFragment.DIR_NAME));
        fragment.setArguments(args);
        installFragment(fragment);
    }
}

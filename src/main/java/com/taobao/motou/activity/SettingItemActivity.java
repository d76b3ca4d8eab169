/*
 * open puts an action code into the intent, and onCreate reads it back, builds the matching
 * fragment and installs it through BaseActivity; any other code logs a warning and closes the
 * page.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taobao.motou.fragment.PermissionDetailFragment;
import com.taobao.motou.fragment.PermissionListFragment;
import com.taobao.motou.fragment.PrivacyFragment;
import com.taobao.motou.fragment.SecureFragment;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * One page under the settings, chosen by the "action" extra: the secure centre, privacy, the
 * permission list, or one permission (its id in the "permission" extra).
 */
public class SettingItemActivity extends BaseActivity {
    /**
     * Intent extra keys shared by open and onCreate; EXTRA_PERMISSION is read only for
     * ACTION_PERMISSION.
     */
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PERMISSION = "permission";

    public static final int ACTION_SECURE = 0;
    public static final int ACTION_PRIVACY = 1;
    public static final int ACTION_PERMISSION_LIST = 2;
    public static final int ACTION_PERMISSION = 3;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * @param code ACTION_SECURE, ACTION_PRIVACY or ACTION_PERMISSION_LIST
     */
    public static void open(Activity caller, int code) {
        // A null caller starts nothing.
        if (null == caller) {
            return;
        }
        Intent intent = new Intent(caller, SettingItemActivity.class);
        intent.putExtra(EXTRA_ACTION, code);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing the default -1 matches no action, so the page takes the finish
        // branch.
        int action = getIntent().getIntExtra(EXTRA_ACTION, -1);
        Fragment page;
        if (ACTION_SECURE == action) {
            page = new SecureFragment();
        } else if (ACTION_PRIVACY == action) {
            page = new PrivacyFragment();
        } else if (ACTION_PERMISSION_LIST == action) {
            page = new PermissionListFragment();
        } else if (ACTION_PERMISSION == action) {
            // The id is null if the extra is absent; it goes to PermissionDetailFragment.create as
            // it is.
            page = PermissionDetailFragment.create(getIntent().getStringExtra(EXTRA_PERMISSION));
        } else {
            LogEx.w(tag(), "unknown action: " + action);
            // Returns after finish so no fragment is installed on a closing page.
            finish();
            return;
        }
        installFragment(page);
    }
}

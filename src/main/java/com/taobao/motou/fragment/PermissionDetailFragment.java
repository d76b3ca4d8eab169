/*
 * Shows one permission from assets/permissions.json. create stores the permission id in the
 * fragment arguments. onViewCreated reads the id back and passes it to find, which parses the
 * whole asset with Gson on every call and returns the first entry with that id. The page shows
 * that entry's title and description, or a generic title when nothing is found. Tapping the
 * settings row opens the system details page of the app; the back button returns through the
 * activity.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.motou.entity.PermissionData;
import com.taobao.motou.usercenter.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * One permission of assets/permissions.json: its name, what the app uses it for, and a row that
 * opens the system settings of the app, where the permission is granted or taken back.
 */
public class PermissionDetailFragment extends PageFragment implements View.OnClickListener {
    /**
     * create writes this key and onViewCreated reads it, so both must use this constant.
     */
    private static final String ARG_PERMISSION = "permission";

    private String tag() {
        return LogEx.tag(this);
    }

    public static PermissionDetailFragment create(String permissionId) {
        PermissionDetailFragment f = new PermissionDetailFragment();
        // Kept in the fragment arguments, which Android restores when it recreates the fragment,
        // so the id is still there in onViewCreated.
        f.getArgumentsEx(true).putString(ARG_PERMISSION, permissionId);
        return f;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.user_permission_detail, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.user_center_title);
        titleTextView.setVisibility(View.VISIBLE);

        // getString gives null when the key is absent, and find returns null for a null id, so
        // that case falls to the generic title.
        PermissionData data = find(getArgumentsEx(false).getString(ARG_PERMISSION));
        if (null != data) {
            // The entry's title goes both into the title bar and into the page body.
            titleTextView.setText(data.title);
            ((TextView) view.findViewById(R.id.permission_title)).setText(data.title);
            ((TextView) view.findViewById(R.id.permission_summary)).setText(data.description);
        } else {
            // Reached when the id is missing, the asset cannot be read or parsed, or no entry has
            // that id.
            titleTextView.setText(R.string.user_permission);
        }

        View settingView = view.findViewById(R.id.permission_system_setting);
        TextView settingTv = (TextView) settingView.findViewById(R.id.user_center_setting_item_title);
        settingTv.setText(R.string.user_permission_manage);
        ((TextView) settingView.findViewById(R.id.user_center_setting_sub_title)).setText(null);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Builds the "package:<name>" URI that ACTION_APPLICATION_DETAILS_SETTINGS
                // expects, naming this app's package.
                Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                // startActivity throws when no activity handles the intent. The exception is
                // caught and logged, so the tap does nothing instead of crashing.
                try {
                    activity.startActivity(it);
                } catch (Exception e) {
                    LogEx.w(tag(), "no settings page: " + e);
                }
            }
        });
    }

    /**
     * @return the entry of permissions.json with this id, or null
     */
    private PermissionData find(String id) {
        if (null == id) {
            return null;
        }
        // try-with-resources closes the asset stream on every path, including the early return on
        // a match.
        try (InputStream is = LegoApp.ctx().getAssets().open("permissions.json")) {
            // The anonymous TypeToken subclass keeps the generic type List<PermissionData>, so
            // Gson builds PermissionData elements.
            List<PermissionData> list = new Gson().fromJson(new InputStreamReader(is, "UTF-8"),
                    new TypeToken<List<PermissionData>>() {}.getType());
            // Gson returns null for an empty file, and this check turns that case into a null
            // result.
            if (null != list) {
                for (PermissionData data : list) {
                    // Called on the non-null id, so entries without an id are skipped. With
                    // duplicate ids the first one wins.
                    if (id.equals(data.id)) {
                        return data;
                    }
                }
            }
        } catch (Exception e) {
            // A missing asset, malformed JSON or any other failure is logged here, and find
            // returns null.
            LogEx.e(tag(), "permissions.json: " + e);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}

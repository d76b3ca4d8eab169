/*
 * Static helpers for the feature entrances: building request parameters and routing a tapped
 * FeatureItem. clickAppEnter checks, in order, a package name, a URL and the keys "favorite" and
 * "more". A package item either launches or installs its app directly, or first shows a
 * GuideDialog until the user dismisses it once. getLaunchIntent prefers the item's androidUrl and
 * falls back to the package launcher intent, and URL-based clicks send a tracking event.
 */
package com.taobao.motou.common.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.taobao.motou.common.R;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.app.model.FeatureResult;
import com.taobao.motou.common.app.widget.GuideDialog;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.share.util.SysUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private final static String TAG = "Utils";
    private static final String PHONE_BRAND = "phone_brand";
    private static final String PHONE_HUAWEI = "HUAWEI";

    /**
     * Returns "{}" unless SysUtils.isHuaWei() holds and the checked package is installed, in which
     * case phone_brand is set to PHONE_HUAWEI.
     */
    public static String getFeatureReqParams() {
        String phoneBrand = "";
        JSONObject json = new JSONObject();
        try {
            if (SysUtils.isHuaWei() && SysUtils.isAppInstalled("com.huawei.himovie")) {
                phoneBrand = PHONE_HUAWEI;
                json.putOpt(PHONE_BRAND, phoneBrand);
            }
        } catch (JSONException e) {
            LogEx.w(TAG, "getFeatureReqParams errMsg=" + e.getMessage());
        }
        return json.toString();
    }

    public static void appEntranceFilter(FeatureResult model) {
    }
    public static void clickAppEnter(Activity a, FeatureItem aFeatureItem) {
        String url = "";
        if (!TextUtils.isEmpty(aFeatureItem.pkg)) {
            // The installed state is stored on the item itself so that handleFeatureClick,
            // directly or from the dialog, can choose between launching and the market.
            aFeatureItem.isTargetAppInstalled = HistoryUtils.isInstalled(aFeatureItem.pkg);
            // The flag is keyed by the item's key and is set only by the dialog's negative button,
            // so once that is pressed later clicks skip the dialog.
            if (SpMgr.getInst().versionSp().getBoolean(aFeatureItem.key, false)) {
                handleFeatureClick(a, aFeatureItem);
            } else {
                showDialog(a, aFeatureItem);
            }
        } else if (!TextUtils.isEmpty(aFeatureItem.url)) {
            url = aFeatureItem.url;
            UiH5Public.UiH5Opt ho = new UiH5Public.UiH5Opt(aFeatureItem.url);
            UiApiBu.h5().openBrowser(a, ho);
            UTUtils.websiteClick(aFeatureItem);
        } else if ("favorite".equals(aFeatureItem.key)) {
            url = aFeatureItem.key;
            UiApiBu.h5().openH5Collection(a);
        } else if ("more".equals(aFeatureItem.key)) {
            url = aFeatureItem.key;
            UiH5Public.UiH5Opt ho = new UiH5Public.UiH5Opt(SupportApiBu.api().orange().h5cast().getMoreEntryUrl());
            UiApiBu.h5().openBrowser(a, ho);
        }
        // url is set only by the URL, "favorite" and "more" branches, so a package click or an
        // unmatched item sends no tracking event.
        if(!TextUtils.isEmpty(url)){
            sendGoToH5UT(url);
        }
    }

    private static void handleFeatureClick(Activity a, FeatureItem mSelectTarget) {
        if (null == a) {
            return;
        }

        // A failed launch is only logged, with no fallback to the market; only an app that is not
        // installed goes there.
        if (mSelectTarget.isTargetAppInstalled) {
            Intent launchIntent = getLaunchIntent(mSelectTarget);
            if (null != launchIntent) {
                try {
                    a.startActivity(launchIntent);
                    sendSwitchAppUT(mSelectTarget.site);
                } catch (Throwable t) {
                    LogEx.w(TAG, "launch target app fail:" + t.getMessage());
                }
            } else {
                LogEx.w(TAG, "Cannot get launch intent");
            }
        } else {
            HistoryUtils.goToMarket(mSelectTarget.pkg);
        }
    }

    private static void sendSwitchAppUT(String site) {
        Properties args = new Properties();
        // The event is sent even when site is empty, just without the mtrace_site property.
        if (!TextUtils.isEmpty(site)) {
            args.put("mtrace_site", site);
        }
        UTUtils.sendCommentUt("mtrace_switch_app", args);
    }

    private static void sendGoToH5UT(String url) {
        Properties args = new Properties();
        if (!TextUtils.isEmpty(url)) {
            args.put("url", url);
        }
        UTUtils.sendCommentUt("mtrace_switch_app", args);
    }

    private static Intent getLaunchIntent(FeatureItem item) {
        if (null == item) {
            return null;
        }

        Intent retIntent = null;
        final PackageManager pm = LegoApp.ctx().getPackageManager();
        // The androidUrl intent is kept only if some activity resolves it; otherwise, or if
        // parsing throws, the package's launcher intent is tried, and null means neither worked.
        if (!TextUtils.isEmpty(item.androidUrl)) {
            Intent intent = new Intent();
            try {
                Uri u = Uri.parse(item.androidUrl);
                intent.setData(u);
                final ResolveInfo ri = pm.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
                if (null != ri) {
                    retIntent = intent;
                }
            } catch (Throwable t) {
                LogEx.w(TAG, "resolve activity fail:" + t.getMessage());
            }
        }

        if (null == retIntent && !TextUtils.isEmpty(item.pkg)) {
            try {
                retIntent = pm.getLaunchIntentForPackage(item.pkg);
            } catch (Throwable t) {
                LogEx.w(TAG, "get launch intent fail:" + t.getMessage());
            }
        }

        return retIntent;
    }

    private static void showDialog(final Activity a, final FeatureItem aFeatureModel) {
        // Returning early avoids attaching a dialog to an activity that is already finishing.
        if (a == null || a.isFinishing()) {
            return;
        }

        final GuideDialog dialog = new GuideDialog(a);
        dialog.setData(aFeatureModel);
        dialog.setPositiveText(R.string.go_cast_screen);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes asynchronously; the positive button does not set this flag, so
                // after it the dialog appears again on the next click.
                SpMgr.getInst().versionSp().edit().putBoolean(aFeatureModel.key, true).apply();
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFeatureClick(a, aFeatureModel);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

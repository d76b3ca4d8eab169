/*
 * Routes a search result to playback: site id 14 opens the in-app control screen for the video,
 * and any other site hands off to a third-party app. jumpOtherApp decides by whether the site's
 * package is installed. Installed apps get a one-time guide dialog before launching, with a
 * persisted flag turning it off after the first showing. Missing apps get a dialog that opens the
 * market, and sites without a package fall back to their play scheme URL. gotoThirdWithPkg prefers
 * the scheme URL over the package name and reports each jump through UTUtils.
 */
package com.taobao.motou.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.taobao.motou.common.SourceSiteMgr;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.app.widget.GuideDialog;
import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.mtop.model.SRSite;
import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.SysUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class AppDialogUtils {
    
    private static final String TAG = "AppDialogUtils";
    
    /**
     * Preference key in the forever store; it defaults to true, so the tips dialog shows until it
     * has been displayed once.
     */
    private static final String SHOW_TIPS_DLG = "AppDialogUtils_show_jump_third_tips";

    /**
     * Only programme is required here; a null video is handled later and matters only for site 14.
     */
    public static void checkUserOnHurl(BaseActivity activity, SRProgramme programe, SRVideo video) {
        if (null == programe) {
            LogEx.e(TAG, "programe or video is null,programe=" + programe + ",video=" + video);
            return;
        }
        
        hurlScreen(activity, programe, video);
    }

    public static void jumpOtherApp(Activity activity, final SRSite site) {
        final String pkg = site.getSourcePackageName();
        if (!TextUtils.isEmpty(pkg)) {
            if (SysUtils.isAppInstalled(pkg)) {
                // The flag is set to false right after show, so the tips appear only once even if
                // the user never taps the button.
                boolean isShowTipsDialog = SpMgr.getInst().foreverSp().getBoolean(SHOW_TIPS_DLG, true);
                if (isShowTipsDialog) {
                    final GuideDialog dialog = new GuideDialog(activity);
                    FeatureItem item = new FeatureItem();
                    item.isTargetAppInstalled = true;
                    item.name = site.siteName;
                    item.guideInstalledImgId = R.drawable.app_guide_install;
                    item.guideTitle = activity.getResources().getString(R.string.go_third_app_title);
                    dialog.setData(item);
                    dialog.setPositiveText(R.string.user_center_cast_screen);
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoThirdWithPkg(site);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // commit writes synchronously; after this, later calls go straight to
                    // gotoThirdWithPkg.
                    SpMgr.getInst().foreverSp().edit().putBoolean(SHOW_TIPS_DLG, false).commit();
                } else {
                    gotoThirdWithPkg(site);
                }
            } else {
                // Package set but not installed: the positive button opens the market for that
                // package and logs a download event.
                final GuideDialog dialog = new GuideDialog(activity);
                FeatureItem item = new FeatureItem();
                item.guideImgId = R.drawable.app_guide_not_install;
                item.isTargetAppInstalled = false;
                item.name = site.siteName;
                item.guideTitle = activity.getResources().getString(R.string.go_third_app_title);
                dialog.setData(item);
                dialog.setPositiveText(R.string.user_center_cast_screen);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.goToMarket(pkg);
                        UTUtils.sendDowloadApp(site.siteId);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            // No package: a scheme URL is opened if present; otherwise nothing happens beyond the
            // warning.
            LogEx.w(TAG, "pkg is null, playSchemeUrl=" + site.playSchemeUrl);
            if (!TextUtils.isEmpty(site.playSchemeUrl)) {
                AppUtil.goToApp(site.playSchemeUrl, site.siteName);
                UTUtils.sendGoToThirdApp(site.siteId);
            }
        }
    }
    
    /**
     * Unlike jumpOtherApp, it shows no dialog and does not check installation, and the
     * scheme-URL-only path sends no tracking event.
     */
    public static void playWithOtherApp(Activity activity, SRSite site) {
        if (null == activity || null == site) {
            return;
        }
        
        if (!TextUtils.isEmpty(site.getSourcePackageName())) {
            gotoThirdWithPkg(site);
        } else {
            if (!TextUtils.isEmpty(site.playSchemeUrl)) {
                AppUtil.goToApp(site.playSchemeUrl, site.siteName);
            }
        }
    }
    
    /**
     * Both branches send the same jump event; the package name is used only when no scheme URL is
     * set.
     */
    private static void gotoThirdWithPkg(SRSite site) {
        if (!TextUtils.isEmpty(site.playSchemeUrl)) {
            AppUtil.goToApp(site.playSchemeUrl, site.siteName);
            UTUtils.sendGoToThirdApp(site.siteId);
        } else {
            AppUtil.goToApp(site.getSourcePackageName());
            UTUtils.sendGoToThirdApp(site.siteId);
        }
    }

    private static void hurlScreen(BaseActivity activity, SRProgramme programe, SRVideo video) {
        // Putting the literal first means a null site id compares false instead of throwing.
        if ("14".equals(programe.getCurrentSiteId())) {
            if (null != video) {
                UiApiBu.video().openControl(activity, video.vidStr, video.name);
            } else {
                LogEx.w(TAG, "hurl screen:video is null");
            }
        } else {
            // SourceSiteMgr chooses the site from the programme's site list; null means nothing is
            // launched.
            SRSite site = SourceSiteMgr.getInst().getCurrentSite(programe.sites);
            if (null != site) {
                jumpOtherApp(activity, site);
            } else {
                LogEx.w(TAG, "hurlScreen site is null.");
            }
        }
    }
}

/*
 * Turns views into operation entries. setOpParam() and setUtParam() store a business type, a JSON
 * extra string and an optional statistics hook in view tags, and performOpAction() reads them
 * back. peformOpBiz() parses the extra and opens a browser, weex page or other screen by type.
 * PHONE_APP goes on to openLocalApp(), which dispatches on a numeric-string id, and the
 * createOpExtra_ helpers build extra strings.
 */
package com.yunos.tvhelper.ui.app.op;

import android.view.View;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OpUtils {

    /**
     * One listener is shared by every view given to autoClickListener(). It depends on the view's
     * context being a BaseActivity, and the assertion checks this before the cast.
     */
    private static View.OnClickListener mAutoOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AssertEx.logic("the context of the view should be BaseActivity",
                    v.getContext() instanceof BaseActivity
            );
            performOpAction((BaseActivity) v.getContext(), v);
        }
    };

    /**
     * opExtra may be null, and peformOpBiz() then treats it as an empty JSON object.
     */
    public static void setOpParam(View op, UiAppDef.OpBizType opBizType, String opExtra) {
        AssertEx.logic(null != op);
        AssertEx.logic(null != opBizType);

        op.setTag(R.id.viewtag_op_biztype, opBizType);
        op.setTag(R.id.viewtag_op_extra, opExtra);
    }

    public static void setUtParam(View view, OpDef.OpUtParam utParam) {
        AssertEx.logic(null != view);
        AssertEx.logic(null != utParam);

        view.setTag(R.id.viewtag_op_ut, utParam);
    }

    /**
     * The view must already have had setOpParam() called on it, or a click fails the assertion in
     * performOpAction().
     */
    public static void autoClickListener(View op) {
        AssertEx.logic(null != op);

        op.setOnClickListener(mAutoOpClickListener);
    }

    /**
     * Runs the business action before the statistics hook, and runs the hook only when
     * setUtParam() stored one. The hook still runs when the action opens nothing.
     */
    public static void performOpAction(BaseActivity activity, View op) {
        AssertEx.logic(null != activity);
        AssertEx.logic(null != op);

        do {
            UiAppDef.OpBizType opBizType = (UiAppDef.OpBizType) op.getTag(R.id.viewtag_op_biztype);
            AssertEx.logic("have you set op param for view: "
                            + ViewUtil.easyViewStr(op),
                    null != opBizType
            );

            String opExtra = (String) op.getTag(R.id.viewtag_op_extra);
            peformOpBiz(activity, opBizType, opExtra);

            OpDef.OpUtParam utParam = (OpDef.OpUtParam) op.getTag(R.id.viewtag_op_ut);
            if (null == utParam) {
                break;
            }
            utParam.performUt();
        } while (false);
    }

    public static void peformOpBiz(BaseActivity activity, UiAppDef.OpBizType opBizType, String opExtra) {
        AssertEx.logic(null != activity);
        AssertEx.logic(null != opBizType);

        do {
            JSONObject joExtra = null;

            // A null, invalid or unparsable extra ends up as an empty object. Later optString()
            // calls then return empty strings, and the branches that need a url or appID exit
            // without opening anything.
            if (StrUtil.isValidStr(opExtra)) {
                try {
                    joExtra = new JSONObject(opExtra);

                } catch (JSONException e) {
                    LogEx.i("", "parse extra failed: " + e);
                }
            }

            if (null == joExtra) {
                joExtra = new JSONObject();
            }

            if (UiAppDef.OpBizType.URL == opBizType) {
                String url = joExtra.optString("url");
                if (!StrUtil.isValidStr(url)) {
                    break;
                }

                // use_ext_browser defaults to false, so an extra such as {"url":"..."} opens the
                // in-app browser.
                if (joExtra.optBoolean("use_ext_browser", false)) {
                    UiApiBu.h5().openExtBrowser(activity, url);

                } else {
                    UiApiBu.h5().openBrowser(activity, new UiH5Public.UiH5Opt(url));
                }
                break;
            }

            if (UiAppDef.OpBizType.WEEX_URL == opBizType) {
                // A null result from safeValueOf falls back to STD_WEEX.
                UtPublic.UtPage page = UtPublic.UtPage.safeValueOf(joExtra.optString("pageName"));
                if (null == page) {
                    page = UtPublic.UtPage.STD_WEEX;
                }

                String url = joExtra.optString("url");
                if (!StrUtil.isValidStr(url)) {
                    break;
                }

                StdWeexActivity.open(activity, (new WeexParams(url)).setUtPage(page));
                break;
            }

            // GAME_LIST is accepted but opens nothing, and it does not reach the unknown-type log.
            if (UiAppDef.OpBizType.GAME_LIST == opBizType) {
                break;
            }

            if (UiAppDef.OpBizType.LOGIN_CENTER == opBizType) {
                UiApiBu.trunk().openAcctyk(activity);
                break;
            }

            if (UiAppDef.OpBizType.MSG_CENTER == opBizType) {
                UiApiBu.trunk().openPushmsg(activity);
                break;
            }

            if (UiAppDef.OpBizType.HISTORY_CENTER == opBizType) {
                UiApiBu.video().openHistory(activity);
                break;
            }

            if (UiAppDef.OpBizType.COLLECT_CENTER == opBizType) {
                // COLLECT_CENTER opens the video control screen with two empty strings.
                UiApiBu.video().openControl(activity, "", "");
                break;
            }

            if (UiAppDef.OpBizType.SEARCH == opBizType) {
                // Search opens with the VIDEO, GAME and APP targets, in that order.
                UiApiBu.trunk().openSearch(activity,
                        IUiApi_trunk.SearchTarget.VIDEO,
                        IUiApi_trunk.SearchTarget.GAME,
                        IUiApi_trunk.SearchTarget.APP
                );
                break;
            }

            if (UiAppDef.OpBizType.SETTING == opBizType) {
                UiApiBu.trunk().openSetting(activity);
                break;
            }

            if (UiAppDef.OpBizType.DEV_PICKER == opBizType) {
                UiApiBu.trunk().openDevpicker(activity);
                break;
            }

            if (UiAppDef.OpBizType.PHONE_APP == opBizType) {
                String appId = joExtra.optString("appID");
                if (!StrUtil.isValidStr(appId)) {
                    break;
                }

                openLocalApp(activity, appId);
                break;
            }

            // Reached only by a type that no branch above matches; it logs and does nothing else.
            LogEx.e("", "unknown biz type: " + opBizType);
        } while (false);
    }

    public static void openLocalApp(BaseActivity activity, String appId) {
        AssertEx.logic(StrUtil.isValidStr(appId));

        do {
            // Ids are matched as whole strings, so "00" or " 0" fall through to the unknown-id
            // log. Ignoring case changes nothing for digits.
            if (appId.equalsIgnoreCase("0")) {

                // When openRC returns false, the rc group screen opens instead.
                if (!UiApiBu.dongle().openRC(activity)) {
                    UiApiBu.rc().openRcGroup(activity);
                }
                break;
            }

            if (appId.equalsIgnoreCase("1")) {
                UiApiBu.lproj().open(activity);
                break;
            }

            if (appId.equalsIgnoreCase("2")) {
                UiApiBu.trunk().openQrcode(activity, null);
                break;
            }

            if (appId.equalsIgnoreCase("3")) {
                UiApiBu.open_homemonitor(activity);
                break;
            }

            if (appId.equalsIgnoreCase("4")) {
                UiApiBu.open_videochat(activity);
                break;
            }

            if (appId.equalsIgnoreCase("6")) {
                UiApiBu.h5().openBrowser(activity,
                        (new UiH5Public.UiH5Opt("http://h5.example/feedback.html"))
                                .setUtPage(UtPublic.UtPage.H5_FEEDBACK));
                break;
            }

            // Id 7 is recognised but only logs a warning.
            if (appId.equalsIgnoreCase("7")) {
                LogEx.w("", "yay is not support");
                break;
            }

            if (appId.equalsIgnoreCase("8")) {
                UiApiBu.rc().openJoystickGroup(activity);
                break;
            }

            if (appId.equalsIgnoreCase("9")) {
                UiApiBu.screenshot().open(activity);
                break;
            }

            if (appId.equalsIgnoreCase("11")) {
                UiApiBu.lebo().open(activity);
                break;
            }

            if (appId.equalsIgnoreCase("13")) {
                UiApiBu.open_dongle_setting(activity);
                break;
            }

            if (appId.equalsIgnoreCase("14")) {
                UiApiBu.open_dongle_entry(activity);
                break;
            }

            if (appId.equalsIgnoreCase("15")) {
                UiApiBu.trunk().openAbout(activity);
                break;
            }

            LogEx.w("", "unknown app id: " + appId);
        } while (false);
    }

    /**
     * Builds a one-key JSON string; for example, "v1" gives {"id":"v1"}. Any JSONException is
     * rethrown as a RuntimeException, so no partial string is returned.
     */
    public static String createOpExtra_videoDetail(String videoId) {
        AssertEx.logic(StrUtil.isValidStr(videoId));

        JSONObject jo = new JSONObject();

        try {
            jo.put("id", videoId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jo.toString();
    }

    /**
     * Produces the same {"packageName":...} shape as createOpExtra_appDetail().
     */
    public static String createOpExtra_gameDetail(String packageName) {
        AssertEx.logic(StrUtil.isValidStr(packageName));

        JSONObject jo = new JSONObject();

        try {
            jo.put("packageName", packageName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jo.toString();
    }

    public static String createOpExtra_appDetail(String packageName) {
        AssertEx.logic(StrUtil.isValidStr(packageName));

        JSONObject jo = new JSONObject();

        try {
            jo.put("packageName", packageName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jo.toString();
    }

}

/*
 * Holds a lazily created singleton that shows a permission prompt for a video and acts on the
 * user's choice. Each AccountPermisson constant carries a message and two button labels, read from
 * app resources when the enum is first loaded. showAccountPermissionDlg stores the constant and
 * vid on a TagDlg and attaches a shared listener. On a click, the listener reads them back, runs
 * that state's action for the positive button, and dismisses the dialog. startYKPlayer launches an
 * external player by vid when some activity can handle the intent.
 */
package com.taobao.motou.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.taobao.motou.control.TagDlg;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.search.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;

public class AccountPermissonMgr {

    /**
     * Single instance, set by createInst and cleared by freeInst.
     */
    static private AccountPermissonMgr mMgr;
    private final String VIP_BUY_URL = "https://h5.vip.youku.com/buy?tags=motou_android";
    private final String YOUKU_PLAY_URL = "youku://play?source=stardetail&vid=";

    static public void createInst() {
        if (mMgr == null) {
            mMgr = new AccountPermissonMgr();
        }
    }

    /**
     * Only drops the static reference; a later getInst creates a fresh instance.
     */
    static public void freeInst() {
        if (null == mMgr) {
            return;
        }

        AccountPermissonMgr inst = mMgr;
        mMgr = null;
    }

    static public boolean haveInst() {
        return (null != mMgr);
    }

    /**
     * Creates the instance on demand, so the assert holds and null is not returned.
     */
    static public AccountPermissonMgr getInst() {
        if (mMgr == null) {
            createInst();
        }
        AssertEx.logic(null != mMgr);
        return mMgr;
    }

    public AccountPermissonMgr() {
    }

    /**
     * Labels are resolved once at class load through LegoApp.ctx(). ACCOUNT_NO and ACCOUNT_SUCCESS
     * have empty text and no action in the listener.
     */
    public enum AccountPermisson {
        ACCOUNT_NO("", "", ""),
        ACCOUNT_SUCCESS("", "", ""),
        ACCOUNT_NOT_LOGIN(LegoApp.ctx().getString(R.string.account_need_login_msg), LegoApp.ctx().getString(R.string.cancel), LegoApp.ctx().getString(R.string.account_btn_login_youku)),
        ACCOUNT_NOT_VIP(LegoApp.ctx().getString(R.string.account_need_vip_msg), LegoApp.ctx().getString(R.string.cancel), LegoApp.ctx().getString(R.string.account_btn_buy_vip)),
        ACCOUNT_NEED_TICKET(LegoApp.ctx().getString(R.string.account_need_use_1_ticket), LegoApp.ctx().getString(R.string.cancel), LegoApp.ctx().getString(R.string.account_use_ticket)),
        ACCOUNT_NEED_PAY(LegoApp.ctx().getString(R.string.account_need_pay_msg), LegoApp.ctx().getString(R.string.cancel), LegoApp.ctx().getString(R.string.account_btn_vod));
        public String mMessage, mPostTitle, mNegTitle;

        /**
         * Parameter order is message, negative, positive; the positive label goes into mPostTitle.
         */
        AccountPermisson(String msg, String negative, String positive) {
            mMessage = msg;
            mNegTitle = negative;
            mPostTitle = positive;

        }
    }

    public void showAccountPermissionDlg(Activity activity, AccountPermisson permisson, final String vid) {
        TagDlg dlg = new TagDlg();
        // Caller, state and vid are stored on the dialog so the shared listener can recover them
        // on click.
        dlg.setCaller(activity);
        dlg.setTagObj(permisson);
        dlg.setTagObj2(vid);
        dlg.prepare();

        // Negative and positive buttons get the state's labels, and the positive one is
        // highlighted.
        dlg.setDlgListener(mYKloginDlgListener).dlgView().setTitle(R.string.account_attention).setMsg(permisson.mMessage).btns().reset()
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, permisson.mNegTitle, null)
                .setBtn(DlgDef.DlgBtnId.POSITIVE, permisson.mPostTitle, null)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE)
                .setTag(vid);
        dlg.showAsPopup();
    }

    /**
     * Returns true when at least one activity resolves the play URI, even if launching it then
     * throws; the exception is only printed.
     */
    public boolean startYKPlayer(String vid) {
        PackageManager pm = LegoApp.ctx().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUKU_PLAY_URL + vid));
        if (!pm.queryIntentActivities(intent, 0).isEmpty()) {

            try {
                HistoryUtils.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }

    }

    private DlgDef.IAppDlgListener mYKloginDlgListener = new DlgDef.IAppDlgListener() {

        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId id, Object ref) {
            TagDlg tagDlg = (TagDlg) dlg;
            Object obj = tagDlg.getTagObj();
            // String.valueOf turns a null tag into the text null rather than failing.
            String vid = String.valueOf(tagDlg.getTagObj2());
            if (obj instanceof AccountPermisson) {
                AccountPermisson state = (AccountPermisson) tagDlg.getTagObj();
                if (state == AccountPermisson.ACCOUNT_NOT_LOGIN) {//优酷账号登陆
                    if (id == DlgDef.DlgBtnId.POSITIVE) {
                        // The positive button opens the login screen through PassportManager,
                        // using the dialog's caller activity.
                        PassportManager.getInstance().startLoginActivity(dlg.caller(), "MotouUserInfo");
                    }
                } else if (state == AccountPermisson.ACCOUNT_NOT_VIP) {
                    if (id == DlgDef.DlgBtnId.POSITIVE) {
                        // If no app handles the play URI, a short toast tells the user.
                        if (!startYKPlayer(vid)) {
                            Toast.makeText(dlg.dlgView().getContext(), R.string.account_no_youku_app, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (state == AccountPermisson.ACCOUNT_NEED_PAY) {//购买点播
                    if (id == DlgDef.DlgBtnId.POSITIVE) {
                        UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt("https://h5.vip.youku.com/buy");
                        UiApiBu.h5().openBrowser(dlg.caller(), opt);
                    }
                }
            }
            // Every button click dismisses, including the negative one and states with no action.
            dlg.dismissIf();
        }

        @Override
        public void onCancelled(AppDlg dlg) {

        }
    };

}

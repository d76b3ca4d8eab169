/*
 * Lists two account cards, tb and yk, each showing the account name or a not-signed-in text. Login
 * listeners registered in onViewCreated rewrite the card names when login state changes, and are
 * removed in onDestroyView before the cards are nulled. Tapping the yk card opens the login UI
 * and, when login completes signed in, opens the yk account page; tapping the tb card only reports
 * the click.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctYkActivity;

public class AcctsFragment extends PageFragment {
    private ViewGroup mTbCardView;
    private ViewGroup mYkCardView;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_accts, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init titlebar
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.accts_title));

        // init view
        TextView appName = (TextView) view().findViewById(R.id.accts_app_name);
        appName.setText(LegoApp.appName());

        // Both cards share one click listener, which tells them apart by identity.
        mTbCardView = (ViewGroup) view().findViewById(R.id.accts_card_tb);
        mYkCardView = (ViewGroup) view().findViewById(R.id.accts_card_yk);

        mTbCardView.setOnClickListener(mAcctCardClickListener);
        mYkCardView.setOnClickListener(mAcctCardClickListener);

        // init data
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are removed before the cards are nulled, since neither listener null-checks
        // its card.
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);

        mYkCardView = null;
        mTbCardView = null;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MY_ACCOUNT;
    }

    /**
     * needYkRacctLogin returns true. On completion it opens the yk account page only when the view
     * still exists and the user is now signed in; a failed or cancelled login leaves this page as
     * it is.
     */
    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {
        @Override
        public boolean needYkRacctLogin() {
            return true;
        }

        @Override
        public void onYkManualLoginComplete(boolean success, Object... params) {
            super.onYkManualLoginComplete(success, params);

            if (stat().haveView() && AcctykApiBu.api().ykLogin().isLogined()) {
                AcctYkActivity.open(activity());
            }
        }
    };

    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
            // Signed in shows the nick from the login params; otherwise the not-signed-in string.
            String accountName = AcctApiBu.api().tbLogin().isLogined() ?
                    AcctApiBu.api().tbLogin().getLoginParams().nick : getString(R.string.accts_not_login);

            // Both cards use the same child id acct_card_name, so the lookup is scoped to the card
            // to reach the right one.
            TextView nameView = (TextView) mTbCardView.findViewById(R.id.acct_card_name);
            nameView.setText(accountName);
        }
    };

    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            // Same rule for the yk card, using the login params' name instead of a nick.
            String accountName = AcctykApiBu.api().ykLogin().isLogined() ?
                    AcctykApiBu.api().ykLogin().getLoginParams().name : getString(R.string.accts_not_login);

            TextView nameView = (TextView) mYkCardView.findViewById(R.id.acct_card_name);
            nameView.setText(accountName);
        }
    };

    private View.OnClickListener mAcctCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            // Any view other than the two cards trips the assertion.
            if (mTbCardView == v) {
                SupportApiBu.api().ut().ctrlClicked("Click_Login_Card_taobao");
            } else if (mYkCardView == v) {
                SupportApiBu.api().ut().ctrlClicked("Click_Login_Card_youku");
                AcctykApiBu.api().ykLogin().showLoginUi(activity(), mYkManualLoginHelper);
            } else {
                AssertEx.logic(false);
            }
        }
    };
}

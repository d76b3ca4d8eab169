/*
 * Hosts the passport SDK's login screen and tells YkLoginBiz when the user comes back from it.
 * onCreate launches the SDK login activity. The first onResume, which follows creation, only arms
 * mWillFinish. The next onResume, after the login screen has closed and this activity is back in
 * front, reports completion and finishes.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.PassportManager;

public class YkLoginHelperActivity extends AppCompatActivity {

    // ===========================================================
    // Field
    // ===========================================================
    private boolean mWillFinish;

    // ===========================================================
    // Private
    // ===========================================================
    private String tag() {
        return LogEx.tag(this);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public static void open(Context ctx) {
        AssertEx.logic(null != ctx);

        Intent intent = new Intent(ctx, YkLoginHelperActivity.class);

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (! (ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogEx.i(tag(), "hit");

        // 人为退出的话，account 自己会关闭...
        PassportManager.getInstance().startLoginActivity(this, "login");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogEx.i(tag(), "hit");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogEx.i(tag(), "hit, will finish: " + mWillFinish);

        // The first resume comes right after onCreate, while the login screen is still opening.
        // Only a later resume means the user has left that screen.
        if (mWillFinish) {
            // This fires whether or not the login succeeded; the listener then gets MANUAL_LOGIN
            // and can check isLogined.
            YkLoginBiz.getInst().onLoginBizComplete();
            finish();
        } else {
            mWillFinish = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogEx.i(tag(), "hit");
    }
}

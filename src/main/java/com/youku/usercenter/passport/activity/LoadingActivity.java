/*
 * Shows a spinning loading indicator while a social-network login handler, chosen by the tl_site
 * extra, fetches its authorization info on a background thread. When an activity result arrives,
 * it is passed to the handler and the screen closes. If the screen is destroyed before any result
 * arrives, the handler is cancelled.
 */
package com.youku.usercenter.passport.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.RotateDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.handler.AbsSNSLoginHandler;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.concurrent.Executor;

public class LoadingActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_KEY_TL_SITE = "tl_site";
    private static final int MAX_LEVEL = 10000;

    private ObjectAnimator mRotation;
    private ImageView mCloseBtn;

    private AbsSNSLoginHandler mSNSAuthHandler;
    private boolean mHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PassportManager.getInstance().isInit()) {
            SysUtil.popAllFragments(this);
            finish();
            return;
        }

        Intent intent = getIntent();
        // With no intent the handler stays null. Every later use checks for null, so the screen
        // then just spins until it is closed.
        if(intent != null) {
            String site = intent.getStringExtra(EXTRA_KEY_TL_SITE);
            mSNSAuthHandler = PassportManager.getInstance().getService().getSNSLoginHandler(site);
        }

        setContentView(R.layout.passport_loading_layout);

        mCloseBtn = (ImageView)findViewById(R.id.passport_loading_close);
        mCloseBtn.setOnClickListener(this);

        PassportManager.getInstance().getConfig();

        final TextView textView = (TextView) findViewById(R.id.passport_loading_text);
        // Index 0 of getCompoundDrawables is the left or start drawable, and it must be a
        // RotateDrawable for this cast. Animating its level toward MAX_LEVEL (10000, the top of
        // the drawable level range) covers its full rotation span. At 1000 ms per cycle,
        // restarting forever, that is one sweep per second.
        RotateDrawable drawable = (RotateDrawable) textView.getCompoundDrawables()[0];
        mRotation = ObjectAnimator.ofInt(drawable, "level", new int[]{MAX_LEVEL});
        mRotation.setInterpolator(new LinearInterpolator());
        mRotation.setDuration(1000);
        mRotation.setRepeatMode(ValueAnimator.RESTART);
        mRotation.setRepeatCount(ValueAnimator.INFINITE);

        requestAuthInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRotation != null) {
            // Started in onResume and ended in onStop, so the animation runs only while the screen
            // is visible.
            mRotation.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRotation != null) {
            mRotation.end();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRotation != null) {
            mRotation.end();
            mRotation = null;
        }

        // mHandled is set only in onActivityResult, so cancel runs only when the screen goes away
        // before a result was delivered.
        if(!mHandled && mSNSAuthHandler != null) {
            mSNSAuthHandler.cancel();
        }
        mSNSAuthHandler = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHandled = true;
        if(mSNSAuthHandler != null) {
            mSNSAuthHandler.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (mCloseBtn == v) {
            finish();
        }
    }

    private void requestAuthInfo(){
        // The handler is captured in a local, so the background task keeps its reference even
        // after onDestroy clears the field.
        final AbsSNSLoginHandler authHandler = mSNSAuthHandler;
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(authHandler != null) {
                    authHandler.getAuthInfo(LoadingActivity.this);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit transition animation.
        overridePendingTransition(0, 0);
    }
}

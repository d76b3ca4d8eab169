/*
 * Screen that hosts a RecommendFragment, started from any activity.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.recommend.RecommendFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class RecommendActivity extends BaseActivity {
    public static void open(Activity activity) {
        // A null activity is ignored, so nothing is launched.
        if(activity != null){
            activity.startActivity(new Intent(activity,RecommendActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new RecommendFragment());
    }
}

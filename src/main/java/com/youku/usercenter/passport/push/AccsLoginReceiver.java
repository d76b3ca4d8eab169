/*
 * Handles pushed account messages. onReceive parses the broadcast into an AccsLoginMessageModel
 * and, for a logout event, logs the user out at once. In the foreground it then either opens the
 * login screen or queues a logout dialog through PromptManager, which later calls
 * showLogoutDialog. In the background only the logout happens.
 */
package com.youku.usercenter.passport.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.application.common.ApmManager;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.activity.MiscActivity;
import com.youku.usercenter.passport.fragment.LogoutDialogFragment;
import com.youku.usercenter.passport.fragment.LogoutDialogListButtonFragment;
import com.youku.usercenter.passport.listener.OnFragmentDismissListener;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.util.Logger;

public class AccsLoginReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ACTION = "com.youku.accs.default";

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if (intent != null) {
                // The data extra is a JSON object whose payload field is itself a JSON string, so
                // it is parsed twice. Any parse failure falls to the catch and the message is
                // ignored.
                String content=intent.getStringExtra("data");
                Logger.e("YKLogin.AccsLoginReceiver","content = "+ intent.getStringExtra("data"));
                AccsLoginMessageModel msgModel = JSON.parseObject(
                        JSONObject.parseObject(content).getString("payload"),
                        AccsLoginMessageModel.class);

                if (msgModel != null
                        && TextUtils.equals(msgModel.type, "logoutEventType")) {
                    // The logout runs before the foreground check, so it takes effect even when no
                    // UI is shown.
                    PassportManager.getInstance().logout("accs");
                    // The plain login screen is used when the rollback switch is on or the message
                    // lacks a title or content. Otherwise the dialog is queued.
                    if(RollBackSwitch.willRollBack("rollback_accs_dialog")||(TextUtils.isEmpty(msgModel.content)||TextUtils.isEmpty(msgModel.title))){
                        if(AccsLoginReceiver.isForground()){
                            PassportManager.getInstance().startLoginActivity(context,"accs_logout");
                        }
                    }
                    else{
                        if(AccsLoginReceiver.isForground()){
                            PromptManager promptManager = new PromptManager();
                            promptManager.init(context,msgModel);
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the stored logout-push record, then shows the dialog only if no login is in progress
     * and the account logged in before the push was sent. For example, login time 100 and pushTime
     * 200 shows the dialog, while login time 300 skips it.
     */
    public static void showLogoutDialog(final Context context,final AccsLoginMessageModel model,final OnFragmentDismissListener mListener){
        PassportPreference.getInstance(context).setLogoutPush("");//清空登出记录
        boolean loginBeforePush = PassportManager.getInstance().getAccount().mLoginTime < model.pushTime;
        Logger.e("YKLogin.PassportManager","loginBeforePush="+loginBeforePush);
        if (!PassportManager.getInstance().isLogining() && loginBeforePush) {
            try{
                Bundle bundle = new Bundle();
                bundle.putString("title", model.title);
                bundle.putString("message", model.content);
                bundle.putString("subMessage", model.subContent);
                // The button variant is used only when both the button text and the URL are
                // present. The listener goes into a static field of the chosen fragment class.
                if(!TextUtils.isEmpty(model.buttonText)&&!TextUtils.isEmpty(model.url)){
                    bundle.putString("button_text", model.buttonText);//登出弹窗
                    bundle.putString("button_url", model.url);
                    MiscActivity.showFragment(context, LogoutDialogListButtonFragment.class, bundle);
                    LogoutDialogListButtonFragment.mListener=mListener;
                }else{
                    MiscActivity.showFragment(context, LogoutDialogFragment.class, bundle);
                    LogoutDialogFragment.mListener=mListener;
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }else{
            Logger.e("YKLogin.PassportManager","Accs.isLogining=true");
        }
    }


    /**
     * Reads the APM background flag. If the flag is missing or the read throws, the app counts as
     * in the foreground.
     */
    public static boolean isForground(){
        try{
            return !ApmManager.getAppPreferences().getBoolean("isInBackground", false);
        }catch (Throwable e){
            e.printStackTrace();
            return true;
        }
    }
}

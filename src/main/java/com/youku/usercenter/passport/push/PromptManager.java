/*
 * Queues the logout dialog as a layer with the prompt control manager, which decides when the
 * layer may show. init builds the layer info with a status callback and asks the manager to open
 * it. onReady shows the dialog, and dismissing the dialog removes the layer. When a forced removal
 * evicts the layer, the callback asks to open it again.
 */
package com.youku.usercenter.passport.push;

import android.content.Context;

import com.youku.promptcontrol.interfaces.PromptControlFactory;
import com.youku.promptcontrol.interfaces.PromptControlLayerInfo;
import com.youku.promptcontrol.interfaces.PromptControlLayerStatusCallback;
import com.youku.usercenter.passport.listener.OnFragmentDismissListener;
import com.youku.usercenter.passport.util.Logger;

public class PromptManager {
    /**
     * A field rather than a local, because the callback below refers to it and a local cannot be
     * read inside its own initializer.
     */
    PromptControlLayerInfo layerInfo;

    public void init(final Context mContext,final AccsLoginMessageModel loginMessageModel){
        layerInfo =new PromptControlLayerInfo(
                "LAYER_ID_LOGINALERT_TOAST", new PromptControlLayerStatusCallback() {
            @Override
            public void onReady() {
                Logger.e("YKLogin.PassportManager","Accs.onReady");
                // Dismissing the dialog removes this layer from the manager. A failure there is
                // only printed.
                AccsLoginReceiver.showLogoutDialog(mContext,loginMessageModel, new OnFragmentDismissListener() {
                    @Override
                    public void onDismiss() {
                        Logger.e("YKLogin.PassportManager","Accs.onDismiss,call remove");
                        try{
                            PromptControlFactory.createPromptControlManager().remove(layerInfo);
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onWaiting() {
                Logger.e("YKLogin.PassportManager","Accs.onWaiting");
            }

            @Override
            public void onShowing() {
                Logger.e("YKLogin.PassportManager","Accs.onShowing");
            }

            @Override
            public void onResume() {
                Logger.e("YKLogin.PassportManager","Accs.onResume");
            }

            @Override
            public void onPause() {
                Logger.e("YKLogin.PassportManager","Accs.onPause");
            }

            @Override
            public void onFail(PromptErrorCode promptErrorCode) {
                Logger.e("YKLogin.PassportManager","Accs.onFail");
                if (promptErrorCode != null) {
                    Logger.e("YKLogin.PassportManager","Accs.reason="+promptErrorCode.toString());
                }
            }

            @Override
            public void onRemove(boolean forcePopRespectingPriority) {
                // 被优先级更高的浮层挤掉时重新尝试展示
                if (forcePopRespectingPriority) {
                    Logger.e("YKLogin.PassportManager","Accs.onRemove,forcePopRespectingPriority=true,call tryopen Again");
                    PromptControlFactory.createPromptControlManager().tryOpen(layerInfo);
                } else {
                    Logger.e("YKLogin.PassportManager","Accs.onRemove,forcePopRespectingPriority=false");
                }
            }
        });
            Logger.e("YKLogin.PassportManager","Accs.tryOpen1");
            // Only asks to open the layer; the dialog itself appears when the manager calls
            // onReady.
            PromptControlFactory.createPromptControlManager().tryOpen(layerInfo);
    }
}

/*
 * Runs as the middle step of the action sequence built by AdHelper.showAfterDelay and decides how
 * an ad is shown. A ready handler plays it with the stored callback. Otherwise, if in-game full
 * ads are allowed, an AdActor is staged when loaded or handed to its handler's checkVideoReady,
 * with ShowAdCallback relaying completion. Failing both, callback runs directly if set.
 */
package com.evvebex.adfacade;

import p.sunmes.les.util.GameUtils;

import com.evvebex.adview.AdActor;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdEventHandler;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.callback.Callback;

 final class ShowAdAction extends ActionCallback {
    final Callback callback;
    private String action;

    ShowAdAction(Callback callback, String action){
        this.callback=callback;
        this.action=action;
    }

    @Override
    public void run() {
        if(!AdHelper.getInstance().isReady()){
            if(AdHelper.isInGameFullAdShown()){
                AdEventHandler prevHandler=AdConfig.eventHandler;
                AdEventHandler currentHandler=AdConfig.eventHandler;
                AdActor url=new AdActor(action);
                url.setCallback(new ShowAdCallback(this,false,false));
                if(url.isLoaded()){
                    GameUtils.stage.addActor(url);
                }else {
                    url.getHandler().checkVideoReady(url);
                }
            }else if(callback!=null) {
                callback.call();
            }
        }else {
            AdHelper.getInstance().playAction(callback);
        }
    }
}

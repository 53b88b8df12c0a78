/*
 * Relays an ad actor's completion to the originating ShowAdAction's callback. It can first notify
 * AdConfig.eventHandler that an ad opened, then that it closed. ShowAdAction passes both flags
 * false, so only the callback runs, and the object given to call is ignored.
 */
package com.evvebex.adfacade;

import com.evvebex.oldad.AdConfig;
import p.sunmes.les.callback.ObjectCallback;

final class ShowAdCallback implements ObjectCallback{
    private ShowAdAction action;
    private boolean pauseOnShow;
    private boolean resumeOnDone;
    ShowAdCallback(ShowAdAction action, boolean pauseOnShow, boolean resumeOnDone) {
        this.action=action;
        this.pauseOnShow=pauseOnShow;
        this.resumeOnDone= resumeOnDone;
    }

    @Override
    public void call(Object url) {
        if(pauseOnShow){
            AdConfig.eventHandler.onAdOpened();
        }
        if(resumeOnDone){
            AdConfig.eventHandler.onAdClosed();
        }
        if(action.callback!=null)
            action.callback.call();
    }
}

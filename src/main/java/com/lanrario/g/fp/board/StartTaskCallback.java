/*
 * Ad completion callback: installs the menu's step-achievement updater as the reward callback,
 * sharing GameState.rewardClaimed with StartTask so the install happens at most once.
 */
package com.lanrario.g.fp.board;

import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.ui.GameState;
import p.sunmes.les.callback.ObjectCallback;

final class StartTaskCallback implements ObjectCallback {
    private StartTask startTask;

    StartTaskCallback(StartTask task) {
        this.startTask = task;
    }

    @Override
    public void call(final Object data) {
        if (!GameState.rewardClaimed) {
            GameState.rewardClaimed = true;
            AdHelper.getInstance().setRewardCallback(startTask.menu.stepAchievementUpdater);
        }
    }
}

/*
 * Action run through the menu's action actor: it registers the menu's back-key callback, plays the
 * background music, and then either shows a one-time home full-screen ad or installs the
 * step-achievement reward callback. GameState static flags make each of these happen at most once
 * per run.
 */
package com.lanrario.g.fp.board;

import com.evvebex.adview.AdActor;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.manager.AudioManager;

final class StartTask extends ActionCallback {
    final MainMenu menu;

    StartTask(MainMenu mainMenu) {
        this.menu = mainMenu;
    }

    @Override
    public void run() {
        SceneTransitions.backKeyListeners.add(menu.idleCallback);
        AudioManager.getInstance().playMusic("sound/gamebg.mp3");

        // The full-ad path needs all three: the availability check negated, a saved record for
        // level 1, and no earlier home full ad.
        if (!AdHelper.getInstance().isAvailable() && SaveManager.getSaveData().getLevelRecords().containsKey(1) && !GameState.homeFullAdShown) {
            GameState.homeFullAdShown = true; // Displays only once.
            final AdActor homeFullAd = AdHelper.createHomeFullAd("Home");
            if (homeFullAd != null) {
                // The reward callback is then deferred until the ad calls back.
                homeFullAd.setCallback(new StartTaskCallback(this));
            } else {
                if (!GameState.rewardClaimed) {
                    GameState.rewardClaimed = true;
                    AdHelper.getInstance().setRewardCallback(menu.stepAchievementUpdater);
                }
            }
        } else {
            // The same install the ad-less branch does, followed by notifying the ad helper of
            // entry to the home screen.
            if (!GameState.rewardClaimed) {
                GameState.rewardClaimed = true;
                AdHelper.getInstance().setRewardCallback(menu.stepAchievementUpdater);
            }
            AdHelper.getInstance().onHomeEnter();
        }
    }
}

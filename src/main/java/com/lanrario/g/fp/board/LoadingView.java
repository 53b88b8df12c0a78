/*
 * Shows a loading screen that queues music and sound files and then switches to the main menu. The
 * constructor builds the background, progress bar and logo, queues the assets and resets the ad
 * flags. The logo's action sequence drives the loading: after a 0.5s fade-in it steps the asset
 * manager each frame, then waits, then changes screen. The shared elapsed field is summed by both
 * the loading step and the wait step, so the menu appears no sooner than 2 seconds after the fade
 * ends.
 */
package com.lanrario.g.fp.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.Arrays;

import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SceneTransitions;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.UiHelper;

import com.evvebex.oldad.AdManager;

public final class LoadingView extends Group
{
    /**
     * Seconds counted from the end of the logo fade, added to by both the loading and the waiting
     * action and compared with 2.
     */
    float elapsed;
    Image progressBar;
    private Image logo;

    public LoadingView() {
        GameUtils.sizeToStage(this);
        final Image background = GameUtils.createBackground();
        background.setColor(Color.WHITE);
        this.addActor(background);
        (this.progressBar = GameUtils.createBackground()).setOrigin(12);
        this.progressBar.setColor(Color.BLUE);
        // The bar starts with zero width and a fixed height of 5; the loading action widens it
        // each frame.
        this.progressBar.setSize(0.0f, 5.0f);
        this.addActor(this.progressBar);
        this.logo = UiHelper.createImage("kuyou-logo.png");
        this.addActor(this.logo);
        // Alignment 1 places the logo's centre at the point given: centred across, 80 units above
        // the middle.
        this.logo.setPosition(this.getWidth() / 2.0f, this.getHeight() / 2.0f + 80.0f, 1);
        // Alpha starts at zero so the fade-in begins from invisible.
        this.logo.getColor().a = 0.0f;
        // Alias of this, read and changed by the anonymous actions below.
        final LoadingView loadingView = this;
        this.logo.addAction(Actions.sequence(Actions.fadeIn(0.5f), new Action() {
            // Steps the asset loading and grows the progress bar until loading is done
            @Override
            public final boolean act(final float n) {
                loadingView.elapsed += n;
                // Width is progress times view width, e.g. progress 0.5 on an 800-wide view gives
                // a 400-wide bar.
                loadingView.progressBar.setWidth(FileLoader.getInstance().getAssetManager().getProgress() * loadingView.getWidth());
                // The sequence stays on this action until update reports that every queued asset
                // is loaded.
                return FileLoader.getInstance().getAssetManager().update();
            }
        }, new Action() {
            // Waits out the rest of the 2s that loading and this wait take together.
            @Override
            public final boolean act(final float n) {
                // If loading took 1.2s this waits about 0.8s more; if loading took over 2s it ends
                // on its first frame.
                return (loadingView.elapsed += n) >= 2.0f;
            }
        }, new ActionCallback() {
            @Override
            public final void run() {
                // Reached once, after loading and the wait are both done.
                SceneTransitions.fadeToScreen(new MainMenu());
            }
        }));
        final ArrayList<String> list = new ArrayList<String>(Arrays.asList("sound/gamebg.mp3", "sound/bg.mp3", "sound/music_fail.mp3", "sound/music_succ.mp3", "sound/music_menu.mp3"));
        final ArrayList<String> list2 = new ArrayList<String>(Arrays.asList("sound/sound_time_out.mp3", "sound/sound_progress_star.mp3", "sound/sound_button_clicked.mp3", "sound/sound.step.to.line.mp3", "sound/sound.magic.addtime.mp3", "sound/sound_dialog_out.mp3", "sound/sound_clear_box.mp3", "sound/sound.booster.removeone.mp3", "sound/sound.ice.crush.mp3", "sound/sound.magic.frozen.mp3", "sound/sound_clear_lock.mp3", "sound/notswap.mp3", "sound/sound.conveyor.move.mp3", "sound/sound.reward.coin.mp3", "sound/candybomb2.mp3", "sound/sound.tip.gone.mp3", "sound/sound.flytopbar.mp3", "sound/sound_throw.mp3", "sound/connect.1.mp3", "sound/connect.2.mp3", "sound/connect.3.mp3", "sound/connect.4.mp3", "sound/connect.5.mp3", "sound/connect.6.mp3", "sound/connect.7.mp3", "sound/connect.8.mp3", "sound/connect.9.mp3", "sound/sound.devourer.crush.mp3", "sound/sound.devourer.eat.mp3", "sound/sound_warning.mp3", "sound/match.7.mp3", "sound/match.mp3", "sound/match.5.mp3", "sound/match.11.mp3", "sound/sound.star.1.mp3", "sound/sound.star.2.mp3", "sound/sound.star.3.mp3"));
        FileLoader.getInstance().loadMusic(list);
        FileLoader.getInstance().loadSounds(list2);
        // Button clicks play this sound, which is one of the sounds queued above.
        FadeClickListener.eventName = "sound/sound_button_clicked.mp3";
        FileLoader.getInstance().queueAssets();
        AdManager.initialize();
        AdManager.preload();
        // Both ad flags start cleared each time the loading screen is built.
        GameState.homeFullAdShown = false;
        GameState.rewardClaimed = false;
    }
}

/*
 * Builds the pause menu. It lays out a row of three image buttons (replay, resume, map), music and
 * sound toggles above that row, and an achievements and ranking pair near the top of the content.
 * The toggles start from the saved settings and push them to AudioManager during construction.
 * Each button either closes the dialog or fades to a newly constructed screen. Every open()
 * empties and refills an overlay group of ad images, so only the images from the latest open
 * remain.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdBanner;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;
import com.lanrario.g.fp.data.DataConstants;
import com.lanrario.g.fp.board.FruitBoard;
import com.lanrario.g.fp.board.MainMapLayer;
import com.lanrario.effects.LzmaUtil;

import p.sunmes.les.actor.ToggleActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.util.UiHelper;

final public class PauseDialog extends BaseDialog {
    /**
     * Overlay holding the ad images. The constructor adds it to content last, so it draws above
     * every other child, and open() empties it before refilling it.
     */
    private Group mOverGroup;

    public PauseDialog() {
        mOverGroup = new Group();

        // Must run before the layout below, which reads background, content and closeButton once
        // setup has run.
        this.setup(4);

        Image playButton = UiHelper.createImage("dialog/cohnglai-anniu.png");
        content.addActor(playButton);

        // Centered horizontally on the background and 130 below its vertical center (-50 - 130 +
        // 50). The resume and map buttons use this button's left edge and bottom as their
        // reference.
        playButton.setPosition(background.getX() + background.getWidth() / 2, background.getY() + background.getHeight() / 2 - 50 - 130 + 50, Align.center);

        Image resumeButton = UiHelper.createImage("dialog/jixu-anniu.png");
        content.addActor(resumeButton);
        // Bottom-centered at playX + 2w - 20, with w the play width. For w = 150 that is 280 right
        // of play's left edge, mirroring the map button's offset of w - 20 to the left, so both
        // side buttons sit 55 from play when they share its width.
        resumeButton.setPosition(playButton.getX() + playButton.getWidth() * 2 - 20, playButton.getY(), Align.bottom);

        Image mapButton= UiHelper.createImage("dialog/zhuye-anniu.png");
        content.addActor(mapButton);
        mapButton.setPosition(playButton.getX() - playButton.getWidth() + 20, playButton.getY(), Align.bottom);

        // Off-state view for the music toggle: the same icon with the close marker pinned to its
        // bottom-right corner. The group is sized to the icon so that corner alignment works.
        Group musicOffGroup = new Group();
        Image musicIcon = UiHelper.createImage("dialog/yinyue-anniu1.png");
        musicOffGroup.addActor(musicIcon);
        musicOffGroup.setSize(musicIcon.getWidth(), musicIcon.getHeight());
        Image musicClose = UiHelper.createImage("dialog/guanbi-icon.png");
        musicOffGroup.addActor(musicClose);
        musicClose.setPosition(musicOffGroup.getWidth(), 0, Align.bottomRight);

        ToggleActor musicButton = new ToggleActor(UiHelper.createImage("dialog/yinyue-anniu1.png"), musicOffGroup);
        content.addActor(musicButton);
        musicButton.setOrigin(Align.topRight);
        // Centered 210 above the play button's bottom and 40 left of its left edge; the sound
        // toggle mirrors this at 40 right of play's right edge.
        musicButton.setPosition(playButton.getX() - 40, playButton.getY()
                + 210, Align.center);

        musicButton.setOnSelected(DataConstants.musicOnAction);
        musicButton.setOnDeselected(DataConstants.musicOffAction);
        boolean musicOn = SaveManager.getSaveData().isMusicOn();
        musicButton.setSelected(musicOn);
        // AudioManager is also set straight from the saved flag, so playback matches the save
        // whether or not setSelected runs the on/off actions.
        AudioManager.getInstance().setMusicEnabled(musicOn);

        Group soundOffGroup = new Group();
        Image soundIcon = UiHelper.createImage("dialog/yinxiao-anniu1.png");
        soundOffGroup.addActor(soundIcon);
        soundOffGroup.setSize(soundIcon.getWidth(), soundIcon.getHeight());
        Image soundClose = UiHelper.createImage("dialog/guanbi-icon.png");
        soundOffGroup.addActor(soundClose);
        soundClose.setPosition(soundOffGroup.getWidth(), 0, Align.bottomRight);

        ToggleActor soundButton = new ToggleActor(UiHelper.createImage("dialog/yinxiao-anniu1.png"), soundOffGroup);
        content.addActor(soundButton);
        soundButton.setOrigin(Align.topRight);
        soundButton.setPosition(playButton.getX() + playButton.getWidth()
                + 40, playButton.getY() + 210,
                Align.center);

        soundButton.setOnSelected(DataConstants.soundOnAction);
        soundButton.setOnDeselected(DataConstants.soundOffAction);
        // Same pattern as music: the saved flag sets both the initial toggle state and the
        // AudioManager switch.
        boolean soundEffectOn = SaveManager.getSaveData().isSoundEffectOn();
        soundButton.setSelected(soundEffectOn);
        AudioManager.getInstance().setSoundEnabled(soundEffectOn);

        playButton.addListener(new FadeClickListener(new Callback() {
            @Override
            public void call() {
                // Passes GameState.levelCount to AdHelper.retryLevel before fading to a newly
                // built FruitBoard.
                AdHelper.retryLevel(GameState.levelCount);
                SceneTransitions.fadeToScreen(new FruitBoard());
            }
        }));

        mapButton.addListener(new FadeClickListener(new Callback() {
            @Override
            public void call() {
                // Leaves the level by fading to a newly built MainMapLayer.
                SceneTransitions.fadeToScreen(new MainMapLayer());
            }
        }));

        resumeButton.addListener(new FadeClickListener(new Callback() {
            @Override
            public void call() {
                // Resume only closes the dialog; nothing else is changed.
                PauseDialog.this.close();
            }
        }));

		// BaseDialog's close button is taken off, so this dialog is left through its own buttons.
		closeButton.remove();
		Image achiveButton = LzmaUtil.createAchievementsButton();
		content.addActor(achiveButton);
		achiveButton.setPosition(content.getWidth() / 2 - 100, content.getHeight() - 100, Align.top);
		Image rankButton = LzmaUtil.createRankingButton();
		content.addActor(rankButton);
		// Bottom-aligned to achiveButton.getY(), which after the top alignment above is that
		// button's bottom edge. Both buttons share a baseline, 100 either side of the content's
		// center.
		rankButton.setPosition(content.getWidth() / 2 + 100, achiveButton.getY(), Align.bottom);

        content.addActor(mOverGroup);
        // The group is never moved from its default origin, so ad images placed in it use content
        // coordinates directly. Without transform it draws its children without its own matrix.
        mOverGroup.setTransform(false);
    }

    @Override
    public void open() {
        super.open();

		// Hands AdHelper a 0.3 s delay and the PauseDialog tag each time the dialog opens.
		AdHelper.showAfterDelay(0.3f, "PauseDialog", new Callback() {
			@Override
			public void call() {
			}
		});

        // Cleared on every open so images from a previous open never stack. If no icon ads are
        // shown, the overlay stays empty.
        mOverGroup.clear();
        if (AdHelper.isInGameIconAdShown()) {
            // A new AdBanner is built per open. Any of its three images may be null and is then
            // left out.
            AdBanner adBanner = new AdBanner("PauseDialog");
            Image adCenter = adBanner.getCenterImage();
            if (adCenter != null) {
                adCenter.setOrigin(Align.center);
                // Origin and scale are reset to center and 1 before the image is added, whatever
                // state the banner hands it over in.
                adCenter.setScale(1f);
                mOverGroup.addActor(adCenter);
                adCenter.setPosition(content.getWidth() / 2, 120, Align.bottom);
            }
            Image adLeft = adBanner.getLeftImage();
            if (adLeft != null) {
                adLeft.setOrigin(Align.center);
                adLeft.setScale(1f);
                mOverGroup.addActor(adLeft);
                // Side images mirror each other at ±(w + 70) from content's middle, all
                // bottom-aligned at y = 120. For w = 100 their centers land 170 either side of the
                // center image.
                adLeft.setPosition(content.getWidth() / 2 - adLeft.getWidth() - 70, 120, Align.bottom);
            }
            Image adRight = adBanner.getRightImage();
            if (adRight != null) {
                adRight.setOrigin(Align.center);
                adRight.setScale(1f);
                mOverGroup.addActor(adRight);
                adRight.setPosition(content.getWidth() / 2 + adRight.getWidth() + 70, 120, Align.bottom);
            }
        }
	}
}

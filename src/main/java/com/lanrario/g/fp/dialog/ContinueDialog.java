/*
 * Shows a ten-second countdown that offers to continue a lost game, either by spending 5 diamonds
 * or by watching a video ad; when the count runs out it closes itself and opens a LoseDialog.
 * open() installs the countdown as an action on countdownLabel, the counting flag pauses it, and
 * stopCountdown() removes it and dismisses the dialog. Both continue paths invoke
 * continueCallback, which the owner sets. The diamond path also needs diamondBar set so it can
 * show the shop when funds are short.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.UiHelper;

public final class ContinueDialog extends BaseDialog {
	private LoseDialog panel;

	public final void setDiamondBar(DiamondBar diamondBar) {
		this.diamondBar = diamondBar;
	}

	/**
	 * Also overrides the close button and back key, so every close leads to the lose dialog.
	 * stopCountdown() calls dismiss() a second time, and the closing flag turns that call into a
	 * no-op.
	 */
	@Override
	public final void close() {
		dismiss();
		stopCountdown();
		GameUtils.stage.addActor(panel);
		panel.open();
	}

	@Override
	public final void open() {
		// starts slightly above 10 so the first displayed second is 10
		timeLeft = 10.3F;
		lastSecond = (int) timeLeft;
		countdownLabel.clearActions();
		counting = true;
		// Each frame the label shows the whole seconds left. When the integer part drops (10.3
		// falling to 9.98 gives 9), a warning sound plays, so ten sounds play on the way from 10
		// to 0. While counting is false time freezes but the action stays attached. Returning true
		// once time falls below zero removes the action.
		countdownLabel.addAction(new Action() {
			@Override
			public final boolean act(float delta) {
				countdownLabel.setText(String.valueOf((int) timeLeft));
				if (counting) {
					if (lastSecond != (int) timeLeft) {
						AudioManager.getInstance().playSound("sound/sound_warning.mp3");
						lastSecond = (int) timeLeft;
					}
					timeLeft -= delta;
					if (timeLeft < 0.0F) {
						timeLeft = 0.0F;
						ContinueDialog.this.close();
						return true;
					}
				}
				return false;
			}
		});
		super.open();
	}

	/**
	 * Pauses or resumes the countdown without removing it.
	 */
	public final void setCounting(boolean counting) {
		this.counting = counting;
	}

	/**
	 * Seconds remaining, read as an int for both display and sound ticks.
	 */
	float timeLeft;
	int lastSecond;
	boolean counting;
	DiamondBar diamondBar;

	public ContinueDialog() {
		final ContinueDialog dialog = this;
		setup(2);
		setTitleImage("dialog/chaochu-tishi.png");
		Image glowImage = UiHelper.createImage("dialog/daojishi-guang.png");
		content.addActor(glowImage);
		glowImage.setOrigin(1);
		glowImage.setPosition(background.getX() + background.getWidth() / 2.0F, background.getY() + background.getHeight() + 60.0F, 1);
		glowImage.addAction(Actions.repeat(-1, Actions.rotateBy(360.0F, 1.0F)));
		countdownLabel = GameUtils.createNumberLabel();
		countdownLabel.setText("9");
		countdownLabel.setOrigin(1);
		countdownLabel.setAlignment(1);
		countdownLabel.setScale(2.0F);
		content.addActor(countdownLabel);
		countdownLabel.setPosition(glowImage.getX() + glowImage.getWidth() / 2.0F, glowImage.getY() + glowImage.getHeight() / 2.0F, 1);
		panel = new LoseDialog();
		Label label = GameUtils.createTextLabel();
		content.addActor(label);
		label.setText("Go on!You will win!");
		label.setAlignment(1);
		label.setPosition(background.getX() + background.getWidth() / 2.0F, background.getY() + 580.0F);
		Image plusImage = UiHelper.createImage("dialog/bushujia5.png");
		content.addActor(plusImage);
		plusImage.setPosition(background.getX() + background.getWidth() / 2.0F, background.getY() + 500.0F, 1);
		final Image useButton = UiHelper.createImage("dialog/xiaohao-anniu.png");
		content.addActor(useButton);
		useButton.setPosition(background.getX() + background.getWidth() / 2.0F, background.getY() + 350.0F, 1);
		final Image diamondIcon = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Diamond));
		content.addActor(diamondIcon);
		diamondIcon.setPosition(useButton.getX() + useButton.getWidth() / 2.0F - 40.0F, useButton.getY() + useButton.getHeight() / 2.0F, 1);
		UiHelper.disableTouch(diamondIcon);
		final GlyphLabel costLabel = GameUtils.createNumberLabel();
		costLabel.setText("5");
		costLabel.setAlignment(1);
		content.addActor(costLabel);
		costLabel.setPosition(diamondIcon.getX() + diamondIcon.getWidth() / 2.0F + 70.0F, diamondIcon.getY() + diamondIcon.getHeight() / 2.0F, 1);
		useButton.addListener(new FadeClickListener(new Callback() {
			@Override
			public final void call() {
				// Needs at least 5 in the default data value. stopCountdown() ends the count and
				// dismisses without going through close(), so no lose dialog opens.
				if (SaveManager.getDefaultData().getIntValue() >= 5) {
					SaveManager.getDefaultData().decreaseValue(5.0F);
					if (dialog.continueCallback != null) {
						dialog.continueCallback.call();
					}
					dialog.stopCountdown();
				} else {
					// Not enough diamonds: the count pauses and stays paused until
					// setCounting(true) or the next open().
					dialog.counting = false;
					dialog.diamondBar.setVisible(true);
					dialog.diamondBar.refresh();
					dialog.diamondBar.show();
				}
			}
		}));
		final Image watchButton = UiHelper.createImage("dialog/watch-anniu.png");
		content.addActor(watchButton);
		watchButton.setPosition(background.getX() + background.getWidth() / 2.0F, background.getY() + 180.0F, 1);
		watchButton.addListener(new FadeClickListener(new Callback() {
			@Override
			public final void call() {
				// The callback receives a Boolean, and only true continues the game.
				AdHelper.checkVideoReady("ContinueDialog", new ObjectCallback() {
					@Override
					public final void call(Object o) {
						if ((Boolean) o) {
							// Setting gameOver makes any ContinueDialog constructed later start
							// without the watch button (see the check below). The remaining
							// buttons drop 40 to close the gap.
							GameState.gameOver = true;
							watchButton.setVisible(false);
							useButton.moveBy(0.0F, -40.0F);
							diamondIcon.moveBy(0.0F, -40.0F);
							costLabel.moveBy(0.0F, -40.0F);
							dialog.continueCallback.call();
							dialog.stopCountdown();
						}
					}
				});
			}
		}));
		// Applies the same layout change as after a watched video when no ad is available or
		// gameOver is already set at construction.
		if ((!AdHelper.isAdAvailable()) || (GameState.gameOver)) {
			watchButton.setVisible(false);
			useButton.moveBy(0.0F, -40.0F);
			diamondIcon.moveBy(0.0F, -40.0F);
			costLabel.moveBy(0.0F, -40.0F);
		}
	}

	GlyphLabel countdownLabel;
	Callback continueCallback;

	public final void setContinueCallback(Callback continueCallback) {
		this.continueCallback = continueCallback;
	}

	/**
	 * Used by both continue paths and by close().
	 */
	public final void stopCountdown() {
		countdownLabel.clearActions();
		dismiss();
	}
}

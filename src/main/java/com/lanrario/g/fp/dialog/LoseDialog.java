/*
 * Shows a level-failed panel with the level number, the unmet targets marked with a cross, and
 * buttons back to the map or to retry. The layout is built once in the constructor. open replays
 * the cross pop-in, plays the fail music, schedules an ad, recreates the achievements and ranking
 * buttons and refills the in-game ad icons. close is overridden to fade to the main map screen
 * instead of hiding the dialog.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdBanner;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.effects.LzmaUtil;
import com.lanrario.g.fp.board.FruitBoard;
import com.lanrario.g.fp.board.MainMapLayer;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SceneTransitions;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.UiHelper;

public final class LoseDialog extends LevelStarsPanel {
	private Group rewardGroup = new Group();
	private Image wrongIcon;
	private Image achievements, ranking;

	public LoseDialog() {
		setup(3);
		buildHeader();
		// The close button is removed, so the player leaves through the two bottom buttons.
		closeButton.remove();
		levelLabel.setText(GameUtils.format("%d", new Object[]{GameState.levelCount}));

		// lose text
		Image loseWord = UiHelper.createImage("dialog/shibai-wenzi.png");
		content.addActor(loseWord);
		loseWord.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 450, Align.center);

		// target
		final float targetY = background.getY() + 280;

		LevelConfig levelConfig = GameState.currentLevel;
		// An invisible 250 by 80 actor marks the target area; its x and width place the fruit
		// icons and the cross.
		Actor iconsPlaceholder = new Actor();
		iconsPlaceholder.setSize(250, 80);
		iconsPlaceholder.setPosition(background.getX() + 80, targetY);
		content.addActor(iconsPlaceholder);
		if (levelConfig.getType() == LevelType.Fruits) {
			String[] iconPaths = ElementPaths.levelElementPaths(levelConfig);
			// interval is taken from the 250 width before the width may grow to 280, so icon
			// spacing does not change: three icons sit at 62.5, 125 and 187.5 from the area's
			// left, and the extra width only moves the cross.
			float interval = iconsPlaceholder.getWidth() / (iconPaths.length + 1);

			if (iconPaths.length > 2)
				iconsPlaceholder.setWidth(280);

			for (int i = 0; i < iconPaths.length; ++i) {
				Group fruitGroup = new Group();

				Image fruitIcon = UiHelper.createImage(iconPaths[i]);
				fruitGroup.addActor(fruitIcon);
				fruitGroup.setSize(fruitIcon.getWidth(), fruitIcon.getHeight());
				fruitIcon.setPosition(0, 0);

				GlyphLabel label = GameUtils.createCountLabel();
				label.setText(String.valueOf(GameUtils.format("%d",
						new Object[]{levelConfig.getFruitTargets().get(i)[1]})));
				fruitGroup.addActor(label);
				label.setAlignment(Align.center);
				label.setScale(0.9f);
				label.setPosition(fruitIcon.getX() + fruitIcon.getWidth() - 35, fruitIcon.getY() + 5);

				fruitGroup.setPosition(iconsPlaceholder.getX() + (i + 1) * interval, targetY, Align.bottom);
				content.addActor(fruitGroup);

				if (iconPaths.length >= 2) {
					fruitGroup.setOrigin(Align.center);
					fruitGroup.setScale(0.8f);
				}
			}

			wrongIcon = UiHelper.createImage("dialog/cuowu-icon.png");
			content.addActor(wrongIcon);
			// The cross sits 10 pixels inside the area's right edge. With more than two fruits
			// that is 270; it is then moved 10 more, to 280, and shrunk from its left.
			wrongIcon.setPosition(iconsPlaceholder.getX() + iconsPlaceholder.getWidth() - 10, targetY - 15);
			if (iconPaths.length > 2) {
				wrongIcon.moveBy(10, 0);
				wrongIcon.setOrigin(Align.left);
				wrongIcon.setScale(0.8f);
			}
		} else {
			Group typeImage = ElementPaths.levelTypeIcon(levelConfig.getType());
			content.addActor(typeImage);
			typeImage.setScale(1.2f);
			typeImage.setPosition(background.getX() + 160, targetY);

			GlyphLabel label = GameUtils.createCountLabel();
			label.setText(String.valueOf(GameUtils.format("x%d",
					new Object[]{levelConfig.getTargetCount()})));
			content.addActor(label);
			label.setAlignment(Align.bottomLeft);
			label.setPosition(typeImage.getX() + 90, typeImage.getY() + 20);

			wrongIcon = UiHelper.createImage("dialog/cuowu-icon.png");
			content.addActor(wrongIcon);
			// For non-fruit levels the cross uses the 250 width and lands 320 right of the
			// background's left edge.
			wrongIcon.setPosition(iconsPlaceholder.getX() + iconsPlaceholder.getWidth() - 10, targetY - 15);
		}

		// bottom
		Image mainMenuButton = UiHelper.createImage("dialog/zhuye-anniu.png");
		content.addActor(mainMenuButton);

		Image retryButton = UiHelper.createImage("dialog/cohnglai-anniu.png");
		content.addActor(retryButton);

		retryButton.setPosition(background.getX() + background.getWidth() / 2 + 120, background.getY() + 75, Align.bottom);
		mainMenuButton.setPosition(background.getX() + background.getWidth() / 2 - 120, background.getY() + 75, Align.bottom);

		mainMenuButton.addListener(new FadeClickListener(new Callback() {
			@Override
			public void call() {
				// close is overridden below, so this fades to the main map.
				close();
			}
		}));

		retryButton.addListener(new FadeClickListener(new Callback() {
			@Override
			public void call() {
				// The retry is reported to AdHelper before a fresh board replaces the screen.
				AdHelper.retryLevel(GameState.levelCount);
				SceneTransitions.fadeToScreen(new FruitBoard());
			}
		}));

		// ad icon container
		content.addActor(rewardGroup);
		// The ad icon group draws its children without applying a transform of its own.
		rewardGroup.setTransform(false);
	}

	@Override
	public void open() {
		super.open();

		wrongIcon.setOrigin(Align.center);
		// The cross starts flat and, after half a second, stretches open with a short overshoot.
		wrongIcon.setScaleY(0);
		wrongIcon.addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleTo(0.9f, 1.2f, 0.1f),
				Actions.scaleTo(1.1f, 0.9f, 0.1f), Actions.scaleTo(1, 1, 0.05f)));

		AudioManager.getInstance().playMusic("sound/music_fail.mp3");
		AudioManager.getInstance().getMusic().setLooping(false);

		AdHelper.showAfterDelay(0.3f, "LoseDialog", new Callback() {
			@Override
			public void call() {
			}
		});

		// The pair from a previous open is replaced, not stacked.
		if (achievements != null) {
			achievements.remove();
			ranking.remove();
		}
		achievements = LzmaUtil.createAchievementsButton();
		content.addActor(achievements);
		achievements.setPosition(content.getWidth() / 2 - 100, content.getHeight() - 100, Align.top);
		ranking = LzmaUtil.createRankingButton();
		content.addActor(ranking);
		// Achievements is top-aligned, so after setPosition its getY is its bottom edge. The
		// ranking button is bottom-aligned to that same y, so their bottoms line up, 200 apart.
		ranking.setPosition(content.getWidth() / 2 + 100, achievements.getY(), Align.bottom);

		// Cleared on every open so icons from an earlier open do not pile up; when in-game icon
		// ads are off, the group stays empty.
		rewardGroup.clear();

		if (!AdHelper.isInGameIconAdShown())
			return;

		AdBanner adBanner = new AdBanner("LoseDialog");
		Image adImage1 = adBanner.getCenterImage();
		if (adImage1 != null) {
			adImage1.setOrigin(Align.center);
			adImage1.setScale(1f);
			rewardGroup.addActor(adImage1);
			// First image is centred. The second sits its own width plus 70 to the left, the third
			// its own width plus 70 to the right.
			adImage1.setPosition(content.getWidth() / 2f, 120, Align.bottom);
		}
		Image adImage2 = adBanner.getLeftImage();
		if (adImage2 != null) {
			adImage2.setOrigin(Align.center);
			adImage2.setScale(1f);
			rewardGroup.addActor(adImage2);
			adImage2.setPosition(content.getWidth() / 2f - adImage2.getWidth() - 70, 120, Align.bottom);
		}
		Image adImage3 = adBanner.getRightImage();
		if (adImage3 != null) {
			adImage3.setOrigin(Align.center);
			adImage3.setScale(1f);
			rewardGroup.addActor(adImage3);
			adImage3.setPosition(content.getWidth() / 2f + adImage3.getWidth() + 70, 120, Align.bottom);
		}
	}

	@Override
	public void close() {
		SceneTransitions.fadeToScreen(new MainMapLayer());
	}

}

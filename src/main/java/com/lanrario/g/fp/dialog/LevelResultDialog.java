/*
 * Shows the level-won panel. The constructor builds the layout once: header, score readout, goal
 * summary with a check mark, and three buttons. Each open() replays the star, check and button
 * animations and stores the best star count. It also unlocks milestone achievements, submits two
 * leaderboards and schedules either a rating prompt or an ad. Both constructor and open() read
 * GameState.levelCount, score and currentLevel, so these must be set before either runs. The
 * animationDone flag is set when the first button appears, and close() and dismiss() do nothing
 * until then.
 */
package com.lanrario.g.fp.dialog;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdBanner;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.board.FruitBoard;
import com.lanrario.g.fp.board.MainMapLayer;
import com.lanrario.effects.LzmaUtil;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.ToggleActor;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.UiHelper;

public final class LevelResultDialog extends LevelStarsPanel {
	/**
	 * Stays false from each open() until the home button's reveal callback fires; close() and
	 * dismiss() check it so the panel cannot be left before the buttons appear.
	 */
	boolean animationDone = false;

	private GlyphLabel scoreNumber;
	private Image replayButton;
	private Image homeButton, levelListButton, checkIcon;
	private Image achievement, ranking;
	private Group adGroup = new Group();
	/**
	 * Created only if no "Rated" record exists when the panel is constructed; while it is null,
	 * open() never shows the rating prompt.
	 */
	RatingDialog ratingDialog;

	@Override
	public final void close() {
		// Home and level-list both route through here, so taps made before animationDone is set
		// are ignored rather than queued.
		if (animationDone)
			SceneTransitions.fadeToScreen(new MainMapLayer());
	}

	public LevelResultDialog() {
		setup(3);
		buildHeader();
		if (SaveManager.getSaveData().getRecordMsg("Rated") == null)
			ratingDialog = new RatingDialog();

		// star scale effect bg
		Image img1 = UiHelper.createImage("element/texiao-guang.png");
		// Index 0 puts the rotating glow behind every other actor in content.
		content.addActorAt(0, img1);
		img1.setPosition(stars[1].getX() + stars[1].getWidth() / 2, stars[1].getY() - 50, Align.center);
		img1.addAction(repeat(-1, Actions.rotateBy(360, 4)));
		// The origin is set after the action is attached, which is fine because the rotation only
		// runs on later act() calls and then turns around the image centre.
		img1.setOrigin(img1.getWidth() / 2, img1.getHeight() / 2);

		// close button
		closeButton.remove();

		// title
		levelLabel.setText(GameUtils.format("%d", new Object[]{GameState.levelCount}));

		// title 'shengli'
		Image shenglli_wenzi = UiHelper.createImage("dialog/shengli-wenzi.png");
		content.addActor(shenglli_wenzi);
		shenglli_wenzi.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 480, Align.center);

		// score panel
		Image numbers = UiHelper.createImage("dialog/shuju-di.png");
		content.addActor(numbers);
		numbers.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 190, Align.bottom);

		Label score_label = GameUtils.createTitleLabel();
		score_label.setColor(Color.PURPLE);
		score_label.setText("SCORE:");
		content.addActor(score_label);
		score_label.setAlignment(Align.left);
		score_label.setFontScale(0.8f);
		score_label.setPosition(numbers.getX() + 20, numbers.getY() + numbers.getHeight() / 2 + 7, Align.left);

		scoreNumber = GameUtils.createNumberLabel();
		content.addActor(scoreNumber);
		scoreNumber.setAlignment(Align.left);
		// open() sets this text again, because the score can differ on later opens of the same
		// panel.
		scoreNumber.setText("" + GameState.score);
		scoreNumber.setScale(0.9f);
		// Placed 5 px past the label's preferred width so the number follows "SCORE:" whatever the
		// font scale gives.
		scoreNumber.setPosition(score_label.getX() + score_label.getPrefWidth() + 5, score_label.getY(), Align.left);

		float target_y = background.getY() + 320;

		final LevelConfig cfg = GameState.currentLevel;

		Actor target = new Actor();
		target.setSize(250, 80);
		target.setPosition(background.getX() + 80, target_y);
		content.addActor(target);

		// Fruit levels show one icon per target inside a 250×80 box; other level types show a
		// single type icon with an "x<count>" label.
		if (cfg.getType() == LevelType.Fruits) {
			String[] img_paths = ElementPaths.levelElementPaths(cfg);
			// The spacing uses the original 250 px width before any widening. With 3 targets,
			// 250/4 = 62.5, so the icons are centred at +62.5, +125 and +187.5; widening to 280
			// only moves the check mark.
			float elem_w = target.getWidth() / (img_paths.length + 1);
			if (img_paths.length > 2)
				target.setWidth(280);

			for (int i = 0; i < img_paths.length; i++) {
				Group target_elem = new Group();
				Image img = UiHelper.createImage(img_paths[i]);
				target_elem.addActor(img);
				target_elem.setSize(img.getWidth(), img.getHeight());
				img.setPosition(0, 0);

				GlyphLabel count_label = GameUtils.createCountLabel();
				// The index i must match the order of img_paths; the second entry of each fruit
				// target array is the number shown.
				count_label.setText("" + GameUtils.format("%d", new Object[]{cfg.getFruitTargets().get(i)[1]}));
				target_elem.addActor(count_label);
				count_label.setAlignment(Align.center);
				count_label.setScale(0.9f);
				count_label.setPosition(img.getX() + img.getWidth() - 35, img.getY() + 5);

				target_elem.setPosition(target.getX() + elem_w * (i + 1), target_y, Align.bottom);
				content.addActor(target_elem);

				// With two or more targets, each icon shrinks to 0.8 around its centre so
				// neighbours don't overlap.
				if (img_paths.length >= 2) {
					target_elem.setOrigin(Align.center);
					target_elem.setScale(0.8f);
				}
			}

			checkIcon = UiHelper.createImage("dialog/duihao-icon.png");
			content.addActor(checkIcon);
			checkIcon.setPosition(target.getX() + target.getWidth() - 10, target_y - 5);

			// With more than two targets the box is 280 wide, so the check sits at x+270, shifted
			// 10 more to x+280, and is scaled down to match the icons.
			if (img_paths.length > 2) {
				checkIcon.moveBy(10, 0);
				checkIcon.setOrigin(Align.left);
				checkIcon.setScale(0.8f);
			}
		} else {
			Group type_icon = ElementPaths.levelTypeIcon(cfg.getType());
			content.addActor(type_icon);
			type_icon.setScale(1.2f);
			type_icon.setPosition(background.getX() + 160, target_y);

			GlyphLabel count_label = GameUtils.createCountLabel();
			count_label.setText(GameUtils.format("x%d", new Object[]{cfg.getTargetCount()}));
			content.addActor(count_label);
			count_label.setAlignment(Align.bottomLeft);
			count_label.setPosition(type_icon.getX() + 90, type_icon.getY() + 20);

			checkIcon = UiHelper.createImage("dialog/duihao-icon.png");
			content.addActor(checkIcon);
			checkIcon.setPosition(target.getX() + target.getWidth() - 10, target_y - 5);
		}

		// buttons
		homeButton = UiHelper.createImage("dialog/zhuye-anniu.png");
		content.addActor(homeButton);
		replayButton = UiHelper.createImage("dialog/cohnglai-anniu.png");
		content.addActor(replayButton);
		levelListButton = UiHelper.createImage("dialog/juxu-anniu.png");
		content.addActor(levelListButton);

		replayButton.setPosition(background.getX() + background.getWidth() / 2, background.getY() + 55, Align.bottom);
		// Home and level-list are offset from replay's left edge by replay's width plus 40, which
		// leaves 40 px gaps when all widths are equal, and they sit 20 px higher.
		homeButton.setPosition(replayButton.getX() - replayButton.getWidth() - 40, replayButton.getY() + 20);
		levelListButton.setPosition(replayButton.getX() + replayButton.getWidth() + 40, replayButton.getY() + 20);

		homeButton.addListener(new FadeClickListener(new Callback() {
			@Override
			public final void call() {
				close();
			}
		}));

		replayButton.addListener(new FadeClickListener(new Callback() {
			@Override
			public final void call() {
				// Replay does not check animationDone, so it works even while the buttons are
				// still animating in.
				AdHelper.retryLevel(GameState.levelCount);
				SceneTransitions.fadeToScreen(new FruitBoard());
			}
		}));

		levelListButton.addListener(new FadeClickListener(new Callback() {

			@Override
			public final void call() {
				// Only the level-list path sets isAutoNext back to true before leaving. The home
				// path does not.
				GameState.isAutoNext = true;
				close();
			}
		}));

		// Constructing the panel clears the flag, so it is true on leaving only if the level-list
		// button was tapped after this point.
		GameState.isAutoNext = false;
		content.addActor(adGroup);
		adGroup.setTransform(false);
	}

	@Override
	public final void open() {
		super.open();
		scoreNumber.setText("" + GameState.score);
		// Resetting here makes every reopen block close and dismiss again until the buttons are
		// back.
		animationDone = false;
		float astart = 0f;
		final LevelConfig cfg = GameState.currentLevel;

		int star = 0;
		// Each star threshold the score reaches plays a star, and star ends as the highest index
		// reached plus one. Example: score 1500 with thresholds 1000, 2000, 3000 gives only i=0,
		// so star=1 and astart=1.5.
		for (int i = 0; i < 3; i++) {
			if (GameState.score >= cfg.getStarScores()[i]) {
				final ToggleActor starSlot = stars[i];
				Image star1 = UiHelper.createImage("dialog/xingxing-icon.png");
				star1.setPosition(starSlot.getX(), starSlot.getY());
				star1.setOrigin(Align.center);
				star1.setRotation(starSlot.getRotation());
				content.addActor(star1);

				star1.setScale(1.4f);
				star1.getColor().a = 0;
				// Star i fades and shrinks in at 0.5+0.5i s, lights its slot through the callback,
				// then bursts outward and fades so only the selected slot remains.
				star1.addAction(sequence(delay(i * 0.5f + 0.5f), parallel(scaleTo(1, 1, 0.3f), fadeIn(0.3f)),
						new ActionCallback() {
							@Override
							public final void run() {
								starSlot.setSelected(true);
							}
						}, parallel(scaleTo(2.1f, 2.1f, 0.2f), fadeOut(0.2f))));
				star = i + 1;
				// buttons start appearing after the last earned star
				astart = 1.5f + i * 0.5f;
				final int starIndex = i + 1;
				ActionCallback sound = new ActionCallback() {

					@Override
					public final void run() {
						AudioManager.getInstance().playSound(GameUtils.format("sound/sound.star.%d.mp3", new Object[]{starIndex}));
					}
				};
				// The sounds run on a 0.3 s spacing, ahead of the stars, which start at 0.5 s.
				addActor(SceneTransitions.createDelayedActor(i * 0.3f, sound));
			}
		}

		// every third level asks for a rating until the player has rated
		if (GameState.levelCount % 3 == 0 && ratingDialog != null) {
			ActionCallback showrating = new ActionCallback() {

				@Override
				public final void run() {
					GameUtils.stage.addActor(ratingDialog);
					ratingDialog.open();
				}
			};
			// The rating prompt and the ad are alternatives; either one is scheduled 0.1 s before
			// the first button appears.
			addActor(SceneTransitions.createDelayedActor(astart - 0.1f, showrating));
		} else {
			AdHelper.showAfterDelay(astart - 0.1f, "WinDialog", new Callback() {

				@Override
				public final void call() {
				}
			});
		}

		for (int i = 0; i < 3; i++) {
			// Buttons appear 0.2 s apart in the order home, replay, level-list, so home's callback
			// is the one that first sets animationDone, at astart.
			Actor button = i == 0 ? homeButton : (i == 1 ? replayButton : levelListButton);
			button.setVisible(false);
			button.setOrigin(Align.center);
			button.setScale(1.4f);
			button.getColor().a = 0;
			button.addAction(sequence(delay(i * 0.2f + astart), visible(true),
					new ActionCallback() {
						@Override
						public final void run() {
							if (!animationDone) {
								animationDone = true;
							}
						}
					},
					parallel(scaleTo(1.1f, 0.9f, 0.2f), fadeIn(0.2f)),
					scaleTo(0.9f, 1.1f, 0.1f), scaleTo(1.0f, 1.0f, 0.05f)));
		}

		// Records are keyed by level number and only raised. A first clear stores even 0 stars,
		// and replaying 3-star level 4 for 2 stars leaves 3.
		Integer prevStar_0 = SaveManager.getSaveData().getLevelRecords().get(GameState.levelCount);
		if (prevStar_0 == null || star > prevStar_0) {
			SaveManager.getSaveData().getLevelRecords().put(GameState.levelCount, star);
		}

		// This runs on every win of a milestone level, not just the first, so unlockAchieve is
		// called again on replays.
		if (GameState.levelCount == 1) {
			Achieves.Achievement_first_try.unlockAchieve();
		} else if (GameState.levelCount == 5) {
			Achieves.Achievement_easy_pass.unlockAchieve();
		} else if (GameState.levelCount == 17) {
			Achieves.Achievement_green_land_adventurer.unlockAchieve();
		} else if (GameState.levelCount == 27) {
			Achieves.Achievement_still_on_travel.unlockAchieve();
		} else if (GameState.levelCount == 46) {
			Achieves.Achievement_snow_on_foot.unlockAchieve();
		} else if (GameState.levelCount == 60) {
			Achieves.Achievement_cold_world.unlockAchieve();
		} else if (GameState.levelCount == 70) {
			Achieves.Achievement_another_green_land.unlockAchieve();
		} else if (GameState.levelCount == 100) {
			Achieves.Achievement_coffeesugar.unlockAchieve();
		}

		int allStars = 0;
		// Only unbroken records from level 1 are summed: with levels 1 and 2 recorded, 3 missing
		// and 4 recorded, only 1 and 2 count.
		for (int i = 1; i <= GameState.countLevels(); i++) {
			Integer level_star = SaveManager.getSaveData().getLevelRecords().get(i);
			if (level_star == null)
				break;
			allStars += level_star;
		}
		Achieves.Leaderboard_star_collector.submitLeaderboard(allStars);
		// This submits the current level's number, not the count of recorded levels.
		Achieves.leaderboard_finished_levels.submitLeaderboard(GameState.levelCount);

		checkIcon.setOrigin(Align.center);
		checkIcon.setScaleY(0);
		// The check mark starts flattened to height 0 and pops in with a squash-and-stretch at 0.5
		// s.
		checkIcon.addAction(sequence(delay(0.5f),
				scaleTo(0.9f, 1.2f, 0.1f),
				scaleTo(1.1f, 0.9f, 0.1f),
				scaleTo(1.0f, 1.0f, 0.05f)));

		// The pair from a previous open is replaced, not stacked.
		if (achievement != null) {
			achievement.remove();
			ranking.remove();
		}
		achievement = LzmaUtil.createAchievementsButton();
		content.addActor(achievement);
		achievement.setPosition(content.getWidth() / 2 - 100, content.getHeight() - 100, Align.top);
		ranking = LzmaUtil.createRankingButton();
		content.addActor(ranking);
		// Achievement is top-anchored; ranking uses achievement's resulting bottom y with bottom
		// alignment, so the two share a bottom edge 200 px apart horizontally.
		ranking.setPosition(content.getWidth() / 2 + 100, achievement.getY(), Align.bottom);

		// Clearing first stops ad images from an earlier open from piling up; each of the three
		// slots is added only when non-null.
		adGroup.clear();
		if (AdHelper.isInGameIconAdShown()) {
			AdBanner adLayer = new AdBanner("WinDialog");
			Image banner = adLayer.getCenterImage();
			if (banner != null) {
				banner.setOrigin(Align.center);
				banner.setScale(1);
				adGroup.addActor(banner);
				banner.setPosition(content.getWidth() / 2, 120, Align.bottom);
			}

			Image left = adLayer.getLeftImage();
			if (left != null) {
				left.setOrigin(Align.center);
				left.setScale(1);
				adGroup.addActor(left);
				left.setPosition(content.getWidth() / 2 - left.getWidth() - 70, 120, Align.bottom);
			}

			Image right = adLayer.getRightImage();
			if (right != null) {
				right.setOrigin(Align.center);
				right.setScale(1);
				adGroup.addActor(right);
				right.setPosition(content.getWidth() / 2 + right.getWidth() + 70, 120, Align.bottom);
			}
		}
	}

	@Override
	public final void dismiss() {
		// Taps on the dismiss path are ignored until the first button has appeared, the same rule
		// close() follows.
		if (animationDone)
			super.dismiss();
	}
}

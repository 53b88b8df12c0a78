/*
 * Shows the player's daily missions as a column of rows and pays out their rewards. The mission
 * set lives in the save data: resetDailyMissions draws a fresh set once per day, refreshMissions
 * rebuilds every row from those records, and claimReward credits an item, marks the record done,
 * redraws and saves. Each record's reward state picks its row: rewardStateThree shows progress,
 * rewardStateTwo shows a claim button and rewardStateOne shows a done flag. Mission id 1 is
 * claimed by watching a video ad, while other ids pay out at once with a fly-out effect.
 * countClaimable gives callers the number of rewards waiting to be claimed.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.ui.SaveManager;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DailyMissionDialog extends BaseDialog {
	/**
	 * Holds one row group per mission record; refreshMissions clears and refills it on every call.
	 */
	private Group missionList = new Group();

	public DailyMissionDialog() {
		setup(1);
		// The daily reset runs before the first refresh, so a stale set from an earlier day is
		// never drawn.
		resetDailyMissions();
		setTitleImage("dialog/daily task.png");

		content.addActor(missionList);
		refreshMissions();
	}

	@Override
	public void open() {
		super.open();
		// Rebuilds the rows on each open, because progress and reward states in the save data may
		// have changed while the dialog was closed.
		refreshMissions();
	}

	private static void resetDailyMissions() {
		// Runs only when the stored record time is not today; otherwise the existing records are
		// kept, so repeated calls within one day change nothing.
		if (!GameUtils.isToday(SaveManager.getSaveData().getDailyMissionRecordTime())) {
			// reset daily mission
			SaveManager.getSaveData().getDailyMissionRecords().clear();
			SaveManager.getSaveData().setDailyMissionRecordTime(System.currentTimeMillis());

			// shuffle and select mission
			List<Integer> missionIds = new ArrayList<Integer>();
			final List<Integer> params = new ArrayList<Integer>();
			// Mission ids start at 2, so ids 0 and 1 are never drawn. For example, 10 configs give
			// a pool of ids 2–10.
			for (int i = 2; i <= ConfigManager.getInstance().getConfigs(MissionConfig.class).size(); ++i) {
				missionIds.add(i);
			}
			// i is the record key from 1 to 5 and only advances when a mission is accepted, so a
			// draw whose param is already used is discarded. The loop also stops when the pool
			// empties, so fewer than five records may be written, keyed 1..k without gaps.
			for (int i = 1; i <= 5 && missionIds.size() > 0;) {
				// Drawing by removal means no mission id is picked twice.
				int randomMissionId = missionIds.remove(RandomUtil.randomInt(missionIds.size()));
				MissionConfig config = ConfigManager.getInstance().getConfig(MissionConfig.class, randomMissionId);
				if (!params.contains(config.getParam())) {
					params.add(config.getParam());
					MissionStatus missionRecord = new MissionStatus();
					missionRecord.setMissionId(randomMissionId);
					missionRecord.setCurrentValue(0);
					// New missions start in rewardStateThree, the in-progress state that
					// refreshMissions shows as a progress bar.
					missionRecord.setRewardState(ElementPaths.rewardStateThree);
					SaveManager.getSaveData().getDailyMissionRecords().put(i, missionRecord);

					++i;
				}
			}

			// A single save after the whole draw covers both the cleared map and the new time
			// stamp.
			SaveManager.saveGame();
		}
	}

	public int countClaimable() {
		// Resets first, so a count taken on a new day sees the fresh set, which has nothing
		// claimable.
		resetDailyMissions();

		Map<Integer, MissionStatus> records = SaveManager.getSaveData().getDailyMissionRecords();
		int count = 0;
		for (int i = 0; i < records.size(); ++i) {
			// Keys are read as 1..size, matching how resetDailyMissions numbers the records.
			if (records.get(i + 1).getRewardState() == ElementPaths.rewardStateTwo)
				count++;
		}
		return count;
	}

	public void refreshMissions() {
		missionList.clear();

		Map<Integer, MissionStatus> records = SaveManager.getSaveData().getDailyMissionRecords();
		for (int i = 0; i < records.size(); ++i) {
			final MissionStatus m_status = records.get(i + 1);
			final MissionConfig missionConfig = ConfigManager.getInstance().getConfig(MissionConfig.class, m_status.getMissionId());
			if (missionConfig == null) {
				// A record whose mission config is missing is reported and skipped. Its slot stays
				// empty, because row positions come from i and not from a running count.
				UiHelper.showInfo("MissionConfig Id[" + (i + 1) + "] not found!");
				continue;
			}

			Group missionGroup = new Group();
			Image background = UiHelper.createImage("dialog/shuju-zhuangshi-di.png");
			missionGroup.addActor(background);
			missionGroup.setSize(background.getWidth(), background.getHeight());

			final Label descriptionLabel = GameUtils.createTextLabel();
			descriptionLabel.setAlignment(Align.left);
			descriptionLabel.setText(missionConfig.getDescription());
			descriptionLabel.setFontScale(0.7f);
			missionGroup.addActor(descriptionLabel);
			descriptionLabel.setPosition(45, 98);

			Group effectCenter = null;
			// Only Golden and Fruit missions get a target icon, and the requirement label is added
			// only when an icon was made.
			switch (missionConfig.getType()) {
			case Golden:
				effectCenter = ElementPaths.levelTypeIcon(LevelType.Golden);
				missionGroup.addActor(effectCenter);
				break;

			case Fruit:
				effectCenter = new FruitBombActor(missionConfig.getParam());
				missionGroup.addActor(effectCenter);
				effectCenter.setScale(0.5f);
				break;

			default:
				break;
			}
			if (effectCenter != null) {
				effectCenter.setPosition(175, 45);
				GlyphLabel progress = GameUtils.createCountLabel();
				progress.setText(GameUtils.format("x%d",
						new Object[]{missionConfig.getRequirement()}));
				progress.setPosition(effectCenter.getX() + 40, effectCenter.getY() + 3);
				progress.setScale(0.8f);
				missionGroup.addActor(progress);
			}

			Image rewardIcon = UiHelper.createImage(ElementPaths.itemPicPath(missionConfig.getRewardItem()));
			// Fits the reward icon into a 50-pixel box by its longer side: a 100 by 80 image gets
			// scale 0.5.
			rewardIcon.setScale(50f / Math.max(rewardIcon.getWidth(), rewardIcon.getHeight()));
			rewardIcon.setPosition(90, 25);
			missionGroup.addActor(rewardIcon);

			GlyphLabel rewardCountLabel = GameUtils.createCountLabel();
			rewardCountLabel.setText(GameUtils.format("x%d",
					new Object[]{missionConfig.getRewardCount()}));
			rewardCountLabel.setPosition(130, 30);
			missionGroup.addActor(rewardCountLabel);

			final Image collectButton = UiHelper.createImage("dialog/anniu-green.png");
			// With Align.left, x is the left edge and y the vertical centre, so the button's right
			// edge ends 20 pixels inside the background and its centre sits 5 above the middle.
			collectButton.setPosition(background.getWidth() - collectButton.getWidth() - 20,
					background.getHeight() / 2 + 5, Align.left);
			missionGroup.addActor(collectButton);
			if (m_status.getRewardState() == ElementPaths.rewardStateTwo) {
				// In the claimable state, a second copy of the button image takes the clicks, with
				// the watch or get label drawn on top.
				final Image grayButton = UiHelper.createImage("dialog/anniu-green.png");
				missionGroup.addActor(grayButton);
				grayButton.setPosition(collectButton.getX(), collectButton.getY());

				Image actionImage;
				if (m_status.getMissionId() == 1) {
					actionImage = UiHelper.createImage("dialog/watch.png");
				} else {
					actionImage = UiHelper.createImage("dialog/get.png");
				}
				missionGroup.addActor(actionImage);
				actionImage.setPosition(grayButton.getX() + grayButton.getWidth() / 2f,
						grayButton.getY() + grayButton.getHeight() / 2f, Align.center);
				// Touch is turned off on the label so that clicks on it fall through to the button
				// below.
				UiHelper.disableTouch(actionImage);

				final DailyMissionDialog self = this;
				grayButton.addListener(new FadeClickListener(new Callback() {
					@Override
					public void call() {
						self.claimReward(m_status, grayButton);
					}
				}));
			} else if (m_status.getRewardState() == ElementPaths.rewardStateOne) {
				collectButton.setVisible(false);

				Image doneFlag = UiHelper.createImage("dialog/done.png");
				float positionY = collectButton.getY() + collectButton.getHeight() / 2f;
				doneFlag.setPosition(collectButton.getX() + collectButton.getWidth() / 2f, positionY,
						Align.center);
				missionGroup.addActor(doneFlag);
			} else if (m_status.getRewardState() == ElementPaths.rewardStateThree) {
				collectButton.setVisible(false);

				Image progressFrame = UiHelper.createImage("dialog/jindu-aocao.png");
				progressFrame.setPosition(collectButton.getX() + collectButton.getWidth() / 2f,
						collectButton.getY() + collectButton.getHeight() / 2f, Align.center);
				missionGroup.addActor(progressFrame);

				HpBar progressBar = new HpBar(UiHelper.loadRegion("dialog/jindu-aocao2.png"), HpBar.BarType.Horizon);
				progressBar.setMax(missionConfig.getRequirement(), true);
				missionGroup.addActor(progressBar);
				progressBar.setPosition(progressFrame.getX(),
						progressFrame.getY() - 2);
				progressBar.setValue(m_status.getCurrentValue(), true);

				GlyphLabel label = GameUtils.createCountLabel();
				missionGroup.addActor(label);
				label.setText(GameUtils.format("%d/%d",
						new Object[]{m_status.getCurrentValue(), missionConfig.getRequirement()}));
				label.setAlignment(Align.center);
				label.setPosition(collectButton.getX() + collectButton.getWidth() / 2f,
						collectButton.getY() + collectButton.getHeight() / 2f, Align.center);
			}

			// Rows hang downwards from 765 above the background's bottom: with rows 150 high, row
			// i=2 has its top at background y + 465.
			missionGroup.setPosition(content.getWidth() / 2, this.background.getY() + 765 + 0 -
					(missionGroup.getHeight() + 0) * i, Align.top);
			missionList.addActor(missionGroup);
		}

	}

	/**
	 * Credits the reward of a claimable record, marks it rewardStateOne, rebuilds the rows and
	 * saves. For mission 1, all of this waits for the ad callback and happens only when it reports
	 * true; if no ad is available, nothing changes.
	 */
	protected void claimReward(final MissionStatus m_status, Actor collectButton) {
		MissionConfig missionConfig = ConfigManager.getInstance().getConfig(MissionConfig.class, m_status.getMissionId());
		if (m_status.getMissionId() == 1) {
			if (!AdHelper.isAdAvailable())
				UiHelper.showFadingLabel("Video not loaded!").setFontScale(2);
			else {
				final DailyMissionDialog self = this;
				AdHelper.checkVideoReady("MissionDialog", new ObjectCallback() {
					@Override
					public void call(Object data) {
						Boolean success = (Boolean) data;
						if (success != null && success) {
							MissionConfig missionConfig = ConfigManager.getInstance().getConfig(MissionConfig.class,
									m_status.getMissionId());
							SaveManager.getDataSlot(missionConfig.getRewardItem().getItemId())
									.increaseValue(missionConfig.getRewardCount());

							m_status.setRewardState(ElementPaths.rewardStateOne);
							self.refreshMissions();
							SaveManager.saveGame();
						}
					}
				});
			}
		} else {
			// The button centre is taken in its parent's space and converted to stage space before
			// refreshMissions detaches the row, so the effect starts where the button was.
			Vector2 rewardPosStage = new Vector2(collectButton.getX() + collectButton.getWidth() / 2f,
					collectButton.getY() + collectButton.getHeight() / 2f);
			collectButton.getParent().localToStageCoordinates(rewardPosStage);
			// The effect goes on the stage root, not on the row, so the refresh that follows does
			// not remove it.
			ShopDialog.playRewardEffect(missionConfig.getRewardItem(), GameUtils.stage.getRoot(),
					rewardPosStage.x, rewardPosStage.y,
					missionConfig.getRewardCount());
			SaveManager.getDataSlot(missionConfig.getRewardItem().getItemId()).increaseValue(
					missionConfig.getRewardCount());
			m_status.setRewardState(ElementPaths.rewardStateOne);
			refreshMissions();
			SaveManager.saveGame();
		}
	}
}

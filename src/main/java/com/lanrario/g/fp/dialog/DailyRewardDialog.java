/*
 * Builds a seven-day login reward board and grants the reward for the next day in the cycle. The
 * day reached is the number of stored login records plus one, wrapping from 8 back to 1. The
 * constructor highlights that day and ticks the earlier ones; claimReward() pays the configured
 * ItemCount for it, records the current time and animates the tick in. Tiles are built only when
 * isRewardAvailable() is true at construction, and claimReward() indexes into them.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.g.fp.config.ItemCount;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.ui.SaveManager;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.UiHelper;

public final class DailyRewardDialog extends BaseDialog {
	/**
	 * Tiles for days 1 to 7 sit at indices 0 to 6; they stay unfilled when no reward was available
	 * at construction.
	 */
	private Group[] dayGroups = new Group[7];

	public DailyRewardDialog() {
		setup(2);
		setTitleImage("dialog/daily reward.png");
		if (isRewardAvailable()) {
			// With 3 records the next day is 4, so days 1 to 3 get a tick and day 4 gets the
			// highlighted background.
			int nextDayIndex = SaveManager.getSaveData().getLoginRecords().size() + 1;
			// after the seventh day the cycle starts over
			if (nextDayIndex == 8)
				nextDayIndex = 1;
			for (int i = 1; i <= 7; i++) {
				Group tmp = new Group();
				// Days 1 to 6 use a small tile with the icon centered; day 7 uses a wide tile with
				// the icon and count left-aligned (Align value 8).
				if (i < 7) {
					Image bg;
					if (i != nextDayIndex) {
						bg = UiHelper.createImage("dialog/qiandao-daoju-di.png");
					} else {
						bg = UiHelper.createImage("dialog/qiandao-daoju-di2.png");
					}
					tmp.addActor(bg);
					tmp.setSize(bg.getWidth(), bg.getHeight());
					Image nub = UiHelper.createImage(GameUtils.format("dialog/day%d.png", new Object[] { Integer.valueOf(i) }));
					tmp.addActor(nub);
					nub.setPosition(bg.getWidth() / 2.0F, bg.getHeight(), 1);
					// Reward for day i, read from config keyed by the day number.
					ItemCount itemCount = ConfigManager.getInstance().getConfig(ItemCount.class, i);
					Image item = UiHelper.createImage(ElementPaths.itemPicPath(itemCount.getItemType()));
					tmp.addActor(item);
					item.setPosition(bg.getWidth() / 2.0F, bg.getHeight() / 2.0F + 5.0F, 1);
					GlyphLabel label = GameUtils.createCountLabel();
					label.setText(GameUtils.format("x%d", new Object[] { Integer.valueOf(itemCount.getCount()) }));
					label.setAlignment(1);
					tmp.addActor(label);
					label.setPosition(item.getX() + item.getHeight() / 2.0F, 35.0F, 1);
					if (i < nextDayIndex) {
						Image tmp3 = UiHelper.createImage("dialog/duihao-icon.png");
						tmp.addActor(tmp3);
						tmp3.setPosition(bg.getWidth(), 35.0F, 1);
						tmp3.setOrigin(1);
						tmp3.setScale(0.5F);
					}
				} else {
					Image bg;
					if (i != nextDayIndex) {
						bg = UiHelper.createImage("dialog/qiandao-daoju-di3.png");
					} else {
						bg = UiHelper.createImage("dialog/qiandao-daoju-di4.png");
					}
					tmp.addActor(bg);
					tmp.setSize(bg.getWidth(), bg.getHeight());
					Image nub = UiHelper.createImage(GameUtils.format("dialog/day%d.png", new Object[] { Integer.valueOf(i) }));
					tmp.addActor(nub);
					nub.setPosition(bg.getWidth() / 2.0F, bg.getHeight(), 1);
					ItemCount itemCount = ConfigManager.getInstance().getConfig(ItemCount.class, i);
					Image item = UiHelper.createImage(ElementPaths.itemPicPath(itemCount.getItemType()));
					tmp.addActor(item);
					item.setPosition(40.0F, bg.getHeight() / 2.0F + 5.0F, 8);
					GlyphLabel lab = GameUtils.createNumberLabel();
					lab.setText(GameUtils.format("x%d", new Object[] { Integer.valueOf(itemCount.getCount()) }));
					lab.setAlignment(8);
					tmp.addActor(lab);
					lab.setPosition(item.getX() + item.getWidth() + 50.0F, item.getY() + item.getHeight() / 2.0F, 8);
					if (i < nextDayIndex) {
						Image tmp3 = UiHelper.createImage("dialog/duihao-icon.png");
						tmp.addActor(tmp3);
						tmp3.setPosition(bg.getWidth(), 35.0F, 1);
						tmp3.setOrigin(1);
						tmp3.setScale(0.5F);
					}
				}
				this.dayGroups[(i - 1)] = tmp;
				content.addActor(this.dayGroups[(i - 1)]);
			}
			// Day 2 is centered on the top row, and days 1 and 3 are centered 100 beyond its left
			// and right edges. Day 5 sits one tile height plus 40 below day 2, with days 4 and 6
			// beside it, and day 7 is centered near the panel bottom.
			this.dayGroups[1].setPosition(background.getX() + background.getWidth() / 2.0F, background.getY() + 550.0F, 1);
			this.dayGroups[0].setPosition(this.dayGroups[1].getX() - 100.0F, this.dayGroups[1].getY(), 4);
			this.dayGroups[2].setPosition(this.dayGroups[1].getX() + this.dayGroups[1].getWidth() + 100.0F, this.dayGroups[1].getY(), 4);
			this.dayGroups[4].setPosition(this.dayGroups[1].getX(), this.dayGroups[1].getY() - this.dayGroups[1].getHeight() - 40.0F);
			this.dayGroups[3].setPosition(this.dayGroups[4].getX() - 100.0F, this.dayGroups[4].getY(), 4);
			this.dayGroups[5].setPosition(this.dayGroups[4].getX() + this.dayGroups[4].getWidth() + 100.0F, this.dayGroups[4].getY(), 4);
			this.dayGroups[6].setPosition(background.getX() + background.getWidth() / 2.0F, background.getY() + 160.0F, 1);
		}
	}

	/**
	 * Must follow a construction during which a reward was available, since it reads dayGroups. It
	 * recomputes the index from the records before adding a new one, so it matches the day the
	 * constructor highlighted.
	 */
	public final void claimReward() {
		SaveManager.getSaveData().setLoginRecordTime(System.currentTimeMillis());
		int nextDayIndex = SaveManager.getSaveData().getLoginRecords().size() + 1;
		if (nextDayIndex == 8) {
			nextDayIndex = 1;
		}
		ItemCount itemCount = ConfigManager.getInstance().getConfig(ItemCount.class, nextDayIndex);
		// Adds the count to the save slot for the item's id.
		SaveManager.getDataSlot(itemCount.getItemType().getItemId()).increaseValue(itemCount.getCount());
		// A new cycle is starting: with 7 records the index wrapped to 1, so the old records are
		// cleared and the map ends up holding only day 1.
		if (nextDayIndex == 1) {
			SaveManager.getSaveData().getLoginRecords().clear();
		}
		SaveManager.getSaveData().getLoginRecords().put(nextDayIndex, new MissionStatus());
		Image tmp3 = UiHelper.createImage("dialog/duihao-icon.png");
		Group tmp = this.dayGroups[(nextDayIndex - 1)];
		tmp.addActor(tmp3);
		tmp3.getColor().a = 0.0F;
		tmp3.setPosition(tmp.getWidth(), 35.0F, 1);
		tmp3.setScale(2.0F);
		tmp3.setOrigin(1);
		// The tick starts transparent at twice its size, waits 0.3 s, then shrinks to the 0.5
		// scale used by the constructor's ticks while fading in over 0.3 s.
		tmp3.addAction(Actions.sequence(Actions.delay(0.3F), Actions.parallel(Actions.scaleTo(0.5F, 0.5F, 0.3F), Actions.fadeIn(0.3F))));
		if (itemCount.getItemType() == ItemType.Diamond) {
			// Diamond rewards also play the shop's diamond effect, starting near the claimed tile.
			ShopDialog.playDiamondEffect(this.content, tmp.getX() + 60.0F, tmp3.getY() + tmp.getY() + 70.0F, itemCount.getCount());
		}
	}

	/**
	 * True unless GameUtils.isToday reports the last claim time as today.
	 */
	public static boolean isRewardAvailable() {
		return !GameUtils.isToday(SaveManager.getSaveData().getLoginRecordTime());
	}
}

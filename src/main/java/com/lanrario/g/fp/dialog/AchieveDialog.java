/*
 * Shows the next five achievement rewards after the ones already claimed, each with a progress bar
 * of the player's total stars against that reward's star threshold. The number of claim records is
 * used as an offset, so the config ids shown are records+1 to records+5. This relies on claims
 * being made in id order. countUnlockable applies the same total-and-threshold test without
 * building any UI. Claiming grants every reachable reward, records each one by config id and
 * rebuilds the list, which moves the window forward. open() rebuilds first, so the dialog always
 * reflects the current save data.
 */
package com.lanrario.g.fp.dialog;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.g.fp.config.LevelReward;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.ui.SaveManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.loader.ConfigLoader;
import p.sunmes.les.util.UiHelper;

public final class AchieveDialog extends BaseDialog {
    private Group itemGroup;
    /**
     * The rewards the claim button will grant. refresh() rebuilds it and the click handler reads
     * it.
     */
    List<LevelReward> items = new ArrayList<>();
    private Image claimButton;

    /**
     * Sums the stars of all level records and counts how many of the next five reward ids are
     * reachable. Example: with 3 claims, ids 4 to 8 are checked. With 25 stars and thresholds 20,
     * 30, 40, 50 and 60, the result is 1.
     */
    public static int countUnlockable() {
        int count = 0;
        int l = SaveManager.getSaveData().getAchiveRecords().size();
        int star = 0;
        Iterator levelIterator = SaveManager.getSaveData().getLevelRecords().values().iterator();

        while (levelIterator.hasNext()) {
            Integer levelStar = (Integer) levelIterator.next();
            star += levelStar.intValue();
        }

        // An id with no config returns null and is skipped, so near the end of the table fewer
        // than five rewards count.
        for (int i = 0; i < 5; ++i) {
            LevelReward reward = ConfigLoader.getInstance().getConfig(LevelReward.class, l + i + 1);
            if (reward != null && star >= reward.getStarCount()) {
                ++count;
            }
        }

        return count;
    }

    public AchieveDialog() {
        this.setup(2);
        this.setTitleImage("dialog/chengjiu-zi.png");
        this.itemGroup = new Group();
        this.content.addActor(this.itemGroup);
        this.claimButton = UiHelper.createImage("dialog/chengjiu-anniu.png");
        this.content.addActor(this.claimButton);
        // Alignment 4 is libGDX Align.bottom, so the button's bottom center sits 65 units above
        // the background's base.
        this.claimButton.setPosition(this.background.getX() + this.background.getWidth() / 2.0F, this.background.getY() + 65.0F, 4);
        final AchieveDialog dialog = this;
        this.claimButton.addListener(new FadeClickListener(new Callback() {
            @Override
            public final void call() {
                if (!dialog.items.isEmpty()) {
                    // The reward effects start at y 806 and step down 91 per reward, so several
                    // rewards claimed together play stacked on the stage root.
                    float y = 806.0F;
                    Iterator rewardIterator = dialog.items.iterator();

                    while (rewardIterator.hasNext()) {
                        LevelReward reward = (LevelReward) rewardIterator.next();
                        SaveManager.getDataSlot(reward.getRewardType().getItemId()).increaseValue(reward.getRewardCount());
                        // Each new record raises the record count that refresh() uses as its
                        // offset. Without it the same rewards would stay claimable.
                        SaveManager.getSaveData().getAchiveRecords().put(reward.getConfigId(), new MissionStatus());
                        ShopDialog.playRewardEffect(reward.getRewardType(), GameUtils.stage.getRoot(), 556.0F, y, reward.getRewardCount());
                        y -= 91.0F;
                    }

                    // The rebuild recomputes the items, so a second tap cannot grant the same
                    // rewards again.
                    dialog.refresh();
                }

            }
        }));
        this.itemGroup.setPosition(this.background.getX() + this.background.getWidth() / 2.0F, this.background.getY() + 600.0F);
    }

    public final void refresh() {
        // Both the widgets and the claim list are cleared, so repeated opens don't pile up rows or
        // rewards.
        this.itemGroup.clear();
        this.items.clear();
        int l = SaveManager.getSaveData().getAchiveRecords().size();
        int star = 0;
        Iterator levelIterator = SaveManager.getSaveData().getLevelRecords().values().iterator();

        while (levelIterator.hasNext()) {
            Integer levelStar = (Integer) levelIterator.next();
            star += levelStar.intValue();
        }

        // Row offset inside itemGroup. Each existing reward moves it down 90 units, so missing ids
        // leave no gaps.
        float y = 0.0F;

        for (int i = 0; i < 5; ++i) {
            LevelReward reward = ConfigLoader.getInstance().getConfig(LevelReward.class, l + i + 1);
            if (reward != null) {
                // Rows are drawn for unreachable rewards as well, but only reachable ones go into
                // items.
                if (star >= reward.getStarCount()) {
                    this.items.add(reward);
                }

                Image star1 = UiHelper.createImage("dialog/chengjiu-jindudi.png");
                this.itemGroup.addActor(star1);
                // Alignment 1 is Align.center. The frame, bar and fraction label all center on (0,
                // y) so they overlap as one row.
                star1.setPosition(0.0F, y, 1);
                HpBar hpBar = new HpBar(UiHelper.loadRegion("dialog/chengjiu-jindutiao.png"), HpBar.BarType.Horizon);
                hpBar.setMax(reward.getStarCount(), true);
                this.itemGroup.addActor(hpBar);
                hpBar.setPosition(0.0F, y, 1);
                hpBar.setValue(star, true);
                Image starIcon = UiHelper.createImage("dialog/xingxing-icon.png");
                starIcon.setPosition(star1.getX(), star1.getY() + star1.getHeight() / 2.0F, 1);
                starIcon.setOrigin(1);
                // Scales the star to 60 units wide and the reward icon below to 70 units tall,
                // whatever the texture sizes.
                starIcon.setScale(60.0F / starIcon.getWidth());
                this.itemGroup.addActor(starIcon);
                Image icon = UiHelper.createImage(ElementPaths.itemPicPath(reward.getRewardType()));
                // Alignment 8 is Align.left. The icon's left edge goes 20 units inside the frame's
                // right end.
                icon.setPosition(star1.getX() + star1.getWidth() - 20.0F, star1.getY() + star1.getHeight() / 2.0F, 8);
                icon.setOrigin(8);
                icon.setScale(70.0F / icon.getHeight());
                this.itemGroup.addActor(icon);
                GlyphLabel count = GameUtils.createCountLabel();
                // Shows progress as total/threshold, for example "25/30".
                count.setText(GameUtils.format("%d/%d", new Object[]{Integer.valueOf(star), Integer.valueOf(reward.getStarCount())}));
                count.setAlignment(1);
                count.setPosition(0.0F, y, 1);
                this.itemGroup.addActor(count);
                GlyphLabel countLabel = GameUtils.createCountLabel();
                countLabel.setText(GameUtils.format("x%d", new Object[]{Integer.valueOf(reward.getRewardCount())}));
                countLabel.setPosition(icon.getX() + 35.0F, icon.getY() + 15.0F);
                countLabel.setScale(0.8F);
                this.itemGroup.addActor(countLabel);
                y -= 90.0F;
            }
        }

        // With nothing claimable the button is dimmed to half alpha and stops taking touches.
        // Otherwise both are restored.
        if (this.items.isEmpty()) {
            UiHelper.disableTouch(this.claimButton);
            this.claimButton.getColor().a = 0.5F;
        } else {
            this.claimButton.getColor().a = 1.0F;
            UiHelper.enableTouch(this.claimButton);
        }

    }

    @Override
    public final void open() {
        super.open();
        this.refresh();
    }
}

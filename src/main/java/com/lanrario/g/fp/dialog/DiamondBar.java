/*
 * Shows the player's diamond count in a tappable bar; a tap adds the bar's ShopDialog and the bar
 * itself to the stage and opens the shop. The shown number is kept in displayedDiamonds, apart
 * from the saved value, so addDiamonds() can step it up with a pop animation while refresh() snaps
 * it to the saved total. act() rewrites the label from displayedDiamonds every frame.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.ui.SaveManager;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.UiHelper;

public final class DiamondBar extends Group {
	/**
	 * The last constructed bar; the static addDiamonds() acts on it.
	 */
	private static DiamondBar instance;
	private int displayedDiamonds;
	private GlyphLabel countLabel;
	private ShopDialog flyer;

	public final void setFlyerCallback(Callback callback) {
		// Sets the shop's close callback, which runs when the shop finishes dismissing.
		this.flyer.closeCallback = callback;
	}

	public DiamondBar() {
		instance = this;
		Image bg = UiHelper.createImage("dialog/zhanshi-ditiao.png");
		addActor(bg);
		// The size follows the background image, so the tap area covers the whole bar.
		setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
		Image item = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Diamond));
		addActor(item);
		item.setPosition(40.0F, getHeight() / 2.0F, 1);
		item.setOrigin(1);
		this.countLabel = GameUtils.createCountLabel();
		addActor(this.countLabel);
		this.countLabel.setAlignment(8);
		this.countLabel.setOrigin(8);
		this.countLabel.setPosition(item.getX() + item.getWidth() + 5.0F, getHeight() / 2.0F + 5.0F, 8);
		Image buy = UiHelper.createImage("dialog/goumai-anniu.png");
		addActor(buy);
		buy.setPosition(getWidth() - 3.0F, getHeight() / 2.0F + 3.5F, 16);
		// Touch is disabled on the buy button and the icon, and the bar's own listener handles the
		// taps.
		UiHelper.disableTouch(buy);
		UiHelper.disableTouch(item);
		this.flyer = new ShopDialog();
		addListener(new FadeClickListener(new Callback() {
			@Override
			public final void call() {
				DiamondBar.this.show();
			}
		}));
	}

	public final ShopDialog getFlyer() {
		return this.flyer;
	}

	@Override
	public final void act(float delta) {
		updateLabel();
		super.act(delta);
	}

	public final void refresh() {
		if (this.displayedDiamonds != SaveManager.getDefaultData().getIntValue()) {
			this.displayedDiamonds = SaveManager.getDefaultData().getIntValue();
		}
		updateLabel();
	}

	private void updateLabel() {
		this.countLabel.setText(GameUtils.format("%d", new Object[] { Integer.valueOf(this.displayedDiamonds) }));
	}

	public final void show() {
		// On first show the shop is added before the bar, so the bar draws above the shop's mask.
		if (this.flyer.getParent() == null) {
			GameUtils.stage.addActor(this.flyer);
			GameUtils.stage.addActor(this);
		}
		this.flyer.open();
	}

	/**
	 * Does nothing unless the bar is on a stage. The shown count never exceeds the saved value:
	 * shown 10, saved 15 and amount 8 give 15.
	 */
	public static void addDiamonds(int amount) {
		if ((instance == null) || (instance.getParent() == null) || (instance.getStage() == null)) {
			return;
		}
		DiamondBar diamondBar = instance;
		diamondBar.displayedDiamonds += amount;
		if (diamondBar.displayedDiamonds > SaveManager.getDefaultData().getIntValue()) {
			diamondBar.displayedDiamonds = SaveManager.getDefaultData().getIntValue();
		}
		diamondBar.countLabel.clearActions();
		diamondBar.countLabel.addAction(Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.15F), Actions.delay(0.1F),
				Actions.scaleTo(1.0F, 1.0F, 0.15F)));
	}
}

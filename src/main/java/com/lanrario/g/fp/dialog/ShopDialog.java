/*
 * Builds the diamond shop: one row per ad id, showing the pack icon, its diamond count and a green
 * price button. Pressing a price sends that row's ad id to AdHelper.requestAdString with
 * purchaseCallback. The callback maps the returned id back to its index, credits the pack's
 * diamonds, saves, and plays the diamond animation at that row before closing. The static effect
 * helpers spawn a glow and flying icons on any group, and feed DiamondBar batch by batch as the
 * icons arrive.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.config.DiamondPack;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.ItemType;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.listener.FadeClickListener;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.GameUtils;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

/**
 * Shows one row per entry of getAdIds(). Row i reads DiamondPack config id i + 1.
 */
final public class ShopDialog extends BaseDialog {

	/**
	 * Top of row 0, measured up from the background's bottom edge; row i's top is startY -
	 * rowHeight * i above it.
	 */
	float startY = 765;
	/**
	 * Height of a row's backing image, taken from the last row built. It stays zero when no row
	 * was built, and purchaseCallback uses it to find a row's middle.
	 */
	float rowHeight = 0;

	// credits the diamonds of a finished purchase and closes the shop
	ObjectCallback<String> purchaseCallback = new ObjectCallback<String>() {
		@Override
		public void call(final String pIns) {
			// A null result credits nothing.
			if (pIns == null)
				return;

			for (int i = 0; i < AdHelper.getInstance().getAdIds().length; i++) {
				String s = AdHelper.getInstance().getAdIds()[i];

				// The first matching id whose config exists is credited and the loop returns, so
				// one result pays out at most once. A match with no config only shows a message
				// and keeps scanning.
				if (s.equals(pIns)) {
					int id = i + 1;
					DiamondPack config = ConfigManager.getInstance().getConfig(DiamondPack.class, id);
					if (config != null) {
						SaveManager.getDefaultData().increaseValue(config.getDiamondCount());
						SaveManager.saveGame();

						AdHelper.chargeDone("unknow.", i);

						float fx = background.getX() + 182;
						// Middle of row i plus 7, mirroring the constructor's top-aligned layout.
						// For rowHeight 100 and i = 2: fy = bgY + 765 - 200 - 50 + 7 = bgY + 522.
						float fy = background.getY() + startY - rowHeight * i
								- rowHeight / 2 + 7;
						// The effect goes on the dialog's parent, not on content, so it is not a
						// child of the dialog that is closed next.
						playDiamondEffect(getParent(), fx, fy,
								config.getDiamondCount());

						close();
						return;
					} else {
						UiHelper.showInfo("ShopConfig Id[" + id
								+ "] not found!");
					}
				}
			}
		}
	};

	public ShopDialog() {
		this.setup(1);

		setTitleImage("dialog/shop.png");

		Group mainGroup = content;

		// Indexes with no DiamondPack config are skipped but still advance i, so later rows keep
		// their own slot and a gap is left.
		for (int i = 0; i < AdHelper.getInstance().getAdIds().length; i++) {

			DiamondPack config = ConfigManager.getInstance().getConfig(
                    DiamondPack.class, i + 1);

			if (config == null) {
				UiHelper.showInfo("ShopConfig Id[" + (i + 1)
						+ "] not found!");
				continue;
			}

			Group p = new Group();
			Image bar1 = UiHelper.createImage("dialog/shuju-zhuangshi-di.png");
			p.addActor(bar1);
			p.setSize(bar1.getWidth(), bar1.getHeight());
			rowHeight = bar1.getHeight();
			Image icon = UiHelper.createImage(GameUtils.format(
					"dialog/SC-icon%d.png", new Object[]{Integer.valueOf(i + 1)}));
			p.addActor(icon);
			icon.setPosition(icon.getWidth() / 2 - 6, p.getHeight() / 2 + 12,
					Align.center);
			if (i == 0)
				icon.moveBy(30, -5);

			GlyphLabel number = GameUtils.createCountLabel();
			number.setAlignment(Align.center);
			number.setText(GameUtils.format("x%d",
					new Object[]{Integer.valueOf(config.getDiamondCount())}));
			p.addActor(number);
			// Count text is left-aligned at x = 140 inside the row, level with the icon's vertical
			// center.
			number.setPosition(140, icon.getY() + icon.getHeight() / 2, Align.left);

			Image priceBack = UiHelper.createImage("dialog/anniu-green.png");
			p.addActor(priceBack);
			// Price button centered 40 in from the row's right edge and 5 above the row's middle.
			priceBack.setPosition(p.getWidth() - priceBack.getWidth() / 2 - 40,
					p.getHeight() / 2 + 5, Align.center);

			GlyphLabel priceLabel = GameUtils.createCountLabel();
			priceLabel.setAlignment(Align.center);
			// Two decimals after a dollar sign: a price of 0.99 reads "$0.99".
			priceLabel.setText(GameUtils.format("$%.2f",
					new Object[]{Float.valueOf(config.getPrice())}));
			p.addActor(priceLabel);
			priceLabel.setPosition(priceBack.getX() + priceBack.getWidth() / 2,
					priceBack.getY() + priceBack.getHeight() / 2, Align.center);

			final String ins = AdHelper.getInstance().getAdIds()[i];

			// Loop index copied into a final for the listener; together with ins it pins the row's
			// own slot and ad id at creation.
			final int buttonIndex = i;
			priceBack.addListener(new FadeClickListener(new Callback() {
				@Override
				public void call() {
					AdHelper.clickChargeButton("unknow.", buttonIndex);
					// The result arrives through purchaseCallback, which finds this row again by
					// matching the returned string against getAdIds().
					AdHelper.requestAdString(ins, purchaseCallback);
				}
			}));

			mainGroup.addActor(p);
			// Top-centered, each row one row height below the previous. With height 120, row 0's
			// top is at bgY + 765 and row 1's at bgY + 645.
			p.setPosition(mainGroup.getWidth() / 2, background.getY() + startY
					- (p.getHeight() + 0) * i, Align.top);
		}
	}

	@Override
	public void open() {
		super.open();

		// The tip is created once and found by the name "ADLABEL" on later opens. It is removed
		// while isAvailable() is true.
		if (!AdHelper.getInstance().isAvailable()) {
			Label tip = content.findActor("ADLABEL");

			if (tip == null) {
				tip = GameUtils.createTextLabel();
				tip.getStyle().fontColor = Color.WHITE;
				tip.setWrap(false);
				// Wrapping is off, so the \r\n in the text is what splits the tip into two lines.
				tip.setText("Buy any diamond item\r\n will remove the Ad!");
				tip.setAlignment(Align.center);
				tip.setName("ADLABEL");
				content.addActor(tip);
				tip.setPosition(content.getWidth() / 2, 80, Align.center);
			}
		} else {
			Label tip = content.findActor("ADLABEL");
			if (tip != null)
				tip.remove();
		}
	}

	/**
	 * Diamonds get the full flying animation. Any other type gets one glow plus a single pulsing
	 * icon at (fx, fy), and nothing is credited.
	 */
	public static void playRewardEffect(ItemType type, Group parent, float fx,
			float fy, int count) {
		if (type == ItemType.Diamond) {
			playDiamondEffect(parent, fx, fy, count);
		} else {
			Image mMagic = UiHelper.createImage("element/texiao-guang.png");
			parent.addActor(mMagic);
			mMagic.setPosition(fx, fy, Align.center);
			mMagic.setOrigin(Align.center);
			// The spin repeats forever and ends only because removeActor detaches the glow after a
			// 0.5 s delay plus a 0.3 s fade.
			mMagic.addAction(Actions.parallel(
					Actions.repeat(-1, Actions.rotateBy(360.0f, 0.4f)),
					Actions.sequence(Actions.delay(0.5f), Actions.fadeOut(0.3f),
							Actions.removeActor())));
			AudioManager.getInstance().playSound(
					"sound/sound.magic.addtime.mp3");

			Image icon = UiHelper.createImage(ElementPaths.itemPicPath(type));
			parent.addActor(icon);
			icon.setPosition(fx, fy, Align.center);
			icon.setOrigin(Align.center);
			icon.setOrigin(0);
			// Pulses to 1.3, 1.1, 1.0 and 1.2, then shrinks to nothing, 0.7 s in total, and
			// removes itself.
			icon.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f),
					Actions.scaleTo(1.1f, 1.1f, 0.2f),
					Actions.scaleTo(1.0f, 1.0f, 0.1f),
					Actions.scaleTo(1.2f, 1.2f, 0.1f),
					Actions.scaleTo(0.0f, 0.0f, 0.1f), Actions.removeActor()));
		}
	}

	/**
	 * Plays a glow at (fx, fy) and launches flying diamond icons. Each icon credits its batch to
	 * DiamondBar on arrival, so the bar's total grows as icons land rather than all at once.
	 */
	public static void playDiamondEffect(Group parent, float fx, float fy, int count) {
		Image mMagic = UiHelper.createImage("element/texiao-guang.png");
		parent.addActor(mMagic);
		mMagic.setPosition(fx, fy, Align.center);
		mMagic.setOrigin(Align.center);
		mMagic.addAction(Actions.parallel(
				Actions.repeat(-1, Actions.rotateBy(360.0f, 0.4f)),
				Actions.sequence(Actions.delay(0.5f), Actions.fadeOut(0.3f),
						Actions.removeActor())));
		AudioManager.getInstance().playSound("sound/sound.magic.addtime.mp3");

		// one flying icon per batch of up to 10 diamonds
		while (count > 0) {
			final Image icon = UiHelper.createImage(ElementPaths
					.itemPicPath(ItemType.Diamond));

			parent.addActor(icon);
			UiHelper.disableTouch(icon);
			icon.setOrigin(Align.center);
			icon.setPosition(fx, fy, Align.center);

			float delay = RandomUtil.randomFloatRange(0, 0.3f);
			float x1 = RandomUtil.randomFloatRange(-160, 160);
			float y1 = RandomUtil.randomFloatRange(50, 130);
			// Rise time follows height at 98 px per second: y1 = 98 takes 1 s, y1 = 130 about 1.33
			// s.
			float d1 = y1 / 98.0f;
			float y2 = RandomUtil.randomFloatRange(-50, -160);
			// Fall time uses the same rate for the drop, so a drop of 147 takes 1.5 s.
			float d2 = (-y2) / 98.0f;
			float r = RandomUtil.randomFloatRange(-30, 30);
			int s;
			// Batches cap at 10: a count of 25 gives icons worth 10, 10 and 5.
			if (count > 10) {
				s = 10;
				count -= 10;
			} else {
				s = count;
				count = 0;
			}

			// Integer division makes the scale step: s of 1 to 4 gives 0.5, 5 to 9 gives 0.75, and
			// 10 gives 1.0.
			icon.setScale((2 + s / 5) / 4f);
			final int batchCount = s;

			// The fall scales x1 and r by d2/d1, so it keeps the rise's horizontal and angular
			// speed and the arc bends smoothly at its peak. The icon then darts to (463, 1220) in
			// the parent's coordinates in 0.15 s.
			icon.addAction(Actions.sequence(Actions.delay(delay),
					Actions.parallel(Actions.rotateBy(r, d1),
							Actions.moveBy(x1, y1, d1,
									Interpolation.circleOut)), Actions.delay(
							0.05f),
					Actions.parallel(Actions.rotateBy(d2 / d1 * r, d2),
							Actions.moveBy(x1 * (d2 / d1), y2, d2,
									Interpolation.circleIn)),
							Actions.parallel(
									Actions.repeat(4, Actions.rotateBy(r, 0.1f)),
									Actions.sequence(
											Actions.moveToAligned(463, 1220,
													Align.center, 0.15f),
													Actions.rotateTo(0.0f),
													new ActionCallback() {

														@Override
														public void run() {
															// target is the flying icon running this action.
															// Setting the flash's z-index to the icon's index
															// places the flash just beneath the icon, centered
															// on it.
															Image fi = UiHelper
																	.createImage("element/texiao-guang.png");
															target.getParent()
															.addActor(fi);
															fi.getColor().a = 0.7f;
															fi.setZIndex(target
																	.getZIndex());
															fi.setPosition(
																	target.getX()
																	+ target.getWidth() / 2,
																	target.getY()
																	+ target.getHeight() / 2,
																	Align.center);
															fi.setOrigin(Align.center);
															fi.setScale(0.3f);
															fi.addAction(Actions.parallel(
																	Actions.repeat(
																			-1,
																			Actions.rotateBy(
																					360.0f,
																					2.0f)),
																					Actions.sequence(
																							Actions.delay(0.2f),
																							Actions.fadeOut(0.1f),
																							Actions.removeActor())));

															// A batch is credited only when its icon arrives, so
															// a 25-diamond reward reaches DiamondBar as three
															// separate additions.
															DiamondBar.addDiamonds(batchCount);
															AudioManager.getInstance().playSound("sound/sound.reward.coin.mp3");
														}
												}, Actions.fadeOut(0.2f), Actions.removeActor()))));
		}
	}
}

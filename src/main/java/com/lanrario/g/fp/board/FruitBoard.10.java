package com.lanrario.g.fp.board;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.dialog.DiamondBar;
import com.lanrario.g.fp.dialog.ItemInfoPanel;
import com.lanrario.g.fp.dialog.PauseDialog;
import com.lanrario.g.fp.dialog.WaterRippleGroup;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.util.UiHelper;

public final class FruitBoard extends Group {
	int cellWidth = 80;
	int cellHeight = 80;

	Group boardLayer = new Group();
	Group baseLayer = new Group();
	Group overlayLayer = new Group();

	Group effectLayer = new Group();
	Group overlayLayer2 = new Group();

	Array<Actor> pendingActors = new Array<Actor>();
	Array<Actor> pendingActors2 = new Array<Actor>();
	private Array<Element> extraElements = new Array<Element>();

	BoxLevel grid;
	LevelMap board;

	Image[] iconImages = new Image[slotFrames.length];

	private boolean animating2;
	boolean locked;

	ItemInfoPanel controller;
	PauseDialog hud;

	ScrollPane scrollPane;

	DiamondBar purchaseDialog;

	GlyphLabel hero;

	WaterRippleGroup rippleGroup;

	LevelConfig levelInfo;

	LevelLayout.Region callback;
	final class BoardInputListener extends InputListener {
		private Actor dragActor;
		private int itemId;
		private Image dragImage;
		Box hoverCell;
		private Box lastCell;

		private float startX, startY, offsetX, offsetY;
		private float dragOffsetY = 60f;
		private Vector2 tmpPoint = new Vector2();

		public BoardInputListener (Actor actor, int item) {
			super();
			dragActor = actor;
			this.itemId = item;
			// Item id 2 maps to slot 0. An id below 2 has no icon and throws.
			this.dragImage = iconImages[item - 2];

			startX = dragImage.getX();
			startY = dragImage.getY();

			// These offsets place the icon relative to the touch point, so it follows the finger
			// shifted up by dragOffsetY.
			offsetX = -dragActor.getWidth() / 2 + dragImage.getX() + 5;
			offsetY = -dragActor.getHeight() / 2 + dragImage.getY() - 10 + dragOffsetY;
		}

		/** Finds the board cell under the dragged icon, or null when it is outside the board. */
		private void updateHoverCell (float x, float y) {
			// The touch point is raised by dragOffsetY because the icon is drawn that far above
			// the finger. This way the hovered cell is the one under the icon, not under the
			// finger.
			tmpPoint.set(x, y + dragOffsetY);
			dragActor.localToStageCoordinates(tmpPoint);
			boardLayer.stageToLocalCoordinates(tmpPoint);

			// Both axes are checked before the int cast because the cast truncates toward zero.
			// Without this, a point at x = -30 would give column 0 instead of "off the board".
			if (tmpPoint.x < 0 || tmpPoint.y < 0) {
				hoverCell = null;
				return;
			}

			int i1 = (int)tmpPoint.x / cellWidth;
			// Board rows are counted from the top, while stage y grows upward, so the row is
			// flipped. With a board height of 9, y = 10 gives row 8 and y = 700 gives row 0.
			int j1 = board.getHeight() - (int)tmpPoint.y / cellHeight - 1;
			hoverCell = board.getCell(i1, j1);
		}

		private void showFlyingScore () {
			final GlyphLabel label = new GlyphLabel();
			for (char c = '0'; c <= '5'; ++c) {
				label.addGlyph(c, UiHelper.loadRegion(
					android.support.graphics.drawable.c.a.a("dialog/%c.png", new Object[] {Character.valueOf(c)})));
			}
			label.setText("5");
			label.setAlignment(Align.center);
			overlayLayer2.addActor(label);

			float centerX = (dragImage.getX() + dragImage.getWidth() / 2);
			float centerY = (dragImage.getY() + dragImage.getHeight() / 2);
			label.setPosition(centerX, centerY, Align.center);
			// The user object holds the shown count. Five repeats take it from 5 down to 0, which
			// is why glyphs 0 to 5 are loaded.
			label.setUserObject(5);
			Action action = Actions.sequence(Actions.delay(0.1f), Actions.repeat(5, Actions.sequence(new ActionCallback() {
				@Override
				public final void run () {
					int value = (Integer)label.getUserObject() - 1;
					label.setUserObject(value);
					label.setText(String.valueOf(value));
					AudioManager.getInstance().playSound("sound/sound.flytopbar.mp3");
				}
			}, Actions.delay(0.1f))), Actions.fadeOut(0.2f), Actions.removeActor());
			label.addAction(action);

			pendingActors.add(label);

			// Each of the five "1" labels is started 0.1 s after the previous one. Each adds one
			// to GameState.stageCount when it reaches the hero, so the total rises by 5 one step
			// at a time.
			for (int i = 0; i < 5; ++i) {
				GlyphLabel label2 = new GlyphLabel();
				for (char c = '1'; c <= '1'; ++c) {
					label2.addGlyph(c, UiHelper.loadRegion(
						android.support.graphics.drawable.c.a.a("dialog/%c.png", new Object[] {Character.valueOf(c)})));
				}
				label2.setText("1");
				label2.setAlignment(Align.center);
				overlayLayer2.addActor(label2);
				label2.setPosition(centerX, centerY, Align.center);
				label2.setOrigin(Align.center);
				label2.setScale(2.0f);
				label2.getColor().a = 0f;
				action = Actions.sequence(Actions.delay(i * 0.1f),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.1f), Actions.fadeIn(0.1f), Actions.moveBy(-50f, 50f, 0.1f)),
					Actions.moveToAligned(hero.getX() + hero.getWidth() / 2, hero.getY() + hero.getHeight() / 2, Align.center, 0.2f),
					new ActionCallback() {
						@Override
						public final void run () {
							GameState.stageCount++;
						}
					}, Actions.parallel(Actions.scaleTo(2.0f, 2.0f, 0.2f), Actions.fadeOut(0.2f)),
					Actions.removeActor());
				label2.addAction(action);
			}
		}

		@Override
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			if (!UiHelper.isBothZero(pointer, button) || locked || animating2) {
				return false;
			}
			// A null callback is normal play, where stock is checked and spent. When callback is
			// set, no stock is checked or spent, and only its last cage accepts a drop.
			if (callback == null) {
				int itemCount = SaveManager.getDataSlot(itemId).getIntValue();
				if (itemCount <= 0) {
					// Item id N maps to ItemType ordinal N-1. The same mapping is used in every
					// ItemType.values() lookup.
					controller.setItem(ItemType.values()[itemId - 1]);
					controller.updateInfo();

					purchaseDialog.setVisible(true);
					purchaseDialog.refresh();
					return false;
				} else if (ItemType.values()[itemId - 1] == ItemType.StepHand) {
					SaveManager.getDataSlot(itemId).decreaseValue(1);
					AdHelper.useItem(itemId);
					showFlyingScore();
					return false;
				}
			} else if (ItemType.values()[itemId - 1] == ItemType.StepHand) {
				deselectAll();
				showFlyingScore();
				return false;
			}
			dragImage.setPosition(offsetX + x, offsetY + y);
			updateHoverCell(x, y);

			// Returning true is what makes this listener receive touchDragged and touchUp for this
			// touch.
			return true;
		}

		/**
		 * A cell can be removed only if it is unlocked and its Land element exists, is movable,
		 * and is not a caged fruit.
		 */
		private static boolean isRemovable (Box cell) {
			if (cell == null) {
				return false;
			}
			Element element = cell.getElement(ElementLevel.Land);
			if (cell.isLocked() || element == null) {
				return false;
			}
			if (!element.isMovable()) {
				return false;
			}
			if (element instanceof ElementFruit) {
				if (((ElementFruit)element).getCage() == ElementFruit.CageType.Cage) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		}

		@Override
		public void touchDragged (InputEvent event, float x, float y, int pointer) {
			if (UiHelper.isZero(pointer)) {
				dragImage.setPosition(offsetX + x, offsetY + y);
				updateHoverCell(x, y);

				// The preview is rebuilt only when the hovered cell changes. The old one is
				// cleared first so two previews never overlap.
				if (lastCell != hoverCell) {
					clearPreview();
					lastCell = hoverCell;
					if (hoverCell == null || !grid.isInside(hoverCell, true)) {
						// Both fields are cleared so that re-entering the same cell rebuilds the
						// preview.
						lastCell = hoverCell = null;
						return;
					}
					Element element = hoverCell.getElement(ElementLevel.Land);
					if (itemId == ItemType.Shovel.getItemId()) {
						if (!isRemovable(hoverCell)) {
							lastCell = hoverCell = null;
							return;
						}
						removeElement(element, null);
					} else if (itemId == ItemType.Saw.getItemId()) {
						// Saw and Hammer still preview their column or row when the centre is not
						// removable. They cancel only if extraElements stays empty after the
						// preview calls.
						if (isRemovable(hoverCell)) {
							removeElement(element, null);
						}
						moveElement(Direction.Up, hoverCell);
						moveElement(Direction.Down, hoverCell);
						if (extraElements.size == 0) {
							lastCell = null;
							hoverCell = null;
							return;
						}
					} else if (itemId == ItemType.Hammer.getItemId()) {
						if (isRemovable(hoverCell)) {
							removeElement(element, null);
						}
						moveElement(Direction.Left, hoverCell);
						moveElement(Direction.Right, hoverCell);
						if (extraElements.size == 0) {
							lastCell = null;
							hoverCell = null;
							return;
						}
					} else if (itemId == ItemType.Bomb.getItemId()) {
						if (isRemovable(hoverCell)) {
							removeElement(element, null);
						}
						// Bomb covers the centre plus the neighbour in every Direction.
						// isRemovable rejects a null neighbour past the edge.
						for (Direction direction : Direction.values()) {
							Box cell2 = hoverCell.getNeighbor(direction);
							if (isRemovable(cell2)) {
								Element element2 = cell2.getElement(ElementLevel.Land);
								removeElement(element2, null);
							}
						}
						if (extraElements.size == 0) {
							lastCell = null;
							hoverCell = null;
							return;
						}
					} else {
						// Items with no preview, such as StepHand, leave the hover state as it is.
						return;
					}
					updateDestroyCounters();
				}

			}
		}

		@Override
		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			if (!UiHelper.isBothZero(pointer, button)) {
				return;
			}
			if (hoverCell == null) {
				dragImage.setPosition(startX, startY);
				return;
			} else if (callback == null) {
				SaveManager.getDataSlot(itemId).decreaseValue(1);
			} else {
				// Any other cell is refused, and the icon goes back to its slot.
				if (hoverCell != callback.cages.get(callback.cages.size - 1)) {
					dragImage.setPosition(startX, startY);
					return;
				}
				deselectAll();
			}
			AdHelper.useItem(itemId);

			if (itemId == ItemType.Shovel.getItemId()) {
				Image img = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Shovel));
				effectLayer.addActor(img);
				// getPriority() and getCost() are used as the cell's corner in effectLayer. Half a
				// cell is added to centre the effect on it.
				img.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img.setOrigin(Align.center);
				pendingActors.add(img);

				// The shovel lifts by 100 and comes back down by only 80, so it ends 20 up and to
				// the right of the cell centre.
				Action action = Actions.sequence(
					Actions.moveBy(100f, 100f, 0.4f, Interpolation.circleOut),
					new ShovelFirstStep(this),
					Actions.moveBy(-80f, -80f, 0.4f, Interpolation.circleIn),
					new ShovelSecondStep(this),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img.addAction(action);

				WaitShovelAction action2 = new WaitShovelAction(this, "Wait Shovel Action", img);
				putActor(action2, createRoundUpdate());
				getActor(action2);
			} else if (itemId == ItemType.Saw.getItemId()) {
				Image img1 = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Saw));
				Image img2 = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Saw));

				effectLayer.addActor(img1);
				effectLayer.addActor(img2);

				img1.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img1.setOrigin(Align.center);

				img2.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img2.setOrigin(Align.center);
				// The second blade is mirrored on both axes. The blades start 200 above and 200
				// below the cell, then each travels 400, passing through it.
				img2.setScale(-1f);
				img1.moveBy(-30f, 200f);
				img2.moveBy(30f, -200f);

				img1.getColor().a = 0f;
				img2.getColor().a = 0f;

				Image img3 = UiHelper.createImage("element/texiao-shuiguo.png");
				img3.setOrigin(Align.center);
				img3.getColor().a = 0f;
				effectLayer.addActor(img3);
				img3.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);

				// The flash is squashed to a vertical streak for the saw cut. It waits 0.4 s to
				// match the blades' fade-in.
				img3.addAction(Actions.sequence(Actions.delay(0.4f), Actions.parallel(Actions.scaleTo(0.04f, 5, 0.1f), Actions.fadeIn(0.1f)),
					Actions.fadeOut(0.4f), Actions.removeActor()));

				Action action = Actions.sequence(
					Actions.fadeIn(0.4f),
					new SawStepOne(this),
					Actions.moveBy(0f, -400f, 0.1f),
					Actions.delay(0.4f),
					new SawStepTwo(this),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img1.addAction(action);

				action = Actions.sequence(
					Actions.fadeIn(0.4f),
					Actions.moveBy(0f, 400f, 0.1f),
					Actions.delay(0.4f),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img2.addAction(action);

				WaitSawAction action2 = new WaitSawAction(this, "Wait Saw Action", img1);
				putActor(action2, createRoundUpdate());
				getActor(action2);

			} else if (itemId == ItemType.Hammer.getItemId()) {
				Image img1 = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Hammer));
				Image img2 = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Hammer));

				effectLayer.addActor(img1);
				effectLayer.addActor(img2);

				img1.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img1.setOrigin(Align.center);

				img2.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img2.setOrigin(Align.center);
				// The hammer is mirrored only horizontally, and its flash at 403 is a horizontal
				// streak.
				img2.setScaleX(-1f);
				img1.moveBy(200f, -10f);
				img2.moveBy(-200f, 10f);

				img1.getColor().a = 0f;
				img2.getColor().a = 0f;

				Image img3 = UiHelper.createImage("element/texiao-shuiguo.png");
				img3.setOrigin(Align.center);
				img3.getColor().a = 0f;
				effectLayer.addActor(img3);
				img3.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);

				img3.addAction(Actions.sequence(Actions.delay(0.4f), Actions.parallel(Actions.scaleTo(5f, 0.04f, 0.1f), Actions.fadeIn(0.1f)),
					Actions.fadeOut(0.4f), Actions.removeActor()));

				// Unlike the saw, HammerStepOne runs after the strike move, not before it.
				Action action = Actions.sequence(
					Actions.fadeIn(0.4f),
					Actions.moveBy(-400f, 0f, 0.1f),
					new HammerStepOne(this),
					Actions.delay(0.4f),
					new HammerStepTwo(this),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img1.addAction(action);

				action = Actions.sequence(
					Actions.fadeIn(0.4f),
					Actions.moveBy(400f, 0f, 0.1f),
					Actions.delay(0.4f),
					Actions.fadeOut(0.2f), Actions.removeActor());

				img2.addAction(action);

				WaitHammerAction action2 = new WaitHammerAction(this, "Wait Hammer Action", img1);
				putActor(action2, createRoundUpdate());
				getActor(action2);
			} else if (itemId == ItemType.Bomb.getItemId()) {
				Image img = UiHelper.createImage(ElementPaths.itemPicPath(ItemType.Bomb));
				effectLayer.addActor(img);
				img.setPosition(hoverCell.getPriority() + cellWidth / 2, hoverCell.getCost() + cellHeight / 2, Align.center);
				img.setOrigin(Align.center);
				pendingActors.add(img);

				// Pulse durations shrink step by step so the bomb blinks faster until BombStep
				// fires.
				Action action = Actions.sequence(
					Actions.scaleTo(1.1f, 1.1f, 0.1f),
					Actions.scaleTo(1.0f, 1.0f, 0.08f),
					Actions.parallel(Actions.scaleTo(1.1f, 1.1f, 0.08f), Actions.color(Color.RED, 0.08f)),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.05f), Actions.color(Color.WHITE, 0.05f)),
					Actions.parallel(Actions.scaleTo(1.12f, 1.12f, 0.04f), Actions.color(Color.RED, 0.04f)),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.03f), Actions.color(Color.WHITE, 0.03f)),
					Actions.parallel(Actions.scaleTo(1.14f, 1.14f, 0.02f), Actions.color(Color.RED, 0.02f)),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.02f), Actions.color(Color.WHITE, 0.02f)),
					Actions.parallel(Actions.scaleTo(1.16f, 1.16f, 0.01f), Actions.color(Color.RED, 0.01f)),
					Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.01f), Actions.color(Color.WHITE, 0.01f)),
					Actions.parallel(Actions.scaleTo(1.2f, 1.2f, 0.02f), Actions.color(Color.RED, 0.02f)),
					new BombStep(this),
					Actions.removeActor());
				img.addAction(action);

				WaitBombAction action2 = new WaitBombAction(this, "Wait Bomb Action", img);
				putActor(action2, createRoundUpdate());
				getActor(action2);
			} else if (itemId == ItemType.StepHand.getItemId()) {

			}

			// The icon goes back to its slot after every accepted drop as well.
			dragImage.setPosition(startX, startY);
		}
	}
}

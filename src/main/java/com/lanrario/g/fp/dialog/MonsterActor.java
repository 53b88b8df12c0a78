/*
 * Draws the monster sitting on a wall tile, with a shadow and two faces. updateFace checks the
 * four neighbouring boxes: it shows the active face while a movable fruit is next to the monster
 * and the board is unfinished, and the idle face otherwise. A short stretch plays only when the
 * face changes. act keeps a slow breathing pulse running while the group has no other actions, and
 * drops the pulse while another action is added.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.fruitparty.data.element.ts.Wall;
import com.lanrario.g.fp.data.DataConstants;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

public final class MonsterActor extends Group {
	private Wall tile;
	private Image activeFace, idleFace, shadow;
	private Action pulseAction;

	public MonsterActor(Wall tile) {
		this.tile = tile;

		// images
		activeFace = UiHelper.createImage("element/guaiwi-1.png");
		activeFace.setOrigin(Align.bottom);

		idleFace = UiHelper.createImage("element/guaiwi-2.png");
		idleFace.setOrigin(Align.bottom);

		setSize(activeFace.getWidth(), activeFace.getHeight());
		shadow = UiHelper.createImage("element/touying.png");
		addActor(shadow);
		shadow.setPosition(getWidth() / 2, 0, Align.bottom);

		addActor(activeFace);
		// Both faces start visible; the first updateFace call hides whichever one does not apply.
		addActor(idleFace);
		updateFace();

		// scale from the bottom center
		setOrigin(Align.bottom);
		setTransform(true);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// With no actions left, a new endless pulse starts and is advanced by a random 0 to 2 s,
		// so monsters on one board breathe out of step.
		if (getActions().size == 0) {
			pulseAction = Actions.repeat(-1, Actions.sequence(Actions.scaleTo(1.04f, 0.96f, 1),
					Actions.scaleTo(1f, 1f, 1)));
			addAction(pulseAction);
			pulseAction.act(RandomUtil.randomFloatRange(0, 2));
		} else if (getActions().size > 1) {
			if (pulseAction != null && pulseAction.getActor() == this) {
				if (getActions().contains(pulseAction, true)) {
					removeAction(pulseAction);
					pulseAction = null;
				}
			}
		}
	}

	public Image getShadow() {
		return shadow;
	}

	public void updateFace() {
		// look for a movable fruit on the four neighbouring boxes
		boolean fruitNearby = false;
		Direction[] directions = DataConstants.cardinalDirections;
		for (int i = 0; i < 4; i++) {
			Box neighbor = tile.getBox().getNeighbor(directions[i]);
			if (Element.isOpen(neighbor)) {
				Element element = neighbor.getElement(ElementLevel.Land);
				// Only open boxes are checked, and a StaticFruit does not count as a movable
				// fruit.
				if (element != null && element instanceof ElementFruit && !(element instanceof StaticFruit)) {
					fruitNearby = true;
					break;
				}
			}
		}
		if (fruitNearby && !tile.getBox().getBoard().isFinished()) {
			// The stretch plays only on a switch of face, after a random delay of up to 0.2 s.
			if (idleFace.isVisible()) {
				idleFace.setVisible(false);
				activeFace.setVisible(true);
				activeFace.clearActions();
				activeFace.addAction(Actions.sequence(Actions.delay(RandomUtil.randomFloatRange(0, 0.2f)),
						Actions.scaleTo(0.9f, 1.1f, 0.2f),
						Actions.scaleTo(0.85f, 1.15f, 0.4f),
						Actions.scaleTo(0.8f, 1.2f, 0.5f),
						Actions.scaleTo(1.1f, 0.9f, 0.2f),
						Actions.scaleTo(1f, 1f, 0.1f)));
			}
		} else {
			if (activeFace.isVisible()) {
				activeFace.setVisible(false);
				idleFace.setVisible(true);
				idleFace.clearActions();
				idleFace.addAction(Actions.sequence(Actions.delay(RandomUtil.randomFloatRange(0, 0.2f)),
						Actions.scaleTo(0.9f, 1.1f, 0.2f),
						Actions.scaleTo(1.1f, 0.9f, 0.1f),
						Actions.scaleTo(1f, 1f, 0.05f)));
			}
		}
	}
}

/*
 * Animates a small idle creature made of a shadow and two frame images drawn from the bottom. It
 * alternates between a rest state, where frame2 breathes in a loop and the shadow widens and
 * narrows with it, and a short hop on frame1. act drives the switch with two countdowns: restTimer
 * (6 to 14 s) ends the rest and wanderTimer (2 to 4 s) ends the hop, after which enterRestState
 * restarts the cycle.
 */
package com.lanrario.g.fp.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.util.RandomUtil;
import p.sunmes.les.util.UiHelper;

public final class LittleCritter extends Group {
	Image shadow = UiHelper.createImage("dialog/touyin-xiaodongwu.png");
	private Image frame1, frame2;

	public LittleCritter() {
		addActor(shadow);

		frame1 = UiHelper.createImage("dialog/xiaodongwu1.png");
		frame2 = UiHelper.createImage("dialog/xiaodongwu2.png");
		addActor(frame1);
		addActor(frame2);

		setSize(frame1.getWidth(), frame1.getHeight());

		shadow.setPosition(getWidth() / 2, 5, Align.center);
		shadow.setOrigin(Align.center);

		enterRestState();
	}

	/**
	 * Clears earlier scale actions and resets the scales before starting the loop, so leftover hop
	 * scaling does not carry over.
	 */
	private void enterRestState() {
		frame1.setVisible(false);
		frame2.setVisible(true);
		shadow.clearActions();
		shadow.setScale(1f);
		frame1.clearActions();
		frame2.clearActions();
		frame2.setScale(1f);
		frame2.setOrigin(Align.bottom);

		// One loop lasts 4 s: a 1 s squash to 1.1 by 0.9, a 1 s hold, 1 s back to normal and
		// another 1 s hold. The callbacks start the shadow's matching 1 s widening and narrowing.
		frame2.addAction(Actions.repeat(-1, Actions.sequence(new ActionCallback() {
			@Override
			public void run() {
				shadow.addAction(Actions.scaleTo(1.1f, 1, 1));
			}
		}, Actions.scaleTo(1.1f, 0.9f, 1f), Actions.delay(1), new ActionCallback() {
			@Override
			public void run() {
				shadow.addAction(Actions.scaleTo(1f, 1, 1));
			}
		}, Actions.scaleTo(1f, 1f, 1), Actions.delay(1))));

		restTimer = RandomUtil.randomFloatRange(6, 14);
	}

	private float restTimer;
	private float wanderTimer;

	@Override
	public void act(float delta) {
		super.act(delta);

		// The wander countdown is checked first, so the rest timer does not run during a hop.
		if (wanderTimer > 0) {
			wanderTimer -= delta;
			if (wanderTimer <= 0) {
				if (frame1.isVisible()) {
					enterRestState();
				}
			}
		} else if (restTimer > 0) {
			restTimer -= delta;
			if (restTimer <= 0) {
				if (frame2.isVisible()) {
					frame2.setVisible(false);
					frame1.setVisible(true);
					shadow.clearActions();
					shadow.setScale(1f);
					frame2.clearActions();
					frame1.clearActions();
					frame1.setScale(1f);
					frame1.setOrigin(Align.bottom);

					// The hop bounce runs 0.325 s in total, and the shadow scales only in x.
					shadow.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1, 0.1f), Actions.scaleTo(0.8f, 1, 0.1f),
							Actions.scaleTo(1.05f, 1, 0.05f), Actions.scaleTo(0.95f, 1, 0.05f),
							Actions.scaleTo(1f, 1f, 0.025f)));
					frame1.addAction(Actions.sequence(Actions.scaleTo(1.1f, 0.9f, 0.1f), Actions.scaleTo(0.8f, 1.2f, 0.1f),
							Actions.scaleTo(1.05f, 0.95f, 0.05f), Actions.scaleTo(0.95f, 1.05f, 0.05f),
							Actions.scaleTo(1f, 1f, 0.025f)));
					wanderTimer = RandomUtil.randomFloatRange(2, 4);
				}
			}
		}
	}

}

/*
 * Wraps a particle emitter as a scene actor: act moves the emitter to the actor's lower-left
 * corner and updates it, and draw renders it. stop ends emission by zeroing the duration, and
 * saves the old duration and continuous flag for restore to put back.
 */
package p.sunmes.les.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public final class ParticleActor extends Actor {

	ParticleEmitter emitter;
	
	private boolean finished;
	
	private boolean wasContinuous;
	private float savedDuration;
	
	public ParticleActor (ParticleEmitter emitter) {
		this.emitter = emitter;

		// Align.center in flyToAndRemove works from this 12 by 12 size. For a target centred at
		// (100, 50), the actor, and so the emitter, sits at (94, 44).
		setWidth(12);
		setHeight(12);
	}

	public void start() {
		emitter.start();
	}
	
	public void restore () {		
		emitter.duration = savedDuration;
		emitter.setContinuous(wasContinuous);
		emitter.reset();
		finished = false;
	}

	public void stop (float height) {
		wasContinuous = emitter.isContinuous();
		emitter.setContinuous(false);
		savedDuration = emitter.duration;
		emitter.duration = 0;
		emitter.durationTimer = 0;
		
		finished  = true;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public ParticleEmitter getEmitter() {
		return emitter;
	}
	
	@Override
	public void act (float delta) {
		super.act(delta);
		emitter.setPosition(getX(), getY());
		emitter.update(delta);
	}

	@Override
	public void draw (Batch batch, float alpha) {		
		emitter.draw(batch);
	}
	
	public void flyToAndRemove (final Actor actor) {
		clearActions();
		final ParticleActor self = this;
		addAction(Actions.sequence(
				new Action() {
					@Override
					public boolean act (float delta) {
						if (actor.getParent() == self.getParent()) {
							self.setPosition(actor.getX() + actor.getWidth() * actor.getScaleX() / 2,
									actor.getY() + actor.getHeight() * actor.getScaleY() / 2, Align.center);
							// Returning false keeps this action running, so the particle follows
							// the target each frame. Once the target has left this actor's parent,
							// the sequence moves on to the one-second delay and removal.
							return false;
						} else {
							// release emitter
							self.emitter.duration = 1;
							self.emitter.durationTimer = 0;
							return true;
						}
					}
				},
				Actions.delay(1),
				Actions.removeActor()
			));
	}
}

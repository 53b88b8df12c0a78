/*
 * A two-state toggle that shows one of two child views and flips between them on each touch down,
 * calling the selected or deselected callback after the flip. It starts deselected with only
 * offView visible and takes its size from onView.
 */
package p.sunmes.les.actor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.util.UiHelper;

public final class ToggleActor extends Group {
	
	/**
	 * Either callback may be null, in which case the touch only flips the views.
	 */
	Callback onSelected;
	
	Callback onDeselected;
	
	boolean selected;
	
	Actor onView;
	Actor offView;
	
	public ToggleActor(Actor onView, Actor offView) {
		ToggleActor self = this;
		this.onView = onView;
		this.offView = offView;
		addActor(onView);
		addActor(offView);
		
		UiHelper.disableTouch(onView);
		UiHelper.disableTouch(offView);
		
		setWidth(onView.getWidth());
		setHeight(onView.getHeight());
		UiHelper.enableTouch(this);
		addListener(new InputListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if (self.selected) {
					self.selected = false;
					self.onView.setVisible(false);
					self.offView.setVisible(true);
					if (self.onDeselected != null) {
						self.onDeselected.call();
					}

				} else {
					self.selected = true;
					self.onView.setVisible(true);
					self.offView.setVisible(false);
					if (self.onSelected != null) {
						self.onSelected.call();
					}
				}
				// InputListener's default touchDown returns false, so this listener gets no
				// touchUp or drag for the press.
				return super.touchDown(event, x, y, pointer, button);
			}


		});
		this.selected = false;
		onView.setVisible(false);
	}
	
	/**
	 * Only the state and visibility change; neither callback is called.
	 */
	public void setSelected(boolean selected) {
		if (selected) {
			this.selected = true;
		    onView.setVisible(true);
			offView.setVisible(false);
		} else {
			this.selected = false;
			onView.setVisible(false);
			offView.setVisible(true);
		}
	}
	
	public void setOnSelected(Callback onSelected) {
		this.onSelected = onSelected;
	}
	public void setOnDeselected(Callback onDeselected) {
		this.onDeselected = onDeselected;
	}
	
}

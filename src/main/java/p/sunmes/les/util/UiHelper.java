/*
 * Builds scene2d actors for the game's stage. It covers images from regions fetched through
 * FileLoader with a filter set on their texture, grid cut-outs of a region, a full-stage
 * background and two kinds of short-lived labels. The fading label drifts up and fades out before
 * removing itself. Info labels stack down from the top-left of the stage in the order they sit
 * among its actors, and each one leaves after five seconds. A filter is set on the whole texture,
 * so every region that shares that texture is affected.
 */
package p.sunmes.les.util;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import p.sunmes.les.loader.FileLoader;

public final class UiHelper {

	/**
	 * Filter used by loadRegion and createImage; it is public and static, so changing it affects
	 * every later load through those methods.
	 */
	public static Texture.TextureFilter defaultFilter = Texture.TextureFilter.Nearest;

	/**
	 * A null filter leaves the texture untouched; otherwise setFilter runs only when the mag or
	 * min filter differs from the one requested.
	 */
	private static TextureRegion loadFilteredRegion(String path, Texture.TextureFilter filter) {
		TextureRegion region = FileLoader.getInstance().getRegion(path);
		if (filter != null) {
			Texture texture = region.getTexture();
			if (texture.getMagFilter() != filter || texture.getMinFilter() != filter) {
				texture.setFilter(filter, filter);
			}
		}
		return region;
	}

	public static TextureRegion loadRegion(String path) {
		return loadFilteredRegion(path, defaultFilter);
	}

	public static TextureRegion subRegion(TextureRegion region, int cols, int rows, int col, int row) {
		// The region is a grid of cols x rows pieces. A 128-wide region in 4 columns gives 32-wide
		// pieces, and column 2 starts 64 pixels in.
		int width = region.getRegionWidth() / cols;
		final int height = region.getRegionHeight() / rows;
		TextureRegion subRegion = new TextureRegion(region.getTexture(), region.getRegionX() + col * width,
		        region.getRegionY() + row * height, width, height);
		return subRegion;
	}

	public static Image createImageWithFilter(String path, Texture.TextureFilter filter) {
		return new Image(loadFilteredRegion(path, filter));
	}

	public static Image createImage(String path) {
		return new Image(loadFilteredRegion(path, defaultFilter));
	}

	public static void disableTouch(Actor actor) {
		actor.setTouchable(Touchable.disabled);
	}

	public static void enableTouch(Actor actor) {
		actor.setTouchable(Touchable.enabled);
	}

	public static Image createBackgroundImage() {
		Image image = new Image(FileLoader.getInstance().getBackground());
		image.setSize(GameUtils.stage.getWidth(), GameUtils.stage.getHeight());
		return image;
	}

	public static void sizeToScreen(Group group) {
		group.setSize(GameUtils.stage.getWidth(), GameUtils.stage.getHeight());
	}

	public static Label showFadingLabel(String text) {
		Label label = GameUtils.createLabel(text);
		GameUtils.stage.addActor(label);
		label.setAlignment(Align.center);
		label.setPosition(GameUtils.stage.getWidth() / 2f, GameUtils.stage.getHeight() / 2f, Align.center);
		// The 100-pixel rise takes 2 seconds and runs beside a 3-second fade, so the parallel ends
		// at 3 seconds, and only then is the label removed.
		Action action = Actions.sequence(Actions.parallel(Actions.moveBy(0, 100, 2f), Actions.fadeOut(3f)),
				Actions.removeActor());
		label.addAction(action);
		return label;
	}

	/**
	 * Scratch list cleared and refilled on each act call by every info label's action, so all of
	 * them share it.
	 */
	static final List<Actor> infoActors = new ArrayList<Actor>();

	public static void showInfo(String text) {
		Color color = Color.RED;
		System.out.println(text);
		Label label = GameUtils.createLabel(text);
		// This name marks info labels so the stacking pass can find them among the other stage
		// actors.
		label.setName("INFOLABELLL");
		label.setColor(color);
		GameUtils.stage.addActor(label);
		label.setWidth(GameUtils.stage.getWidth());
		label.setWrap(true);
		label.setAlignment(Align.topLeft);
		label.addAction(new Action() {

			private float duration = 5f;

			private float remaining = duration;

			// Stacks the info labels from the top of the stage and removes this one when its time is up.
			@Override
			public boolean act(float delta) {
				remaining -= delta;
				infoActors.clear();
				float y = 0;
				boolean find = false;
				// y adds up the heights of the info labels that come before this one in stage
				// order, so each label sits below the ones ahead of it.
				for (Actor actor : GameUtils.stage.getActors()) {
					if (actor instanceof Label) {
						if ("INFOLABELLL".equals(actor.getName())) {
							if (actor == target) {
								find = true;
							}
							if (!find) {
								y += actor.getHeight();
							}
							infoActors.add(actor);
						}
					}
				}
				// Placed 10 pixels in from the left and down from the top, then pushed down by y;
				// with two earlier labels of height 20, the top edge sits 50 below the stage top.
				target.setPosition(10f, GameUtils.stage.getHeight() - 10f - y, Align.topLeft);
				// Adding an actor again moves it to the end of the stage's list, so the info
				// labels draw after the other actors and keep their order among themselves.
				for (Actor actor : infoActors) {
					GameUtils.stage.addActor(actor);
				}
				// Returning true marks the action finished, so it is dropped once the five seconds
				// run out and the label is removed.
				if (remaining < 0) {
					target.remove();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	public static boolean isZero(int value) {
		return value == 0;
	}

	public static boolean isBothZero(int x, int y) {
		if (x == 0 && y == 0) {
			return true;
		} else {
			return false;
		}
	}

}

package com.lanrario.g.fp.data;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanrario.g.fp.config.LevelConfig;

import java.util.List;

import p.sunmes.les.actor.ToggleActor;
import p.sunmes.les.util.UiHelper;

/**
 * Switches and image paths of the game's elements.
 */
public final class ElementPaths {

	public static boolean debug = false;
	public static boolean flagBeta = false;
	public static boolean flagGamma = false;
	public static boolean flagDelta = false;
	/** Read plain (not encoded) config files. */
	public static boolean rawData = false;
	/** Log config loading. */
	public static boolean logConfig = false;

	/** Mission reward states: claimed, claimable, in progress. */
	public static final int rewardStateOne = 1;
	public static final int rewardStateTwo = 2;
	public static final int rewardStateThree = 3;

	/** Fruit of type 1..6. */
	public static String elementPath(int fruitType) {
		return "element/shuiguo-" + fruitType + ".png";
	}

	public static String elementSecondaryPath(int fruitType) {
		return "element/shuiguo-" + fruitType + "-liang.png";
	}

	public static String emotionPath(int fruitType) {
		return "element/shuiguo-" + fruitType + "-biaoqing.png";
	}

	/** Frame sheet of the fruit's clear effect. */
	public static String texiaoPath(int fruitType) {
		return "element/shuiguo-" + fruitType + "-texiao.png";
	}

	/** Static fruit (key) of type 1..6. */
	public static String yaosiPath(int fruitType) {
		return "element/yaosi-" + fruitType + ".png";
	}

	public static String yaosiMiaobianPath(int fruitType) {
		return "element/yaosi-" + fruitType + "-miaobian.png";
	}

	public static String itemPicPath(ItemType type) {
		return "dialog/" + type.name() + "-icon.png";
	}

	/** One fruit image per fruit target of the level, in the same order. */
	public static String[] levelElementPaths(LevelConfig config) {
		List<int[]> targets = config.getFruitTargets();
		String[] paths = new String[targets.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = elementPath(targets.get(i)[0]);
		}
		return paths;
	}

	/** A new group holding the goal image of the level type as its child 0. */
	public static Group levelTypeIcon(LevelType type) {
		Image image = UiHelper.createImage("dialog/mubiao-" + type.name() + ".png");
		Group group = new Group();
		group.setSize(image.getWidth(), image.getHeight());
		group.addActor(image);
		return group;
	}

	public static ToggleActor starIcon() {
		return new ToggleActor(UiHelper.createImage("dialog/xingxing-icon.png"), UiHelper.createImage("dialog/xingxingkong-icon.png"));
	}

	private ElementPaths() {
	}
}

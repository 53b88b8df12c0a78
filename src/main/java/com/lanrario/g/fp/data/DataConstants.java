/*
 * Holds direction tables for neighbour walks on the grid and four shared callbacks that switch
 * music or sound effects on or off. Each callback writes its flag into the save, applies it to
 * AudioManager and then saves the game, so the choice persists.
 */
package com.lanrario.g.fp.data;

import com.lanrario.g.fp.ui.SaveManager;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.manager.AudioManager;

public final class DataConstants {

	/** The 4 orthogonal neighbours; the first match wins ties. */
	public static final Direction[] cardinalDirections = { Direction.Up, Direction.Down, Direction.Left, Direction.Right };

	/** The ring of 8 neighbours in clockwise walking order, starting top left. */
	public static final Direction[] eightDirections = { Direction.LeftUp, Direction.Up, Direction.RightUp, Direction.Right,
			Direction.RightDown, Direction.Down, Direction.LeftDown, Direction.Left };

	/** clockwiseDirections[i] is the neighbour one step clockwise from eightDirections[i]. */
	public static final Direction[] clockwiseDirections = { Direction.Up, Direction.RightUp, Direction.Right, Direction.RightDown,
			Direction.Down, Direction.LeftDown, Direction.Left, Direction.LeftUp };

	public static final Callback musicOnAction = new Callback() {
		@Override
		public void call() {
			setMusic(true);
		}
	};

	public static final Callback musicOffAction = new Callback() {
		@Override
		public void call() {
			setMusic(false);
		}
	};

	public static final Callback soundOnAction = new Callback() {
		@Override
		public void call() {
			setSound(true);
		}
	};

	public static final Callback soundOffAction = new Callback() {
		@Override
		public void call() {
			setSound(false);
		}
	};

	/**
	 * The flag is set before saveGame so that the written save holds the new value. AudioManager
	 * pauses or resumes the current music right away.
	 */
	private static void setMusic(boolean on) {
		SaveManager.getSaveData().isMusicOn = on;
		AudioManager.getInstance().setMusicEnabled(on);
		SaveManager.saveGame();
	}

	/**
	 * This only gates later playSound calls; sounds that are already playing keep going.
	 */
	private static void setSound(boolean on) {
		SaveManager.getSaveData().isSoundEffectOn = on;
		AudioManager.getInstance().setSoundEnabled(on);
		SaveManager.saveGame();
	}

	private DataConstants() {
	}
}

package com.lanrario.g.fp.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.Settings;
import com.lanrario.g.fp.data.action.DelayStep;
import com.lanrario.g.fp.data.action.Step;
import com.lanrario.fruitparty.data.element.BoxLevel;
import com.lanrario.fruitparty.data.element.Cell;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.LevelLayout;
import com.lanrario.fruitparty.data.element.LevelMap;
import com.lanrario.fruitparty.data.element.ts.ElementBlock;
import com.lanrario.fruitparty.data.element.ts.ElementCover;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.ElementGoal;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.g.fp.game.GameSave;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.dialog.ContinueDialog;
import com.lanrario.g.fp.ui.FruitActor;
import com.lanrario.g.fp.dialog.LevelResultDialog;
import com.lanrario.g.fp.dialog.PauseDialog;
import com.lanrario.g.fp.ui.StaticFruitActor;
import com.lanrario.g.fp.dialog.WaterRippleGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.util.UiHelper;
import p.sunmes.les.util.RandomUtil;

public final class FruitBoard extends Group {

	static final Direction[] directions = {Direction.Up, Direction.Down, Direction.Left, Direction.Right};

	int score;
	boolean roundActive;
	Step pendingAction;
	/** The connected fruit that currently shows the pending bomb. */
	private ElementFruit bombFruit;
	LevelResultDialog resultDialog;
	private LevelLayout level;
	private FruitBombType pendingBombType;
	boolean failed;
	BoxLevel boxLevel;
	LevelMap grid;
	PauseDialog hud;
	LevelConfig levelInfo;
	LevelLayout.Region activeRegion;
	WaterRippleGroup levelManager;
	ContinueDialog continueDialog;

	int cellWidth = 80;
	int cellHeight = 80;

	private int regionIndex = 0;

	// ─── Layer groups (local coords) ───────────────────────────────────────
	Group boardLayer = new Group();
	Group baseLayer = new Group();
	Group bombLayer2 = new Group();
	Group overlayLayer = new Group();
	Group effectLayer = new Group();
	Group overlayLayer2 = new Group();

	// ─── Element maps ──────────────────────────────────────────────────────
	Map<Object, Actor> actorMap = new HashMap<>();
	Array<Actor> pendingActors = new Array<>();
	Array<Actor> pendingActors2 = new Array<>();
	Array<Group> groups = new Array<>();

	// ─── Connected selection state ─────────────────────────────────────────
	private Array<ElementFruit> connectedFruits = new Array<>();
	private Array<StaticFruit> bonusFruits = new Array<>();
	Array<Element> adjacentLand = new Array<>();
	Array<ElementFruit> bombFruits = new Array<>();
	Array<ElementFruit> fruits = new Array<>();
	Array<ElementFruit> reserveFruits = new Array<>();

	int[] collectedByType = new int[6];
	private Actor[] flowerActors = new Actor[6];

	String statusText = "";

	int idleTime;

	static void connectFruit(FruitBoard board, ElementFruit fruit) {
		// The sound number is the chain length after this fruit is added, capped at 9 from the
		// tenth fruit on.
		if (board.connectedFruits.size < 9) {
			AudioManager.getInstance()
					.playSound(android.support.graphics.drawable.c.a.a("sound/connect.%d.mp3",
					new Object[]{Integer.valueOf(board.connectedFruits.size + 1)}));
		} else {
			AudioManager.getInstance().playSound("sound/connect.9.mp3");
		}
		Image image = UiHelper.createImage("element/texiao-shuiguo.png");
		board.effectLayer.addActor(image);
		UiHelper.disableTouch(image);
		image.setOrigin(1);
		image.setScale(1.2F);
		image.setPosition(fruit.getCell().getX() + board.cellWidth / 2, fruit.getCell().getY() + board.cellHeight / 2, 1);
		image.addAction(Actions.sequence(Actions.fadeOut(0.2F, Interpolation.sineIn), Actions.removeActor()));
		if (fruit instanceof StaticFruit) {
			StaticFruitActor staticActor = (StaticFruitActor) board.getElementActor(fruit);
			staticActor.select();
			staticActor.playSelect();
			if (board.connectedFruits.size > 0) {
				board.linkFruits(board.connectedFruits.get(board.connectedFruits.size - 1), fruit);
			}
			board.bonusFruits.add((StaticFruit) fruit);
			board.connectedFruits.add(fruit);
		} else {
			FruitActor fruitActor = (FruitActor) board.getElementActor(fruit);
			// every fourth plain fruit of the chain turns into a bomb fruit
			if ((board.connectedFruits.size - 2 - board.bonusFruits.size) % 4 == 3) {
				fruitActor.showBomb();
				board.bombFruits.add(fruit);
			} else {
				fruitActor.showNormal();
			}
			fruitActor.playSelect();
			if (fruit.getBombType() != FruitBombType.None) {
				// The first bomb in the chain sets the pending type as it is; each later one
				// replaces it with an upgrade of the new fruit's type.
				if (board.pendingBombType == FruitBombType.None) {
					board.pendingBombType = fruit.getBombType();
				} else {
					board.pendingBombType = upgradeBomb(fruit.getBombType());
				}
			}
			// the bomb moves on to the newest fruit, the previous one falls back to its plain look
			if (board.bombFruit != null && board.bombFruit != fruit) {
				FruitActor previousActor = (FruitActor) board.getElementActor(board.bombFruit);
				previousActor.setBombType(FruitBombType.None);
				// Uses the chain size before this fruit, so the rule is re-run for the previous
				// fruit's own position and it keeps its bomb look if it earned one.
				if ((board.connectedFruits.size - 1 - 2 - board.bonusFruits.size) % 4 == 3) {
					previousActor.showBomb();
				} else {
					previousActor.showNormal();
				}
			}
			if (board.connectedFruits.size > 0) {
				board.linkFruits(board.connectedFruits.get(board.connectedFruits.size - 1), fruit);
			}
			board.connectedFruits.add(fruit);
			// A vine-caged fruit does not hit neighbouring blocks or covers, but still moves the
			// bomb preview onto itself.
			if (fruit.getCageType() != ElementFruit.CageType.Vine) {
				Cell cell = fruit.getCell();
				for (Direction direction : directions) {
					Cell neighbor = cell.getNeighbor(direction);
					if (board.grid.contains(neighbor, false)) {
						Element element = neighbor.getElement(ElementLevel.Land);
						if (element != null && (element instanceof ElementBlock || element instanceof ElementCover)
								&& !board.adjacentLand.contains(element, true)) {
							board.adjacentLand.add(element);
							board.hitElement(element);
						}
					}
				}
				board.clearBombPreview();
				board.previewBomb(cell, board.pendingBombType);
			} else {
				board.clearBombPreview();
				board.previewBomb(fruit.getCell(), board.pendingBombType);
			}
			if (board.pendingBombType != FruitBombType.None) {
				fruitActor.setBombType(board.pendingBombType);
				fruitActor.showBomb();
			}
			board.bombFruit = fruit;
			board.updateConnectLine();
		}
	}

	static void continueWithExtraMoves(FruitBoard board) {
		// Five extra moves also clear the failed flag before play resumes.
		GameState.moves += 5;
		board.failed = false;
		board.resume();
	}

	static void nextRegion(FruitBoard board) {
		board.regionIndex++;
		// regionIndex keeps counting past the last region; from then on activeRegion stays null.
		if (board.level != null && board.regionIndex < board.level.getRegions().size) {
			board.activeRegion = (LevelLayout.Region) board.level.getRegions().get(board.regionIndex);
			board.showRegion();
		} else {
			board.activeRegion = null;
		}
	}

	static void detonateBombFruits(FruitBoard board) {
		// Every bomb area is previewed before any of them explodes, and the preview is cleared
		// only after the last explosion.
		for (ElementFruit fruit : board.bombFruits) {
			board.previewBomb(fruit.getCell(), fruit.getBombType());
		}
		for (ElementFruit fruit : board.bombFruits) {
			board.explode(fruit.getCell());
		}
		board.clearBombPreview();
		board.bombFruits.clear();
	}

	static void winStep(FruitBoard board) {
		if (GameState.moves > 0) {
			// leftover moves are turned into bombs before the level ends
			board.pendingAction = null;
			Step step = new Step("stepEliminateAction.");
			board.lockAnimation();
			board.appendStep(step, new CheckFruitMoveStep(board, "checkFruitMoveActorAnimation."));
			if (board.fruits.size != 0) {
				// Up to 5 leftover moves each become a bomb with a 0.2 s gap; with no fruits on
				// the board none are placed.
				for (int remaining = Math.min(5, GameState.moves); remaining > 0; remaining--) {
					board.appendStep(step, new SetBombStep(board, "stepEliminate  SetBomb."));
					board.appendStep(step, new DelayStep(0.2F));
				}
			}
			// The wait still runs when no bombs were placed, e.g. 7 moves gives (5 + 1) * 0.18 =
			// 1.08 s.
			int count = Math.min(5, GameState.moves) + 1;
			board.appendStep(step, new DelayStep(count * 0.18F));
			board.appendStep(step, new WinEliminateStep(board, "WinStep>stepEliminateEliminate"));
			board.appendStep(step, board.createDropStep());
			board.appendStep(step, new CheckWinStep(board, "WinStep>checkWinStep"));
			board.runStep(step);
		} else {
			board.endGame();
			board.resultDialog.show();
			AudioManager.getInstance().playMusic("sound/music_succ.mp3");
			AudioManager.getInstance().getMusic().setLooping(false);
			GameSave.save();
			AdHelper.passLevel(GameState.levelCount);
		}
	}

	static void resetIdle(FruitBoard board) {
		board.idleTime = 0;
		board.showHint(true);
	}

	static void checkDebug(FruitBoard board) {
		boolean debug = Settings.debug;
	}

	static void updateRound(FruitBoard board) {
		board.roundActive = false;
		board.statusText = "func UpdateRound..";
		boolean debug = Settings.debug;
		board.boxLevel.nextRound();
		board.boxLevel.setGrid(board.grid);
		board.prepareRound();
		FanRoundStep step = new FanRoundStep(board, "UpdateRound > FanRound");
		board.appendStep(step, new UpdateAfterFanStep(board, "UpdateRound > updateFruit&Water AfterFan"));
		board.appendStep(step, new FinishBombSetsStep(board, "UpdateRound > finishBombSets"));
		board.runStep(step);
		// The next round step is queued to run after the fan round sequence started here.
		board.queueStep(board.createRoundStep());
	}

	static void flyGroupsToFruits(FruitBoard board) {
		int regionCellIndex = 0;
		for (Group group : board.groups) {
			board.lockAnimation();
			float delay = RandomUtil.randomFloatRange(0.0F, 0.3F);
			group.clearActions();
			// targets come from the active region first, then the reserve, then any fruit
			ElementFruit fruit;
			// Region cells are used in order, one per group; the land element there is cast to a
			// fruit.
			if (board.activeRegion != null && board.activeRegion.cells.size > 0
					&& regionCellIndex < board.activeRegion.cells.size) {
				fruit = (ElementFruit) board.activeRegion.cells.get(regionCellIndex).cell.getElement(ElementLevel.Land);
				// Taken out of the reserve so the random pick below cannot choose it again.
				board.reserveFruits.removeValue(fruit, true);
				regionCellIndex++;
			} else if (board.reserveFruits.size > 0) {
				fruit = board.reserveFruits.removeIndex(RandomUtil.randomInt(board.reserveFruits.size));
			} else {
				fruit = board.fruits.get(RandomUtil.randomInt(board.fruits.size));
			}
			float targetX = fruit.getCell().getX() + board.cellWidth / 2;
			float targetY = fruit.getCell().getY() + board.cellHeight / 2;
			group.setOrigin(1);
			// At most 0.7 s per group: a random start delay up to 0.3 s, a 0.2 s flight, 0.1 s
			// growth and 0.1 s shrink, then the arrival action before removal.
			group.addAction(Actions.sequence(Actions.delay(delay),
					Actions.parallel(Actions.scaleTo(0.2F, 0.2F, 0.2F), Actions.moveToAligned(targetX, targetY, 1, 0.2F),
					Actions.rotateBy(RandomUtil.randomFloatRange(-190.0F, 190.0F), 0.2F)), Actions.scaleTo(0.3F, 0.3F, 0.1F),
					Actions.scaleTo(0.0F, 0.0F, 0.1F), new FlyArrivedAction(board, fruit, group), Actions.removeActor()));
		}
	}

	static void collectGoldenBoxes(FruitBoard board) {
		for (int boxIndex = 0; boxIndex < board.boxLevel.getBoxes().size; boxIndex++) {
			LevelMap box = (LevelMap) board.boxLevel.getBoxes().get(boxIndex);
			// a box is collected once none of its cells holds a base element any more
			boolean hasBase = false;
			for (int row = 0; row < box.getRows() && !hasBase; row++) {
				for (int column = 0; column < box.getColumns(); column++) {
					if (box.getCell(column, row).getElement(ElementLevel.Base) != null) {
						hasBase = true;
						break;
					}
				}
			}
			if (hasBase) {
				continue;
			}
			// Stepping the index back keeps the box that slides into this slot from being skipped.
			board.boxLevel.getBoxes().removeIndex(boxIndex);
			boxIndex--;
			Actor actor = board.getActor(box);
			board.actorMap.remove(box);
			// The position is read in stage coordinates before addActor below moves the actor out
			// of its old parent.
			Vector2 vector = new Vector2(actor.getX(), actor.getY());
			actor.getParent().localToStageCoordinates(vector);
			Image image = UiHelper.createImage("element/texiao-guang.png");
			board.overlayLayer2.addActor(image);
			image.setOrigin(1);
			image.setPosition(vector.x + actor.getWidth() / 2.0F, vector.y + actor.getHeight() / 2.0F, 1);
			image.addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(360.0F, 1.8F), Actions.fadeOut(1.8F)),
					Actions.removeActor()));
			board.overlayLayer2.addActor(actor);
			actor.setPosition(vector.x, vector.y);
			actor.setOrigin(1);
			// Every collected box flies to the first flower actor, scaled to match its size.
			Actor target = board.flowerActors[0];
			float targetX = target.getX() + target.getWidth() / 2.0F;
			float targetY = target.getY() + target.getHeight() / 2.0F;
			float scaleX = target.getWidth() / actor.getWidth();
			float scaleY = target.getHeight() / actor.getHeight();
			actor.addAction(Actions.sequence(Actions.rotateBy(15.0F, 0.2F),
					Actions.repeat(2,
					Actions.sequence(Actions.rotateBy(-30.0F, 0.4F), Actions.rotateBy(30.0F, 0.4F))),
					Actions.parallel(Actions.moveToAligned(targetX, targetY, 1, 0.2F), Actions.scaleTo(scaleX, scaleY, 0.2F)),
					new GoldenArrivedAction(board, actor),
					Actions.parallel(Actions.scaleTo(scaleX * 2.0F, scaleY * 2.0F, 0.2F), Actions.fadeOut(0.2F)),
					Actions.removeActor()));
			// The actor is tracked in both pending lists until its animation ends.
			board.pendingActors2.add(actor);
			board.pendingActors.add(actor);
			System.out.println("addedGolden actor lockAnimator");
			AudioManager.getInstance().playSound("sound/sound.reward.coin.mp3");
		}
	}

	static void checkNextStage(FruitBoard board) {
		// Only levels with more than one grid can move to a next stage; an empty or non-goal base
		// cell keeps the current one.
		if (board.boxLevel.getGrids().size > 1) {
			// only move on when every cell's base element is a goal element
			for (Cell cell : board.grid.getCells()) {
				Element element = cell.getElement(ElementLevel.Base);
				if (!(element instanceof ElementGoal)) {
					return;
				}
			}
			DelayStep delayStep = new DelayStep(0.3F);
			board.appendStep(delayStep, new NextLevelStep(board, "NextLevel"));
			board.runStep(delayStep);
		}
	}

	static void checkGameEnd(FruitBoard board) {
		if (board.levelInfo.getType() == LevelType.Fruits) {
			// each target is {fruit type, required count}
			boolean reached = true;
			Iterator iterator = board.levelInfo.getTargets().iterator();
			while (iterator.hasNext()) {
				int[] target = (int[]) iterator.next();
				int fruitType = target[0];
				int required = target[1];
				// Target fruit types are 1-based, so type 1 reads collectedByType[0]; the array
				// holds types 1 to 6.
				if (board.collectedByType[fruitType - 1] < required) {
					reached = false;
					break;
				}
			}
			if (reached) {
				board.win();
				return;
			}
		} else if (board.score >= board.levelInfo.getTargetScore()) {
			board.win();
			return;
		}
		// Failure is checked only when the level was not won on this step.
		if (GameState.moves <= 0) {
			board.failed = true;
			board.endGame();
			board.continueDialog.show();
			GameSave.save();
		}
	}
}

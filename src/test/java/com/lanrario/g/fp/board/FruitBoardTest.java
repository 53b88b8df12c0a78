/*
 * Plays FruitBoard end to end in a headless game, feeding touches through the board's own
 * listeners and stepping the stage at 30 frames per second. setUp starts the headless game, points
 * FileLoader at the atlas and resource folder, loads the encrypted level and mission configs,
 * preloads particle emitters and music and finishes loading every queued asset before any board is
 * built. Each test starts a level with start, which clears the stage and back-key listeners, sets
 * the level in GameState and settles the board; helpers then find chains of matching fruits, force
 * fruit types along a row and drag items onto cells. Moves, score and save data live in static
 * GameState and SaveManager fields that carry over between tests.
 */
package com.lanrario.g.fp.board;

import static org.junit.Assert.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.*;

import com.lanrario.g.fruitparty.HeadlessGame;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.evvebex.adfacade.AdHandler;
import com.evvebex.adfacade.AdHelper;
import com.lanrario.effects.ParticleCache;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.g.fp.dialog.LoseDialog;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;
import java.util.Arrays;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.data.Data;
import p.sunmes.les.loader.ConfigLoader;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.util.GameUtils;

/** The board as the map starts it, played through its own touch listeners. */
public class FruitBoardTest {
	/**
	 * The one stage every board is added to; start clears it.
	 */
	static Stage stage;

	@BeforeClass
	public static void setUp() throws Exception {
		HeadlessGame.start();
		FileLoader.useAtlas = true;
		FileLoader.atlasPath = "PAK/pack.png.atlas";
		FileLoader.useResourceDir = true;
		FileLoader.resourceDir = "resource";
		// One SpriteBatch is shared by FileLoader and the stage.
		SpriteBatch batch = new SpriteBatch();
		FileLoader.getInstance().setBatch(batch);
		stage = new Stage(new ScalingViewport(Scaling.fit, 720, 1280), batch);
		GameUtils.stage = stage;
		GameUtils.viewport = stage.getViewport();
		ConfigLoader.encrypted = true;
		ConfigLoader.getInstance().load("data/level.txt", LevelConfig.class);
		ConfigLoader.getInstance().load("data/mission.txt", MissionConfig.class);
		ConfigLoader.getInstance().loadAll();
		ParticleCache.preloadEmitters();
		FileLoader.getInstance().loadMusic(Arrays.asList("sound/bg.mp3", "sound/music_menu.mp3", "sound/music_succ.mp3", "sound/music_fail.mp3"));
		FileLoader.getInstance().queueAssets();
		// finishLoading blocks until every queued asset is loaded, so atlas regions exist before a
		// board looks them up.
		FileLoader.getInstance().getAssetManager().finishLoading();
	}

	static FruitBoard start(int level) {
		// Clearing the back-key listeners keeps an earlier board's handlers from reacting on this
		// one.
		stage.clear();
		SceneTransitions.backKeyListeners.clear();
		GameState.levelCount = level;
		GameState.currentLevel = ConfigLoader.getInstance().getConfig(LevelConfig.class, level);
		FruitBoard board = new FruitBoard();
		stage.addActor(board);
		settle(board);
		return board;
	}

	static void settle(FruitBoard board) {
		// Steps at least 70 frames, about 2.3 seconds, then keeps stepping while an action is
		// pending or no valid move exists, up to 600 frames or 20 seconds.
		for (int i = 0; i < 600 && (i < 70 || board.pendingAction != null || !board.hasValidMove()); i++) stage.act(1 / 30f);
	}

	/** The finger pressed, dragged or lifted on the fruit; a drag shows over it on the next frame. */
	static void touch(FruitBoard board, ElementFruit fruit, InputEvent.Type type) {
		// Touches land on the centre of the fruit's actor, converted to stage coordinates.
		Actor a = board.actorMap.get(fruit);
		HeadlessGame.touch(stage, type, a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
		// A zero delta runs the frame without advancing any timers.
		stage.act(0);
	}

	/** Drags over the fruits in order, then lifts the finger. */
	static void link(FruitBoard board, Array<ElementFruit> chain) {
		// The first fruit gets touchDown and each later one touchDragged; touchUp then lands on
		// the last.
		for (int i = 0; i < chain.size; i++) touch(board, chain.get(i), i == 0 ? InputEvent.Type.touchDown : InputEvent.Type.touchDragged);
		touch(board, chain.peek(), InputEvent.Type.touchUp);
	}

	/** A chain of plain, uncaged, same-type fruits, each next to the one before. */
	static Array<ElementFruit> chain(FruitBoard board, int length) {
		// Tries each box in boardElements order as a start and returns the first chain of exactly
		// the asked length, or null if none exists.
		for (Box start : board.boardElements) {
			Array<ElementFruit> out = new Array<>();
			grow(start, out, length);
			if (out.size == length) return out;
		}
		return null;
	}

	static boolean grow(Box box, Array<ElementFruit> out, int length) {
		Element e = box == null ? null : box.getElement(ElementLevel.Land);
		// Rejects a missing neighbour, a non-fruit, a static fruit or a fruit already in the
		// chain.
		if (!(e instanceof ElementFruit) || e instanceof StaticFruit || out.contains((ElementFruit) e, true)) return false;
		ElementFruit f = (ElementFruit) e;
		if (f.getCage() != ElementFruit.CageType.None || f.getBombType() != FruitBombType.None || !Element.isOpen(box)) return false;
		// Every fruit must match the chain's first type.
		if (out.size > 0 && f.getType() != out.first().getType()) return false;
		out.add(f);
		if (out.size == length) return true;
		// Depth-first over every direction; if no branch reaches the length the fruit is popped,
		// so from A with neighbour B a dead end at B pops B and A tries its next direction.
		for (Direction d : Direction.values()) if (grow(box.getNeighbor(d), out, length)) return true;
		out.pop();
		return false;
	}


	/**
	 * Depth-first through the group tree for the first Image whose region is the very region the
	 * atlas returns for path.
	 */
	static Image image(Group root, String path) {
		for (Actor a : root.getChildren()) {
			if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == FileLoader.getInstance().getRegion(path)) return (Image) a;
			Image i = a instanceof Group ? image((Group) a, path) : null;
			if (i != null) return i;
		}
		return null;
	}

	/** The fruits of one row from column c0, made one kind. */
	static Array<ElementFruit> row(FruitBoard board, int row, int c0, int n) {
		Array<ElementFruit> out = new Array<>();
		for (int c = c0; c < c0 + n; c++) {
			// Assumes every cell in the range holds an ElementFruit; setting type 1 makes them one
			// kind.
			ElementFruit f = (ElementFruit) board.grid.boxAt(c, row).getElement(ElementLevel.Land);
			f.setType(1);
			out.add(f);
		}
		return out;
	}

	/**
	 * A snapshot of the land element of each box in boardElements order; assertEquals on two
	 * snapshots compares them element by element.
	 */
	static Array<Element> lands(FruitBoard board) {
		Array<Element> out = new Array<>();
		for (Box b : board.boardElements) out.add(b.getElement(ElementLevel.Land));
		return out;
	}

	/** Drags the item from its slot onto the cell; the icon is drawn 60 above the finger. */
	static void useItem(FruitBoard board, ItemType item, Box cell) {
		Array<Actor> frames = new Array<>();
		// Item frames are the overlay children whose first listener is a BoardInputListener; the
		// frame index is ordinal - 1, so the item with ordinal 1 takes the first frame.
		for (Actor a : board.overlayLayer2.getChildren()) if (a.getListeners().size > 0 && a.getListeners().first() instanceof FruitBoard.BoardInputListener) frames.add(a);
		Actor frame = frames.get(item.ordinal() - 1);
		// The drag is sent only if the frame took the touchDown.
		boolean held = HeadlessGame.touch(stage, InputEvent.Type.touchDown, frame.localToStageCoordinates(new Vector2(10, 10)));
		// The cell's getPriority and getCost serve as its x and y in boardLayer; the finger goes
		// 20 below getCost so the icon, 60 above it, sits at getCost + 40.
		Vector2 at = board.boardLayer.localToStageCoordinates(new Vector2(cell.getPriority() + 40, cell.getCost() - 20));
		if (held) HeadlessGame.touch(stage, InputEvent.Type.touchDragged, at);
		HeadlessGame.touch(stage, InputEvent.Type.touchUp, at);
		settle(board);
	}

	@Test
	public void linkingFollowsTheGuideClearsSpendsAMoveScoresAndRefills() {
		FruitBoard board = start(1);
		ScreensTest.images(board, "dialog/zhiying-shouzhi.png"); // the guide mask's hand shows the link
		int moves = GameState.stageCount;
		GameState.score = 0;
		// Any three-fruit chain is taken, which is off the guide.
		link(board, chain(board, 3));
		settle(board);
		assertEquals("off the guide the link is dropped for free", moves, GameState.stageCount);
		Array<ElementFruit> chain = new Array<>();
		// The guide's cells hold the link it asks for.
		for (Box b : board.callback.cages) chain.add((ElementFruit) b.getElement(ElementLevel.Land));
		link(board, chain);
		settle(board);
		assertEquals(moves - 1, GameState.stageCount);
		// The guided three-fruit link spends one move and scores 30.
		assertEquals(30, GameState.score);
		assertNull("the guide is done", board.callback);
		for (ElementFruit f : chain) assertFalse(board.actorMap.containsKey(f));
		for (Box b : board.boardElements) assertNotNull("refilled " + b, b.getElement(ElementLevel.Land));
	}

	@Test
	public void aLinkTakesAdjacentFruitsOfOneKindAndDraggingBackUndoes() {
		FruitBoard board = start(2);
		int moves = GameState.stageCount;
		// Row 0, columns 0 to 3, become type 1; (1, 1) gets type 2, and (6, 0) gets type 1 but is
		// not next to the row.
		Array<ElementFruit> line = row(board, 0, 0, 4);
		ElementFruit other = (ElementFruit) board.grid.boxAt(1, 1).getElement(ElementLevel.Land);
		other.setType(2);
		ElementFruit far = (ElementFruit) board.grid.boxAt(6, 0).getElement(ElementLevel.Land);
		far.setType(1);
		touch(board, line.get(0), InputEvent.Type.touchDown);
		// Dragging onto the other kind and then the distant fruit adds neither to the link.
		touch(board, other, InputEvent.Type.touchDragged);
		touch(board, far, InputEvent.Type.touchDragged);
		for (int i = 1; i < 4; i++) touch(board, line.get(i), InputEvent.Type.touchDragged);
		// Dragging back onto the second fruit undoes the third and fourth, leaving two fruits when
		// the finger lifts.
		touch(board, line.get(1), InputEvent.Type.touchDragged);
		Array<Element> before = lands(board);
		touch(board, line.get(1), InputEvent.Type.touchUp);
		settle(board);
		assertEquals("two fruits are too few", before, lands(board));
		assertEquals(moves, GameState.stageCount);
		link(board, line);
		settle(board);
		assertEquals(moves - 1, GameState.stageCount);
		// The refused fruits are still on the board after the real link.
		assertTrue(board.actorMap.containsKey(other) && board.actorMap.containsKey(far));
	}

	@Test
	public void everySixthFruitOfALinkSendsABomb() {
		// Five fruits give no bomb and six give one, so the expected count is n - 5.
		for (int n = 5; n <= 6; n++) {
			FruitBoard board = start(2);
			link(board, row(board, 0, 0, n));
			settle(board);
			int bombs = 0;
			for (Element e : lands(board)) if (e instanceof ElementFruit && ((ElementFruit) e).getBombType() != FruitBombType.None) bombs++;
			assertEquals(n - 5, bombs);
		}
	}

	@Test
	public void eachBombBlastsItsLines() {
		// Each pattern covers rows 1 and 2 across 7 columns, X for a cleared fruit; in every
		// pattern the row 2 hits centre on column 4, where the link ends.
		String[] hit = {"XXXXXXX|.......", "..XXX..|....X..", "XXXXXXX|....X..", "XXXXXXX|...XXX."};
		for (FruitBombType type : new FruitBombType[] {FruitBombType.Horizon, FruitBombType.Vertical, FruitBombType.Cross, FruitBombType.UnionJack}) {
			FruitBoard board = start(2);
			Array<ElementFruit> line = row(board, 1, 2, 3);
			line.first().setBombType(type);
			Element[][] was = new Element[2][7];
			// Records the land elements of rows 1 and 2 before the link so cleared ones can be
			// found afterwards.
			for (int c = 0; c < 7; c++) for (int r = 1; r <= 2; r++) was[r - 1][c] = board.grid.boxAt(c, r).getElement(ElementLevel.Land);
			link(board, line);
			settle(board);
			StringBuilder got = new StringBuilder();
			for (int r = 0; r < 2; r++) {
				for (int c = 0; c < 7; c++) got.append(board.actorMap.containsKey(was[r][c]) ? '.' : 'X');
				got.append(r == 0 ? "|" : "");
			}
			// hit is indexed by ordinal - 1, so the patterns follow the enum order of the four
			// types starting at ordinal 1.
			assertEquals(type.name(), hit[type.ordinal() - 1], got.toString());
		}
	}

	@Test
	public void aLinkedOrPreviewedFruitEatenBeforeItsTurnIsSkipped() {
		FruitBoard board = start(2);
		int moves = GameState.stageCount;
		Array<ElementFruit> line = row(board, 0, 0, 3);
		// The Horizon bomb on row 0 would also reach the fruit at (5, 0); both it and the last
		// linked fruit are eaten before the board settles.
		line.first().setBombType(FruitBombType.Horizon);
		Element blasted = board.grid.boxAt(5, 0).getElement(ElementLevel.Land);
		link(board, line);
		FruitBoard.eliminateElementOf(board, line.get(2)); // as a monster eats it
		FruitBoard.eliminateElementOf(board, blasted);
		settle(board);
		assertFalse(board.actorMap.containsKey(line.get(2)) || board.actorMap.containsKey(blasted));
		assertEquals(moves - 1, GameState.stageCount);
		// Index 0 counts type 1, the type row set, so at least two of the three linked fruits were
		// still collected.
		assertTrue("the rest of the link is collected", board.collectedByType[0] >= 2);
		// The board keeps playing: a new link spends another move.
		link(board, chain(board, 3));
		settle(board);
		assertEquals(moves - 2, GameState.stageCount);
	}

	@Test
	public void theItemsClearTheirCellsOrAddMoves() {
		FruitBoard board = start(4);
		Box cell = board.grid.boxAt(3, 3);
		// Each item must clear (3, 3) and one more cell: Shovel only itself, Saw the column up to
		// (3, 0), Hammer the row to (0, 3), Bomb the diagonal neighbour (4, 4).
		Object[][] reach = {{ItemType.Shovel, 3, 3}, {ItemType.Saw, 3, 0}, {ItemType.Hammer, 0, 3}, {ItemType.Bomb, 4, 4}};
		for (Object[] r : reach) {
			ItemType item = (ItemType) r[0];
			Data stock = SaveManager.getDataSlot(item.getItemId());
			// One in stock before each use, none after.
			stock.setValue(1);
			int left = 0;
			Element at = cell.getElement(ElementLevel.Land), reached = board.grid.boxAt((Integer) r[1], (Integer) r[2]).getElement(ElementLevel.Land);
			useItem(board, item, cell);
			assertEquals(left, stock.getIntValue());
			assertFalse(item + " clears its cell", board.actorMap.containsKey(at) || board.actorMap.containsKey(reached));
		}
		int moves = GameState.stageCount;
		Data hand = SaveManager.getDataSlot(ItemType.StepHand.getItemId());
		hand.setValue(1);
		useItem(board, ItemType.StepHand, cell);
		// 60 frames, two seconds, let the StepHand add its five moves.
		for (int i = 0; i < 60; i++) stage.act(1 / 30f);
		assertEquals(moves + 5, GameState.stageCount);
		assertEquals(0, hand.getIntValue());
	}

	@Test
	public void eachLevelTypeCountsItsTargets() {
		FruitBoard board = start(2);
		// The first fruit target's type; updating one box of that type counts one collected.
		int type = ((int[]) board.levelInfo.getFruitTargets().get(0))[0];
		for (Box b : board.boardElements) if (((ElementFruit) b.getElement(ElementLevel.Land)).getType() == type) {
			FruitBoard.updateBoxOf(board, b);
			break;
		}
		settle(board);
		assertEquals(1, board.collectedByType[type - 1]);
		board = start(4); // Collect: a fruit hit on soil
		// Updates the first box with a base element and no more, so cleared count reaches exactly
		// 1.
		for (Box b : board.boardElements) if (board.clearedCount == 0 && b.getElement(ElementLevel.Base) != null) FruitBoard.updateBoxOf(board, b);
		settle(board);
		assertEquals(1, board.clearedCount);
		board = start(6); // Destroy: a shovel takes five off a cover fruit's count
		SaveManager.getDataSlot(ItemType.Shovel.getItemId()).increaseValue(9);
		Box cover = null;
		for (Box b : board.boardElements) if (b.getElement(ElementLevel.Land) instanceof ElementFruit
				&& ((ElementFruit) b.getElement(ElementLevel.Land)).getCage() == ElementFruit.CageType.Cover) cover = b;
		// Up to three shovel uses, stopping as soon as the cover counts as cleared.
		for (int i = 0; i < 3 && board.clearedCount == 0; i++) useItem(board, ItemType.Shovel, cover);
		assertEquals(1, board.clearedCount);
	}

	@Test
	public void winningTurnsLeftoverMovesIntoBombsAndShowsTheStars() {
		FruitBoard board = start(4);
		// A delegating mock keeps the real ad behaviour while recording calls for the verify
		// below.
		AdHandler ads = AdHelper.getInstance(), counted = mock(AdHandler.class, delegatesTo(ads));
		AdHelper.setInstance(counted);
		GameState.score = 0;
		// Three moves with the target already met: the winning link leaves two, and the score must
		// beat the link's 30 plus 200 for each of those two.
		GameState.stageCount = 3;
		board.clearedCount = board.levelInfo.getTargetCount();
		// Removing the record lets the saved value reflect this win alone.
		SaveManager.getSaveData().getLevelRecords().remove(4);
		Map<Integer, MissionStatus> missions = SaveManager.getSaveData().getDailyMissionRecords();
		missions.clear();
		for (int id = 2; id <= 7; id++) { // the fruit missions, one a fruit kind
			MissionStatus m = new MissionStatus();
			m.setMissionId(id);
			m.setRewardState(ElementPaths.rewardStateThree);
			missions.put(id, m);
		}
		link(board, chain(board, 3));
		// Waits up to 900 frames, 30 seconds, for the result dialog.
		for (int i = 0; i < 900 && !board.resultDialog.isShowing(); i++) stage.act(1 / 30f);
		assertTrue(board.resultDialog.isShowing());
		assertEquals(0, GameState.stageCount);
		assertTrue(GameState.score > 30 + 2 * 200);
		int stars = 0;
		// Stars are the thresholds the score reaches; a missing record is read as zero stars.
		for (int s : board.levelInfo.getStarScores()) stars += GameState.score >= s ? 1 : 0;
		Integer record = SaveManager.getSaveData().getLevelRecords().get(4);
		assertEquals(stars, record == null ? 0 : record);
		assertEquals(stars > 0, board.goalImages[0].isVisible());
		for (int i = 0; i < 300; i++) stage.act(1 / 30f); // the level ends once, not again after the dialog
		AdHelper.setInstance(ads);
		// verify defaults to exactly one call, so the level was passed once despite the extra
		// frames.
		verify(counted).logEvent("passLevel4");
		int collected = 0;
		for (MissionStatus m : missions.values()) collected += m.getCurrentValue();
		assertTrue("the daily missions count the fruits of the level", collected > 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void outOfMovesAVideoGivesFiveMoreElseTheGameIsLost() {
		AdHandler ads = AdHelper.getInstance(), video = mock(AdHandler.class, delegatesTo(ads));
		// The video is always available and checkVideoReady answers true at once.
		doReturn(true).when(video).isAvailable();
		doAnswer(inv -> {
			((ObjectCallback<Boolean>) inv.getArgument(0)).call(true);
			return null;
		}).when(video).checkVideoReady(any());
		AdHelper.setInstance(video);
		try {
			FruitBoard board = start(2);
			// The first pass taps the watch button and plays on; the second, with null, stops once
			// the continue dialog shows, so the game is left to be lost.
			for (String button : new String[] {"dialog/watch-anniu.png", null}) {
				// One move left, so the link spends the last one.
				GameState.stageCount = 1;
				link(board, chain(board, 3));
				settle(board);
				assertTrue(board.continueDialog.isShowing() && board.locked);
				if (button == null) break;
				HeadlessGame.tap(image(board.continueDialog, button));
				settle(board);
				// Watching the video sets the moves to five and unlocks the board.
				assertEquals(5, GameState.stageCount);
				assertFalse(board.locked || board.continueDialog.isShowing());
			}
			for (int i = 0; i < 400; i++) stage.act(1 / 30f);
			boolean lost = false;
			for (Actor a : stage.getActors()) lost |= a instanceof LoseDialog && ((LoseDialog) a).isShowing();
			assertTrue(lost);
		} finally {
			AdHelper.setInstance(ads);
		}
	}

	@Test
	public void aFruitTakesTouchesAroundItsOwnCentre() {
		FruitBoard board = start(2);
		// Child 0 of a fruit's group is its FruitBombActor.
		Actor fruit = ((Group) board.actorMap.get(chain(board, 1).first())).getChild(0);
		Group touchArea = ((FruitBombActor) fruit).getTopGroup();
		Vector2 centre = fruit.localToStageCoordinates(new Vector2(fruit.getWidth() / 2, fruit.getHeight() / 2));
		// Both centres must agree within 0.01 stage units.
		assertTrue(centre.epsilonEquals(touchArea.localToStageCoordinates(new Vector2(touchArea.getWidth() / 2, touchArea.getHeight() / 2)), 0.01f));
	}

	@Test
	public void aVerticalBombDraggedBackOffALinkShowsItsUpwardArrowAgain() {
		FruitBoard board = start(2);
		// Both the elements and their actors become Vertical bombs, so model and view agree.
		Array<ElementFruit> two = row(board, 1, 2, 2);
		for (ElementFruit f : two) {
			f.setBombType(FruitBombType.Vertical);
			((FruitBombActor) ((Group) board.actorMap.get(f)).getChild(0)).setBombType(FruitBombType.Vertical);
		}
		touch(board, two.get(0), InputEvent.Type.touchDown);
		touch(board, two.get(1), InputEvent.Type.touchDragged); // the second previews the merged Cross
		// Dragging back onto the first fruit drops the second from the link and its merged
		// preview.
		touch(board, two.get(0), InputEvent.Type.touchDragged);
		touch(board, two.get(0), InputEvent.Type.touchUp);
		Group arrows = (Group) ((FruitBombActor) ((Group) board.actorMap.get(two.get(1))).getChild(0)).getArrowRoot().getChild(0);
		assertEquals(1, arrows.getChildren().size);
		// A single arrow group, rotated 90 degrees, shows again.
		assertEquals(90, arrows.getRotation(), 0);
	}
}

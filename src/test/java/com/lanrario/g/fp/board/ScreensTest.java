/*
 * Drives the game's screens end to end on a headless backend. Class setup starts the game once and
 * waits for the menu. Each test then sets up the save, moves to a screen with fadeToScreen and
 * advances the stage clock with run. It taps actors found by type or by the picture they show,
 * then checks the save, GameState and which dialogs are showing. All tests share one stage, one
 * menu and one spied ad handler, so a test that needs a known start resets the save with
 * save(true).
 */
package com.lanrario.g.fp.board;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.evvebex.adfacade.AdHandler;
import com.evvebex.adfacade.AdHelper;
import com.evvebex.adview.AdActor;
import com.evvebex.adview.ExitAdActor;
import com.evvebex.oldad.AdImageLoader;
import com.evvebex.oldad.AdManager;
import com.evvebex.oldad.AdType;
import com.evvebex.desktop.DesktopAdHandler;
import com.lanrario.g.fp.config.ItemCount;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.ElementPaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.data.SaveData;
import com.lanrario.g.fp.dialog.*;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;
import com.lanrario.g.fruitparty.HeadlessGame;
import com.lanrario.g.fruitparty.MainScene;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import p.sunmes.les.actor.GlyphLabel;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.ToggleActor;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.GameUtils;

/** The screens as a player reaches them, from MainScene's start on the headless backend. */
public class ScreensTest {
	/**
	 * The single stage the game draws on, taken from GameUtils after MainScene is created; every
	 * helper searches and advances it.
	 */
	static Stage stage;
	/**
	 * The menu found at setup, reused by loadingMenuAndItsButtons and menuHomeAds.
	 */
	static MainMenu menu;
	/**
	 * A Mockito spy over the desktop ad handler, so the screens' ad calls can be verified and
	 * isAvailable stubbed.
	 */
	static AdHandler ads;

	@BeforeClass
	public static void setUp() throws Exception {
		HeadlessGame.start();
		ads = spy(new DesktopAdHandler());
		// Installed before MainScene.create so that the spy is the instance set in AdHelper when
		// the game starts.
		AdHelper.setInstance(ads);
		new MainScene().create();
		stage = GameUtils.stage;
		// Polls up to 2000 times, stepping the stage 0.01 s and sleeping 5 ms each time, so setup
		// waits about ten seconds of wall time at most; if the menu never appears, menu stays null
		// and assertNotNull in the first menu test reports it.
		for (int i = 0; i < 2000 && find(MainMenu.class) == null; i++) { // sounds load on a thread of their own
			run(0.01f);
			Thread.sleep(5);
		}
		menu = find(MainMenu.class);
		// Two more 0.05 s ticks past the menu's arrival before any test runs.
		run(0.1f);
	}

	/** A new player's save; the next call loads it from disk again. */
	static SaveData save(boolean fresh) throws Exception {
		// Nulling the private singleton by reflection forces getSaveData to build a new instance;
		// tests call save(false) after a tap to check that the value survives that reload.
		Field f = SaveManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// Only when fresh is set is the save file under local storage deleted before the reload.
		if (fresh) Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "/save.vzm.dat").delete();
		return SaveManager.getSaveData();
	}

	static void run(float seconds) {
		// Steps the stage in fixed 0.05 s ticks while t stays below seconds, so a length that is
		// not a multiple rounds up: run(0.12f) acts at t = 0, 0.05 and 0.1, three ticks. Float
		// accumulation can add or drop one tick at an exact multiple.
		for (float t = 0; t < seconds; t += 0.05f) stage.act(0.05f);
	}

	/**
	 * Depth first in child order, so results follow drawing order; root itself is not tested, and
	 * a matching Group is still searched, so nested matches also appear.
	 */
	static <T extends Actor> List<T> all(Group root, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Actor a : root.getChildren()) {
			if (type.isInstance(a)) out.add(type.cast(a));
			if (a instanceof Group) out.addAll(all((Group) a, type));
		}
		return out;
	}

	/**
	 * Returns the first match in drawing order, or null when there is none, which the setup loop
	 * and the assertNull checks rely on.
	 */
	static <T extends Actor> T find(Class<T> type) {
		List<T> l = all(stage.getRoot(), type);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The images showing this picture under root, in drawing order. */
	static List<Image> images(Group root, String path) {
		List<Image> out = new ArrayList<>();
		// Matches by identity of the texture region, so an Image counts only when it holds the
		// very region FileLoader returns for path; the assert below fails with the path as its
		// message when nothing matches.
		for (Image i : all(root, Image.class)) {
			if (i.getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) i.getDrawable()).getRegion() == FileLoader.getInstance().getRegion(path)) out.add(i);
		}
		assertFalse(path, out.isEmpty());
		return out;
	}

	static void tap(Actor a) {
		HeadlessGame.tap(a);
	}

	/**
	 * Taps the first image in drawing order that shows path, failing through images when none
	 * does.
	 */
	static void tap(Group root, String path) {
		tap(images(root, path).get(0));
	}

	/**
	 * Each call builds a new map and runs one second for the fade, which is how tests simulate
	 * coming back to the map.
	 */
	static MainMapLayer map() {
		SceneTransitions.fadeToScreen(new MainMapLayer());
		run(1);
		return find(MainMapLayer.class);
	}

	@Test
	public void loadingMenuAndItsButtons() throws Exception {
		assertNotNull("the loading screen goes to the menu", menu);
		// Fades back to the cached menu, since an earlier test may have left another screen up.
		SceneTransitions.fadeToScreen(menu);
		run(1);
		// StartTask runs through an action actor during the next acts; afterwards the menu's idle
		// callback must be on top of the back key listener stack.
		menu.addActor(SceneTransitions.createActionActor(new StartTask(menu)));
		run(0.1f);
		assertSame(menu.idleCallback, SceneTransitions.backKeyListeners.peek());
		List<ToggleActor> toggles = all(menu, ToggleActor.class);
		boolean music = SaveManager.getSaveData().isMusicOn(), sound = SaveManager.getSaveData().isSoundEffectOn();
		// The first two toggles in drawing order are taken as music then sound; each tap flips its
		// saved flag, and the music flag is checked after a reload.
		tap(toggles.get(0));
		tap(toggles.get(1));
		assertEquals(!music, save(false).isMusicOn());
		assertEquals(!sound, SaveManager.getSaveData().isSoundEffectOn());
		tap(menu, "ad/more-XC.png");
		// Gdx.net has to be a Mockito mock for this verify to run; the ad image tap must reach
		// openURI.
		verify(Gdx.net).openURI(any());
		// Back on the menu must bring up the exit prompt, which is then removed directly rather
		// than through its own buttons.
		stage.keyDown(Input.Keys.BACK);
		assertNotNull("exit prompt", find(ExitAdActor.class));
		find(ExitAdActor.class).remove();
		tap(menu, "dialog/kaishi-anniu1.png");
		run(0.5f);
		assertNull(find(MainMenu.class));
		assertNotNull(find(MainMapLayer.class));
	}

	@Test
	public void dailyRewardOncePerDayWrappingAfterDaySeven() throws Exception {
		SaveData s = save(true);
		// Days 1 to 7 all claimed and the last login a day back set up the wrap: the next map
		// visit must start the cycle over, leaving only day 1 in the records.
		for (int d = 1; d <= 7; d++) s.getLoginRecords().put(d, new MissionStatus());
		s.setLoginRecordTime(System.currentTimeMillis() - 86400000L);
		ItemCount day1 = ConfigManager.getInstance().getConfig(ItemCount.class, 1);
		ItemCount day2 = ConfigManager.getInstance().getConfig(ItemCount.class, 2);
		// Amounts held before any reward, read through the item ids of the day 1 and day 2
		// rewards.
		int[] before = {SaveManager.getDataSlot(day1.getItemType().getItemId()).getIntValue(),
				SaveManager.getDataSlot(day2.getItemType().getItemId()).getIntValue()};
		assertTrue(map().dailyRewardPanel.isShowing());
		assertEquals(Collections.singleton(1), s.getLoginRecords().keySet());
		map(); // the same day: nothing more
		// Moving the login time back a day again makes the third map visit grant day 2.
		s.setLoginRecordTime(System.currentTimeMillis() - 86400000L);
		map();
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), save(false).getLoginRecords().keySet());
		// Gains are measured from before; when both days give one item, a single slot holds both
		// counts, e.g. counts 5 and 3 give a gain of 8, so that case sums them.
		int gain1 = SaveManager.getDataSlot(day1.getItemType().getItemId()).getIntValue() - before[0];
		int gain2 = SaveManager.getDataSlot(day2.getItemType().getItemId()).getIntValue() - before[1];
		if (day1.getItemType() == day2.getItemType()) assertEquals(day1.getCount() + day2.getCount(), gain1);
		else assertEquals(Arrays.asList(day1.getCount(), day2.getCount()), Arrays.asList(gain1, gain2));
	}

	@Test
	public void levelNodesOpenTheLevelAndTheBoard() throws Exception {
		SaveData s = save(true);
		// Level 1 has 2 stars and level 2 is current; the login time is today, so the map does not
		// start a daily reward.
		s.getLevelRecords().put(1, 2);
		s.setCurrentLevelId(2);
		s.setLoginRecordTime(System.currentTimeMillis());
		MainMapLayer map = map();
		// levelNodes[2] is level 3, past the current level 2, so tapping it must leave the start
		// popup hidden.
		tap(((Group) map.levelNodes[2]).getChild(0));
		run(0.5f);
		LevelStartDialog popup = find(LevelStartDialog.class);
		assertFalse("locked", popup.isShowing());
		tap((Group) map.levelNodes[0], "dialog/guankawancheng.png");
		run(0.5f);
		assertTrue(popup.isShowing());
		List<ToggleActor> stars = all(popup, ToggleActor.class);
		boolean[] lit = new boolean[3];
		// Each star toggle's first child is read as its lit state; 2 recorded stars must show lit,
		// lit, unlit.
		for (int i = 0; i < 3; i++) lit[i] = ((Group) stars.get(i)).getChild(0).isVisible();
		assertArrayEquals(new boolean[] {true, true, false}, lit);
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertFalse(popup.isShowing());
		tap((Group) map.levelNodes[0], "dialog/guankawancheng.png");
		run(0.5f);
		tap(popup, "dialog/kaishi-anniu.png");
		run(1);
		// Starting from the popup must set the level count to the tapped node's level, 1, and put
		// a board on the stage.
		assertEquals(1, GameState.levelCount);
		assertNotNull(find(FruitBoard.class));
		// The map's back image returns to the menu, and the only back key listener left must be
		// the menu's idle callback.
		tap(map(), "dialog/fanhui-anniu.png");
		run(0.5f);
		assertNull(find(MainMapLayer.class));
		assertNotNull(find(MainMenu.class));
		assertEquals("the map's back key leaves with it", Arrays.asList(find(MainMenu.class).idleCallback), Arrays.asList(SceneTransitions.backKeyListeners.toArray(Object.class)));
	}

	@Test
	public void continueLeavesBackToTheBoardAndStarsKeepTheirBest() throws Exception {
		SaveData s = save(true);
		FruitBoard board = board(1);
		// increaseValue takes a delta, so adding 10 minus the current amount sets the slot to
		// exactly 10; e.g. 7 becomes 7 + 3.
		SaveManager.getDefaultData().increaseValue(10 - SaveManager.getDefaultData().getIntValue());
		int moves = GameState.stageCount;
		board.continueDialog.open(); // out of moves
		run(0.5f);
		tap(board.continueDialog, "dialog/xiaohao-anniu.png");
		run(0.5f);
		// Paying to continue must leave 5 of the 10 and add 5 to the move count taken before.
		assertEquals(5, SaveManager.getDefaultData().getIntValue());
		assertEquals(moves + 5, GameState.stageCount);
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertTrue("Back pauses", board.pauseDialog.isShowing());
		assertNull(find(LoseDialog.class));
		stage.keyDown(Input.Keys.BACK); // closes the pause interstitial
		tap(board.pauseDialog, "dialog/jixu-anniu.png");
		run(0.5f);
		assertFalse(board.pauseDialog.isShowing());
		board.continueDialog.open();
		run(11); // the countdown runs out
		assertTrue(find(LoseDialog.class).isShowing());
		stage.keyDown(Input.Keys.BACK); // closes the lose interstitial
		// Retry builds a new board after its intro, so the reference is read again from the stage.
		tap(find(LoseDialog.class), "dialog/cohnglai-anniu.png");
		run(2.5f);
		board = find(FruitBoard.class);

		// With 3 stars recorded and a score at the first star threshold, the win must keep the
		// best, 3.
		s.getLevelRecords().put(1, 3);
		GameState.score = GameState.currentLevel.getStarScores()[0];
		board.resultDialog.open();
		run(3);
		assertEquals(3, (int) s.getLevelRecords().get(1));
		stage.keyDown(Input.Keys.BACK); // closes the win interstitial
		// With the record forced to 0, the same score must raise it to 1, so the win stores the
		// higher of old and new.
		s.getLevelRecords().put(1, 0);
		// Dismissing and running a second lets the result dialog open again.
		board.resultDialog.dismiss();
		run(1);
		board.resultDialog.open();
		run(3);
		assertEquals(1, (int) s.getLevelRecords().get(1));
		stage.keyDown(Input.Keys.BACK); // closes the win interstitial
		// The next button must move to level 2 and show its start popup on the map.
		tap(board.resultDialog, "dialog/juxu-anniu.png");
		run(2);
		assertTrue("next opens the map on the next level", find(LevelStartDialog.class).isShowing());
		assertEquals(2, GameState.levelCount);
	}

	/**
	 * Amount held in the data slot for an item id.
	 */
	static int items(int id) {
		return SaveManager.getDataSlot(id).getIntValue();
	}

	/** Pauses the board and closes the interstitial that comes with it. */
	static void pause(FruitBoard board) {
		board.pauseDialog.open();
		run(0.5f);
		stage.keyDown(Input.Keys.BACK);
	}

	static FruitBoard board(int level) {
		// The level is chosen through GameState before the board is created.
		GameState.levelCount = level;
		GameState.currentLevel = ConfigManager.getInstance().getConfig(LevelConfig.class, level);
		SceneTransitions.fadeToScreen(new FruitBoard());
		run(2.5f); // the level's intro takes no taps
		return find(FruitBoard.class);
	}

	@Test
	public void mapMissionsAchievementsVideoShopAndButterflies() throws Exception {
		SaveData s = save(true);
		s.setLoginRecordTime(System.currentTimeMillis());
		// Two levels at 3 stars make 6 stars, used by the achievement check further down.
		s.getLevelRecords().put(1, 3);
		s.getLevelRecords().put(2, 3);
		MainMapLayer map = map();
		Map<Integer, MissionStatus> m = s.getDailyMissionRecords();
		Set<Integer> params = new HashSet<>();
		for (int k = 1; k <= 5; k++) { // five a day, from id 2 on (1 is the video mission), no two on one fruit
			MissionConfig mc = ConfigManager.getInstance().getConfig(MissionConfig.class, m.get(k).getMissionId());
			// Each draw must have a config id above 1 and a param not seen before; HashSet.add
			// returns false on a repeat.
			assertTrue(mc.getConfigId() > 1 && params.add(mc.getParam()));
		}
		// Marking mission 1 with rewardStateTwo gives one reward to collect; its expected amount
		// is read from the config before the panel opens.
		m.get(1).setRewardState(ElementPaths.rewardStateTwo);
		MissionConfig mc = ConfigManager.getInstance().getConfig(MissionConfig.class, m.get(1).getMissionId());
		int have = items(mc.getRewardItem().getItemId());
		tap(map, "dialog/meirirenwu-icon.png");
		run(0.5f);
		assertEquals("progress bars", 4, all(map.taskPanel, HpBar.class).size());
		// Only green buttons with a listener are tapped; the claimed mission must then be saved as
		// rewardStateOne.
		for (Image i : images(map.taskPanel, "dialog/anniu-green.png")) if (i.getListeners().size > 0) tap(i);
		assertEquals(have + mc.getRewardCount(), items(mc.getRewardItem().getItemId()));
		assertEquals(ElementPaths.rewardStateOne, save(false).getDailyMissionRecords().get(1).getRewardState());
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertFalse(map.taskPanel.isShowing());
		assertNotNull(find(MainMapLayer.class));
		// After backdating the mission time, countClaimable must find nothing and every record
		// must be in rewardStateThree.
		SaveManager.getSaveData().setDailyMissionRecordTime(System.currentTimeMillis() - 86400000L);
		assertEquals("a new day, a new set", 0, map.taskPanel.countClaimable());
		for (MissionStatus st : SaveManager.getSaveData().getDailyMissionRecords().values()) assertEquals(ElementPaths.rewardStateThree, st.getRewardState());

		// Clearing recorded calls on the spy lets the achievement and leaderboard taps be verified
		// on their own.
		clearInvocations(ads);
		tap(map, "dialog/chengjiu.png");
		tap(map, "dialog/paihang.png");
		verify(ads).showAchievements();
		verify(ads).showLeaderboard();

		int diamonds = items(1);
		// The video button is tapped through its background image's parent; the 5 of item 1 is
		// checked after a reload, and that parent must be gone from the map.
		Image tv = images(map, "dialog/watch-di.png").get(0);
		tap(tv.getParent());
		save(false);
		assertEquals(diamonds + 5, items(1));
		assertNull(tv.getParent().getParent());

		// The shop is taken from the diamond bar before the tap, so the same instance is checked
		// as it opens and closes.
		ShopDialog shop = find(DiamondBar.class).getFlyer();
		tap(find(DiamondBar.class));
		run(0.5f);
		assertTrue(shop.isShowing());
		// A purchase credits only while the handler reports paid: the unpaid tap leaves the
		// amount, the paid tap adds 10, and paid is set back at once.
		tap(shop, "dialog/anniu-green.png");
		assertEquals("unpaid", diamonds + 5, items(1));
		((DesktopAdHandler) ads).setPaid(true);
		tap(shop, "dialog/anniu-green.png");
		((DesktopAdHandler) ads).setPaid(false);
		save(false);
		assertEquals(diamonds + 15, items(1));
		run(0.5f);
		assertFalse(shop.isShowing());

		// Today's time with 19 earned leaves one diamond to win, so 150 taps must still add only
		// 1, from diamonds + 15 to + 16.
		SaveManager.getSaveData().setRecordMsg("butterflyRecordTime", "" + System.currentTimeMillis());
		SaveManager.getSaveData().setRecordMsg("butterflyDiamond", "19"); // at most 20 a day
		// Up to 1200 ticks, a minute of game time, for a butterfly to appear.
		for (int i = 0; i < 1200 && find(ButterflyActor.class) == null; i++) stage.act(0.05f); // one a second at 20%
		ButterflyActor b = find(ButterflyActor.class);
		// Up to 400 ticks for it to lie fully inside 720 by 1280, so the tap lands on it.
		for (int i = 0; i < 400 && !new Rectangle(0, 0, 720 - b.getWidth(), 1280 - b.getHeight()).contains(b.getX(), b.getY()); i++) stage.act(0.05f);
		for (int i = 0; i < 150; i++) {
			tap(b); // where it shows on the map
			run(1.1f);
			assertNull("flies off at once", b.getParent());
			// Each round uses a new butterfly at 300, 600, so every tap starts from a known
			// position.
			map.addActor(b = new ButterflyActor());
			b.setPosition(300, 600);
		}
		assertEquals(diamonds + 16, items(1));

		int[] before = {items(1), items(2), items(3)}; // 6 stars reach rewards 1 (3 stars) and 2 (6), not 3 (9)
		// The second red badge image in drawing order is taken as the achievement badge; it must
		// hide once both reachable rewards are claimed.
		Image badge = images(map, "dialog/hong-di.png").get(1);
		assertTrue(badge.isVisible());
		tap(map, "dialog/chengjiu-icon.png");
		run(0.5f);
		tap(map.achievePanel, "dialog/chengjiu-anniu.png");
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertFalse(badge.isVisible());
		// Claiming adds 10 of item 1 and 2 of item 2, leaves item 3, and records achievements 1
		// and 2.
		assertArrayEquals(new int[] {before[0] + 10, before[1] + 2, before[2]}, new int[] {items(1), items(2), items(3)});
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), SaveManager.getSaveData().getAchiveRecords().keySet());
		assertEquals(0, AchieveDialog.countUnlockable());
		// A third 3-star level makes 9 stars, so one more reward becomes unlockable.
		SaveManager.getSaveData().getLevelRecords().put(3, 3);
		assertEquals(1, AchieveDialog.countUnlockable());
		// Back on the map after the panel has closed must return to the menu.
		stage.keyDown(Input.Keys.BACK);
		run(4); // the claimed diamonds land after the map has gone
		assertNull(find(MainMapLayer.class));
		assertNotNull(find(MainMenu.class));
	}

	@Test
	public void pauseResultLoseAndItemDialogsOnTheBoard() throws Exception {
		SaveData s = save(true);
		s.setLoginRecordTime(System.currentTimeMillis());
		FruitBoard board = board(3);
		tap(board, "dialog/zanting-anniu1.png");
		run(0.5f);
		stage.keyDown(Input.Keys.BACK); // closes the pause interstitial on top first
		assertTrue(board.pauseDialog.isShowing());
		// The pause dialog's toggles flip the same saved flags as the menu's; the second pair of
		// taps restores them for later tests.
		List<ToggleActor> toggles = all(board.pauseDialog, ToggleActor.class);
		tap(toggles.get(0));
		tap(toggles.get(1));
		assertEquals(Arrays.asList(false, false), Arrays.asList(save(false).isMusicOn(), SaveManager.getSaveData().isSoundEffectOn()));
		tap(toggles.get(0));
		tap(toggles.get(1));
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertFalse("Back resumes", board.pauseDialog.isShowing());
		pause(board);
		tap(board.pauseDialog, "dialog/cohnglai-anniu.png");
		run(2.5f);
		assertNotSame("replay", board, board = find(FruitBoard.class));
		pause(board);
		tap(board.pauseDialog, "dialog/zhuye-anniu.png");
		run(1);
		assertNotNull(find(MainMapLayer.class));

		clearInvocations(ads);
		board = board(3); // every third level asks for a rating, until rated
		// On level 3 the result must bring the rating dialog, whose rate button calls rateApp;
		// after that, a replay's result no longer shows it.
		board.resultDialog.open();
		run(3);
		RatingDialog rating = find(RatingDialog.class);
		assertTrue(rating.isShowing());
		tap(rating, "dialog/rate-anniu.png");
		verify(ads).rateApp();
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertFalse(rating.isShowing());
		assertTrue(board.resultDialog.isShowing());
		tap(board.resultDialog, "dialog/cohnglai-anniu.png");
		run(1);
		assertNotSame("replay", board, board = find(FruitBoard.class));
		board.resultDialog.open();
		run(3);
		assertNull("rated", find(RatingDialog.class));
		stage.keyDown(Input.Keys.BACK); // closes the win interstitial
		tap(board.resultDialog, "dialog/zhuye-anniu.png");
		run(1);
		assertNotNull(find(MainMapLayer.class));

		board = board(4);
		// Back on the continue dialog gives up, bringing up the lose dialog.
		board.continueDialog.open();
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		LoseDialog lose = find(LoseDialog.class);
		stage.keyDown(Input.Keys.BACK); // closes the lose interstitial
		tap(lose, "dialog/cohnglai-anniu.png");
		run(2.5f);
		assertNotSame("retry", board, board = find(FruitBoard.class));
		board.continueDialog.open();
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		stage.keyDown(Input.Keys.BACK);
		tap(find(LoseDialog.class), "dialog/zhuye-anniu.png");
		run(1);
		assertNotNull(find(MainMapLayer.class));

		board = board(4); // an empty item slot offers the item for diamonds, or the shop when short
		// Slot 2 is emptied and the default slot set to 10, so the first buy must leave 10 minus
		// the Shovel price and 2 in slot 2.
		SaveManager.getDataSlot(2).increaseValue(-items(2));
		SaveManager.getDefaultData().increaseValue(10 - items(1));
		run(3);
		tap(images(board, "dialog/daoju-litudi.png").get(0));
		run(0.5f);
		assertTrue(board.itemInfoPanel.isShowing());
		// Each label's centre, hit tested for touchable actors, must resolve outside the label, so
		// the price text does not take the tap meant for its button.
		for (GlyphLabel l : all(board.itemInfoPanel, GlyphLabel.class)) {
			Vector2 p = l.localToStageCoordinates(new Vector2(l.getWidth() / 2, l.getHeight() / 2));
			assertFalse("the price lets a tap through to its button", stage.hit(p.x, p.y, true).isDescendantOf(l));
		}
		tap(board.itemInfoPanel, "dialog/xiaohao-anniu.png");
		assertEquals(Arrays.asList(10 - ItemType.Shovel.getPrice(), 2), Arrays.asList(items(1), items(2)));
		run(0.5f);
		assertFalse(board.itemInfoPanel.isShowing());
		// The second buy, with too few left, must open the shop; Back closes it and leaves the
		// item panel up.
		tap(images(board, "dialog/daoju-litudi.png").get(1));
		run(0.5f);
		tap(board.itemInfoPanel, "dialog/xiaohao-anniu.png");
		run(0.5f);
		assertTrue(find(ShopDialog.class).isShowing());
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertFalse(find(ShopDialog.class).isShowing());
		assertTrue(board.itemInfoPanel.isShowing());
	}

	@Test
	public void menuHomeAds() throws Exception {
		List<Object> shown = new ArrayList<>();
		// Collects every region shown on the menu; each icon ad's texture must be among them.
		for (Image i : all(menu, Image.class))
			if (i.getDrawable() instanceof TextureRegionDrawable) shown.add(((TextureRegionDrawable) i.getDrawable()).getRegion());
		for (String icon : AdManager.ICON_ADS) assertTrue(icon, shown.contains(AdImageLoader.getTexture(icon, AdType.iconAd)));
		save(true).getLevelRecords().put(1, 1); // once level 1 is played, a full ad once a run unless ads are off
		// isAvailable is stubbed false and homeFullAdShown cleared, so the first menu visit must
		// show an AdActor and the second must not.
		doReturn(false).when(ads).isAvailable();
		GameState.homeFullAdShown = false;
		for (int i = 0; i < 2; i++) {
			SceneTransitions.fadeToScreen(new MainMenu());
			run(0.5f);
			assertEquals(i == 0, find(AdActor.class) != null);
			if (i == 0) find(AdActor.class).close();
		}
		// Restores the real isAvailable so later tests get the handler's own answer.
		doCallRealMethod().when(ads).isAvailable();
	}

	@Test
	public void aButterflyTappedOnItsLastStepFliesOff() throws Exception {
		save(true).setLoginRecordTime(System.currentTimeMillis());
		MainMapLayer map = map();
		ButterflyActor b = new ButterflyActor();
		map.addActor(b);
		b.setPosition(300, 600);
		stage.act(0.05f); // a step begins
		// tapCount is private, so it is set through reflection once the first act has started a
		// step.
		Field steps = ButterflyActor.class.getDeclaredField("tapCount");
		steps.setAccessible(true);
		steps.setInt(b, 0); // no steps left after this one
		tap(b);
		run(1.1f);
		assertNull("flies off at once", b.getParent());
	}

	@Test
	public void aWiderRightAdIconStaysClearOfTheMiddleOneOnPauseLoseAndResult() throws Exception {
		save(true).setLoginRecordTime(System.currentTimeMillis());
		// The third icon's region is widened to 300 and restored in finally, because the region
		// object is shared by every dialog that draws it.
		TextureRegion middle = AdImageLoader.getTexture(AdManager.ICON_ADS[0], AdType.iconAd), right = AdImageLoader.getTexture(AdManager.ICON_ADS[2], AdType.iconAd);
		int width = right.getRegionWidth();
		right.setRegionWidth(300); // a downloaded icon wider than the others
		// Finds the images showing the first and third icons and requires the third to start at or
		// past the first one's right edge.
		java.util.function.Consumer<Group> apart = dialog -> {
			Image[] shown = new Image[2];
			for (Image i : all(dialog, Image.class)) {
				Object r = i.getDrawable() instanceof TextureRegionDrawable ? ((TextureRegionDrawable) i.getDrawable()).getRegion() : null;
				if (r == middle || r == right) shown[r == middle ? 0 : 1] = i;
			}
			assertTrue(shown[1].getX() >= shown[0].getX() + shown[0].getWidth());
		};
		try {
			FruitBoard board = board(4);
			pause(board);
			apart.accept(board.pauseDialog);
			stage.keyDown(Input.Keys.BACK);
			// Back on the continue dialog leads to the lose dialog, checked next.
			board.continueDialog.open();
			stage.keyDown(Input.Keys.BACK);
			run(0.5f);
			apart.accept(find(LoseDialog.class));
			board.resultDialog.open();
			apart.accept(board.resultDialog);
		} finally {
			right.setRegionWidth(width);
			// Leaves the stage on a map rather than the board.
			map();
		}
	}
}

package com.lanrario.g.fp.board;

import static org.junit.Assert.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.*;

import android.support.graphics.drawable.c;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.evvebex.adfacade.AdHandler;
import com.evvebex.adfacade.AdHelper;
import com.evvebex.adview.ExitAdActor;
import com.evvebex.desktop.DesktopAdHandler;
import com.lanrario.g.fp.config.ItemCount;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.data.SaveData;
import com.lanrario.g.fp.dialog.*;
import com.lanrario.g.fp.ui.GameState;
import com.lanrario.g.fp.ui.SaveManager;
import com.lanrario.g.fp.ui.SceneTransitions;
import com.lanrario.g.fruitparty.MainScene;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.stubbing.Answer;
import p.sunmes.les.actor.ToggleActor;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.manager.ConfigManager;

/** The screens as a player reaches them, from MainScene's start on the headless backend. */
public class ScreensTest {
	static Stage stage;
	static MainMenu menu;
	static AdHandler ads;

	@BeforeClass
	public static void setUp() throws Exception {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		GL20 gl = mock(GL20.class);
		Answer<Void> ok = inv -> {
			int p = inv.getArgument(1);
			if (p == GL20.GL_COMPILE_STATUS || p == GL20.GL_LINK_STATUS) ((IntBuffer) inv.getArgument(2)).put(0, 1);
			return null;
		};
		doAnswer(ok).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(ok).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.app = spy(Gdx.app); // LevelMap reads levels through FileLoader's resolver on Desktop
		doReturn(Application.ApplicationType.Desktop).when(Gdx.app).getType();
		Gdx.audio = mock(Audio.class, inv -> mock(inv.getMethod().getReturnType()));
		Gdx.net = mock(Net.class);
		String dir = java.nio.file.Files.createTempDirectory("screens").toString();
		Files files = mock(Files.class, delegatesTo(Gdx.files));
		doReturn(dir).when(files).getLocalStoragePath();
		doReturn(dir).when(files).getExternalStoragePath();
		Gdx.files = files;
		ads = spy(new DesktopAdHandler());
		AdHelper.setInstance(ads);
		new MainScene().create();
		stage = c.a.d;
		for (int i = 0; i < 2000 && find(MainMenu.class) == null; i++) { // sounds load on a thread of their own
			run(0.01f);
			Thread.sleep(5);
		}
		menu = find(MainMenu.class);
		run(0.1f);
	}

	/** A new player's save; the next call loads it from disk again. */
	static SaveData save(boolean fresh) throws Exception {
		Field f = SaveManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		if (fresh) Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "/save.vzm.dat").delete();
		return SaveManager.getSaveData();
	}

	static void run(float seconds) {
		for (float t = 0; t < seconds; t += 0.05f) stage.act(0.05f);
	}

	static <T extends Actor> List<T> all(Group root, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Actor a : root.getChildren()) {
			if (type.isInstance(a)) out.add(type.cast(a));
			if (a instanceof Group) out.addAll(all((Group) a, type));
		}
		return out;
	}

	static <T extends Actor> T find(Class<T> type) {
		List<T> l = all(stage.getRoot(), type);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The images showing this picture under root, in drawing order. */
	static List<Image> images(Group root, String path) {
		List<Image> out = new ArrayList<>();
		for (Image i : all(root, Image.class)) {
			if (i.getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) i.getDrawable()).getRegion() == FileLoader.getInstance().getRegion(path)) out.add(i);
		}
		assertFalse(path, out.isEmpty());
		return out;
	}

	/** A finger pressed and lifted on the actor's centre. */
	static void tap(Actor a) {
		Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
			InputEvent e = new InputEvent();
			e.setType(type);
			e.setStage(stage);
			e.setStageX(p.x);
			e.setStageY(p.y);
			a.fire(e);
		}
	}

	static void tap(Group root, String path) {
		tap(images(root, path).get(0));
	}

	static MainMapLayer map() {
		SceneTransitions.fadeToScreen(new MainMapLayer());
		run(1);
		return find(MainMapLayer.class);
	}

	@Test
	public void loadingMenuAndItsButtons() throws Exception {
		assertNotNull("the loading screen goes to the menu", menu);
		SceneTransitions.fadeToScreen(menu);
		run(1);
		menu.addActor(SceneTransitions.createActionActor(new StartTask(menu)));
		run(0.1f);
		assertSame(menu.idleCallback, SceneTransitions.backKeyListeners.peek());
		List<ToggleActor> toggles = all(menu, ToggleActor.class);
		boolean music = SaveManager.getSaveData().isMusicOn(), sound = SaveManager.getSaveData().isSoundEffectOn();
		tap(toggles.get(0));
		tap(toggles.get(1));
		assertEquals(!music, save(false).isMusicOn());
		assertEquals(!sound, SaveManager.getSaveData().isSoundEffectOn());
		tap(menu, "ad/more-XC.png");
		verify(Gdx.net).openURI(any());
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
		for (int d = 1; d <= 7; d++) s.getLoginRecords().put(d, new MissionStatus());
		s.setLoginRecordTime(System.currentTimeMillis() - 86400000L);
		ItemCount day1 = ConfigManager.getInstance().getConfig(ItemCount.class, 1);
		ItemCount day2 = ConfigManager.getInstance().getConfig(ItemCount.class, 2);
		int[] before = {SaveManager.getDataSlot(day1.getItemType().getItemId()).getIntValue(),
				SaveManager.getDataSlot(day2.getItemType().getItemId()).getIntValue()};
		assertTrue(map().dailyRewardPanel.isShowing());
		assertEquals(Collections.singleton(1), s.getLoginRecords().keySet());
		map(); // the same day: nothing more
		s.setLoginRecordTime(System.currentTimeMillis() - 86400000L);
		map();
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), save(false).getLoginRecords().keySet());
		int gain1 = SaveManager.getDataSlot(day1.getItemType().getItemId()).getIntValue() - before[0];
		int gain2 = SaveManager.getDataSlot(day2.getItemType().getItemId()).getIntValue() - before[1];
		if (day1.getItemType() == day2.getItemType()) assertEquals(day1.getCount() + day2.getCount(), gain1);
		else assertEquals(Arrays.asList(day1.getCount(), day2.getCount()), Arrays.asList(gain1, gain2));
	}

	@Test
	public void levelNodesOpenTheLevelAndTheBoard() throws Exception {
		SaveData s = save(true);
		s.getLevelRecords().put(1, 2);
		s.setCurrentLevelId(2);
		s.setLoginRecordTime(System.currentTimeMillis());
		MainMapLayer map = map();
		tap(((Group) map.levelNodes[2]).getChild(0));
		run(0.5f);
		LevelStartDialog popup = find(LevelStartDialog.class);
		assertFalse("locked", popup.isShowing());
		tap((Group) map.levelNodes[0], "dialog/guankawancheng.png");
		run(0.5f);
		assertTrue(popup.isShowing());
		List<ToggleActor> stars = all(popup, ToggleActor.class);
		boolean[] lit = new boolean[3];
		for (int i = 0; i < 3; i++) lit[i] = ((Group) stars.get(i)).getChild(0).isVisible();
		assertArrayEquals(new boolean[] {true, true, false}, lit);
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertFalse(popup.isShowing());
		tap((Group) map.levelNodes[0], "dialog/guankawancheng.png");
		run(0.5f);
		tap(popup, "dialog/kaishi-anniu.png");
		run(1);
		assertEquals(1, GameState.levelCount);
		assertNotNull(find(FruitBoard.class));
		tap(map(), "dialog/fanhui-anniu.png");
		run(0.5f);
		assertNull(find(MainMapLayer.class));
		assertNotNull(find(MainMenu.class));
	}

	@Test
	public void continueLeavesBackToTheBoardAndStarsKeepTheirBest() throws Exception {
		SaveData s = save(true);
		GameState.levelCount = 1;
		GameState.currentLevel = ConfigManager.getInstance().getConfig(LevelConfig.class, 1);
		SceneTransitions.fadeToScreen(new FruitBoard());
		run(1);
		FruitBoard board = find(FruitBoard.class);
		SaveManager.getDefaultData().increaseValue(10 - SaveManager.getDefaultData().getIntValue());
		int moves = GameState.stageCount;
		board.animator.open(); // out of moves
		tap(board.animator, "dialog/xiaohao-anniu.png");
		run(0.5f);
		assertEquals(5, SaveManager.getDefaultData().getIntValue());
		assertEquals(moves + 5, GameState.stageCount);
		stage.keyDown(Input.Keys.BACK);
		run(0.5f);
		assertTrue("Back pauses", board.hud.isShowing());
		assertNull(find(LoseDialog.class));
		tap(board.hud, "dialog/jixu-anniu.png");
		run(0.5f);
		assertFalse(board.hud.isShowing());
		board.animator.open();
		run(11); // the countdown runs out
		assertTrue(find(LoseDialog.class).isShowing());

		s.getLevelRecords().put(1, 3);
		GameState.maxLevel = GameState.currentLevel.getStarScores()[0];
		board.boardState.open();
		run(3);
		assertEquals(3, (int) s.getLevelRecords().get(1));
		s.getLevelRecords().put(1, 0);
		board.boardState.dismiss();
		run(1);
		board.boardState.open();
		run(3);
		assertEquals(1, (int) s.getLevelRecords().get(1));
		tap(board.boardState, "dialog/juxu-anniu.png");
		run(2);
		assertTrue("next opens the map on the next level", find(LevelStartDialog.class).isShowing());
		assertEquals(2, GameState.levelCount);
	}
}

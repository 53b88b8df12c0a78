package com.lanrario.g.fp.board;

import static org.junit.Assert.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.*;

import android.support.graphics.drawable.c;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.lanrario.effects.ParticleCache;
import com.lanrario.fruitparty.data.element.Box;
import com.lanrario.fruitparty.data.element.Element;
import com.lanrario.fruitparty.data.element.ts.ElementFruit;
import com.lanrario.fruitparty.data.element.ts.StaticFruit;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.dialog.FruitBombActor;
import com.lanrario.g.fp.ui.GameState;
import java.nio.IntBuffer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.stubbing.Answer;
import p.sunmes.les.loader.ConfigLoader;
import p.sunmes.les.loader.FileLoader;

/** The board as the map starts it, played through its own touch listeners. */
public class FruitBoardTest {
	static Stage stage;

	@BeforeClass
	public static void setUp() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		// The board loads its level through FileLoader.resolver, as on the desktop.
		Gdx.app = mock(Application.class, delegatesTo(Gdx.app));
		doReturn(Application.ApplicationType.Desktop).when(Gdx.app).getType();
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
		Gdx.audio = mock(Audio.class, inv -> mock(inv.getMethod().getReturnType()));
		FileLoader.useAtlas = true;
		FileLoader.atlasPath = "PAK/pack.png.atlas";
		FileLoader.useResourceDir = true;
		FileLoader.resourceDir = "resource";
		SpriteBatch batch = new SpriteBatch();
		FileLoader.getInstance().setBatch(batch);
		stage = new Stage(new ScalingViewport(Scaling.fit, 720, 1280), batch);
		c.a.d = stage;
		c.a.c_3 = stage.getViewport();
		ConfigLoader.encrypted = true;
		ConfigLoader.getInstance().load("data/level.txt", LevelConfig.class);
		ConfigLoader.getInstance().loadAll();
		ParticleCache.preloadEmitters();
	}

	static FruitBoard start(int level) {
		stage.clear();
		GameState.levelCount = level;
		GameState.currentLevel = ConfigLoader.getInstance().getConfig(LevelConfig.class, level);
		FruitBoard board = new FruitBoard();
		stage.addActor(board);
		settle(board);
		return board;
	}

	static void settle(FruitBoard board) {
		for (int i = 0; i < 600 && (i < 40 || board.pendingAction != null || !board.hasValidMove()); i++) stage.act(1 / 30f);
	}

	static void fire(FruitBoard board, ElementFruit fruit, InputEvent.Type type) {
		Group top = fruit instanceof StaticFruit ? null : ((FruitBombActor) ((Group) board.actorMap.get(fruit)).getChildren().get(0)).getTopGroup();
		InputEvent e = new InputEvent();
		e.setType(type);
		e.setStage(stage);
		e.setPointer(0);
		e.setButton(0);
		top.fire(e);
	}

	/** Drags over the fruits in order, then lifts the finger. */
	static void link(FruitBoard board, Array<ElementFruit> chain) {
		fire(board, chain.first(), InputEvent.Type.touchDown);
		for (int i = 1; i < chain.size; i++) fire(board, chain.get(i), InputEvent.Type.enter);
		fire(board, chain.peek(), InputEvent.Type.touchUp);
	}

	/** A chain of plain, uncaged, same-type fruits, each next to the one before. */
	static Array<ElementFruit> chain(FruitBoard board, int length) {
		for (Box start : board.boardElements) {
			Array<ElementFruit> out = new Array<>();
			grow(start, out, length);
			if (out.size == length) return out;
		}
		return null;
	}

	static boolean grow(Box box, Array<ElementFruit> out, int length) {
		Element e = box == null ? null : box.getElement(ElementLevel.Land);
		if (!(e instanceof ElementFruit) || e instanceof StaticFruit || out.contains((ElementFruit) e, true)) return false;
		ElementFruit f = (ElementFruit) e;
		if (f.getCage() != ElementFruit.CageType.None || f.getBombType() != FruitBombType.None || !Element.isOpen(box)) return false;
		if (out.size > 0 && f.getType() != out.first().getType()) return false;
		out.add(f);
		if (out.size == length) return true;
		for (Direction d : Direction.values()) if (grow(box.getNeighbor(d), out, length)) return true;
		out.pop();
		return false;
	}

	@Test
	public void linkingThreeFruitsClearsThemSpendsAMoveAndScores() {
		FruitBoard board = start(1);
		int moves = GameState.stageCount;
		Array<ElementFruit> chain = chain(board, 3);
		assertNotNull("level 1 offers a link of three", chain);
		link(board, chain);
		settle(board);
		assertEquals(moves - 1, GameState.stageCount);
		assertTrue(GameState.maxLevel >= 30);
		for (ElementFruit f : chain) assertFalse(board.actorMap.containsKey(f));
		for (Box b : board.boardElements) assertNotNull("refilled " + b, b.getElement(ElementLevel.Land));
	}
}

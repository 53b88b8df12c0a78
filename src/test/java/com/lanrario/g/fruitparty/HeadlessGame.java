package com.lanrario.g.fruitparty;

import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import java.io.IOException;
import java.nio.IntBuffer;
import org.mockito.stubbing.Answer;

/** The game's tests on the headless backend: a GL that compiles every shader, silent audio, the desktop type, a 720x1280 screen, saves in a temp dir. */
public final class HeadlessGame {
	public static GL20 gl() {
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
		return gl;
	}

	public static void start() throws IOException {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		Gdx.app = mock(Application.class, delegatesTo(Gdx.app)); // LevelMap reads levels through FileLoader's resolver on Desktop
		doReturn(Application.ApplicationType.Desktop).when(Gdx.app).getType();
		Gdx.gl = Gdx.gl20 = gl();
		Gdx.graphics = mock(Graphics.class, delegatesTo(Gdx.graphics));
		doReturn(720).when(Gdx.graphics).getWidth();
		doReturn(1280).when(Gdx.graphics).getHeight();
		Gdx.audio = mock(Audio.class, inv -> mock(inv.getMethod().getReturnType()));
		Gdx.net = mock(Net.class);
		String dir = java.nio.file.Files.createTempDirectory("game").toString();
		Files files = mock(Files.class, delegatesTo(Gdx.files));
		doReturn(dir).when(files).getLocalStoragePath();
		doReturn(dir).when(files).getExternalStoragePath();
		Gdx.files = files;
	}

	/** A finger pressed, dragged or lifted at this point of the stage, through the stage as a player touches: Stage.hit picks what takes it. */
	public static boolean touch(Stage stage, InputEvent.Type type, Vector2 at) {
		stage.getViewport().update(720, 1280, true); // as the window's resize does
		Vector2 p = stage.stageToScreenCoordinates(at.cpy());
		int x = Math.round(p.x), y = Math.round(p.y);
		return type == InputEvent.Type.touchDown ? stage.touchDown(x, y, 0, Input.Buttons.LEFT)
				: type == InputEvent.Type.touchDragged ? stage.touchDragged(x, y, 0) : stage.touchUp(x, y, 0, Input.Buttons.LEFT);
	}

	/** A finger pressed and lifted on the actor's centre. */
	public static void tap(Actor a) {
		Vector2 at = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		touch(a.getStage(), InputEvent.Type.touchDown, at);
		touch(a.getStage(), InputEvent.Type.touchUp, at);
	}
}

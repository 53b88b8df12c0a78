/*
 * Starts the game the way the desktop launcher does, on the headless backend's own update loop,
 * and waits until the loading view gives way to the main menu. render() checks the stage's
 * top-level actors after every frame and releases a latch once a MainMenu is among them. The test
 * thread waits up to 20 seconds on that latch and always exits the application afterwards.
 */
package com.lanrario.g.fruitparty;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evvebex.adfacade.AdHelper;
import com.evvebex.desktop.DesktopAdHandler;
import com.lanrario.g.fp.board.MainMenu;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

import p.sunmes.les.util.GameUtils;

/** The game started as DesktopLauncher starts it, on the headless backend's own loop. */
public class DesktopStartTest {
	@Test
	public void loadingViewLeadsToTheMenu() throws Exception {
		// The mocked GL reports shaders and programs as compiled and linked. It is installed
		// inside create() so that it replaces what the backend set when it was constructed.
		GL20 gl = HeadlessGame.gl();
		AdHelper.setInstance(new DesktopAdHandler());
		// countDown on a latch already at zero does nothing, so later frames that still show the
		// menu are harmless.
		CountDownLatch menu = new CountDownLatch(1);
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		MainScene scene = new MainScene();
		HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void create() {
				Gdx.gl = Gdx.gl20 = gl;
				scene.create();
			}

			@Override
			public void render() {
				scene.render();
				// Only the stage's direct children are checked, so a MainMenu nested inside a
				// group wouldn't count.
				for (Actor actor : GameUtils.stage.getActors()) {
					if (actor instanceof MainMenu) menu.countDown();
				}
			}
		}, config);
		try {
			assertTrue("MainMenu after LoadingView", menu.await(20, TimeUnit.SECONDS));
		} finally {
			// exit() stops the backend's loop thread whether the wait succeeded or not.
			app.exit();
		}
	}
}

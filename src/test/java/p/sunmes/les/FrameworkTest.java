/*
 * Exercises the p.sunmes.les framework pieces one at a time: config loading, atlas regions, queued
 * audio, actions, parsing, formatting, the HP bar, frame animation, grid sub-regions, the tint
 * listener and the shifting stream. setUp points FileLoader at the test resources with a plain
 * mocked GL. Several tests change static FileLoader, ConfigLoader or AudioManager settings, and
 * tearDown puts those back to the values the game's other tests rely on.
 */
package p.sunmes.les;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lanrario.g.fruitparty.HeadlessGame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import p.sunmes.les.action.ActionCallback;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.animation.FrameAnimation;
import p.sunmes.les.data.ConfigEntry;
import p.sunmes.les.listener.TintListener;
import p.sunmes.les.loader.ConfigLoader;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.manager.AudioManager;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.ShiftingInputStream;
import p.sunmes.les.util.UiHelper;

public class FrameworkTest {

	/**
	 * Config row used by the loader test. load() returning false rejects the row, which happens
	 * when ID is missing, unparsable or 0.
	 */
	public static class Row implements ConfigEntry {
		int id;
		String name;

		@Override
		public boolean load(Map<String, String> values) {
			// A missing or non-numeric ID parses to the default 0, so that row is dropped.
			id = GameUtils.parseInt(values.get("ID"), 0);
			name = values.get("name");
			return id != 0;
		}

		@Override
		public int getConfigId() {
			return id;
		}
	}

	@BeforeClass
	public static void setUp() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		Gdx.gl = Gdx.gl20 = mock(GL20.class);
		FileLoader.useResourceDir = true;
		FileLoader.resourceDir = "src/test/resources/fw";
	}

	@AfterClass
	public static void tearDown() {
		// Static flags outlive this class, so they are reset for tests that run later in the same
		// JVM.
		FileLoader.useResourceDir = FileLoader.useAtlas = ConfigLoader.encrypted = false;
		FileLoader.resourceDir = "resource";
		FileLoader.atlasPath = null;
		AudioManager.getInstance().setSoundEnabled(true);
		AudioManager.getInstance().setMusicEnabled(true);
	}

	@Test
	public void configLoaderKeepsRowsLoadAccepts() {
		// With this flag set, t.txt is read in its encoded form.
		ConfigLoader.encrypted = true;
		ConfigLoader loader = new ConfigLoader();
		loader.load("data/t.txt", Row.class);
		loader.loadAll();
		// Only rows 1 and 2 pass load(), and they come back in id order.
		assertEquals(Arrays.asList(1, 2), Arrays.asList(ConfigManager.getInstance().getConfigs(Row.class).keySet().toArray()));
		assertEquals("two", loader.getConfig(Row.class, 2).name);
	}

	@Test
	public void fileLoaderFindsAtlasRegionByPath() {
		FileLoader.useAtlas = true;
		FileLoader.atlasPath = "PAK/t.atlas";
		FileLoader fileLoader = new FileLoader();
		TextureRegion region = fileLoader.getRegion("ui/ok.png");
		assertEquals(12, region.getRegionWidth());
		assertEquals(8, region.getRegionHeight());
		// An unknown path throws rather than returning null.
		assertThrows(GdxRuntimeException.class, () -> fileLoader.getRegion("ui/missing.png"));
	}

	@Test
	public void queuedAudioLoadsAndPlaysOnlyWhileOn() {
		Audio audio = mock(Audio.class);
		Music music = mock(Music.class);
		Sound sound = mock(Sound.class);
		when(audio.newMusic(any())).thenReturn(music);
		when(audio.newSound(any())).thenReturn(sound);
		Audio old = Gdx.audio;
		Gdx.audio = audio;
		try {
			FileLoader fileLoader = FileLoader.getInstance();
			fileLoader.loadMusic(Arrays.asList("sound/m.mp3"));
			fileLoader.loadSounds(Arrays.asList("sound/s.mp3"));
			fileLoader.queueAssets();
			fileLoader.getAssetManager().finishLoading();
			// The music and sound paths are resolved under the resource directory set in setUp.
			verify(audio).newMusic(argThat(f -> f.path().equals("src/test/resources/fw/sound/m.mp3")));
			verify(audio).newSound(argThat(f -> f.path().equals("src/test/resources/fw/sound/s.mp3")));

			AudioManager audioManager = AudioManager.getInstance();
			audioManager.setSoundEnabled(false);
			audioManager.setMusicEnabled(false);
			audioManager.playSound("sound/s.mp3");
			audioManager.playMusic("sound/m.mp3");
			verify(sound, never()).play();
			verify(music, never()).play();
			// Even with music off, playMusic still records the track as the current music without
			// playing it.
			assertSame(music, audioManager.getMusic());

			audioManager.setSoundEnabled(true);
			audioManager.playSound("sound/s.mp3");
			// Turning music back on plays the recorded track with no second playMusic call; the
			// verify after it depends on this.
			audioManager.setMusicEnabled(true);
			verify(sound).play();
			verify(music).play();
		} finally {
			Gdx.audio = old;
		}
	}

	@Test
	public void actionCallbackRunsOnEveryRepeat() {
		// A one-element array gives the anonymous callback a counter it can change.
		final int[] runs = { 0 };
		Actor actor = new Actor();
		actor.addAction(Actions.repeat(3, Actions.sequence(Actions.delay(0.1f), new ActionCallback() {
			@Override
			public void run() {
				runs[0]++;
			}
		})));
		// Twenty steps of 0.1 s make 2 s, well past three 0.1 s delays, so any extra runs would
		// show up.
		for (int i = 0; i < 20; i++) {
			actor.act(0.1f);
		}
		assertEquals(3, runs[0]);
	}

	@Test
	public void parsesWithDefault() {
		// Surrounding spaces are trimmed before parsing.
		assertEquals(7, GameUtils.parseInt(" 7 ", 0));
		assertEquals(5, GameUtils.parseInt("x", 5));
		assertEquals(5, GameUtils.parseInt(null, 5));
		// "3.5" is not a whole number, so the default 9 is returned.
		assertEquals(9L, GameUtils.parseLong("3.5", 9L));
		assertEquals(2.5f, GameUtils.parseFloat("2.5", 0f), 0f);
		assertArrayEquals(new int[] { 1, 2, 3 }, GameUtils.parseInts("1,2,3"));
		// A null input gives an empty array, not null.
		assertEquals(0, GameUtils.parseInts(null).length);
		assertArrayEquals(new int[] { 4, 9 }, GameUtils.parseInts("4_9", "_"));
	}

	@Test
	public void formatsWithPointWhateverTheLocale() {
		Locale old = Locale.getDefault();
		// German formatting would use a comma as the decimal mark, and the expected text still has
		// a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("$1.50 x3", GameUtils.format("$%.2f x%d", new Object[] { 1.5f, 3 }));
		} finally {
			Locale.setDefault(old);
		}
	}

	private static TextureRegion sheet(int width, int height) {
		// The texture is built from a blank pixmap against the mocked GL, so only its size
		// matters.
		return new TextureRegion(new Texture(new Pixmap(width, height, Pixmap.Format.RGBA8888)));
	}

	@Test
	public void hpBarResetsToValueOverItsSmoothTime() {
		HpBar bar = new HpBar(sheet(100, 10), HpBar.BarType.Horizon);
		bar.setMax(60, true);
		// Half of 60 is 30, which fills half of the 100-pixel sheet: width 50.
		bar.resetValue(30, false);
		assertEquals(50, bar.getWidth(), 0);
		bar.setSmoothTime(1.5f);
		bar.resetValue(60, true);
		// A smooth reset starts from width 0. After 0.75 s of the 1.5 s smooth time the width is
		// half of 100, which is 50.
		assertEquals(0, bar.getWidth(), 0);
		bar.act(0.75f);
		assertEquals(50, bar.getWidth(), 0);
	}

	@Test
	public void frameAnimationStaysAtEndWithoutRemoveOnEnd() {
		FrameAnimation animation = new FrameAnimation();
		animation.setFrames(Arrays.asList(sheet(4, 4), sheet(4, 4)), 0.1f);
		animation.setLoop(false);
		animation.setRemoveOnEnd(false);
		new Group().addActor(animation);
		// Five 0.1 s steps cover 0.5 s, past the two 0.1 s frames of a non-looping animation.
		for (int i = 0; i < 5; i++) {
			animation.act(0.1f);
		}
		assertNotNull(animation.getParent());
	}

	@Test
	public void subRegionCutsTheCellOfItsGrid() {
		// A 120x80 sheet split into 3 columns and 2 rows gives 40x40 cells. Column 2, row 1 starts
		// at x = 2*40 = 80 and y = 1*40 = 40.
		TextureRegion cell = UiHelper.subRegion(sheet(120, 80), 3, 2, 2, 1);
		assertArrayEquals(new int[] { 80, 40, 40, 40 },
				new int[] { cell.getRegionX(), cell.getRegionY(), cell.getRegionWidth(), cell.getRegionHeight() });
	}

	@Test
	public void tintListenerRunsForATapOnAChildOfItsGroup() {
		final int[] runs = { 0 };
		// A mocked Batch means the stage never draws.
		Stage stage = new Stage(new ScreenViewport(), mock(Batch.class));
		Group button = new Group();
		button.setSize(100, 100);
		Image icon = new Image(sheet(50, 50));
		// The icon fills the top-right quarter of the 100x100 button. A tap at its centre lands on
		// the icon, and the event bubbles up to the group's listener.
		icon.setPosition(50, 50);
		button.addActor(icon);
		stage.addActor(button);
		button.addListener(new TintListener(new ActionCallback() {
			@Override
			public void run() {
				runs[0]++;
			}
		}));
		HeadlessGame.tap(icon);
		assertEquals(1, runs[0]);
	}

	@Test
	public void shiftingStreamClosesItsSource() throws IOException {
		final boolean[] closed = { false };
		// The source stream's close is overridden only to record that it was called.
		new ShiftingInputStream(new ByteArrayInputStream(new byte[0]) {
			@Override
			public void close() {
				closed[0] = true;
			}
		}).close();
		assertTrue(closed[0]);
	}
}

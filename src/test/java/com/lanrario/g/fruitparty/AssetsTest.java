package com.lanrario.g.fruitparty;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.lanrario.effects.ParticleCache;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javazoom.jl.decoder.Bitstream;
import org.junit.BeforeClass;
import org.junit.Test;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.util.GameUtils;

/** Every image, sound and particle file named in the sources ships under resource/. */
public class AssetsTest {
	/** How many files each formatted path names; %c is every glyph character. */
	static final Map<String, Integer> RANGES = Map.of("dialog/day%d.png", 7, "dialog/guanka-%d.png", 4,
			"dialog/SC-icon%d.png", 6, "element/xiangzi-%d.png", 3, "map/map1_0%d.jpg", 5,
			"sound/connect.%d.mp3", 9, "sound/sound.star.%d.mp3", 3);

	@BeforeClass
	public static void setUp() throws Exception {
		HeadlessGame.start();
		// Sounds must decode as MP3 frames; the mocked audio returns a mock Sound or Music.
		Gdx.audio = mock(Audio.class, inv -> {
			Bitstream in = new Bitstream(((FileHandle) inv.getArgument(0)).read());
			assertNotNull(inv.getArgument(0).toString(), in.readFrame());
			in.close();
			return mock(inv.getMethod().getReturnType());
		});
		FileLoader.useAtlas = true;
		FileLoader.atlasPath = "PAK/pack.png.atlas";
		FileLoader.useResourceDir = true;
		FileLoader.resourceDir = "resource";
	}

	static List<String> named(String ext) throws Exception {
		Pattern literal = Pattern.compile("\"([^\"%]*(%[cd])?[^\"]*\\.(" + ext + "))\"");
		List<String> out = new ArrayList<>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
				for (String line : Files.readAllLines(f)) {
					String t = line.trim();
					if (t.startsWith("*") || t.startsWith("//")) continue;
					Matcher m = literal.matcher(line);
					while (m.find()) {
						String p = m.group(1);
						if (p.startsWith(".") || p.contains("%s")) continue; // suffixes, screenshots
						if ("%c".equals(m.group(2))) {
							for (char ch : "0123456789x/$.+".toCharArray()) out.add(p.replace("%c", "" + ch));
						} else if (m.group(2) != null) {
							assertTrue("no range for " + p, RANGES.containsKey(p));
							for (int i = 1; i <= RANGES.get(p); i++) out.add(p.replace("%d", "" + i));
						} else out.add(p);
					}
				}
			}
		}
		assertFalse(out.isEmpty());
		return out;
	}

	@Test
	public void everyImageIsInTheAtlas() throws Exception {
		for (String p : named("png|jpg")) {
			assertNotNull(p, FileLoader.getInstance().getRegion(p));
		}
		GameUtils.createCountLabel(); // a glyph label loads dialog/CHAR.png for every character it shows
	}

	@Test
	public void everySoundLoads() throws Exception {
		List<String> sounds = named("mp3");
		assertTrue(sounds.contains("sound/sound_button_clicked.mp3"));
		FileLoader loader = new FileLoader(); // the game's own loader may hold some as Music already
		loader.loadSounds(sounds);
		loader.queueAssets();
		loader.getAssetManager().finishLoading();
		for (String p : sounds) assertTrue(p, loader.getAssetManager().isLoaded(p));
	}

	@Test
	public void particleCacheBuildsEachEffectFromTheCache() throws Exception {
		ParticleCache.preloadEmitters();
		FileLoader.resourceDir = "missing"; // only the cache can give the emitters now
		try {
			for (String p : named("pe")) {
				assertFalse(p, ParticleCache.createActor(p).getEmitter().getImagePaths().isEmpty());
			}
			assertNotSame(ParticleCache.createActor("shader/snow.pe").getEmitter(),
					ParticleCache.createActor("shader/snow.pe").getEmitter());
		} finally {
			FileLoader.resourceDir = "resource";
		}
	}
}

/*
 * Checks the save code end to end against a throwaway directory: a fresh save, a reload after
 * saving, and the loading of saves in older formats. The Gdx file system is a delegating mock
 * whose local and external storage paths both point at a temp directory, so every save file lands
 * there. reload() clears SaveManager's cached instance, which makes the next getSaveData() read
 * from disk again. The migration steps share one test and the files it leaves behind, so their
 * order matters. Each step overwrites save.vzm.dat or save.dat and then reloads.
 */
package com.lanrario.g.fp.data;

import static org.junit.Assert.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.lanrario.effects.LzmaUtil;
import com.lanrario.g.fp.ui.SaveManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveManagerTest {
	static String dir;

	@BeforeClass
	public static void setUp() throws Exception {
		// The headless application fills in Gdx.files, which the mock below delegates to; it has
		// to exist before that mock is built.
		new HeadlessApplication(new ApplicationAdapter() {});
		dir = java.nio.file.Files.createTempDirectory("save").toString();
		// delegatesTo keeps every real file call and only the two stubbed storage paths are
		// changed.
		Files files = mock(Files.class, delegatesTo(Gdx.files));
		doReturn(dir).when(files).getLocalStoragePath();
		doReturn(dir).when(files).getExternalStoragePath();
		Gdx.files = files;
	}

	static FileHandle file(String name) {
		return Gdx.files.absolute(dir + "/" + name);
	}

	/** Drops the loaded save, so the next call loads from disk. */
	static SaveData reload() throws Exception {
		// The cached save lives in a private static field; setting it to null makes getSaveData()
		// build it again from the files.
		Field f = SaveManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return SaveManager.getSaveData();
	}

	static byte[] serialize(Object o) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(o);
		return out.toByteArray();
	}

	/** Renames class names (length-prefixed, as the stream writes them) in pairs of old, new. */
	static byte[] rename(byte[] b, String... names) {
		// ISO-8859-1 maps each byte to one char and back, so the bytes survive the string round
		// trip unchanged.
		String s = new String(b, StandardCharsets.ISO_8859_1);
		for (int i = 0; i < names.length; i += 2)
			s = s.replace("\0" + (char) names[i].length() + names[i], "\0" + (char) names[i + 1].length() + names[i + 1]);
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] roundTrip(InputStream in) throws Exception {
		// Compresses into one in-memory buffer and decompresses from it into a second, so nothing
		// touches the disk.
		ByteArrayOutputStream packed = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		LzmaUtil.compress(in, packed);
		LzmaUtil.decompress(new ByteArrayInputStream(packed.toByteArray()), out);
		return out.toByteArray();
	}

	/**
	 * The timeout turns a compressor or decompressor that never finishes into a failed test.
	 */
	@Test(timeout = 10000)
	public void lzmaKeepsStreamsOfUnknownSize() throws Exception {
		// available() reports only the first part here
		assertEquals("fruit party", new String(roundTrip(new SequenceInputStream(
				new ByteArrayInputStream("fruit ".getBytes()), new ByteArrayInputStream("party".getBytes())))));
		// Empty input has to come back as zero bytes.
		assertEquals(0, roundTrip(new ByteArrayInputStream(new byte[0])).length);
	}

	@Test
	public void saveRoundTripAndMigration() throws Exception {
		// Both save files are removed so that reload() starts from defaults, where the current
		// level is 1.
		file("save.vzm.dat").delete();
		file("save.dat").delete();
		SaveData data = reload();
		assertEquals(1, data.getCurrentLevelId());
		data.setCurrentLevelId(7);
		data.getLevelRecords().put(1, 3);
		data.getLevelRecords().put(2, 2);
		SaveManager.getDefaultData().increaseValue(42);
		SaveManager.getDataSlot(ItemType.Bomb.getItemId()).increaseValue(2);
		// The two increases add up, so the stored message is "5".
		Achieves.Achievement_diamond.increaseAchieve(3);
		Achieves.Achievement_diamond.increaseAchieve(2);
		// After 9 and then 4 are submitted, the record stays "9": the lower score doesn't replace
		// it.
		Achieves.Leaderboard_star_collector.submitLeaderboard(9);
		Achieves.Leaderboard_star_collector.submitLeaderboard(4);
		SaveManager.saveGame();
		data = reload();
		assertEquals(7, data.getCurrentLevelId());
		assertEquals(Integer.valueOf(3), data.getLevelRecords().get(1));
		assertEquals(Integer.valueOf(2), data.getLevelRecords().get(2));
		assertEquals(42, SaveManager.getDefaultData().getIntValue());
		// The slot was filled through ItemType.Bomb's item id and is read back as slot 5, so the
		// test expects that id to be 5.
		assertEquals(2, SaveManager.getDataSlot(5).getIntValue());
		assertEquals("5", data.getRecordMsg("Achievement_diamond"));
		assertEquals("9", data.getRecordMsg("Leaderboard_star_collector"));

		// a save of the old build in the new file is converted field by field
		SaveDataMixed old = new SaveDataMixed();
		// Each field of the old object maps to one new value: l to the current level, d's entry 1
		// to the default data value, e to the level records, and f to the daily mission records.
		// The assertions after the reload check each of these.
		old.l = 4;
		old.c = new DataMixed();
		old.d = new HashMap<Integer, DataMixed>();
		old.d.put(1, new DataMixed());
		old.d.get(1).a = 9;
		old.e = new HashMap<Integer, Integer>(Map.of(1, 2));
		old.m = new HashMap<String, String>();
		old.f = new HashMap<Integer, MissionStatusMixed>(Map.of(1, new MissionStatusMixed()));
		old.f.get(1).a = 3;
		// The old object is serialized and compressed straight into save.vzm.dat; write(false)
		// overwrites the file written by saveGame.
		LzmaUtil.compress(new ByteArrayInputStream(serialize(old)), file("save.vzm.dat").write(false));
		data = reload();
		assertEquals(4, data.getCurrentLevelId());
		assertEquals(9, SaveManager.getDefaultData().getIntValue());
		assertEquals(Integer.valueOf(2), data.getLevelRecords().get(1));
		assertEquals(3, data.getDailyMissionRecords().get(1).getMissionId());

		// without writable external storage a save still loads
		doReturn(dir + "/save.vzm.dat").when(Gdx.files).getExternalStoragePath();
		// Even with the external storage path set to the save file's own path, the load still
		// gives level 4 from the file written above.
		assertEquals(4, reload().getCurrentLevelId());

		// a save with the old build's class names is patched, then converted (still without it)
		old.l = 6;
		// Arguments go in old-name, new-name pairs. The DataMixed type appears twice: once as a
		// class name and once as the field type signature that references it.
		LzmaUtil.compress(new ByteArrayInputStream(rename(serialize(old), SaveDataMixed.class.getName(), "b.a.a.d.a",
				"Lcom/lanrario/g/fp/data/DataMixed;", "Lb/a/a/d/b;", DataMixed.class.getName(), "b.a.a.d.b",
				MissionStatusMixed.class.getName(), "com.a.a.a.c.h")), file("save.vzm.dat").write(false));
		data = reload();
		assertEquals(6, data.getCurrentLevelId());
		assertEquals(3, data.getDailyMissionRecords().get(1).getMissionId());
		// Restores the external path to the directory for the legacy step below.
		doReturn(dir).when(Gdx.files).getExternalStoragePath();

		// a legacy plain save.dat is read once, then the new file wins
		file("save.vzm.dat").delete();
		// save.vzm.dat is gone, so the only save to load is the plain serialized SaveData in
		// save.dat.
		SaveData legacy = new SaveData();
		legacy.setCurrentLevelId(5);
		file("save.dat").writeBytes(serialize(legacy), false);
		assertEquals(5, reload().getCurrentLevelId());
		// Loading save.dat writes save.vzm.dat.
		assertTrue(file("save.vzm.dat").exists());
		legacy.setCurrentLevelId(2);
		file("save.dat").writeBytes(serialize(legacy), false);
		// save.dat now holds level 2, but the reload reads save.vzm.dat and still gives 5.
		assertEquals(5, reload().getCurrentLevelId());
	}
}

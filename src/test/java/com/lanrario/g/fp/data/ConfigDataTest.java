/*
 * Loads the game's data tables, with encryption turned on, under a bare headless application, and
 * checks their shape. Level ids run without gaps, and the first level, pack and daily reward hold
 * set values. Reward star counts rise, and the save timestamps read as today or not as expected.
 * Setup registers each file with its config class, then calls loadAll before any test reads
 * ConfigManager.
 */
package com.lanrario.g.fp.data;

import static org.junit.Assert.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.lanrario.g.fp.config.DiamondPack;
import com.lanrario.g.fp.config.ItemCount;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.LevelReward;
import com.lanrario.g.fp.config.MissionConfig;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import p.sunmes.les.loader.ConfigLoader;
import p.sunmes.les.loader.FileLoader;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.GameUtils;

public class ConfigDataTest {

	@BeforeClass
	public static void setUp() {
		// An empty listener is enough for the headless application to set up Gdx for file loading.
		new HeadlessApplication(new ApplicationAdapter() {});
		FileLoader.useResourceDir = true;
		ConfigLoader.encrypted = true;
		ConfigLoader loader = ConfigLoader.getInstance();
		loader.load("data/level.txt", LevelConfig.class);
		loader.load("data/shop.txt", DiamondPack.class);
		loader.load("data/mission.txt", MissionConfig.class);
		loader.load("data/daily.txt", ItemCount.class);
		loader.load("data/achivement.txt", LevelReward.class);
		// Called after every load, so all five tables are registered before loading.
		loader.loadAll();
	}

	@Test
	public void configFilesLoad() {
		ConfigManager m = ConfigManager.getInstance();
		Map<Integer, LevelConfig> levels = m.getConfigs(LevelConfig.class);
		// Requiring each key from 1 to size shows the ids form 1..n with no gaps.
		for (int i = 1; i <= levels.size(); i++) {
			assertNotNull("level ids run 1..n", levels.get(i));
		}
		LevelConfig l1 = levels.get(1);
		assertEquals(LevelType.Fruits, l1.getType());
		assertEquals(20, l1.getStepLimit());
		assertArrayEquals(new int[] { 1, 10 }, l1.getFruitTargets().get(0));
		assertArrayEquals(new int[] { 1, 2, 3 }, l1.getFruitKinds());
		assertTrue(l1.getStarScores()[2] > 0);

		Map<Integer, DiamondPack> packs = m.getConfigs(DiamondPack.class);
		assertEquals(5, packs.size());
		assertEquals(10, packs.get(1).getDiamondCount());
		assertEquals(0.99f, packs.get(1).getPrice(), 1e-6);

		Map<Integer, MissionConfig> missions = m.getConfigs(MissionConfig.class);
		Set<Integer> params = new HashSet<Integer>();
		// Mission 1 is skipped, as the daily draw starts at id 2; five missions with no shared
		// param need at least 5 distinct params.
		for (int i = 2; i <= missions.size(); i++) {
			params.add(missions.get(i).getParam());
		}
		assertTrue("daily draw has 5 distinct missions", params.size() >= 5);
		assertEquals(MissionType.Golden, missions.get(missions.size()).getType());

		Map<Integer, ItemCount> daily = m.getConfigs(ItemCount.class);
		assertEquals(7, daily.size());
		for (ItemCount ic : daily.values()) {
			assertNotNull(ic.getItemType());
		}
		assertEquals(ItemType.Diamond, daily.get(1).getItemType());
		assertEquals(5, daily.get(1).getCount());

		Map<Integer, LevelReward> rewards = m.getConfigs(LevelReward.class);
		int stars = 0;
		// Star counts must rise strictly with reward id; stars holds the previous count, starting
		// at 0.
		for (int i = 1; i <= rewards.size(); i++) {
			assertTrue(rewards.get(i).getStarCount() > stars);
			stars = rewards.get(i).getStarCount();
		}
		// The first reward must be reachable with 3 stars on every level.
		assertTrue(rewards.get(1).getStarCount() <= 3 * levels.size());
	}

	@Test
	public void dailyResetFollowsSaveTimes() {
		SaveData data = new SaveData();
		// a fresh save grants the login reward and draws missions
		assertFalse(GameUtils.isToday(data.getLoginRecordTime()));
		assertFalse(GameUtils.isToday(data.getDailyMissionRecordTime()));
		data.setLoginRecordTime(System.currentTimeMillis());
		assertTrue(GameUtils.isToday(data.getLoginRecordTime()));
		// Backdating by 24 hours moves the mission time out of today.
		data.setDailyMissionRecordTime(System.currentTimeMillis() - 24L * 3600 * 1000);
		assertFalse(GameUtils.isToday(data.getDailyMissionRecordTime()));
	}
}

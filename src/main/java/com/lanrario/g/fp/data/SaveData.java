/*
 * Serializable player state that SaveManager reads and writes. Its public fields and getters
 * expose the live maps, so callers change the save in place. The recordMsg map is the free-form
 * store that Achieves uses.
 */
package com.lanrario.g.fp.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import p.sunmes.les.data.Data;

/**
 * The player's save, written by SaveManager. Every map is non-null.
 */
public class SaveData implements Serializable {

	/**
	 * Keep this value fixed, because a different value makes Java serialization reject saves
	 * written earlier. Field initializers do not run on deserialization, so a field added later
	 * reads as null, 0 or false from an older save, not as its initializer.
	 */
	private static final long serialVersionUID = 1L;

	public boolean isMusicOn = true;
	public boolean isSoundEffectOn = true;
	public Data power;
	/** item id -> count */
	public Map<Integer, Data> items = new HashMap<Integer, Data>();
	/** level id -> stars */
	public Map<Integer, Integer> levelRecords = new HashMap<Integer, Integer>();
	public Map<Integer, MissionStatus> dailyMissionRecords = new HashMap<Integer, MissionStatus>();
	public long dailyMissionRecordTime;
	public Map<Integer, MissionStatus> achiveRecords = new HashMap<Integer, MissionStatus>();
	public Map<Integer, MissionStatus> loginRecords = new HashMap<Integer, MissionStatus>();
	public long loginRecordTime;
	public float mapLayerScrollY;
	public int currentLevelId = 1;
	/**
	 * Achieves stores step counts, unlock flags and best scores here as decimal text, under each
	 * constant's name.
	 */
	public Map<String, String> recordMsg = new HashMap<String, String>();

	public boolean isMusicOn() {
		return isMusicOn;
	}

	public boolean isSoundEffectOn() {
		return isSoundEffectOn;
	}

	/**
	 * This returns the live map rather than a copy, so edits go straight into the save.
	 */
	public Map<Integer, Data> getItems() {
		return items;
	}

	public Map<Integer, Integer> getLevelRecords() {
		return levelRecords;
	}

	public Map<Integer, MissionStatus> getDailyMissionRecords() {
		return dailyMissionRecords;
	}

	public long getDailyMissionRecordTime() {
		return dailyMissionRecordTime;
	}

	public void setDailyMissionRecordTime(long dailyMissionRecordTime) {
		this.dailyMissionRecordTime = dailyMissionRecordTime;
	}

	public Map<Integer, MissionStatus> getAchiveRecords() {
		return achiveRecords;
	}

	public Map<Integer, MissionStatus> getLoginRecords() {
		return loginRecords;
	}

	public long getLoginRecordTime() {
		return loginRecordTime;
	}

	public void setLoginRecordTime(long loginRecordTime) {
		this.loginRecordTime = loginRecordTime;
	}

	public float getMapLayerScrollY() {
		return mapLayerScrollY;
	}

	public void setMapLayerScrollY(float mapLayerScrollY) {
		this.mapLayerScrollY = mapLayerScrollY;
	}

	public int getCurrentLevelId() {
		return currentLevelId;
	}

	public void setCurrentLevelId(int currentLevelId) {
		this.currentLevelId = currentLevelId;
	}

	/**
	 * @return null when nothing is stored under the key
	 */
	public String getRecordMsg(String key) {
		// It also returns null if null was stored, since HashMap accepts null values.
		return recordMsg.get(key);
	}

	public void setRecordMsg(String key, String value) {
		// This replaces any earlier value for the key and writes nothing to disk.
		recordMsg.put(key, value);
	}
}

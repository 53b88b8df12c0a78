package com.lanrario.g.fp.data;

import java.io.Serializable;

/**
 * Progress of one mission, login day or claimed star reward in the save.
 */
public class MissionStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int missionId;
	private int currentValue;
	private int rewardState;

	public int getMissionId() {
		return missionId;
	}

	public void setMissionId(int missionId) {
		this.missionId = missionId;
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
	}

	/**
	 * One of ElementPaths.rewardStateOne/Two/Three.
	 */
	public int getRewardState() {
		return rewardState;
	}

	public void setRewardState(int rewardState) {
		this.rewardState = rewardState;
	}
}

package com.lanrario.g.fp.data;

import java.io.Serializable;

/**
 * A mission record of the old build's save, read only for migration.
 */
public class MissionStatusMixed implements Serializable {

	private static final long serialVersionUID = 8382365511798897374L;

	public int a;
	public int b;
	public int c;

	public MissionStatus trans() {
		MissionStatus status = new MissionStatus();
		status.setMissionId(a);
		status.setCurrentValue(b);
		status.setRewardState(c);
		return status;
	}
}

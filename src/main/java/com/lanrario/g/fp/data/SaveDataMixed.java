package com.lanrario.g.fp.data;

import java.io.Serializable;
import java.util.Map;

/**
 * The save of the old build, read only to migrate it into SaveData (see SaveManager).
 */
public class SaveDataMixed implements Serializable {

	private static final long serialVersionUID = 4723140975718885486L;

	public boolean a;
	public boolean b;
	public DataMixed c;
	public Map<Integer, DataMixed> d;
	public Map e;
	public Map<Integer, MissionStatusMixed> f;
	public long g;
	public Map<Integer, MissionStatusMixed> h;
	public Map<Integer, MissionStatusMixed> i;
	public long j;
	public float k;
	public int l;
	public Map m;

	@Override
	public String toString() {
		return "SaveDataMixed{level=" + l + ", items=" + d + ", levels=" + e + ", records=" + m + "}";
	}
}

package com.lanrario.g.fp.data;

import java.io.Serializable;

/**
 * A value of the old build's save, read only for migration.
 */
public class DataMixed implements Serializable {

	private static final long serialVersionUID = -7323894939659141055L;

	public int a;

	public int getInt() {
		return a;
	}

	@Override
	public String toString() {
		return String.valueOf(a);
	}
}

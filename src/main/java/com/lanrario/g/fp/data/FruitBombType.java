package com.lanrario.g.fp.data;

/**
 * Bomb kinds of a fruit. The order is the upgrade order that ordinal() comparisons rely on, and the
 * id is the ordinal (the TMX "bomb" property), so None is 0.
 */
public enum FruitBombType {
	None, Horizon, Vertical, Cross, UnionJack;

	public static FruitBombType getTypeById(int id) {
		if (id < 0 || id >= values().length) {
			return None;
		}
		return values()[id];
	}
}

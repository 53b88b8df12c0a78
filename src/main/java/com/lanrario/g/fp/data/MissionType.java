package com.lanrario.g.fp.data;

/**
 * Daily mission kinds; the mission.txt column 类型 is ordinal + 1.
 */
public enum MissionType {
	Golden, Fruit
}

package com.lanrario.g.fp.data;

/**
 * Level goal kinds; the level.txt column 关卡类型 is ordinal + 1.
 */
public enum LevelType {
	Flower, Collect, Destroy, Golden, UnLock, Fruits
}

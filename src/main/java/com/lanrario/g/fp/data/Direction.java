package com.lanrario.g.fp.data;

/**
 * The 8 grid neighbours; Box.getNeighbor turns them into cells (Up is row - 1).
 */
public enum Direction {
	Up, Down, Left, Right, LeftUp, RightUp, LeftDown, RightDown
}

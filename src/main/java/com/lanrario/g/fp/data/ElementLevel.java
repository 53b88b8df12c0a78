package com.lanrario.g.fp.data;

/**
 * The slot an element takes inside a board Box, bottom to top.
 */
public enum ElementLevel {
	Base, BaseUp, Land
}

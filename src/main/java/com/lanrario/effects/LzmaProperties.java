/*
 * Default LZMA encoder settings; LzmaUtil.compress reads a fresh instance on each call.
 */
package com.lanrario.effects;

final class LzmaProperties
{
	public int dictionarySize = 1024;
	public int literalContextBits = 3; // lc
	public int literalPosBits = 0; // lp
	public int posBits = 2; // pb
	public int fastBytes = 128; // fb
	public boolean endMarker = true;

	public int algorithm = 2;
	public int matchFinder = 1;
}

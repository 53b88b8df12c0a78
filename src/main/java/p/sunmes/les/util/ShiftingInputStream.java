/*
 * Wraps a stream and adds a shift, computed from a running byte counter, to each byte read,
 * wrapping the result into 0 to 255; end of stream passes through unchanged.
 */
package p.sunmes.les.util;

import java.io.IOException;
import java.io.InputStream;

public final class ShiftingInputStream extends InputStream {

	private InputStream src;

	private byte count = 0;

	public ShiftingInputStream(InputStream src) {
		this.src = src;
	}

	// Adds a position-dependent shift to every byte read from the source.
	@Override
	public final int read() throws IOException {
		int b = src.read();
		if (b == -1)
			return b;
		b = (b & 0xff);
		// For the first byte count is 0, so the shift is 15; a byte of 250 becomes 265 and wraps
		// to 9.
		b += (15 - count % 15);
		b = (byte) b;
		count++;
		return b & 0xff;
	}

	@Override
	public void close() throws IOException {
		src.close();
	}

}

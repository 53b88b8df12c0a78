package p.sunmes.les.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads the legacy save file, which is plain Java serialization, so the bytes pass through.
 */
public class SaveInputStream extends FilterInputStream {

	public SaveInputStream(InputStream in) {
		super(in);
	}
}

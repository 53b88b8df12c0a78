/*
 * Captures the current framebuffer as a Pixmap the size of the window and flips its rows
 * vertically. It writes the result as a PNG named by the current time into a screenshots directory
 * resolved through FileLoader, creating that directory first if needed. The absolute path is
 * printed, and the pixmap is disposed afterwards.
 */
package p.sunmes.les.util;

import p.sunmes.les.util.GameUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import p.sunmes.les.loader.FileLoader;

public final class ScreenshotSaver {

	private static String screenshotDir = "../screenshots";

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss SSS", Locale.ENGLISH);

	public static void saveScreenshot() {
		FileHandle scDir = FileLoader.getFile(screenshotDir);
		if (!scDir.exists()) {
			scDir.mkdirs();
		}
		final Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Four bytes per pixel; the buffer holds the whole image, and each row is numBytesPerLine
		// bytes long.
		final byte[] lines = new byte[pixmap.getWidth() * pixmap.getHeight() * 4];
		final int numBytesPerLine = pixmap.getWidth() * 4;
		// Read the rows in order and store them bottom-up to flip the image vertically.
		for (int i = 0; i < pixmap.getHeight(); i++) {
			pixmap.getPixels().get(lines, (pixmap.getHeight() - i - 1) * numBytesPerLine, numBytesPerLine);
		}
		// The row reads advanced the pixel buffer's position, so clear resets it and put writes
		// the flipped bytes from the start.
		pixmap.getPixels().clear();
		pixmap.getPixels().put(lines);
		FileHandle fh = FileLoader.getFile(screenshotDir + "/"
				+ GameUtils.format("%s_sp.png", new Object[] { dateFormat.format(new Date()) }));
		PixmapIO.writePNG(fh, pixmap);
		System.out.println("Save screenshots to :" + fh.file().getAbsolutePath());
		// The pixmap holds native memory, so it is released once the PNG is written.
		pixmap.dispose();
	}
}

/*
 * Config files are registered with load and read by loadAll in registration order. Each file comes
 * through FileLoader, optionally through ShiftingInputStream, as UTF-8 tab-separated lines. The
 * first non-blank line names the columns; each later line becomes a column-to-cell map handed to a
 * new instance of the registered class. Rows kept by that instance go into ConfigManager by class
 * and id, which is where getConfig and getConfigs read, so they find nothing before loadAll.
 */
package p.sunmes.les.loader;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import p.sunmes.les.data.ConfigEntry;
import p.sunmes.les.manager.ConfigManager;
import p.sunmes.les.util.Logger;
import p.sunmes.les.util.ShiftingInputStream;

/**
 * Reads tab-separated UTF-8 config files into ConfigManager. The first row names the columns;
 * every further row becomes one entry of the registered class.
 */
public final class ConfigLoader {

	/** The files are read through ShiftingInputStream. */
	public static boolean encrypted;

	/** Prints every row with whether it was kept. */
	public static boolean logging;

	private static final ConfigLoader instance = new ConfigLoader();

	/**
	 * Registering a path again replaces its class but keeps the path's original position in the
	 * order.
	 */
	private final Map<String, Class<? extends ConfigEntry>> files = new LinkedHashMap<String, Class<? extends ConfigEntry>>();

	public static ConfigLoader getInstance() {
		return instance;
	}

	/**
	 * Only registers the file; loadAll reads it.
	 */
	public void load(String path, Class<? extends ConfigEntry> type) {
		files.put(path, type);
	}

	/**
	 * Running this twice reads every file again, and entries with the same id replace the earlier
	 * ones.
	 */
	public void loadAll() {
		for (Map.Entry<String, Class<? extends ConfigEntry>> file : files.entrySet()) {
			read(file.getKey(), file.getValue());
		}
	}

	private void read(String path, Class<? extends ConfigEntry> type) {
		InputStream in = FileLoader.getFile(path).read();
		if (encrypted) {
			in = new ShiftingInputStream(in);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			// This stays null until the header is read; blank lines before the header are skipped.
			String[] columns = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				// The limit of -1 keeps trailing empty cells, so a row ending in tabs still fills
				// those columns with "".
				String[] cells = line.split("\t", -1);
				if (columns == null) {
					// A BOM would otherwise stay in the first column name.
					cells[0] = cells[0].replace("\uFEFF", "");
					for (int i = 0; i < cells.length; i++) {
						cells[i] = cells[i].trim();
					}
					columns = cells;
					continue;
				}
				Map<String, String> values = new HashMap<String, String>();
				// Cells beyond the header are ignored, and missing trailing columns are absent
				// from the map, so load sees null for them. Example: with the header
				// "id\tname\tcost", the row "5\tApple" gives {id=5, name=Apple}.
				for (int i = 0; i < columns.length && i < cells.length; i++) {
					values.put(columns[i], cells[i].trim());
				}
				// The class needs an accessible no-argument constructor. A failure here or in load
				// aborts the rest of the file.
				ConfigEntry entry = type.getDeclaredConstructor().newInstance();
				boolean loaded = entry.load(values);
				if (logging) {
					Logger.log(path, loaded ? " loaded: " : " dropped: ", values);
				}
				if (loaded) {
					// A later row with the same id replaces the earlier one.
					ConfigManager.getInstance().put(entry);
				}
			}
		} catch (Exception e) {
			// Rows stored before the failing line stay in ConfigManager.
			throw new GdxRuntimeException("Cannot read config: " + path, e);
		} finally {
			StreamUtils.closeQuietly(reader);
		}
	}

	public <T extends ConfigEntry> T getConfig(Class<T> type, int id) {
		return ConfigManager.getInstance().getConfig(type, id);
	}

	public <T extends ConfigEntry> Map<Integer, T> getConfigs(Class<T> type) {
		return ConfigManager.getInstance().getConfigs(type);
	}
}

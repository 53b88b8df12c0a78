package p.sunmes.les.data;

import java.util.Map;

/**
 * One row of a config file. ConfigLoader creates it with its no-argument constructor.
 */
public interface ConfigEntry {

	/**
	 * Reads the row, keyed by column name; false drops the row.
	 */
	public boolean load(Map<String, String> values);

	public int getConfigId();
}

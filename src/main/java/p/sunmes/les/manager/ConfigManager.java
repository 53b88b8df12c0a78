package p.sunmes.les.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import p.sunmes.les.data.ConfigEntry;

/**
 * Loaded config entries, by class and then by id.
 */
public final class ConfigManager {

	private static final ConfigManager instance = new ConfigManager();

	private final Map<Class<?>, Map<Integer, ConfigEntry>> configs = new HashMap<Class<?>, Map<Integer, ConfigEntry>>();

	public static ConfigManager getInstance() {
		return instance;
	}

	public void put(ConfigEntry entry) {
		entries(entry.getClass()).put(entry.getConfigId(), entry);
	}

	/**
	 * null when no entry of the type has the id.
	 */
	public <T extends ConfigEntry> T getConfig(Class<T> type, int id) {
		return getConfigs(type).get(id);
	}

	/**
	 * Ordered by id; empty for a type that was never loaded.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ConfigEntry> Map<Integer, T> getConfigs(Class<T> type) {
		return (Map<Integer, T>) entries(type);
	}

	private Map<Integer, ConfigEntry> entries(Class<?> type) {
		Map<Integer, ConfigEntry> map = configs.get(type);
		if (map == null) {
			map = new TreeMap<Integer, ConfigEntry>();
			configs.put(type, map);
		}
		return map;
	}
}

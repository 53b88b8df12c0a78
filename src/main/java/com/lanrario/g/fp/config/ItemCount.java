/*
 * Loads a row that pairs an item type, looked up by its numeric ID, with a count; only a zero ID
 * makes load return false.
 */
package com.lanrario.g.fp.config;

import com.lanrario.g.fp.data.ItemType;
import p.sunmes.les.data.ConfigEntry;
import p.sunmes.les.util.GameUtils;

import java.util.Map;

public class ItemCount implements ConfigEntry {
	private int configId;
	private ItemType itemType;
	private int count;
	
	
	@Override
	public final boolean load(Map<String, String> values) {
		
		configId = GameUtils.parseInt(values.get("ID"), 0);
		if (configId == 0) {
			System.out.println("ID 配置不正确");
			return false;
		}
		
		int typeId = GameUtils.parseInt(values.get("道具ID"), 0);
		this.itemType = ItemType.getItemTypeById(typeId);
		// An unknown item ID is only reported: load still returns true, and getItemType then
		// returns null, so callers must handle null.
		if (itemType == null) {
			System.out.println("ItemID 不存在");
		}
		
		this.count = GameUtils.parseInt(values.get("道具数量"), 0);
		
		
		
		
		return true;
	}

	@Override
	public final int getConfigId() {
		return this.configId;
	}

	/**
	 * @return the itemType
	 */
	public final ItemType getItemType() {
		return itemType;
	}

	/**
	 * @return the count
	 */
	public final int getCount() {
		return count;
	}

}

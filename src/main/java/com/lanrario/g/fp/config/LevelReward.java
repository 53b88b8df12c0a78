/*
 * Loads one star reward row: the number of stars, the item type granted and the amount. load
 * returns false on a zero ID, an unknown item ID or a zero reward count.
 */
package com.lanrario.g.fp.config;

import com.lanrario.g.fp.data.ItemType;
import p.sunmes.les.data.ConfigEntry;
import p.sunmes.les.util.GameUtils;

import java.util.Map;

public class LevelReward implements ConfigEntry {
	private int configId;
	/**
     * 星星数
     */
    private int starCount;
    /**
     * 奖励道具ID
     */
    private ItemType rewardType;
    
    /**
     * 道具数量
     */
    private int rewardCount;
    
	
	@Override
	public final boolean load(Map<String, String> values) {
		configId = GameUtils.parseInt(values.get("ID"), 0);
		if (configId == 0) {
			System.out.println("ID 配置错误");
			return false;
		}
		
		// The star count is not validated, so zero or negative values are accepted.
		starCount = GameUtils.parseInt(values.get("星星数"), 0);
		
		int t = GameUtils.parseInt(values.get("奖励道具ID"), 0);
		// A null result from getItemTypeById means no item type matches the ID.
		this.rewardType = ItemType.getItemTypeById(t);
		if (rewardType == null) {
			System.out.println("道具ID配置错误");
			return false;
		}
		
		rewardCount = GameUtils.parseInt(values.get("奖励数量"), 0);
		// Only exact zero fails; a negative reward count passes.
		if (rewardCount == 0) {
			System.out.println("道具数量配置错误");
			return false;
		}
		
		return true;
	}
	

	/**
	 * @return the configId
	 */
	@Override
	public final int getConfigId() {
		return configId;
	}

	/**
	 * @return the starCount
	 */
	public final int getStarCount() {
		return starCount;
	}

	/**
	 * @return the rewardType
	 */
	public final ItemType getRewardType() {
		return rewardType;
	}

	/**
	 * @return the rewardCount
	 */
	public final int getRewardCount() {
		return rewardCount;
	}
}

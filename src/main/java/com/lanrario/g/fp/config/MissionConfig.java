/*
 * Loads one mission row: a 1-based mission type, a description, parameter and requirement values,
 * and the item type and count given as the reward. load rejects the row on a zero ID, an
 * out-of-range type or an unknown reward item ID. The parameter, requirement and reward count are
 * kept as parsed, without checks.
 */
package com.lanrario.g.fp.config;

import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.MissionType;
import p.sunmes.les.data.ConfigEntry;
import p.sunmes.les.util.GameUtils;

import java.util.Map;

/**
 * 任务配置数据
 * 
 * 
 */
public class MissionConfig implements ConfigEntry {

	/**
	 * 配置内容的唯一标识
	 */
	private int configId;

	private MissionType type;

	private String description;

	/**
	 * 任务的参数
	 */
	private int param;

	/**
	 * 任务的目标
	 */
	private int requirement;

	/**
	 * 任务奖励的道具ID
	 */
	private ItemType rewardItem;

	/**
	 * 任务奖励的道具数目
	 */
	private int rewardCount;

	public MissionConfig() {

	}

	@Override
	public final boolean load(Map<String, String> values) {

		configId = GameUtils.parseInt((values.get("ID")), 0);

		if (configId == 0) {
			System.out.println("ID 配置错误");
			return false;
		}
		
		
		int typeid = GameUtils.parseInt(values.get("类型"), 0);				
		// The type column is 1-based, so values from 1 to MissionType.values().length map to
		// indices starting at 0. For example, 1 selects the first constant, and 0, the default,
		// fails.
		if (typeid <= 0 || typeid > MissionType.values().length) {
			System.out.println("MissionType 配置错误");
			return false;
		}
		this.type = MissionType.values()[typeid - 1];
		this.description = values.get("说明");
		this.param = GameUtils.parseInt(values.get("任务参数"), 0);
		this.requirement = GameUtils.parseInt(values.get("任务需求"), 0);
		
		
		int rewardItemID = GameUtils.parseInt(values.get("奖励道具ID"), 0);
		this.rewardItem = ItemType.getItemTypeById(rewardItemID);
		if (rewardItem == null) {
			System.out.println("奖励道具ID[" + rewardItemID + "]不存在");
			return false;
		}
		
		// A zero reward count is accepted here, unlike in LevelReward.
		this.rewardCount = GameUtils.parseInt(values.get("奖励数量"), 0);
		
		int levelLimit = GameUtils.parseInt(values.get("关卡限制"), 0);
		
		
		
		return true;
		
		
		
	}

	@Override
	public final int getConfigId() {
		return configId;
	}

	public final MissionType getType() {
		return type;
	}

	public final int getParam() {
		return param;
	}

	public final int getRequirement() {
		return requirement;
	}

	public final ItemType getRewardItem() {
		return rewardItem;
	}

	public final int getRewardCount() {
		return rewardCount;
	}

	public final String getDescription() {
		return description;
	}

}

/*
 * Parses one level row into its type, step limit, goal, star thresholds and fruit settings, and
 * returns false at the first invalid field. The level type decides how the goal column is read:
 * fruit levels get a list of int arrays, and every other type gets a single positive count. Fields
 * set before a failing check keep their values.
 */
package com.lanrario.g.fp.config;

import com.lanrario.g.fp.data.LevelType;
import p.sunmes.les.data.ConfigEntry;
import p.sunmes.les.util.GameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LevelConfig implements ConfigEntry {
	private int configId;
	/**
     * 关卡描述
     */
    private String description;
    /**
     * 关卡类型
     */
    private LevelType type;
    
    /**
     * 步数限制
     */
    private int stepLimit;
    

    /**
     * 目标数量
     */
    private int targetCount;
    
    private int[] starScores;
    
    private int[] fruitKinds;
    
    private int[] fruitRates;
    
    private List<int[]> fruitTargets;
    
	
	@Override
	public final boolean load(Map<String, String> values) {
		
		configId = GameUtils.parseInt(values.get("ID"), 0);
		if (configId == 0) {
			System.out.println("ID is 0");
			return false;
		}
		
		description = values.get("关卡描述");
		// The type column is 1-based with a default of 1, so an absent value selects the first
		// LevelType; for example, 3 gives index 2.
		int index = GameUtils.parseInt(values.get("关卡类型"), 1) - 1;
		if (index < 0 || index >= LevelType.values().length) {
			System.out.println("关卡类型不存在");
			return false;
		}
		type = LevelType.values()[index];
		
		stepLimit = GameUtils.parseInt(values.get("步数限制"), 0);
		if (stepLimit <= 0) {
			System.out.println("步数限制不正确");
			return false;
		}
		
		if (type == LevelType.Fruits) {
			// Each semicolon-separated entry is passed to parseInts with "_" as the separator and
			// becomes its own int array in the list.
			String[] ss = values.get("目标数量").split(";");
			List<int[]> fruitTargets = new ArrayList<int[]>();
			for (String s : ss) {
				fruitTargets.add(GameUtils.parseInts(s, "_"));
			}
			this.fruitTargets = fruitTargets;
			if (this.fruitTargets.isEmpty()) {
				System.out.println("水果搜集目标配置不正确");
				return false;
			}
		} else {
			// On non-fruit levels fruitTargets stays null, and on fruit levels targetCount stays
			// 0.
			targetCount = GameUtils.parseInt(values.get("目标数量"), 0);
			if (targetCount <= 0) {
				System.out.println("关卡目标不正确");
				return false;
			}
		}
		
		starScores = GameUtils.parseInts(values.get("星级分数"));
		// Any number of star scores other than three rejects the row.
		if (starScores.length != 3) {
			System.out.println("星级分数配置不正确");
			return false;
		}
		
		this.fruitKinds = GameUtils.parseInts(values.get("水果种类"));
		if (fruitKinds.length <= 0) {
			System.out.println("水果种类配置不正确");
			return false;
		}
		
		// Spawn rates are optional: when the column is absent or empty, fruitRates stays null, and
		// its length is never checked against fruitKinds.
		String t = values.get("水果生成概率");
		if (t != null && !t.isEmpty()) {
			this.fruitRates = GameUtils.parseInts(t);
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
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return the type
	 */
	public final LevelType getType() {
		return type;
	}

	/**
	 * @return the stepLimit
	 */
	public final int getStepLimit() {
		return stepLimit;
	}

	/**
	 * @return the targetCount
	 */
	public final int getTargetCount() {
		return targetCount;
	}

	/**
	 * @return the starScores
	 */
	public final int[] getStarScores() {
		return starScores;
	}

	/**
	 * @return the fruitKinds
	 */
	public final int[] getFruitKinds() {
		return fruitKinds;
	}

	public final List<int[]> getFruitTargets() {
		return fruitTargets;
	}


	/**
	 * @return the fruitRates
	 */
	public final int[] getFruitRates() {
		return fruitRates;
	}

}

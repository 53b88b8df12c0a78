/*
 * Holds game-wide mutable state in static fields that any class can read or change directly, with
 * no instances and no synchronization.
 */
package com.lanrario.g.fp.ui;

import com.lanrario.g.fp.config.LevelConfig;

import p.sunmes.les.manager.ConfigManager;

public final class GameState {
    public static boolean isAutoNext;
    public static boolean isReturnFromGameLayer;
    public static boolean homeFullAdShown;
    public static boolean rewardClaimed;
    public static boolean gameOver;
    public static int score;
    public static int levelCount;
    public static int stageCount;
    
    /**
     * Counts every LevelConfig entry the ConfigManager holds, so the result tracks the loaded
     * configuration.
     */
    public static int countLevels() {
        return ConfigManager.getInstance().getConfigs(LevelConfig.class).size();
    }
    
    
    public static int[] fruitKinds;    
    public static LevelConfig currentLevel;
    
    
    
    static {
        score = 0; 
    }

}

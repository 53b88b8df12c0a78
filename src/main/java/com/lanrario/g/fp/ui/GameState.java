package com.lanrario.g.fp.ui;

import com.lanrario.g.fp.config.LevelConfig;

import p.sunmes.les.manager.ConfigManager;

public final class GameState {
    public static boolean musicPlaying;
    public static boolean soundEnabled;
    public static boolean tutorialShown;
    public static boolean rewardClaimed;
    public static boolean gameOver;
    public static int maxLevel;
    public static int levelCount;
    public static int stageCount;
    
    /**
     * Counts every LevelConfig entry held by the ConfigManager. It is queried fresh on each call
     * and is not cached in levelCount.
     */
    public static int countLevels() {
        return ConfigManager.getInstance().getConfigs(LevelConfig.class).size();
    }
    
    
    public static int[] levelScores;    
    public static LevelConfig currentLevel;
    
    
    
    static {
        maxLevel = 0; 
    }

}

/*
 * Gives each achievement and leaderboard constant its kind and keeps its progress as decimal text
 * in the save's string records, keyed by the constant's name. Reads parse that text and fall back
 * to 0; writes replace it. Step achievements add to the count, unlocking writes 1, and
 * leaderboards keep the highest score. Records only change in memory here, because nothing in this
 * code calls SaveManager.saveGame.
 */
package com.lanrario.g.fp.data;

import com.lanrario.g.fp.ui.SaveManager;

import p.sunmes.les.util.GameUtils;

/**
 * Achievements and leaderboards. Their progress is kept in the save's records under
 * getAchieveIdString(): a step count, 1 for an unlocked achievement, the best score of a leaderboard.
 */
public enum Achieves {
	achievement_kill_10_mushrooms(AchievementType.StepAchievement),
	achievement_kill_100_mushrooms(AchievementType.StepAchievement),
	Achievement_goodbyemushrooms(AchievementType.StepAchievement),
	achievement_water_10_flowers(AchievementType.StepAchievement),
	achievement_water_100_flowers(AchievementType.StepAchievement),
	Achievement_water_them_all(AchievementType.StepAchievement),
	Achievement_diamond(AchievementType.StepAchievement),
	Achievement_have_fun(AchievementType.Achievement),
	Achievement_empty_box(AchievementType.Achievement),
	Achievement_first_try(AchievementType.Achievement),
	Achievement_easy_pass(AchievementType.Achievement),
	Achievement_green_land_adventurer(AchievementType.Achievement),
	Achievement_still_on_travel(AchievementType.Achievement),
	Achievement_snow_on_foot(AchievementType.Achievement),
	Achievement_cold_world(AchievementType.Achievement),
	Achievement_another_green_land(AchievementType.Achievement),
	Achievement_coffeesugar(AchievementType.Achievement),
	Leaderboard_water_flowers(AchievementType.Leaderboard),
	Leaderboard_butterfly_toucher(AchievementType.Leaderboard),
	Leaderboard_star_collector(AchievementType.Leaderboard),
	leaderboard_finished_levels(AchievementType.Leaderboard);

	public enum AchievementType {
		Achievement, StepAchievement, Leaderboard
	}

	private final AchievementType achievementType;

	Achieves(AchievementType achievementType) {
		this.achievementType = achievementType;
	}

	public AchievementType getAchievementType() {
		return achievementType;
	}

	/**
	 * The key is the constant's name, so renaming a constant orphans the progress stored under its
	 * old name.
	 */
	public String getAchieveIdString() {
		return name();
	}

	/**
	 * A record that was never set gives null; trimming it throws inside GameUtils.parseInt, which
	 * is caught and turns into 0, as does text that is not a number.
	 */
	private int getRecord() {
		return GameUtils.parseInt(SaveManager.getSaveData().getRecordMsg(getAchieveIdString()), 0);
	}

	private void setRecord(int value) {
		SaveManager.getSaveData().setRecordMsg(getAchieveIdString(), String.valueOf(value));
	}

	/** Adds n steps. */
	public void increaseAchieve(int n) {
		// Example: a stored "7" with n = 3 writes "10".
		setRecord(getRecord() + n);
	}

	public void unlockAchieve() {
		// This overwrites any earlier value with 1, including a step count.
		setRecord(1);
	}

	/** Adds n to the stored total and submits it. */
	public void leaderboardIncreaseAndSubmit(int n) {
		// The sum is stored only if it beats the current record, so an n of 0 or below changes
		// nothing.
		submitLeaderboard(getRecord() + n);
	}

	/** Keeps the best score. */
	public void submitLeaderboard(int score) {
		// The comparison is strict: an equal score writes nothing, and with an empty record a
		// score of 0 or below is never stored.
		if (score > getRecord()) {
			setRecord(score);
		}
	}
}

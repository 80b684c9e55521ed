// Stand-in for Play Games' AchievementBuffer: a list of achievement records, emptied by close().
package com.google.android.gms.games.achievement;

import java.util.ArrayList;

public class AchievementBuffer {
	private ArrayList<Achievement> mAchievements;

	AchievementBuffer(ArrayList<Achievement> achievements) {
		mAchievements = achievements;
	}

	public int getCount() {
		return mAchievements.size();
	}

	public Achievement get(int nIndex) {
		return mAchievements.get(nIndex);
	}

	public void close() {
		mAchievements = new ArrayList<Achievement>();
	}
}

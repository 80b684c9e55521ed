// Stand-in for Play Games' achievements API: the server's records are kept in this process, by achievement id
// (an id gets a record the first time it is touched); the stand-in knows no step totals.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;

public class Achievements {
	public interface LoadAchievementsResult {
		public Status getStatus();
		public AchievementBuffer getAchievements();
	}

	private final HashMap<String, Achievement> mRecords = new HashMap<String, Achievement>();

	public synchronized void unlock(GoogleApiClient client, String strId) {
		record(strId).m_nState = Achievement.STATE_UNLOCKED;
	}

	/** Sets the steps to at least nSteps; fewer steps than recorded change nothing. */
	public synchronized void setSteps(GoogleApiClient client, String strId, int nSteps) {
		Achievement mRecord = record(strId);
		mRecord.m_nSteps = Math.max(mRecord.m_nSteps, nSteps);
	}

	/** The SDK's achievements screen, which Play Games shows. */
	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
	}

	/** Answers with a copy of every record; the stand-in has no cache, so forceReload changes nothing. */
	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final ArrayList<Achievement> mCopy = new ArrayList<Achievement>();
		for (Achievement mRecord : mRecords.values()) mCopy.add(new Achievement(mRecord));
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public Status getStatus() {
				return new Status(CommonStatusCodes.SUCCESS);
			}

			public AchievementBuffer getAchievements() {
				return new AchievementBuffer(mCopy);
			}
		});
	}

	private Achievement record(String strId) {
		Achievement mRecord = mRecords.get(strId);
		if (mRecord == null) {
			mRecord = new Achievement(strId);
			mRecords.put(strId, mRecord);
		}
		return mRecord;
	}
}

// Stand-in for Play Games' Achievement: one achievement's record on the (stand-in) server.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED	= 0;
	public static final int STATE_REVEALED	= 1;

	private final String m_strId;
	int m_nState = STATE_REVEALED;
	int m_nSteps = 0;

	Achievement(String strId) {
		m_strId = strId;
	}

	Achievement(Achievement other) {
		this(other.m_strId);
		m_nState = other.m_nState;
		m_nSteps = other.m_nSteps;
	}

	public String getAchievementId() {
		return m_strId;
	}

	public int getState() {
		return m_nState;
	}

	public int getCurrentSteps() {
		return m_nSteps;
	}
}

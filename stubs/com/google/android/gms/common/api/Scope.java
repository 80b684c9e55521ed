// Stand-in for Play services' Scope: an OAuth scope a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Scope {
	private final String m_strUri;

	public Scope(String strUri) {
		m_strUri = strUri;
	}

	@Override
	public String toString() {
		return m_strUri;
	}
}

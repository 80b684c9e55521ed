// Stand-in for Play services' Api: names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
	private final String m_strName;

	public Api(String strName) {
		m_strName = strName;
	}

	@Override
	public String toString() {
		return m_strName;
	}
}

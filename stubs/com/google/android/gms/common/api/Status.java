// Stand-in for Play services' Status: the status code of a result.
package com.google.android.gms.common.api;

public final class Status {
	private final int m_nStatusCode;

	public Status(int nStatusCode) {
		m_nStatusCode = nStatusCode;
	}

	public int getStatusCode() {
		return m_nStatusCode;
	}

	public boolean isSuccess() {
		return m_nStatusCode == CommonStatusCodes.SUCCESS;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + m_nStatusCode + "}";
	}
}

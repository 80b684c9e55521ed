// Stand-in for Play services' GoogleApiClient: connect() stands for the user signing in - it records the
// sign-in in StandInAccount, connects and calls the callbacks on the main looper. It never fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.StandInAccount;

import java.util.ArrayList;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);
		public void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private final ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		/** Kept by the SDK; the stand-in's connect never fails, so it is not called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/** The stand-in serves every API it has, so the list is not kept. */
		public Builder addApi(Api api) {
			return this;
		}

		/** The stand-in sign-in grants every scope, so the list is not kept. */
		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mCallbacks);
		}
	}

	private final Context mContext;
	private final ArrayList<ConnectionCallbacks> mCallbacks;
	private boolean m_bConnecting = false;
	private boolean m_bConnected = false;

	private GoogleApiClient(Context context, ArrayList<ConnectionCallbacks> callbacks) {
		mContext = context;
		mCallbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	public void connect() {
		if (m_bConnecting || m_bConnected) return;
		m_bConnecting = true;
		StandInAccount.setSignedIn(mContext, true);
		new Handler(Looper.getMainLooper()).post(() -> {
			// A disconnect in the meantime cancels the connect.
			if (!m_bConnecting) return;
			m_bConnecting = false;
			m_bConnected = true;
			for (ConnectionCallbacks callbacks : mCallbacks) callbacks.onConnected(null);
		});
	}

	/** Disconnects this client only; the account stays signed in. */
	public void disconnect() {
		m_bConnecting = false;
		m_bConnected = false;
	}

	public boolean isConnected() {
		return m_bConnected;
	}

	public boolean isConnecting() {
		return m_bConnecting;
	}
}

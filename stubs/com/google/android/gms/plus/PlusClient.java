// Stand-in for the old Google+ PlusClient: connects only while StandInAccount has someone signed in, otherwise
// reports SIGN_IN_REQUIRED; answers with StandInAccount's people; revoking signs the account out. Main-looper callbacks.
// As in the SDK, loading people or revoking while not connected throws IllegalStateException.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.StandInAccount;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class PlusClient {
	public interface OnPeopleLoadedListener {
		public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public interface OnAccessRevokedListener {
		public void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final Context mContext;
		private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	private final Context mContext;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean m_bConnecting = false;
	private boolean m_bConnected = false;

	private PlusClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	public void connect() {
		if (m_bConnecting || m_bConnected) return;
		m_bConnecting = true;
		mHandler.post(() -> {
			if (!m_bConnecting) return;
			m_bConnecting = false;
			if (StandInAccount.isSignedIn(mContext)) {
				m_bConnected = true;
				mCallbacks.onConnected(null);
			} else {
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			}
		});
	}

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

	/** Null while not connected. */
	public String getAccountName() {
		return m_bConnected ? StandInAccount.ACCOUNT_NAME : null;
	}

	/** Null while not connected. */
	public Person getCurrentPerson() {
		return m_bConnected ? StandInAccount.getUser() : null;
	}

	/** All people come in one page, so nextPageToken is always null and pageToken is not read. */
	public void loadVisiblePeople(final OnPeopleLoadedListener listener, String pageToken) {
		checkConnected();
		mHandler.post(() -> {
			if (m_bConnected)
				listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS), new PersonBuffer(StandInAccount.getPeople()), null);
			else
				listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), null, null);
		});
	}

	/** Signs the account out and disconnects; needs this client connected. */
	public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
		checkConnected();
		StandInAccount.setSignedIn(mContext, false);
		disconnect();
		mHandler.post(() -> listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS)));
	}

	private void checkConnected() {
		if (!m_bConnected) throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
	}
}

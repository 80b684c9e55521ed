// Stand-in for the Google account Play services keeps on the device (no such class in the SDK): the one place both
// GoogleApiClient and PlusClient read who is signed in, and the people that account can see.
package com.google.android.gms.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class StandInAccount {
	public static final String ACCOUNT_NAME = "player@standin.invalid";

	// Kept on the device like the real account, so a new install starts signed out.
	private static final String PREFS = "gms_standin_account";
	private static final String KEY_SIGNED_IN = "signed_in";

	private static final Person mUser = new Person("standin-player", "Player", "");
	private static final LinkedHashMap<String, Person> mPeople = new LinkedHashMap<String, Person>();

	private StandInAccount() {}

	public static boolean isSignedIn(Context context) {
		return prefs(context).getBoolean(KEY_SIGNED_IN, false);
	}

	public static void setSignedIn(Context context, boolean bSignedIn) {
		prefs(context).edit().putBoolean(KEY_SIGNED_IN, bSignedIn).commit();
	}

	public static Person getUser() {
		return mUser;
	}

	/** For tests: adds (or replaces, by id) a person the signed-in user sees in PlusClient.loadVisiblePeople. */
	public static synchronized void addPerson(String strId, String strName, String strImageUrl) {
		mPeople.put(strId, new Person(strId, strName, strImageUrl));
	}

	public static synchronized ArrayList<Person> getPeople() {
		return new ArrayList<Person>(mPeople.values());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

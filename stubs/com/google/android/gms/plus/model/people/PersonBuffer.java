// Stand-in for the Google+ PersonBuffer: a list of people, emptied by close().
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
	private ArrayList<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = new ArrayList<Person>(people);
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int nIndex) {
		return mPeople.get(nIndex);
	}

	public void close() {
		mPeople = new ArrayList<Person>();
	}
}

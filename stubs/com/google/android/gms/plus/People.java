// Stand-in for the Google+ People API: only the result type a people load answers with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {
	public interface LoadPeopleResult {
		public Status getStatus();
		public PersonBuffer getPersonBuffer();
	}
}

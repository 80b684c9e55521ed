// Stand-in for the Google+ Person model: id, display name and image url; what the stand-in does not know reads as unset.
package com.google.android.gms.plus.model.people;

public class Person {
	public static class Image {
		private final String m_strUrl;

		public Image(String strUrl) {
			m_strUrl = strUrl;
		}

		public String getUrl() {
			return m_strUrl;
		}

		@Override
		public String toString() {
			return m_strUrl;
		}
	}

	private final String m_strId;
	private final String m_strDisplayName;
	private final Image mImage;

	public Person(String strId, String strDisplayName, String strImageUrl) {
		m_strId = strId;
		m_strDisplayName = strDisplayName;
		mImage = new Image(strImageUrl);
	}

	public String getId() {
		return m_strId;
	}

	public String getDisplayName() {
		return m_strDisplayName;
	}

	public Image getImage() {
		return mImage;
	}

	public boolean isPlusUser() {
		return true;
	}

	public int getCircledByCount() {
		return 0;
	}

	public String getAboutMe() {
		return null;
	}

	public String getNickname() {
		return null;
	}

	public String getBirthday() {
		return null;
	}

	/** Person.Gender.OTHER in the SDK: not shared. */
	public int getGender() {
		return 2;
	}

	/** Profile page url; not shared. */
	public String getUrl() {
		return null;
	}
}

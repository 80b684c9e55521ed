package galvedor.platform.GooglePlus;

import com.google.android.gms.plus.model.people.Person;

/**
 * One Google+ friend, copied from a Person when the friend list loads. GPlusU builds the game's
 * FriendInfo from it.
 */
public class GoogleFriend {
	private String			m_strId;
	private String			m_strName;
	private String			m_strProfileUrl;

	public GoogleFriend( Person person ) {
		m_strId			= person.getId();
		m_strName		= person.getDisplayName();
		// A person without an image gives an empty url, which FriendInfo ignores.
		m_strProfileUrl	= (person.getImage() != null && person.getImage().getUrl() != null) ? person.getImage().getUrl() : "";
	}

	public String getId() {
		return m_strId;
	}

	public String getName() {
		return m_strName;
	}

	public String getProfileUrl() {
		return m_strProfileUrl;
	}
}

/*
 * Describes one friend: platform id, name, this week's and last week's scores, a send cooldown, an
 * invite count and a profile picture. The picture passes through three steps: getProfilePattern
 * starts one background Url2Bitmap download per URL, the completion callback stores the bitmap,
 * and loadProfilePattern turns that bitmap into a Sprite with the GL10 passed in and drops the
 * bitmap. setProfileUrl with a non-empty URL releases both and allows a new download. A static
 * sort mode shared by every instance decides how compareTo orders friends.
 */
package galvedor.game.TokkieLib.Info;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import bradeto.engine.lib.Sprite;

import javax.microedition.khronos.opengles.GL10;

import galvedor.common.Tools.Url2Bitmap;

public class FriendInfo implements Comparable<FriendInfo>
{
	protected static final String	DEBUG_TAG = "*** FriendInfo ***";
	protected static boolean		m_bFlagLog = false;
	//-----------------------------
	//	定数
	//-----------------------------
	public static final int			INVITE_MAX = 1;
	//-----------------------------
	//	変数
	//-----------------------------
	private int						m_nType;					// 友達の種類（インストールに関わらず）
	private String					m_strPlatformID;			// プラットフォームのユニークID
	private String					m_strName;					// 友達のユーザーネーム
	private String					m_strProfileUrl;			// プロフィール画像のURL
	private int						m_nScore;					// スコア（今週）
	private int						m_nScoreLast;				// スコア（先週）
	/**
	 * Absolute wall-clock deadline in milliseconds; 0 means no cooldown is active.
	 */
	private long					m_nTimeSendMsg;				// ギフト送信禁止時間
	private boolean					m_bIsMe;					// ユーザー自身判定
	private boolean					m_bIsDelete;
	private int						m_nInviteCount;				// この友達へ招待した回数
	/**
	 * volatile because the download callbacks write these two fields from the download thread
	 * while other threads read them.
	 */
	private volatile Sprite			mPtnProfile = null;			// プロフィール画像パターン
	private volatile Bitmap			mImgProfile = null;			// プロフィール画像
	/**
	 * Set by the first getProfilePattern so each URL is downloaded at most once, even after
	 * failure or releaseProfilePattern, until setProfileUrl gets a new non-empty URL.
	 */
	private boolean					m_bIsImageGet = false;
	//-----------------------------
	//	ソートモード
	//-----------------------------
	private static int				m_nSortMode = SortMode.NONE;
	//--------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------
	public FriendInfo(int type, String userId, String name, String profileUrl, int score, int scoreLast)
	{
		m_nType = type;
		m_strPlatformID = userId;
		m_strName = name;
		// Goes through setProfileUrl, so a null or empty URL leaves the field null.
		setProfileUrl(profileUrl);
		m_nScore = score;
		m_nScoreLast = scoreLast;
		m_nTimeSendMsg = 0;
		m_bIsMe = false;
		m_bIsDelete = false;
		m_nInviteCount = 0;
	}
	//--------------------------------------------------
	public boolean isMe()
	{
		return m_bIsMe;
	}
	//--------------------------------------------------
	public void setMe(boolean flag)
	{
		m_bIsMe = flag;
	}
	//--------------------------------------------------
	public void setDelete(boolean flag)
	{
		m_bIsDelete = flag;
	}
	//--------------------------------------------------
	public boolean isDelete()
	{
		return m_bIsDelete;
	}
	//--------------------------------------------------
	public boolean isInstall()
	{
		return (getType() == Type.INSTALL);
	}
	//--------------------------------------------------
	public int getType()
	{
		return m_nType;
	}
	//--------------------------------------------------
	public void setType(int type)
	{
		m_nType = type;
	}
	//--------------------------------------------------
	public String getPlatformID()
	{
		return m_strPlatformID;
	}
	//--------------------------------------------------
	public String getName()
	{
		return m_strName;
	}
	//--------------------------------------------------
	public void setName(String name)
	{
		m_strName = name;
	}
	//--------------------------------------------------
	public int getScore()
	{
		return m_nScore;
	}
	//--------------------------------------------------
	public void setScore(int score)
	{
		m_nScore = score;
		// Negative scores are clamped to 0; setScoreLast does the same.
		if (m_nScore < 0)
		{
			m_nScore = 0;
		}
	}
	//--------------------------------------------------
	public int getScoreLast()
	{
		return m_nScoreLast;
	}
	//--------------------------------------------------
	public void setScoreLast(int score)
	{
		m_nScoreLast = score;
		if (m_nScoreLast < 0)
		{
			m_nScoreLast = 0;
		}
	}
	//--------------------------------------------------
	public long getTimeSendMsgLeft()
	{
		long nLeft = 0;
		if (m_nTimeSendMsg > 0)
		{
			if (System.currentTimeMillis() >= m_nTimeSendMsg)
			{
				//	現在時間が送信禁止時間を過ぎた場合はリセット
				m_nTimeSendMsg = 0;
			}
			else
			{
				// Adds one to the whole seconds left, so the result never reaches 0 while the
				// cooldown runs, e.g. both 2500 ms and 2000 ms left give 3.
				nLeft = ((m_nTimeSendMsg - System.currentTimeMillis()) / 1000) + 1;
			}
		}
		return nLeft;
	}
	//--------------------------------------------------
	public void setTimeSendMsg(int time)
	{
		// The argument is in seconds; zero or negative keeps any existing deadline.
		if (time > 0)
		{
			m_nTimeSendMsg = System.currentTimeMillis() + (time * 1000);
		}
	}
	//--------------------------------------------------
	public int getInviteCount()
	{
		return m_nInviteCount;
	}
	//--------------------------------------------------
	public void setInviteCount(int count)
	{
		m_nInviteCount = count;
	}
	//--------------------------------------------------
	public String getProfileUrl()
	{
		return m_strProfileUrl;
	}
	//--------------------------------------------------
	public void setProfileUrl(String url)
	{
		// A null or empty URL is ignored entirely, keeping the old URL, sprite and bitmap.
		if (url != null && url.equals("") == false)
		{
			m_strProfileUrl = url;
			if (mPtnProfile != null)
			{
				mPtnProfile.Release();
				mPtnProfile = null;
			}
			if (mImgProfile != null)
			{
				mImgProfile.recycle();
				mImgProfile = null;
			}
			m_bIsImageGet = false;
		}
	}
	//--------------------------------------------------
	public Sprite getProfilePattern()
	{
		if (m_bIsImageGet == false)
		{
			m_bIsImageGet = true;
			if (m_bFlagLog == true)
			{
				Log.i(DEBUG_TAG, m_strProfileUrl);
			}
			// Returns at once after starting the download; the value returned below stays null
			// until loadProfilePattern has built the sprite.
			Url2Bitmap mGCBitmap = new Url2Bitmap(m_strProfileUrl, 62, 62, 1);
			mGCBitmap.setCompleteListener(new Url2Bitmap.OnCompleteListener()
			{
				//--------------------------------------------------
				//	実装：OnCompleteListener
				//--------------------------------------------------
				public void onComplete(String url, Bitmap image)
				{
					if (image != null)
					{
						mImgProfile = image;
					}
				}
			});
			mGCBitmap.setFailedListener(new Url2Bitmap.OnFailedListener()
			{
				//--------------------------------------------------
				//	実装：OnFailedListener
				//--------------------------------------------------
				public void onFailed(String url)
				{
					// Failure drops any pending bitmap and sprite, and the fetched flag stays set,
					// so no retry happens on its own.
					if (mImgProfile != null)
					{
						mImgProfile = null;
					}
					if (mPtnProfile != null)
					{
						mPtnProfile.Release();
					}
					mPtnProfile = null;
				}
			});
			new Thread(mGCBitmap).start();
		}
		return mPtnProfile;
	}
	//--------------------------------------------------
	public void loadProfilePattern(GL10 gl, Context context)
	{
		// Converts only when a downloaded bitmap is waiting and no sprite exists; clearing the
		// bitmap afterwards means each download yields one sprite.
		if (mImgProfile != null && mPtnProfile == null)
		{
			mPtnProfile = new Sprite();
			mPtnProfile.LoadSprite(gl, mImgProfile);
			mImgProfile = null;
		}
	}
	//--------------------------------------------------
	public void releaseProfilePattern()
	{
		if (mPtnProfile != null)
		{
			mPtnProfile.Release();
			mPtnProfile = null;
		}
	}
	//--------------------------------------------------
	//	ソートモードの設定
	//--------------------------------------------------
	public static void setSortMode(int mode)
	{
		// Any mode other than the two weekly modes falls back to NONE.
		switch (mode)
		{
			case SortMode.THIS_WEEK:
			case SortMode.LAST_WEEK:
				m_nSortMode = mode;
				break;
			default:
				m_nSortMode = SortMode.NONE;
				break;
		}
	}
	//--------------------------------------------------
	//	実装：Comparable
	//--------------------------------------------------
	@Override
	/*
	@return:
			戻り値が0より小さい場合、比較対象が表示順で下位に
			戻り値が0より大きい場合、比較対象が表示順で上位に
			戻り値が0の場合、順序はそのまま
	*/
	public int compareTo(FriendInfo another)
	{
		// A negative result lists this friend first: the weekly modes sort by score descending
		// with ties broken by ascending name, e.g. 120 against 80 returns -1; NONE sorts by name
		// only.
		switch (m_nSortMode)
		{
			case SortMode.THIS_WEEK:
				if (this != another)
				{
					if (getScore() < another.getScore())
					{
						return 1;
					}
					else if (getScore() > another.getScore())
					{
						return -1;
					}
					else
					{
						return getName().compareTo(another.getName());
					}
				}
				return 0;
			case SortMode.LAST_WEEK:
				if (this != another)
				{
					if (getScoreLast() < another.getScoreLast())
					{
						return 1;
					}
					else if (getScoreLast() > another.getScoreLast())
					{
						return -1;
					}
					else
					{
						return getName().compareTo(another.getName());
					}
				}
				return 0;
			default:
				return getName().compareTo(another.getName());
		}
	}
	//	#####################################
	//	### Class
	//	#####################################
	public class Type
	{
		public static final int	NONE = 0;
		/**
		 * Only INSTALL is checked, by isInstall.
		 */
		public static final int	INSTALL = 1;
	}
	public class SortMode
	{
		public static final int	NONE = 0;
		public static final int	THIS_WEEK = 1;
		public static final int	LAST_WEEK = 2;
	}
}

/*
 * Tracks a stamina count with a timed refill. The count and maximum are stored offset by
 * ZeroBase.getZero() and read back by subtracting it. add changes the count and keeps the refill
 * deadline: cleared at or above max, and started or pushed one step once it has passed.
 * getAutoIncNextTime applies one due refill whenever it is read, and use spends stamina and sends
 * achievement messages. Changes through use, getAutoIncNextTime and add with isMsg are reported to
 * the listener.
 */
package galvedor.game.TokkieLib.Info;

import java.util.Locale;

import galvedor.common.Info.AchievementInfo;
import galvedor.common.Tools.ZeroBase;
import galvedor.game.TokkieLib.Main.GameMain;

public class StaminaInfo 
{
	protected static final String DEBUG_TAG = "*** Stamina ***";
	protected static boolean m_bFlagLog = false;
	
	/**
	 * Both fields are static, so setMax and setAutoIncTimeStep change them for every instance.
	 * 660000 ms is 11 minutes per refill.
	 */
	private static int STAMINA_MAX = 5;
	private static int STAMINA_INC_TIME = 660000;

	public class Status
	{
		public static final int LOW = 0;
		public static final int MAX = 1;
		public static final int OVER = 2;
	}
	
	public OnUpdateListener onUpdateListener = null;
	
	private int m_nStamina = ZeroBase.getZero();
	/**
	 * 0 means no refill is pending, which add enforces whenever the count is at or above max.
	 */
	private long m_lAutoIncNextTime = 0;	
	private long m_lLastUpdateTime = 0;
	
	public StaminaInfo()
	{
		setMax(5);
	}
	
	public void setDebug(boolean flag) { m_bFlagLog = flag; }
	
	/**
	 * add does not cap the count, so it can exceed max and report OVER.
	 */
	public int getStatus()
	{
		if( getLeft() < getMax() ) return Status.LOW;
		else if( getLeft() > getMax() ) return Status.OVER;
		else return Status.MAX;
	}
	
	public void setMax(int ea)
	{
		if( ea >= 0 ) STAMINA_MAX = ZeroBase.getZero() + ea;
	}
	
	public int getMax()
	{
		return STAMINA_MAX - ZeroBase.getZero();
	}
	
	public int getLeft()
	{
		return m_nStamina - ZeroBase.getZero();
	}
	
	/**
	 * Zeroes the count, then adds ea without notifying the listener; a negative ea is ignored.
	 */
	public void set(int ea)
	{
		if( ea >= 0 )
		{
			m_nStamina = ZeroBase.getZero();
			
			if( ea > 0 ) add(ea, false);
		}
	}
	
	public void reset()
	{
		set(getMax());
	}
	
	/**
	 * isMsg hands the change to the update listener, which saves it. The refill clock runs only
	 * below max; a step that has passed moves on by one step, so time away is made up one a call.
	 */
	public void add(int ea, boolean isMsg)
	{
		m_nStamina += ea;
		
		if( getLeft() >= getMax() ) m_lAutoIncNextTime = 0;
		else if( m_lAutoIncNextTime < System.currentTimeMillis() )
			m_lAutoIncNextTime = (m_lAutoIncNextTime > 0 ? m_lAutoIncNextTime : System.currentTimeMillis()) + getAutoIncTimeStep();
		
		if( isMsg && onUpdateListener != null ) onUpdateListener.onUpdate(getLeft(), m_lAutoIncNextTime);
	}
	
	public boolean has(int ea)
	{
		return getLeft() >= ea;
	}
	
	/**
	 * Spends only a positive amount no larger than what is left. It notifies the listener through
	 * add, then sends message 46 for three achievement names with that amount.
	 */
	public boolean use(int ea)
	{
		if( ea > 0 && has(ea) )
		{
			add(-ea, true);
			
			GameMain.sendMessage(46, AchievementInfo.Name.n17_DropItLikeItsHot, ea);
			GameMain.sendMessage(46, AchievementInfo.Name.n18_InItForTheLongRun, ea);
			GameMain.sendMessage(46, AchievementInfo.Name.n19_TheyAreGoodForYourEyes, ea);	
			
			return true;
		}
		
		return false;
	}
	
	public void setAutoIncNextTime(long time)
	{
		// Any non-positive time is stored as 0, meaning no refill pending.
		if( time > 0 ) m_lAutoIncNextTime = time;
		else m_lAutoIncNextTime = 0;
	}
	
	public long getAutoIncNextTime()
	{
		if( getLeft() < getMax() && m_lAutoIncNextTime < System.currentTimeMillis() )
		{			
			add(1, false);
			
			if( onUpdateListener != null ) onUpdateListener.onUpdate(getLeft(), m_lAutoIncNextTime);
		}		
		
		return m_lAutoIncNextTime;
	}
	
	public String getAutoIncNextTimeToString()
	{
		int nTime = 0;
		
		// With 65,400 ms left, this gives 65 + 1 = 66 seconds, shown as "01:06". A passed or zero
		// deadline shows "00:00". Each getAutoIncNextTime call here may also apply a due refill.
		if( getAutoIncNextTime() > System.currentTimeMillis() ) nTime = (int) (getAutoIncNextTime()-System.currentTimeMillis())/1000+1;
		return String.format(Locale.KOREA, "%02d:%02d", nTime/60, nTime%60);
	}
	
	public void setAutoIncTimeStep(int millisecond)
	{
		STAMINA_INC_TIME = millisecond;
	}
	
	public int getAutoIncTimeStep()
	{
		return STAMINA_INC_TIME;
	}
	
	public void setLastUpdateTime(long time)
	{
		// Non-positive times are ignored; within this class the value is only returned by the
		// getter.
		if( time > 0 ) m_lLastUpdateTime = time;
	}
	
	public long getLastUpdateTime()
	{
		return m_lLastUpdateTime;
	}

	// listener :: on update
	public void setOnUpdateListener(OnUpdateListener l)
	{
		onUpdateListener = l;
	}
	
	public static interface OnUpdateListener
	{
		void onUpdate(int stamina, long time);
	}
}

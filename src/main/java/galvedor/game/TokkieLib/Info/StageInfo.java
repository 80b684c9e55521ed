/*
 * Holds one puzzle stage: its database index, chapter and stage position, board layout, best time,
 * play count, record date and hint. setPuzzle parses a comma-separated record of 48 cell values
 * plus four more fields, keeping the cells as a string and reading the record fields.
 * getPuzzleArray turns the stored cells into an 8 by 6 grid on demand. Best times feed
 * getClearStar for a 0 to 3 star rating, and stages sort by chapter and then index.
 */
package galvedor.game.TokkieLib.Info;

public class StageInfo implements Comparable<StageInfo>
{
	protected static final String DEBUG_TAG = "*** StageInfo ***";
	protected static boolean m_bFlagLog = false;
	
	/**
	 * Cells are stored row after row, eight per row, giving 48 in all.
	 */
	public static final int BOARD_COLS = 8;
	public static final int BOARD_ROWS = 6;
	
	public static final int STAR_MAX = 3;
	
	public static final int STAR_ONE = 40;
	public static final int STAR_TWO = 20;
	public static final int STAR_THREE = 0;
	
	private int m_nDbIdx;
	private int m_nChapterIndex;
	private int m_nStageIndex;
	
	private String m_strPuzzleData;
	private int m_nRecordTime;
	private int m_nRecordPlay;
	private long m_nRecordDate;

	private boolean m_bIsClearFirst;
	private boolean m_bIsLast;
	
	private HintInfo mHintData;
	
	/**
	 * Times above 40 earn 1 star, above 20 earn 2, and above 0 earn 3. Zero or less, meaning no
	 * record, earns 0. For example, a time of 25 earns 2 stars.
	 */
	public static int getClearStar(int spendTime)
	{
		int star = 0;
		
		if( spendTime > STAR_ONE ) star = 1;
		else if( spendTime > STAR_TWO ) star = 2;
		else if( spendTime > STAR_THREE ) star = 3;
		
		return star;
	}	
	
	public StageInfo()
	{
		this(0, 0, 0, null);
	}
	
	public StageInfo(int dbIdx, int chapterIdx, int stageIdx, String strData)
	{
		this.m_nDbIdx = dbIdx;
		this.m_nChapterIndex = chapterIdx;
		this.m_nStageIndex = stageIdx;		
		
		this.m_nRecordTime = 0;
		this.m_nRecordPlay = 0;
		this.m_nRecordDate = 0;
		
		this.m_bIsClearFirst = false;
		this.m_bIsLast = false;

		// Record fields are zeroed first so that setPuzzle can overwrite them from the data
		// string. A null, empty or wrong-length string leaves them at zero and the puzzle null.
		setPuzzle(strData);

		// An empty hint still creates a HintInfo, so the hint getters have an object to work on.
		setPuzzleHint("");
	}
	
	public void setDbIdx(int idx){ this.m_nDbIdx = idx; }
	public int getDbIdx(){ return this.m_nDbIdx; }
	
	public void setChapter(int idx){ this.m_nChapterIndex = idx; }
	public int getChapter(){ return this.m_nChapterIndex; }
	
	public void setIndex(int idx){ this.m_nStageIndex = idx; }	
	public int getIndex(){ return this.m_nStageIndex; }
	

	public int getRecordStar(){ return getClearStar(getRecordTime()); }

	public int getRecordTime(){ return this.m_nRecordTime; }
	public boolean setRecordTime(int sec)
	{
		boolean isWinRecord = false;
		
		// 0 means no record yet, and only a strictly lower time replaces a record. With a record
		// of 30, 30 returns false and 25 returns true. The first clear also sets the first-clear
		// flag.
		if( this.m_nRecordTime == 0 || this.m_nRecordTime > sec )
		{
			isWinRecord = true;
			
			if( this.m_nRecordTime == 0 ) this.m_bIsClearFirst = true;
			
			this.m_nRecordTime = sec;
		}
		
		return isWinRecord;
	}

	public int getRecordPlay(){ return this.m_nRecordPlay; }
	public void addRecordPlay(){ this.m_nRecordPlay++; }
	
	public long getRecordDate(){ return this.m_nRecordDate; }
	
	public void setPuzzle(String strPuzzle)
	{
		if( strPuzzle != null && strPuzzle.length() > 0 )
		{
			String[] arrStr = strPuzzle.split(",");
			// Needs exactly 52 tokens; any other count leaves every field unchanged.
			if( arrStr.length == (BOARD_COLS*BOARD_ROWS+4) )
			{
				this.m_strPuzzleData = "";
				
				int idx = 0;
				for(; idx <  BOARD_COLS*BOARD_ROWS; idx++)
				{
					if( idx > 0 )
					{
						this.m_strPuzzleData += ",";
					}
					
					this.m_strPuzzleData += arrStr[idx];
				}
				
				// After the loop idx is 48, and this increment skips token 48. Time, play count
				// and date therefore come from tokens 49, 50 and 51, and an unparseable one
				// becomes 0.
				idx++;
				try { this.m_nRecordTime = Integer.parseInt(arrStr[idx]); } catch(NumberFormatException e) { this.m_nRecordTime = 0; }
				
				idx++;
				try { this.m_nRecordPlay = Integer.parseInt(arrStr[idx]); } catch(NumberFormatException e) { this.m_nRecordPlay = 0; }
								
				idx++;
				try { this.m_nRecordDate = Long.parseLong(arrStr[idx]); } catch(NumberFormatException e) { this.m_nRecordDate = 0; }				
			}
		}
		else
		{			
			this.m_strPuzzleData = null;
			this.m_nRecordTime = 0;
			this.m_nRecordPlay = 0;
			this.m_nRecordDate = 0;
		}
	}
		
	public String getPuzzle()
	{		
		return this.m_strPuzzleData;
	}
	
	public int[][] getPuzzleArray()
	{	
		int[][] arrPuzzle = null;
		
		if( getPuzzle() != null )
		{			
			String[] arrStr = getPuzzle().split(",");
			if( arrStr.length >= BOARD_COLS*BOARD_ROWS )
			{		
				// Indexed [col][row]: token 10 goes to column 2, row 1. Each value is one less
				// than its token, and any unparseable token makes the whole result null.
				arrPuzzle = new int[BOARD_COLS][BOARD_ROWS];			
				for(int idx = 0; idx<BOARD_COLS*BOARD_ROWS; idx++)
				{
					try { arrPuzzle[idx%BOARD_COLS][idx/BOARD_COLS] = Integer.parseInt(arrStr[idx])-1; } catch(NumberFormatException e) { arrPuzzle = null; break; }	
				}
			}
		}
		
		return arrPuzzle;
	}
	
	public void setPuzzleHint(String hint)
	{
		this.mHintData = new HintInfo(hint);
	}
	
	public String getPuzzleHintString()
	{
		return this.mHintData.getString();
	}
	
	public HintInfo getPuzzleHint()
	{		
		return this.mHintData;
	}
	
	/**
	 * A stage counts as cleared once its record time is positive.
	 */
	public boolean isClear() { return (getRecordTime() > 0); }
	public boolean isClearFirst() { return this.m_bIsClearFirst; }
	public void resetClearFirst() { this.m_bIsClearFirst = false; }
	
	public void setLast(boolean flag) { this.m_bIsLast = flag; }
	public boolean isLast() { return this.m_bIsLast; }
	
	/**
	 * Orders by chapter, then by stage index; the same object gives 0.
	 */
	@Override
	public int compareTo(StageInfo another) {

		int result = 0;
		if( this != another )
		{
			if( getChapter() == another.getChapter() )
			{
				if( getIndex() > another.getIndex() ) result = 1;
				else if( getIndex() < another.getIndex() ) result = -1;
			}
			else
			{
				result = ( getChapter() > another.getChapter() ? 1 : -1 );
			}
		}
		
		return result;
	}
}

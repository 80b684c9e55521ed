/*
 * Maps item codes for five carrot packs, a chapter item and a helper item to rows of two static
 * tables supplied through setProductList and setItemList. Each product-list row holds a store
 * product id in column 1. The item-list columns give type, code, gain, KRW price and dollar price.
 * getCode2Index turns a code into a row: carrots 0 to 4, chapter 5, helper 6. The static lookups
 * read those rows and return null, "", 0 or Type.NONE while a table is unset. Instances wrap one
 * code, delegate to the lookups, and sort by type and then code.
 */
package galvedor.game.TokkieLib.Info;

public class ItemInfo  implements Comparable<ItemInfo>
{
	protected static final String DEBUG_TAG = "*** ItemInfo ***";
	protected static boolean m_bFlagLog = false;

	public static final int CHAPTER_BUY_CARROT = 20;

	/**
	 * Also the number of rows before the chapter row, so the chapter sits at row 5 and the helper
	 * at row 6.
	 */
	public static final int CARROT_MAX = 5;
	
	/**
	 * Type values are multiples of 100. Each code is its type plus a one-based number; for
	 * example, CARROT_3 is 103.
	 */
	public class Type
	{
		public static final int NONE = 0;
		public static final int CARROT = 100;
		public static final int CHAPTER = 200;
		public static final int HELPER = 300;
	}
	
	public class Code
	{
		public static final int CARROT_1 = 101;	
		public static final int CARROT_2 = 102;	
		public static final int CARROT_3 = 103;
		public static final int CARROT_4 = 104;	
		public static final int CARROT_5 = 105;	
		
		public static final int CHAPTER = 201;
		
		public static final int HELPER = 301;	
	}
	
	private static String[][] m_strProductList = null;
	private static int[][] m_nItemList = null;
	
	public static void setProductList(String[][] lst) { m_strProductList = lst;	}
	public static void setItemList(int[][] lst) { m_nItemList = lst;	}
	
	public static int getPidMax() { return (m_strProductList != null ? m_strProductList.length : 0); }
	/**
	 * Returns column 1 of row idx, or "" when the index is out of range or no list is set.
	 */
	public static String getPidByInApp(int idx) { return (m_strProductList != null && idx >= 0 && idx < m_strProductList.length ? m_strProductList[idx][1] : ""); }
	
	/**
	 * Returns the whole product row for a code, with rows 0 to 6 in code order, or null for an
	 * unknown code or unset list.
	 */
	public static String[] getCode2Pid(int code)
	{
		if( m_strProductList != null )
		{
			switch(code)
			{
			case Code.CARROT_1: if( m_strProductList.length >= 1 ) return m_strProductList[0];
			case Code.CARROT_2: if( m_strProductList.length >= 2 ) return m_strProductList[1];
			case Code.CARROT_3: if( m_strProductList.length >= 3 ) return m_strProductList[2];
			case Code.CARROT_4: if( m_strProductList.length >= 4 ) return m_strProductList[3];
			case Code.CARROT_5: if( m_strProductList.length >= 5 ) return m_strProductList[4];
		
			case Code.CHAPTER: if( m_strProductList.length >= 6 ) return m_strProductList[5]; break;
			
			case Code.HELPER: if( m_strProductList.length >= 7 ) return m_strProductList[6]; break;			
			}
		}
		
		return null;
	}
	
	/**
	 * Compares pid only against the id of row i, for i from 0 to 6, and returns that row's code.
	 * Rows past 6 never match, and 0 means no match.
	 */
	public static int getPid2Code(String pid)
	{
		int code = 0;
		if( m_strProductList != null && pid != null && pid.length() > 0 )
		{						
			for(int i = 0 ;i < m_strProductList.length; i++)
			{				
				if( i >= m_strProductList.length ) break;			
				
				if( i == 0 && pid.equals(m_strProductList[0][1]) ) return Code.CARROT_1;
				else if( i == 1 && pid.equals(m_strProductList[1][1]) ) return Code.CARROT_2;
				else if( i == 2 && pid.equals(m_strProductList[2][1]) ) return Code.CARROT_3;
				else if( i == 3 && pid.equals(m_strProductList[3][1]) ) return Code.CARROT_4;
				else if( i == 4 && pid.equals(m_strProductList[4][1]) ) return Code.CARROT_5;
				
				else if( i == 5 && pid.equals(m_strProductList[5][1]) ) return Code.CHAPTER;
				
				else if( i == 6 && pid.equals(m_strProductList[6][1]) ) return Code.HELPER;
			}
		}
		
		return code;
	}
					
	/**
	 * Worked values: CARROT_4 gives 104 - 101 = 3, CHAPTER gives 201 - 201 + 5 = 5, and HELPER
	 * gives 301 - 301 + 6 = 6. Any other code gives -1.
	 */
	public static int getCode2Index(int code)
	{
		int ix = -1;
		
		switch(code)
		{
		case Code.CARROT_1:
		case Code.CARROT_2:	
		case Code.CARROT_3:
		case Code.CARROT_4:
		case Code.CARROT_5:
			ix = code-Code.CARROT_1;
			break;

		case Code.CHAPTER:	
			ix = ( code-Code.CHAPTER + CARROT_MAX );
			break;
			
		case Code.HELPER:
			ix = ( code-Code.HELPER + CARROT_MAX + 1 );
			break;
		}
		
		return ix;
	}
	
	/**
	 * Reads column 0 of the code's row; unknown codes or an unset table give Type.NONE.
	 */
	public static int getCode2Type(int code)
	{		
		int type = Type.NONE;
		if( m_nItemList != null )
		{				
			switch(code)
			{
			case Code.CARROT_1:
			case Code.CARROT_2:	
			case Code.CARROT_3:
			case Code.CARROT_4:
			case Code.CARROT_5:
				type = m_nItemList[getCode2Index(code)][0];
				break;

			case Code.CHAPTER:	
				type = m_nItemList[getCode2Index(code)][0];
				break;
				
			case Code.HELPER:
				type = m_nItemList[getCode2Index(code)][0];
				break;
			}
		}
		
		return type;
	}
	
	/**
	 * Reads column 2 of the code's row, and 0 for an unknown code or unset table.
	 */
	public static int getCode2Gain(int code)
	{				
		if( m_nItemList != null )
		{				
			switch(code)
			{
			case Code.CARROT_1:
			case Code.CARROT_2:	
			case Code.CARROT_3:
			case Code.CARROT_4:
			case Code.CARROT_5:
			case Code.CHAPTER:
			case Code.HELPER:
				return m_nItemList[getCode2Index(code)][2];
			}
		}
		
		return 0;
	}
	
	/**
	 * Reads column 3, the KRW price; the dollar method below reads column 4 the same way.
	 */
	public static int getCode2PriceKRW(int code)
	{				
		if( m_nItemList != null )
		{				
			switch(code)
			{
			case Code.CARROT_1:
			case Code.CARROT_2:	
			case Code.CARROT_3:
			case Code.CARROT_4:
			case Code.CARROT_5:
			case Code.CHAPTER:
			case Code.HELPER:
				return m_nItemList[getCode2Index(code)][3];
			}
		}
		
		return 0;
	}
	
	public static int getCode2PriceDollar(int code)
	{				
		if( m_nItemList != null )
		{				
			switch(code)
			{
			case Code.CARROT_1:
			case Code.CARROT_2:	
			case Code.CARROT_3:
			case Code.CARROT_4:
			case Code.CARROT_5:
			case Code.CHAPTER:
			case Code.HELPER:
				return m_nItemList[getCode2Index(code)][4];
			}
		}
		
		return 0;
	}				
		
	/**
	 * Reverse lookup that reads column 1 of a row chosen by type and gain. Carrot gain 0 to 4
	 * selects row gain (gain 2 gives row 2). Chapter gain 1 to 4 selects row 5, and only helper
	 * gain 0 selects row 6. Every other pair returns 0.
	 */
	public static int getCode(int type, int gain)
	{				
		if( m_nItemList != null )
		{				
			switch(type)
			{
			case Type.CARROT:
				switch(gain)
				{
				case 0:												
				case 1:
				case 2:
				case 3:
				case 4:
					return m_nItemList[gain][1];
				}
				
				break;
			
			case Type.CHAPTER:
				switch(gain)
				{
				case 1:
				case 2:
				case 3:
				case 4:
					return m_nItemList[CARROT_MAX][1];
				}
				
				break;
			
			case Type.HELPER:
				switch(gain)
				{
				case 0:												
					return m_nItemList[CARROT_MAX + 1][1];
				}
				
				break;
			}
		}
		
		return 0;
	}		
	
	/////////////////////////////////////////////////////
	// Class : Item Member //
	/////////////////////////////////////////////////////
	private int m_nCode;
	
	/**
	 * Stores only the code. Every getter looks it up in the static tables on each call, so results
	 * follow any later table changes.
	 */
	public ItemInfo(int code)
	{
		this.m_nCode = code;
	}
	
	public int getType() { return getCode2Type(getCode()); }
	public int getCode() { return this.m_nCode; }
	
	public int getGain() { return getCode2Gain(getCode()); }
	public int getPriceKRW() { return getCode2PriceKRW(getCode()); }
	public int getPriceDollar() { return getCode2PriceDollar(getCode()); }
	
	public String[] getPid() { return getCode2Pid(getCode()); }
	
	/**
	 * Orders by type, then by code. An item compared with itself returns 0 without any lookups.
	 */
	@Override
	public int compareTo(ItemInfo another) {
		
		int result = 0;
		if( this != another )
		{
			if( getType() == another.getType() )
			{
				if(getCode() < another.getCode() ) result = -1;
				else if(getCode() > another.getCode() ) result = 1;
			}
			else
			{
				if(getType() < another.getType() ) result = -1;
				else if(getType() > another.getType() ) result = 1;
			}
		}
		
		return result;
	}
}

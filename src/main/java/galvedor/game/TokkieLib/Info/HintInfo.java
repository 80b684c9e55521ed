/*
 * Parses a hint string of colon-separated "col,row" pairs into board points and replays them as a
 * timed sequence of touches on a Puzzle. The constructor builds the point list and calls reset.
 * update is then called repeatedly: it steps forward through the points on a timer, then walks
 * back down to the first point, and finally releases the touch, sends three achievement messages
 * and returns false. reset puts the timer and step back to their start so the sequence can replay.
 */
package galvedor.game.TokkieLib.Info;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import galvedor.common.Info.AchievementInfo;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Puzzle.Puzzle;

public class HintInfo
{
    protected static final String DEBUG_TAG = "*** HintInfo ***";
    protected static boolean m_bFlagLog = false;

    /**
     * Each step lasts 300 ms. The last step gets 1000 ms instead, so its deadline adds the 700 ms
     * difference.
     */
    private static final int HINT_STEP = 300;
    private static final int HINT_STEP_LAST = 1000;

    /**
     * Points in hint order. Columns become zero-based, and rows are flipped so that the stored row
     * is BOARD_ROWS minus the given value.
     */
    private List<Point> mPointList;
    private String      m_strHint;

    /**
     * Zero until the first update call sets it; every step deadline is measured from it.
     */
    private long    m_nStartTime;
    /**
     * One-based while stepping forward, since update reads point m_nStep-1. After finishing it
     * counts down to zero.
     */
    private int     m_nStep;
    private boolean m_bIsFinish;

    public HintInfo(String strHint)
    {
        if( m_bFlagLog ) Log.i(DEBUG_TAG, "hint : '"+strHint.trim()+"'");

        this.mPointList = new ArrayList<Point>();

        if( strHint != null && strHint.length() > 0 )
        {
            this.m_strHint = strHint.trim();

            // Example: "3,2:5,4" gives points (2,4) and (4,2), that is column 3 minus 1 and row 6
            // minus 2.
            String[] arrStr = this.m_strHint.split(":");
            if( arrStr.length > 0 )
            {
                for(int i = 0 ;i < arrStr.length; i++)
                {
                    String[] arrPos = arrStr[i].split(",");
                    // Pieces without a comma are skipped. A number that fails to parse leaves that
                    // coordinate at 0.
                    if( arrPos.length > 1 )
                    {
                        int col = 0;
                        try { col = Integer.parseInt(arrPos[0])-1; } catch(NumberFormatException e) {}

                        int row = 0;
                        try { row = StageInfo.BOARD_ROWS-Integer.parseInt(arrPos[1]); } catch(NumberFormatException e) { }

                        this.mPointList.add(new Point(col, row));

                        if( m_bFlagLog )
                        {
                            Log.i(DEBUG_TAG, (i+1)+" hint add .. col : "+col+", row : "+row);
                        }
                    }
                }
            }

            if( m_bFlagLog )
            {
                Log.i(DEBUG_TAG, "mPointList size : "+this.mPointList.size());
            }
        }
        else
        {
            this.m_strHint = "";
        }

        reset();
    }

    public void reset()
    {
        this.m_nStartTime = 0;
        this.m_nStep = 1;
        this.m_bIsFinish = false;
    }

    /**
     * True once at least one point was parsed.
     */
    public boolean isFound() { return ( this.mPointList != null && getSize() > 0 ); }
    public int getSize() { return ( this.mPointList != null ? this.mPointList.size() : 0 ); }
    /**
     * Returns null for an index outside the list.
     */
    public Point getHint(int nIdx) { return ( nIdx >= 0 && nIdx < this.mPointList.size() ? this.mPointList.get(nIdx) : null ); }

    public boolean update(Puzzle puzzle)
    {
        if( !m_bIsFinish )
        {
            if( this.m_nStartTime <= 0 )
            {
                this.m_nStartTime = System.currentTimeMillis();
            }

            // Deadlines for three points: step 1 ends at 300 ms, step 2 at 600 ms, and step 3 at
            // 900 + 700 = 1600 ms after the start time.
            long nAddTime = HINT_STEP * this.m_nStep;
            if( this.m_nStep == getSize() )
            {
                nAddTime += (HINT_STEP_LAST-HINT_STEP);
            }

            // Once a deadline passes the step advances. Going past the last point marks the
            // sequence finished and pins the step to the size, so this same call still touches the
            // last point.
            if( (this.m_nStartTime+nAddTime) < System.currentTimeMillis() )
            {
                this.m_nStep++;

                if( this.m_nStep > getSize() )
                {
                    this.m_bIsFinish = true;
                    this.m_nStep = getSize();
                }
            }

            // board cell -> touch coordinates
            puzzle.checkTouchBlock(true, getHint(this.m_nStep - 1).getCol() * 68 + 100,
                    getHint(this.m_nStep - 1).getRow() * 68 + 100);

            // The logged X and Y match the touch position; for example, column 2 and row 4 give
            // 236 and 372.
            if( m_bFlagLog )
            {
                Log.i(DEBUG_TAG, "col "+getHint(this.m_nStep - 1).getCol()+", row "+getHint(this.m_nStep - 1).getRow()+", X : "+(getHint(this.m_nStep - 1).getCol() * 68 + 100)+", Y : "+
                        (getHint(this.m_nStep - 1).getRow() * 68 + 100));
            }
        }
        else
        {
            // On the reverse walk, each call steps back one and touches that point with true; for
            // three points that is points 2, 1 and 0. Once the step is 0, the next call touches
            // point 0 with false, sends message 46 for three achievement names with count 1, and
            // returns false.
            if( this.m_nStep <= 0 )
            {
                puzzle.checkTouchBlock(false, getHint(this.m_nStep).getCol() * 68 + 100,
                        getHint(this.m_nStep).getRow() * 68 + 100);

                GameMain.sendMessage(46, AchievementInfo.Name.n07_GiveMeAClue, 1);
                GameMain.sendMessage(46, AchievementInfo.Name.n08_HarderThanItLooks, 1);
                GameMain.sendMessage(46, AchievementInfo.Name.n09_MyLittleHelper, 1);

                return false;
            }
            else
            {
                this.m_nStep--;

                puzzle.checkTouchBlock(true, getHint(this.m_nStep).getCol() * 68 + 100,
                        getHint(this.m_nStep).getRow() * 68 + 100);
            }
        }

        return true;
    }

    /**
     * Returns the trimmed hint, or an empty string when the input was null or empty.
     */
    public String getString()
    {
        return this.m_strHint;
    }

    //===============================================================
    // Class : Point
    //===============================================================
    public class Point
    {
        int m_nCol = 0;
        int m_nRow = 0;

        public Point(int col, int row)
        {
            this.m_nCol = col;
            this.m_nRow = row;
        }

        public int getCol() { return this.m_nCol; }
        public int getRow() { return this.m_nRow; }
    }
}

/*
 * Keeps one shared random offset, which init sets and getZeroBase subtracts from a value. Before
 * init runs, the offset is 0.
 */
package galvedor.common.Tools;

import android.util.Log;

import java.util.Random;

public class ZeroBase {
    public static int m_nZeroBase;

    public static void init() {
        Random mRnd = new Random();

        // nextInt(99999) gives 0..99998, so the offset is 1..99999, and its sign is flipped half
        // the time.
        m_nZeroBase = mRnd.nextInt(99999) + 1;
        if(mRnd.nextBoolean()) m_nZeroBase *= -1;

        if(m_bFlagLog) Log.i(DEBUG_TAG, "m_nZeroBase : " + m_nZeroBase);
    }

    public static int getZero() {
        return m_nZeroBase;
    }

    public static int getZeroBase(int nVal) {
        return nVal - ZeroBase.m_nZeroBase;
    }

    protected static final String DEBUG_TAG = "*** ZeroBase ***";
    protected static boolean m_bFlagLog = false;
}

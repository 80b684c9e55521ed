/*
 * Reads and writes little-endian values and length-prefixed byte runs at a caller-given offset in
 * a byte array. Each Get method pairs with the matching Set method. String and block fields store
 * a 2-byte length and then the bytes, and the Set methods return the count written so callers can
 * advance their offset. The Security variants swap each adjacent pair of bits, a step that undoes
 * itself. No method checks bounds, so a short array throws ArrayIndexOutOfBoundsException.
 */
package bradeto.engine.lib;

import android.util.Log;

public class ParseUtil {

    // debug logging
    protected final static String DEBUG_TAG = "*** ParseUtil ***";
    /**
     * Static, so setDebug on any instance turns logging on for all of them.
     */
    protected static boolean m_bFlagLog = false;

    public void setDebug(boolean flag) {
        m_bFlagLog = flag;
    }


    //--------------------------------
    //Get long value in byte stream
    public long GetLonger(byte[] data, int idx)
    {
        // Bytes 01 02 followed by six zeros read as 0x0201, 513.
        long nNum=0;
        for(int i=0;i<8;i++)
        {
            // Masking with 255 stops a negative byte from sign-extending into the higher bits.
            long nValue = data[idx+i] & 255;
            nNum |= (nValue << (i*8));
        }
        return nNum;
    }

    //-----------------------------
    //Get float in byte stream
    public int GetFloat(byte[] data, int idx)
    {
        // All eight bytes must exist, but the int cast keeps only the low four, so the result
        // equals GetInteger at the same offset.
        int[] buff = new int[8];
        for(int i=0;i<8;i++)
        {
            buff[i] = data[idx+i] & 255;
        }
        
        return (int)(buff[0] | 
               buff[1] << 8 |
               buff[2] << 16 |
               buff[3] << 24 |
               (long)buff[4] << 32 |
               (long)buff[5] << 40 |
               (long)buff[6] << 48 |
               (long)buff[7] << 56);
    }

    //-----------------------------
    //Get interger value in byte stream
    public int GetInteger(byte[] data, int idx)
    {
        int[] buff = new int[4];
        for(int i=0;i<4;i++)
        {
            buff[i] = data[idx+i] & 255;
        }
        
        // Bytes 10 27 00 00 give 0x2710, 10000.
        return buff[0] | buff[1] << 8 | buff[2] << 16 | buff[3] << 24;
    }

    //------------------------------
    //Get short value in byte stream
    public short GetShort(byte[] data, int idx)
    {
        int[] buff = new int[2];
        for(int i=0;i<2;i++)
        {
            buff[i] = data[idx+i] & 255;
        }
        
        // The cast gives a signed short; length readers mask with 0xFFFF to get 0..65535.
        return (short)(buff[0] | buff[1] << 8);
    }

    //---------------------------
    //Get string in byte stream
    public String GetString(byte[] data, int idx)
    {
        // Layout is a 2-byte length, then that many bytes; the copy loop throws
        // ArrayIndexOutOfBoundsException past the array end, and the catch below does not handle
        // it.
        int len = GetShort(data, idx) & 0xFFFF;
        byte[] text = new byte[len];
        String str = "";
        for(int i=0;i<len;i++)
        {
            text[i] = data[idx+i+2];
        }
        try
        {
            // Decoded with the platform default charset, as SetString encodes; on the caught
            // exception the result stays empty.
            str = new String(text, 0, len);
        }catch(StringIndexOutOfBoundsException e)
        {
            if(m_bFlagLog == true) {
                e.printStackTrace();
                Log.i(DEBUG_TAG, "GetString... idx : " + idx + ", len : " + len + ", text : " + text);
                Log.i(DEBUG_TAG, "GetString... data : " + data);
                Log.i(DEBUG_TAG, "GetString... data to string : " + data.toString());
            }
        }

        return str;
    }

    //---------------------------
    //Get bit-swapped string in byte stream
    public String GetStringSecurity(byte[] data, int idx)
    {
        int nLen = GetShort(data, idx) & 0xFFFF;
        byte[] bText = new byte[nLen];
        String strTemp = "";
        byte bData;
        for(int i=0;i<nLen;i++)
        {
            bData = data[idx+2+i];
            // Swaps bits 0 and 1 and bits 2 and 3, so 0x05 becomes 0x0A.
            bText[i] = (byte) (((bData & 1)<<1)+((bData & 2)>>1)+((bData & 4)<<1)+((bData & 8)>>1));
            // Same for bits 4..7; the pieces never share bits, so the addition acts as OR and
            // cannot carry.
            bText[i] += (byte) (((bData & 16)<<1)+((bData & 32)>>1)+((bData & 64)<<1)+((bData & 128)>>>1));
        }
        try
        {
            strTemp = new String(bText, 0, nLen);
        }catch(StringIndexOutOfBoundsException e)
        {
            if(m_bFlagLog == true) {
                e.printStackTrace();
                Log.i(DEBUG_TAG, "GetStringSecurity... idx : " + idx + ", nLen : " + nLen + ", bText : " + bText);
                Log.i(DEBUG_TAG, "GetStringSecurity... data : " + data);
                Log.i(DEBUG_TAG, "GetStringSecurity... data to string : " + data.toString());
            }
        }
        
        return strTemp;
    }
    
    //--------------------------
    //Get data block in byte stream
    public byte[] GetBlock(byte[] data, int idx)
    {
        // Same layout as GetString but returns the raw bytes with no charset decoding.
        int len = GetShort(data, idx) & 0xFFFF;
        byte[] text = new byte[len];
        for(int i=0;i<len;i++)
        {
            text[i] = data[idx+i+2];
        }
        return text;
    }

    //----------------------------------------
    //Get byte stream value in byte stream
    public byte[] GetData(byte[] data, int idx)
    {
        // Same layout and result as GetBlock.
        int len = GetShort(data, idx) & 0xFFFF;
        byte[] text = new byte[len];
        for(int i=0;i<len;i++)
        {
            text[i] = data[idx+i+2];
        }
        return text;
    }

    //------------------------------
    //Set string in byte stream
    public int SetString(String text,byte[] data, int idx)
    {
        // Only the low 16 bits of the length are stored; caller must size data to at least
        // idx+2+len, and a 2-byte string returns 4.
        byte[] buf = text.getBytes();
        int len = buf.length;
        data[idx+0]=(byte)len;
        data[idx+1]=(byte)(len>>8);
        for(int i=0;i<len;i++)
        {
            data[idx+2+i]=buf[i];
        }
        return len+2;
    }

    //------------------------------
    //Set bit-swapped string in byte stream
    public int SetStringSecurity(String text,byte[] data, int idx)
    {
        // Same bit-pair swap as GetStringSecurity, so writing and then reading gives the original
        // bytes.
        byte[] buf = text.getBytes();
        int len = buf.length;
        data[idx+0]=(byte)len;
        data[idx+1]=(byte)(len>>8);
        for(int i=0;i<len;i++)
        {
            data[idx+2+i]=(byte) (((buf[i] & 1)<<1)+((buf[i] & 2)>>1)+((buf[i] & 4)<<1)+((buf[i] & 8)>>1));
            data[idx+2+i]+=(byte) (((buf[i] & 16)<<1)+((buf[i] & 32)>>1)+((buf[i] & 64)<<1)+((buf[i] & 128)>>>1));
        }
        return len+2;
    }
    
    //------------------------------
    //Set data block in byte stream
    public int SetBlock(byte[] buf, int len, byte[] data, int idx)
    {
        // Copies the first len bytes of buf; buf must hold at least that many.
        data[idx+0]=(byte)len;
        data[idx+1]=(byte)(len>>8);
        for(int i=0;i<len;i++)
        {
            data[idx+2+i]=buf[i];
        }
        return len+2;
    }

    //-------------------------------------
    //Set long value in byte stream
    public int SetLonger(long val, byte[] data, int idx)
    {
        // Little-endian order that GetLonger reads back; returns 8 for the offset.
        data[idx+0]=(byte)val;
        data[idx+1]=(byte)(val>>8);
        data[idx+2]=(byte)(val>>16);
        data[idx+3]=(byte)(val>>24);
        data[idx+4]=(byte)(val>>32);
        data[idx+5]=(byte)(val>>40);
        data[idx+6]=(byte)(val>>48);
        data[idx+7]=(byte)(val>>56);
        return 8;
    }

    //-------------------------------------
    //Set integer value in byte stream
    public int SetInteger(int val, byte[] data, int idx)
    {
        // Low byte first, matching GetInteger.
        data[idx+0]=(byte)val;
        data[idx+1]=(byte)(val>>8);
        data[idx+2]=(byte)(val>>16);
        data[idx+3]=(byte)(val>>24);
        return 4;
    }

    //------------------------------
    //Set short value in byte stream
    public int SetShort(short val, byte[] data, int idx)
    {
        // Matches GetShort, and also writes the length prefix layout the string and block methods
        // use.
        data[idx+0]=(byte)val;
        data[idx+1]=(byte)(val>>8);
        return 2;
    }

    //-------------------------------------
    //Set char value in byte stream
    public int SetChar(byte val, byte[] data, int idx)
    {
        // Single byte, returned count 1.
        data[idx+0]=val;
        return 1;
    }
}

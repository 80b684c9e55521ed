/*
 * Converts strings to lowercase hex ciphertext and back with DES or AES in ECB mode with PKCS5
 * padding. The key is either supplied by the caller or built from the class's built-in key string
 * through generateKey. Encryption runs string bytes through the cipher and then
 * byteArrayToHexString, and decryption runs the same steps in reverse through
 * hexStringToByteArray. A null or empty input returns "" without creating a cipher. Apart from the
 * shared m_bFlagLog switch, no state is kept, since each call builds its own Cipher.
 */
package galvedor.common.Tools;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    /**
     * Returns a fresh random key from KeyGenerator, and throws NoSuchAlgorithmException for an
     * unknown algorithm name.
     */
    public static Key generateKey(String strAlgorithm) throws NoSuchAlgorithmException {
        KeyGenerator mGenerator = KeyGenerator.getInstance(strAlgorithm);
        return mGenerator.generateKey();
    }

    public static Key generateKey(String strAlgorithm, String strKeyCode) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException {
        // The key bytes come from the platform default charset, so the same string could yield
        // different keys on devices with different charsets.
        byte[] bKeyData = strKeyCode.getBytes();
        SecretKey key;

        // The match is case-insensitive, but the caller's original spelling is still what reaches
        // SecretKeyFactory.getInstance.
        if(strAlgorithm.toUpperCase().equals("DES")) {
            // DESKeySpec throws InvalidKeyException if fewer than 8 bytes are given, and uses only
            // the first 8.
            KeySpec mKeySpec = new DESKeySpec(bKeyData);
            SecretKeyFactory mKeyFactory = SecretKeyFactory.getInstance(strAlgorithm);
            key = mKeyFactory.generateSecret(mKeySpec);
        }
        else if(strAlgorithm.toUpperCase().equals("DESEDE") || strAlgorithm.toUpperCase().equals("TRIPLEDES")) {
            // DESedeKeySpec needs at least 24 bytes and uses the first 24.
            KeySpec mKeySpec = new DESedeKeySpec(bKeyData);
            SecretKeyFactory mKeyFactory = SecretKeyFactory.getInstance(strAlgorithm);
            key = mKeyFactory.generateSecret(mKeySpec);
        }
        else {
            // The raw bytes are wrapped without a length check, so a bad AES key length (anything
            // but 16, 24 or 32 bytes) fails later, at Cipher.init.
            key = new SecretKeySpec(bKeyData, strAlgorithm);
        }

        return key;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // DES
    ///////////////////////////////////////////////////////////////////////////////
    private static final String DESEncryptKey = "CHANGEME";

    public static String DESEncrypt(String strData) throws Exception {
        // The key is rebuilt from the constant on every call, and DESDecrypt builds the same key,
        // so the two round-trip.
        return DESEncrypt(generateKey("DES", DESEncryptKey), strData);
    }

    public static String DESEncrypt(Key key, String strData) throws Exception {
        String strReturn;

        // TextUtils.isEmpty treats both null and "" as empty.
        if(TextUtils.isEmpty(strData)) {
            strReturn = "";
        }
        else {
            // Output is the input rounded up to the next 8-byte block, with a full extra block
            // when the input is already aligned. For example, 5 bytes become 8 (16 hex chars), and
            // 8 bytes become 16 (32 hex chars).
            Cipher mCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            mCipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] baEncrypt = mCipher.doFinal(strData.getBytes());
            if(m_bFlagLog) Log.i(DEBUG_TAG, "Encrypt Bytes Length : " + baEncrypt.length);

            strReturn = new String(byteArrayToHexString(baEncrypt));
        }

        return strReturn;
    }

    public static String DESDecrypt(String strHexString) throws Exception {
        return DESDecrypt(generateKey("DES", DESEncryptKey), strHexString);
    }

    public static String DESDecrypt(Key key, String strHexString) throws Exception {
        String strReturn;

        if(TextUtils.isEmpty(strHexString)) {
            strReturn = "";
        }
        else {
            // The hex string is decoded here a second time only to log its byte length.
            if(m_bFlagLog) Log.i(DEBUG_TAG, "strHexString : " + strHexString + ", Length : " + hexStringToByteArray(strHexString).length);

            Cipher mCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            mCipher.init(Cipher.DECRYPT_MODE, key);

            // doFinal throws if the hex does not decode to a whole number of 8-byte blocks, or if
            // the padding does not check out under this key.
            byte[] baDecrypt = mCipher.doFinal(hexStringToByteArray(strHexString));

            // The bytes are decoded with the default charset, matching the getBytes call used when
            // encrypting.
            strReturn = new String(baDecrypt);
        }

        return strReturn;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // AES
    ///////////////////////////////////////////////////////////////////////////////
    private static final String AESEncryptKey = "CHANGE_ME_AESKEY";

    public static String AESEncrypt(String strData) throws Exception {
        // The built-in key string takes the SecretKeySpec path, so its byte length must be a valid
        // AES key size.
        return AESEncrypt(generateKey("AES", AESEncryptKey), strData);
    }

    public static String AESEncrypt(Key key, String strData) throws Exception {
        String strReturn;

        if(TextUtils.isEmpty(strData)) {
            strReturn = "";
        }
        else {
            // AES uses 16-byte blocks, so 5 input bytes become 16 bytes, or 32 hex chars.
            Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            mCipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] baEncrypt = mCipher.doFinal(strData.getBytes());
            if(m_bFlagLog) Log.i(DEBUG_TAG, "Encrypt Bytes Length : " + baEncrypt.length);

            strReturn = new String(byteArrayToHexString(baEncrypt));
        }

        return strReturn;
    }

    public static String AESDecrypt(String strHexString) throws Exception {
        return AESDecrypt(generateKey("AES", AESEncryptKey), strHexString);
    }

    public static String AESDecrypt(Key key, String strHexString) throws Exception {
        String strReturn;

        if(TextUtils.isEmpty(strHexString)) {
            strReturn = "";
        }
        else {
            if(m_bFlagLog) Log.i(DEBUG_TAG, "strHexString : " + strHexString + ", Length : " + hexStringToByteArray(strHexString).length);

            Cipher mCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            mCipher.init(Cipher.DECRYPT_MODE, key);

            // The hex must decode to a multiple of 16 bytes, or doFinal throws.
            byte[] baDecrypt = mCipher.doFinal(hexStringToByteArray(strHexString));

            strReturn = new String(baDecrypt);
        }

        return strReturn;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Internal
    ///////////////////////////////////////////////////////////////////////////////
    protected static String byteArrayToHexString(byte[] bArray) {
        // Each byte becomes exactly two lowercase hex digits. For example, 0x0A gives "10a" and
        // then "0a", and -1 is masked to 255, giving "1ff" and then "ff".
        StringBuffer mBuffer = new StringBuffer();

        for (int i = 0; i < bArray.length; i++) {
            // Adding 0x100 keeps a leading zero; substring drops the extra digit
            mBuffer.append(Integer.toHexString(0x0100 + (bArray[i] & 0x00FF)).substring(1));
        }

        return mBuffer.toString();
    }

    protected static byte[] hexStringToByteArray(String strHexString) {
        // An odd-length string silently drops its last character. Digits may be either case, and a
        // non-hex pair throws NumberFormatException.
        int nLength = strHexString.length() / 2;
        byte[] baArray = new byte[nLength];

        for(int i = 0; i < nLength; i++) {
            // parseInt yields 0..255, and the cast wraps values above 127, so "ff" becomes the
            // byte -1.
            baArray[i] = (byte)Integer.parseInt(strHexString.substring(i * 2, (i * 2) + 2), 16);
        }

        return baArray;
    }

    protected static final String DEBUG_TAG = "*** Encryption ***";
    /**
     * A single static switch shared by every method in the class, and off by default.
     */
    protected static boolean m_bFlagLog = false;
}

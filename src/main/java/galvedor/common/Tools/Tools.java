/*
 * Offers two static helpers: one makes a lowercase hex MD5 digest of a string, and the other reads
 * a locale code from app resources, with a fallback.
 */
package galvedor.common.Tools;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import galvedor.game.TokkieLib.R;

public class Tools {

    public final static String makeMD5(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // The string is hashed as platform-default-charset bytes.
            md.update(src.getBytes());

            byte[] bytes = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; ++i) {
                String hex = Integer.toHexString(bytes[i] & 0xFF);

                // Pads single-digit values, so 0x5 gives "5" and then "05", which keeps the digest
                // at 32 chars.
                for(; hex.length() < 2; hex = "0" + hex);

                sb.append(hex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable, so callers get "" instead of an exception.
        return "";
    }

    public static String getLocale(Context kContext) {
        if( kContext != null )
        {
            return kContext.getResources().getString(R.string.locale);
        }

        // A null context falls back to "KO" instead of reading resources.
        return "KO";
    }
}

// Stand-in for the billing sample's Base64 helper: decoding handed on to java.util.Base64.
package galvedor.inapp.Google;

public class Base64 {
	public static byte[] decode(String strBase64) {
		return java.util.Base64.getDecoder().decode(strBase64);
	}
}

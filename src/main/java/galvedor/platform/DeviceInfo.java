/*
 * Reads device identifiers and connectivity through Android system services: the Wi-Fi MAC
 * address, the phone line number with a prefix rewritten, and whether a mobile, Wi-Fi or WiMAX
 * network is connected. Every method is static and stateless, and the string getters return ""
 * instead of null so that callers can test the length.
 */
package galvedor.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceInfo
{
	protected static final String 	DEBUG_TAG 		= "*** DeviceInfo ***";
	protected static final boolean 	m_bFlagLog 		= false;

	public static String getMacAddress( Context context )
	{
		WifiManager	mWiFi 		= (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo 	mInfo 		= mWiFi.getConnectionInfo();
		
		// Returns "" when there is no connection info or no address (wifi switched off).
		return mInfo == null || mInfo.getMacAddress() == null ? "" : mInfo.getMacAddress();
	}
	
	public static String getPhoneNumber( Context context )
	{
		// Delegates with "+82" as the text to find and "0" as its replacement, so a line number
		// "+8210..." comes back as "010...".
		return getPhoneNumber( context, "+82", "0" );
	}
	
	public static String getPhoneNumber( Context context, String nationalCode, String changeCode )
	{
		TelephonyManager 	mTel 		= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// String.replace swaps every occurrence, not only a leading one; a missing service or a
		// null line number yields "".
		return mTel == null ? "" : (mTel.getLine1Number() == null ? "" : mTel.getLine1Number().replace(nationalCode, changeCode));
	}

	// 네트워크 상태 체크 
    public static boolean isNetworkEnabled( Context context ) 
    {
    	boolean bRet = false;
    	
    	// 네트워크 상태 사용 가능여부 체크
    	ConnectivityManager mConn = (ConnectivityManager)context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    	
        NetworkInfo mMobile  = mConn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);		
        NetworkInfo mWifi    = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		
        NetworkInfo mWimax   = mConn.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        
		// getNetworkInfo gives null for a network type the device lacks, so WiMAX then counts as
		// not connected.
		boolean bWimax 	= mWimax != null	? mWimax.isConnected() : false;
			
		// && binds before ||, so this is true when any one of the three networks is connected.
		bRet = mMobile != null && mMobile.isConnected() || mWifi.isConnected() || bWimax;
		
		return bRet;
    }
}

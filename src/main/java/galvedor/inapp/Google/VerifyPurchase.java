/*
 * Checks an in-app purchase signature. verifyPurchase rebuilds an RSA public key from the Base64
 * text, then verifies the Base64 signature over the signed data with SHA1withRSA. Every missing
 * input or exception becomes false.
 */
package galvedor.inapp.Google;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class VerifyPurchase
{
	protected static final String DEBUG_TAG = "*** VerifyPurchase ***";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
 	private static boolean m_bFlagLog = true;
 	
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
    {
        boolean verifySuccess = false;
        
        // A null data string, a null signature or an empty signature fails without building the
        // key.
        if((signedData != null) && (signature != null) && (signature.length() > 0))
        {
        	PublicKey key = generatePublicKey(base64PublicKey);
        	
        	if((key != null) && (verify(key, signedData, signature)))
        	{
        		verifySuccess = true;
        	}
        }
        
        return verifySuccess;
    }
    
    /**
     * Decodes the Base64 text and parses it as an X.509 encoded RSA key; any exception during
     * decoding or parsing yields null, which verifyPurchase treats as failure.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey)
    {
    	PublicKey key = null;
    	
    	try
    	{
    		byte[] bDecodedKey = Base64.decode(encodedPublicKey);
    		
    		if(bDecodedKey != null)
    		{
    			KeyFactory mKeyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
    			
    			if(mKeyFactory != null)
    			{
    				key = mKeyFactory.generatePublic(new X509EncodedKeySpec(bDecodedKey));
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		if(m_bFlagLog){
    			e.printStackTrace();
    		}
    	}
    	
    	return key;
    }
    
    private static boolean verify(PublicKey publicKey, String signedData, String signature)
    {
    	boolean result = false;
    	
        try
        {
        	Signature mSig = Signature.getInstance(SIGNATURE_ALGORITHM);

        	mSig.initVerify(publicKey);
        	// getBytes uses the platform default charset, so the signed bytes must match that
        	// encoding of the string.
        	mSig.update(signedData.getBytes());
        	
        	byte[] bTemp = Base64.decode(signature);
        	
        	if(mSig.verify(bTemp)){
        		result = true;
        	}
        }
        catch(Exception e){
        	if(m_bFlagLog){
        		e.printStackTrace();
        	}
        }
        
        return result;
    }
}

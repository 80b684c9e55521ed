/*
 * Wraps an IabHelper billing session for a given list of product ids. The constructor starts setup
 * asynchronously, a successful setup queries inventory, and the inventory and purchase listeners
 * pass owned or bought items from that list on to consumption. Failures reach the user through
 * complain and alert. Callers check isBillingSupported before buying, launch purchases on
 * getHelper, and call dispose last, after which getHelper returns null.
 */
package galvedor.inapp.Google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import dorvovio.game.TokkiePaid.R;

public class GoogleInApp {
	protected static final String DEBUG_TAG = "*** GoogleInApp ***";
	
	/**
	 * Static, so setDebug on any instance switches logging for all of them; it starts true, so the
	 * constructor's logs always run.
	 */
	protected static boolean m_bFlagLog = true;
	
	/**
	 * Set true only in the setup callback, after a successful setup has started the inventory
	 * query.
	 */
	private boolean m_bIsGoogleBillingSupported = false;
	private String[] m_strPIDS;
	private Context mContext;
	
	// The helper object
	private IabHelper mHelper;
	
	public static final int RC_REQUEST = 10001;
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(m_bFlagLog){
				Log.i(DEBUG_TAG, "Query inventory finished.");
			}

			// Is it a failure?
			if (result.isFailure()) {
				if(m_bFlagLog){
					Log.i(DEBUG_TAG, "Failed to query inventory: " + result);
				}
				return;
			}

			if(m_bFlagLog){
				Log.i(DEBUG_TAG, "Query inventory was successful.");
			}

			// Consume the first owned item that is still pending
			for(int i=0; i<m_strPIDS.length; i++){
				if(!inventory.hasPurchase(m_strPIDS[i]))    continue;
				
				if(m_bFlagLog){
					Log.d(DEBUG_TAG, "We have " + m_strPIDS[i] + ". Consuming it.");
				}
				mHelper.consumeAsync(inventory.getPurchase(m_strPIDS[i]), mConsumeFinishedListener);
				// The break limits each inventory result to one consumption; later owned ids in
				// m_strPIDS are left as they are.
				break;
			}
			if(m_bFlagLog){
				Log.d(DEBUG_TAG, "Initial inventory query finished; enabling main UI.");
			}
		}
	};
	
	// Callback for when a purchase is finished
	public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if(m_bFlagLog){
				Log.i(DEBUG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			}

			if (result.isFailure()) {
				// Response -1005 gets a short toast with the canceled text instead of an alert
				// dialog; every other failure, including 7, which only adds a log line, ends in
				// complain.
				if(result.getResponse() == -1005){
					Toast.makeText(mContext, R.string.billing_itemBuyCanceled, Toast.LENGTH_SHORT).show();
				} else {
					switch(result.getResponse()){
						case 7 :{
							if(m_bFlagLog){
								Log.i(DEBUG_TAG, "Error 이미 소유한 항목 : response " + result.getResponse());
							}
						} break;
					}
					
					complain(mContext.getString(R.string.billing_itemBuyCant) + " : " + result);
				}
				return;
			}

			if(m_bFlagLog){
				Log.d(DEBUG_TAG, "Purchase successful.");
			}

			
			for(int i=0; i<m_strPIDS.length; i++){
				// A successful purchase of a SKU outside m_strPIDS ends here with nothing
				// consumed.
				if(purchase.getSku().equals(m_strPIDS[i]) == false)    continue;
				
				if(m_bFlagLog){
					Log.d(DEBUG_TAG, "Purchase is " + m_strPIDS[i] + ". Starting ruby consumption.");
				}
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				return;
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Success is only logged here; the bought item is granted in InAppGoogle.onActivityResult,
		// not in this listener chain.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if(m_bFlagLog){
				Log.d(DEBUG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			}

			if (result.isSuccess()) {
				if(m_bFlagLog){
					Log.d(DEBUG_TAG, "Consumption successful. Provisioning.");
				}
			}
			else {
				complain("Error while consuming: " + result);
			}
			if(m_bFlagLog){
				Log.d(DEBUG_TAG, "End consumption flow.");
			}
		}
	};
	
	
	public GoogleInApp(Context c, String key, String[] skus){
		mContext = c;
		m_bIsGoogleBillingSupported = false;
		m_strPIDS = skus;
		
		if(m_bFlagLog){
			for(int i=0; i<skus.length; i++){
				Log.i(DEBUG_TAG, "skus["+i+"] : " + skus[i]);
			}
		}
		
		String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
		
		// A non-empty key replaces the default string; with a null or empty key the default stays
		// and the check below throws.
		if(key != null && key.length() > 0){
			base64EncodedPublicKey = key;
		}
		
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR"))
			throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
		if (mContext.getPackageName().startsWith("com.example"))
			throw new RuntimeException("Please change the sample's package name! See README.");

		// Create the helper, passing it our context and the public key to verify signatures with
		if(m_bFlagLog){
			Log.i(DEBUG_TAG, "Creating IAB helper.");
		}

		mHelper = new IabHelper(mContext, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		if(m_bFlagLog){
			Log.i(DEBUG_TAG, "Starting setup.");
		}

		// The constructor returns before this callback runs, so isBillingSupported stays false
		// until setup succeeds.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if(m_bFlagLog){
					Log.i(DEBUG_TAG, "Setup finished.");
				}

				if (!result.isSuccess()) {
					complain(mContext.getString(R.string.billing_itemBuyCant_message));
					m_bIsGoogleBillingSupported = false;
					return;
				}

				// Now, let's get an inventory of stuff we own.
				if(m_bFlagLog){
					Log.i(DEBUG_TAG, "Setup successful. Querying inventory.");
				}
				
				mHelper.queryInventoryAsync(mGotInventoryListener);
				m_bIsGoogleBillingSupported = true;
			}
		});
	}
	
	/**
	 * Used by the setup, purchase and consume failure paths; the inventory failure path only logs.
	 */
	void complain(String message) {
		if(m_bFlagLog){
			Log.i(DEBUG_TAG, "*** Error: " + message);
		}
		alert("Error: " + message);
	}
	void alert(String message) {
		if(m_bFlagLog){
			Log.i(DEBUG_TAG, "Showing alert dialog: " + message);
		}

		// Building the dialog on a context that cannot show a window throws BadTokenException,
		// which is swallowed, leaving no dialog.
		try{
			AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
			bld.setMessage(message);
			bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			bld.show();
		}catch(WindowManager.BadTokenException e){
			if(m_bFlagLog){
				e.printStackTrace();
			}
		}
	}
	
	public void setDebug(boolean b){
		m_bFlagLog = b;
	}
	
	public boolean isBillingSupported(){
		return m_bIsGoogleBillingSupported;
	}
	public IabHelper getHelper(){
		return mHelper;
	}
	public void dispose(){
		// Nulls mHelper after disposing, so a second call does nothing and getHelper returns null
		// from then on.
		if(mHelper != null){
			mHelper.dispose();
			mHelper = null;
		}
	}
}

// Stand-in for the billing sample's IabHelper, without a Play Store: setup succeeds, and a purchase flow ends unpaid
// (user cancelled) unless a test calls setPurchasePaid(true). Owned, unconsumed purchases are kept in this process.
package galvedor.inapp.Google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK					= 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED	= 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED		= 8;
	public static final int IABHELPER_BAD_RESPONSE						= -1002;
	public static final int IABHELPER_USER_CANCELLED					= -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE			= -1006;

	public static final String RESPONSE_CODE					= "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA		= "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE			= "INAPP_DATA_SIGNATURE";

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final String DEBUG_TAG = "IabHelper";
	private static boolean m_bPurchasePaid = false;
	private static final HashMap<String, Purchase> mOwned = new HashMap<String, Purchase>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean m_bDebugLog = false;
	private boolean m_bDisposed = false;
	private int m_nRequestCode = -1;		// request code of the purchase flow in progress, -1 when none
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** For tests: purchase flows started from now on end paid (true) or cancelled by the user (false, the default). */
	public static void setPurchasePaid(boolean bPaid) {
		m_bPurchasePaid = bPaid;
	}

	/** Nothing is signed by the stand-in store, so the key is not used. */
	public IabHelper(Context context, String strBase64PublicKey) {
	}

	public void enableDebugLogging(boolean bEnable) {
		m_bDebugLog = bEnable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (mOwned) {
			inventory = new Inventory(mOwned);
		}
		post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean bOwned;
		synchronized (mOwned) {
			bOwned = (mOwned.remove(purchase.getSku()) != null);
		}
		post(() -> listener.onConsumeFinished(purchase, bOwned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku())));
	}

	/**
	 * Stands for the store's purchase screen, which answers at once: the answer comes back on the main looper
	 * through handleActivityResult under requestCode, as an activity result would.
	 */
	public void launchPurchaseFlow(Activity activity, String strSku, int requestCode, OnIabPurchaseFinishedListener listener) {
		synchronized (mOwned) {
			if (mOwned.containsKey(strSku)) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Unable to buy item"), null);
				return;
			}
		}
		m_nRequestCode = requestCode;
		mPurchaseListener = listener;

		final int nResultCode = m_bPurchasePaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		final Intent data = m_bPurchasePaid ? new Intent()
				.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
				.putExtra(RESPONSE_INAPP_PURCHASE_DATA, "{\"orderId\":" + JSONObject.quote("standin." + System.currentTimeMillis())
						+ ",\"productId\":" + JSONObject.quote(strSku) + ",\"purchaseState\":0}")
				.putExtra(RESPONSE_INAPP_SIGNATURE, "") : null;
		post(() -> handleActivityResult(requestCode, nResultCode, data));
	}

	/** True only for the request code of the purchase flow in progress, which it ends by calling that flow's listener. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != m_nRequestCode) return false;
		m_nRequestCode = -1;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
		} else {
			try {
				purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
				synchronized (mOwned) {
					mOwned.put(purchase.getSku(), purchase);
				}
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException | NullPointerException e) {
				purchase = null;
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		if (m_bDebugLog) Log.d(DEBUG_TAG, "Purchase flow " + requestCode + " ended: " + result);
		if (listener != null) listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Ends the helper: a flow in progress is dropped and no further callbacks are delivered. */
	public void dispose() {
		m_bDisposed = true;
		m_nRequestCode = -1;
		mPurchaseListener = null;
	}

	private void post(final Runnable runnable) {
		mHandler.post(() -> {
			if (!m_bDisposed) runnable.run();
		});
	}
}

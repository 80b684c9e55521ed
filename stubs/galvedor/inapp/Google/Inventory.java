// Stand-in for the billing sample's Inventory: the purchases owned when it was queried, by product id.
package galvedor.inapp.Google;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final HashMap<String, Purchase> mPurchases;

	Inventory(Map<String, Purchase> purchases) {
		mPurchases = new HashMap<String, Purchase>(purchases);
	}

	public boolean hasPurchase(String strSku) {
		return mPurchases.containsKey(strSku);
	}

	public Purchase getPurchase(String strSku) {
		return mPurchases.get(strSku);
	}
}

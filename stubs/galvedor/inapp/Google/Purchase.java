// Stand-in for the billing sample's Purchase: the purchase JSON as the store sends it, and the product id read from it.
package galvedor.inapp.Google;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String m_strOriginalJson;
	private final String m_strSku;

	public Purchase(String strJsonPurchaseInfo) throws JSONException {
		m_strOriginalJson = strJsonPurchaseInfo;
		m_strSku = new JSONObject(strJsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return m_strSku;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + m_strOriginalJson;
	}
}

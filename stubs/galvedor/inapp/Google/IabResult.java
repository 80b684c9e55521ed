// Stand-in for the billing sample's IabResult: a response code (0 is success) and its message.
package galvedor.inapp.Google;

public class IabResult {
	private final int m_nResponse;
	private final String m_strMessage;

	public IabResult(int nResponse, String strMessage) {
		m_nResponse = nResponse;
		m_strMessage = strMessage + " (response: " + nResponse + ")";
	}

	public int getResponse() {
		return m_nResponse;
	}

	public boolean isSuccess() {
		return m_nResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + m_strMessage;
	}
}

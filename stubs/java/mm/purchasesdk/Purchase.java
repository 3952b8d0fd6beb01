// Stand-in for the MM purchase SDK's Purchase: a billing service, not rebuilt; init succeeds and
// every order answers unpaid (cancel) unless a test sets paid, then ORDER_OK.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

import mm.purchasesdk.core.PurchaseCode;

public class Purchase {

	/** Set only by a test's own call: the next order answers success. */
	public static boolean paid;

	private static Purchase instance;

	private String appId;
	private String appKey;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public static String getReason(String code) {
		return PurchaseCode.getReason(code);
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(PurchaseCode.INIT_OK);
	}

	public void order(Context context, String payCode, int count, String tradeId, boolean needInput,
			OnPurchaseListener listener) {
		if (!paid) {
			listener.onBillingFinish(PurchaseCode.BILL_CANCEL_FAIL, null);
			return;
		}
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("Paycode", payCode);
		info.put("TradeID", tradeId);
		info.put("OrderId", tradeId);
		listener.onBillingFinish(PurchaseCode.ORDER_OK, info);
	}
}

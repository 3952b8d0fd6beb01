// Stand-in for the MM purchase SDK's OnPurchaseListener: the callbacks the stand-in Purchase calls.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(String code);

	void onBillingFinish(String code, HashMap<String, Object> info);

	void onQueryFinish(String code, HashMap<String, Object> info);
}

// Stand-in for the MM purchase SDK's PurchaseCode: the result codes the stand-in Purchase answers.
package mm.purchasesdk.core;

public class PurchaseCode {

	public static final String INIT_OK = "1010000";
	public static final String ORDER_OK = "1020000";
	/** Any code other than the two OK codes reads as not paid. */
	public static final String BILL_CANCEL_FAIL = "1040001";

	public static String getReason(String code) {
		if (INIT_OK.equals(code)) {
			return "init ok";
		}
		if (ORDER_OK.equals(code)) {
			return "order ok";
		}
		if (BILL_CANCEL_FAIL.equals(code)) {
			return "order cancelled";
		}
		return "unknown code " + code;
	}
}

// Stand-in for the Upay billing SDK's UpayCallback: the pay callbacks the stand-in Upay calls.
package com.upay.billing.sdk;

public interface UpayCallback {
	void onTradeProgress(String paycode, String tradeId, int price, int paid, String extra, int resultCode);

	void onPaymentResult(String paycode, String tradeId, int code, String errorMsg, String extra);
}

// Stand-in for the HPay (Yoyi) billing SDK's HPaySdkResult: the pay outcome the stand-in
// HPaySdkAPI reports (status 1 paid, 2 failed, 3 cancelled).
package com.arcsoft.hpay100;

public class HPaySdkResult {

	private final int payStatus;
	private final String failedMsg;
	private final boolean query;

	HPaySdkResult(int payStatus, String failedMsg, boolean query) {
		this.payStatus = payStatus;
		this.failedMsg = failedMsg;
		this.query = query;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public String getFailedMsg() {
		return failedMsg;
	}

	public boolean getQuery() {
		return query;
	}
}

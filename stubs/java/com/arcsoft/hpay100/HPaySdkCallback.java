// Stand-in for the HPay (Yoyi) billing SDK's HPaySdkCallback: the result callback of HPaySdkAPI.
package com.arcsoft.hpay100;

public interface HPaySdkCallback {
	void payResult(HPaySdkResult result);
}

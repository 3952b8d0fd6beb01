// Stand-in for the Upay billing SDK's UpayInitCallback: the init callback the stand-in Upay calls.
package com.upay.billing.sdk;

public interface UpayInitCallback {
	void onInitResult(int code, String errorMsg);
}

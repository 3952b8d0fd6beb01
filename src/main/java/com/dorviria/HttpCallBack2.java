/*
 * Package-private extension of the SDK's HttpCallBack adding the constant mType, 0.
 */
package com.dorviria;

import com.talvetra.gamesdk.http.HttpCallBack;

interface HttpCallBack2 extends HttpCallBack {
	public static final int mType = 0;
}

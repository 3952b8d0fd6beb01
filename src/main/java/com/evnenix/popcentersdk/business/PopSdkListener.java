/*
 * Callback interface through which the bridge hands back each SDK result as one text line.
 */
package com.evnenix.popcentersdk.business;

/**
 * Receives what the SDK jobs started through N0Run answer, as one line of text.
 */
public interface PopSdkListener {
	void CenterResult(String msg);
}

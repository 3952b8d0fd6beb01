/*
 * Receives trade outcomes: success, failure with an error code, or cancellation.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;

public interface TradeIntentCallBack{
    public void doFail(int errorcode, Intent data, Context context);
    public void doSuccess(Intent data, Context context);
    public void doCancel();
}

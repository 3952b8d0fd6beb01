/*
 * Relays trade-result broadcasts to the callback registered on MDKTrade, mapping the action kind
 * found in the extras to doSuccess or to doFail with a fixed error code. A broadcast with another
 * action is ignored, as is one that arrives while no callback is registered.
 */
package com.talvetra.gamesdk.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TradeBroadCastReceiver extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        TradeIntentCallBack tradeBack = MDKTrade.getInstance().getTradeCallBack();
        if (action.equals("com.talvetra.gamesdk.TRADE") && (tradeBack != null)) {
            Intent it = new Intent();
            // The action kind comes from the extras bundle, which must be present here.
            switch (bundle.getInt(MDKTradeType.ACTION)) {
            case MDKTradeType.ACTION_FRIEND:
                int resultCode = bundle.getInt("resultCode");
                it.putExtra("iep", resultCode + "");
                tradeBack.doFail(40323, it, context);
                break;
            case MDKTradeType.ACTION_SMS_PAYING:
                // The paying and success cases copy every incoming extra into a fresh Intent,
                // while the web-failed, pay-failed and canceled cases pass null data.
                it.putExtras(bundle);
                tradeBack.doFail(30210, it, context);
                break;
            case MDKTradeType.ACTION_PAY_SUCCESS:
                it.putExtras(bundle);
                tradeBack.doSuccess(it, context);
                break;
            case MDKTradeType.ACTION_WEB_FAILED:
                tradeBack.doFail(40500, null, context);
                break;
            case MDKTradeType.ACTION_PAY_FAILED:
                tradeBack.doFail(30211, null, context);
                break;
            case MDKTradeType.ACTION_PARAMS:
                it.putExtra("emsg", bundle.getString("emsg"));
                tradeBack.doFail(30214, it, context);
                break;

            case MDKTradeType.ACTION_CANCELED:
                // Cancellation goes through doFail with code 0, not through doCancel.
                tradeBack.doFail(0, null, context);
                break;

            default:
                break;
            }
        }
    }
}

/*
 * Watches telephone call state so the announcement web window steps aside during calls. Any
 * received broadcast other than an outgoing call registers a listener. The listener dismisses the
 * window when a call rings and shows it again on the SDK's current context once the line goes
 * idle.
 */
package com.talvetra.gamesdk.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance registers the same listener object rather than a new one
     * per broadcast.
     */
    static final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("TAG", "CALL IDLE");
                    // The SDK context is cast to Activity, so it must be an activity whenever the
                    // line goes idle.
                    AnnouncementWebWindowManeger.defaultPopupWindow().showAnnouncementWebWindow((Activity) SDKKit.defaultkit().getContext());
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("TAG", "CALL IN ACCEPT :" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("TAG", "CALL IN RINGING :" + incomingNumber);
                    AnnouncementWebWindowManeger.defaultPopupWindow().dismissAnnouncementWebWindow();
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Outgoing-call broadcasts are ignored; intent.getAction() must not be null here.
        if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

}

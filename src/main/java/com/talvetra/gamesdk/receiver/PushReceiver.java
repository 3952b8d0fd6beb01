/*
 * Handles push broadcasts by the integer in the "action" extra. Action 10001 opens a deep link
 * built from the app's scheme through a chooser. Action 10002 sends the new client id to the
 * server on a background task, then binds the current user id as the push alias once that
 * succeeds. Other action values are ignored.
 */
package com.talvetra.gamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPushEnumType;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.PushHttpManager;

public class PushReceiver extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The extras bundle must be present; a missing "action" reads as 0 and matches no case.
        switch (bundle.getInt("action")) {
            case 10001:
                String scheme = MDKMomo.defaultMDKMomo().getScheme()+"://gamesdk.example?client=momo&backIdentifier="+ MDKPushEnumType.getPushTypeWidthFlag(1).getFlag();
                Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(scheme));
                // Both the view intent and the chooser need FLAG_ACTIVITY_NEW_TASK because they
                // are started from the application context, not from an activity.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(viewIntent, "打开应用");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(chooser);
                break;
            
            case 10002:
                String cid = bundle.getString("clientid");
                new RegisterCidTask<String>(context, cid).executeTaskPool();
                break;
        }
    }

    
    /**
     * executeTask runs the registration off the main thread; registerPush returns null, so
     * onTaskSuccess receives null and bindAlias ignores its argument.
     */
    private class RegisterCidTask<T> extends BaseTask{
        private String cid;
        public RegisterCidTask(Context context,String cid) {
            super(context);
            this.cid = cid;
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
        }

        @Override
        protected Object executeTask(Object... os) throws Exception {
            return registerPush(os);
        }

        @Override
        protected void onTaskSuccess(Object t) {
            bindAlias((Void) t);
            
        }

        @Override
        protected void onTaskError(Exception e) {
            
        }

        @Override
        protected void onTaskFinish() {
            
        }
        
        protected Void registerPush(Object... params)throws Exception{
            new PushHttpManager().registerPush(cid,true);
            return null;
        }
        /**
         * Binding happens only after the server call returns without throwing; errors reach the
         * empty onTaskError and the alias stays unbound.
         */
        protected void bindAlias(Void result) {
            PushManager.getInstance().bindAlias(getContext(), MDKMomo.defaultMDKMomo().getCurrentUserId());
        }
        
    }
      
}

/*
 * Singleton that starts the push library on the application context and, through a background
 * task, asks the server to drop this device's push client id. unregisterPushDevice checks the
 * callback first, then runs UnregisterPushTask in the task pool. That task calls
 * PushHttpManager.registerPush with the current client id and false; success goes to the
 * callback's doSucess, and errors go to TaskErrorLogUtils together with the callback.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.PushHttpManager;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

/**
 * 推送管理类：登录后启动推送，注销时向服务器注销推送设备
 */
public class MDKPush {

    private Log4Android log = new Log4Android(this);

    private MDKPush() {
    }

    /**
     * The holder idiom creates the single instance lazily and thread-safely on the first
     * defaultMDKPush call.
     */
    private static class DefaultInstanceHolder {
        private static final MDKPush INSTANCE = new MDKPush();
    }

    public static MDKPush defaultMDKPush() {
        return DefaultInstanceHolder.INSTANCE;
    }

    /**
     * 启动推送服务；推送SDK拿到cid后由PushReceiver向服务器注册
     */
    public void startPush(Context context) {
        log.i("startPush");
        // The application context is passed, so the push library never holds on to an Activity
        // given by the caller.
        PushManager.getInstance().initialize(context.getApplicationContext());
    }

    /**
     * 向服务器注销当前设备的推送cid
     */
    public void unregisterPushDevice(Activity activity, HttpCallBack<Object> callBack) throws MDKException {
        // The callback is checked before the task is created, and this method declares
        // MDKException for that check.
        TaskErrorLogUtils.getInstance().callBackNullException(callBack, "unregisterPushCallBack", "public_unregisterPushDevice");
        new UnregisterPushTask(activity, callBack).executeTaskPool();
    }

    private class UnregisterPushTask extends BaseTask<Object, Object, Object> {
        private HttpCallBack<Object> callBack;

        public UnregisterPushTask(Context context, HttpCallBack<Object> callBack) {
            super(context);
            this.callBack = callBack;
        }

        @Override
        protected Object executeTask(Object... params) throws Exception {
            // The false flag makes the registerPush request act as the unregister call; the client
            // id is read from the push library when the task runs.
            new PushHttpManager().registerPush(PushManager.getInstance().getClientid(getContext()), false);
            return null;
        }

        @Override
        protected void onTaskSuccess(Object result) {
            // executeTask always returns null, so the callback always receives null here.
            callBack.doSucess(result);
        }

        @Override
        protected void onTaskError(Exception e) {
            TaskErrorLogUtils.getInstance().taskerrorLog(e, "MDKPushTask", "unregisterPushCallBack", callBack);
        }
    }
}

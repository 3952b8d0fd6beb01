/*
 * Runs the game-info requests as BaseTask jobs: updatePersonalGameEx sends an info string, and
 * getGameExList fetches a map for an array of user ids. Each public method hands its callback to
 * TaskErrorLogUtils, then starts a GameExTask whose typeCode selects the GameHttpManager call in
 * runTask. The result is kept in a field and passed to the callback's doSucess on success, while
 * errors go to taskerrorLog together with the callback.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.contant.TaskConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.GameHttpManager;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.Map;

public class MDKGameEx {


    /**
     * 更新我的游戏信息接口。
     */
    public void updatePersonalGameEx(Activity act,HttpCallBack<Object> updatePersonalGameCallBack,String exInfo)throws MDKException {
        TaskErrorLogUtils.getInstance().callBackNullException(updatePersonalGameCallBack, "updatePersonalGameCallBack", "public_updatePersonalGameEx");
        
        new GameExTask<Object>(act,updatePersonalGameCallBack,"updatePersonalGameCallBack",TaskConstant.CB_UPDATEGAMEEX, exInfo).executeTaskPool();
    }
    /**
     * 获取列表接口
     * @param remoteids  用户ID集合
     * @param getGameExListCallBack 回调
     * @throws MDKException
     */
    public void getGameExList(Activity act,HttpCallBack<Map<String, String>> getGameExListCallBack,String[] remoteids)throws MDKException {
        TaskErrorLogUtils.getInstance().callBackNullException(getGameExListCallBack, "getGameExListCallBack", "public_getGameExList");
        
        new GameExTask<Map<String, String>>(act,getGameExListCallBack,"getGameExListCallBack",TaskConstant.CB_GETGAMEEXLIST,remoteids).executeTaskPool();
    }
    /**
     * One task class serves both requests. Each constructor sets either exInfo or remoteIds, and
     * typeCode must match, because runTask reads only the field for its case.
     */
    private class GameExTask<T> extends BaseTask{
        /**
         * This field is written in runTask and read in deliverResult. It stays null for the update
         * call, so that callback receives null.
         */
        T result = null;
        HttpCallBack<T> callBack = null;
        String backName="";
        int typeCode=0;
        String exInfo;
        String[] remoteIds;
        public GameExTask(Context context,HttpCallBack<T> callBack,String backName,int typeCode,String exInfo) {
            super(context);
            this.callBack = callBack;
            this.backName=backName;
            this.typeCode=typeCode;
            this.exInfo=exInfo;
            
        }
        public GameExTask(Context context,HttpCallBack<T> callBack,String backName,int typeCode,String[] remoteIds) {
            super(context);
            this.callBack = callBack;
            this.backName=backName;
            this.typeCode=typeCode;
            this.remoteIds=remoteIds;
        }
        @Override
        protected void onPreTask() {
            
        }
        @Override
        protected Object executeTask(Object... params) throws Exception {
            return runTask(params);
        }
        /**
         * Returns null in every case, so the real result travels through the result field. An
         * unknown typeCode does nothing and still ends as a success.
         */
        protected Void runTask(Object... params) throws MDKException {
            switch (typeCode) {
            case TaskConstant.CB_UPDATEGAMEEX:
                new GameHttpManager().updatePersonalGameEx(exInfo);
                break;
            case TaskConstant.CB_GETGAMEEXLIST:
                // The cast to T is unchecked. The public getGameExList creates this task with a
                // Map<String, String> callback.
                result = (T) new GameHttpManager().getGameExList(remoteIds);
                break;
            default:
                break;
            }
            return null;
        }
        protected void deliverResult(Void data) {
            // A null callback is logged under backName rather than thrown.
            if(callBack != null){
                callBack.doSucess(result);
            }else{
                TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName,"MDKGameExTask");
            }
        }
        @Override
        protected void onTaskSuccess(Object data) {
            // runTask returns null, so the cast to Void succeeds.
            deliverResult((Void) data);
        }
        @Override
        protected void onTaskError(Exception ex) {
            // The exception, the task name, backName and the callback all go to TaskErrorLogUtils,
            // which handles reporting.
            TaskErrorLogUtils.getInstance().taskerrorLog(ex, "MDKGameExTask", backName, callBack);
            
        }
        @Override
        protected void onTaskFinish() {
            
        }
        
        
    }
}

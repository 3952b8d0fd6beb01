package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.Log4Android;

/**
 * 任务执行错误日志工具类
 */
public class TaskErrorLogUtils {

    private Log4Android log = new Log4Android("BaseAPI");

    private TaskErrorLogUtils() {
    }

    private static class InstanceHolder{
        private static final TaskErrorLogUtils instance = new TaskErrorLogUtils();
    }

    public static TaskErrorLogUtils getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 任务调用出错日志
     */
    public <T> void taskerrorLog(Exception e, String serviceName, String outCallBack, HttpCallBack<T> callBack) {
        if (e != null && e instanceof MDKException) {
            MDKException mdkException = (MDKException) e;
            if (callBack != null) {
                callBack.doFailure(e, mdkException.getErrorCode());
            } else {
                taskCallBackNullLog(outCallBack,serviceName);
            }
        } else {
            e.printStackTrace();
            if (callBack != null) {
                callBack.doFailure(new MDKException(e), 40201);
            } else {
                String message = " 为null";
                log.iDebug(outCallBack + message);
                DBManager.insertDBbugLog("table_bug", 0, serviceName, "50133", "接口监听器为空");
            }
        }
        DBManager.insertDBbugLog(new BugService("table_bug"), 0, serviceName, "50133", e);
    }


    /**
     * 接口回调为空时的日志打印
     */
    public <T> void taskCallBackNullLog(String outCallBack, String serviceName) {
        String message = " 为null";
            log.iDebug(outCallBack + message);
            DBManager.insertDBbugLog("table_bug", 0, serviceName, "50133",
                    "接口监听器为空");
    }

    /**
     * 回调为空时抛出异常
     */
    public <T> void callBackNullException(HttpCallBack<T> callBack,String errorName,String serviceName) throws MDKException{
        if(callBack == null){
            TaskErrorLogUtils miscUtils = new TaskErrorLogUtils();
            miscUtils.taskCallBackNullLog(errorName,serviceName);
            throw new MDKException(40105, "客户端参数设置错误");
        }
    }

}

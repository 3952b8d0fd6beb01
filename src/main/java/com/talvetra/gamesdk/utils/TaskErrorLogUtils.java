/*
 * Routes task failures: it passes the exception to the caller's HttpCallBack when there is one,
 * and otherwise records that the callback was missing. In every case it stores a bug row through
 * DBManager. It is a single shared instance, reached only through getInstance.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.db.DBOpenHandler;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.DBError;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.util.MDKError;

/**
 * 任务执行错误日志工具类
 */
public class TaskErrorLogUtils {

    private Log4Android log = new Log4Android("BaseAPI");

    private TaskErrorLogUtils() {
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * ensures a single instance even across threads.
     */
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
        // An MDKException keeps its own error code, while any other exception is wrapped and
        // reported as CLIENT_OTHER.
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
                callBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
            } else {
                log.iDebug(outCallBack + " 为null");
                DBManager.insertDBbugLog(DBOpenHandler.TABLE_NAME_BUG, DBOpenHandler.TYPE_BUG, serviceName, DBError.DB_NO_HTTPCALLBACK, DBError.DBMSG_NO_HTTPCALLBACK);
            }
        }
        // Runs after either branch, so a missing callback records two rows: one for the missing
        // callback and one for the exception.
        DBManager.insertDBbugLog(new BugService(DBOpenHandler.TABLE_NAME_BUG), DBOpenHandler.TYPE_BUG, serviceName, "50133", e);
    }


    /**
     * 接口回调为空时的日志打印
     */
    public <T> void taskCallBackNullLog(String outCallBack, String serviceName) {
            log.iDebug(outCallBack + " 为null");
            DBManager.insertDBbugLog(DBOpenHandler.TABLE_NAME_BUG, DBOpenHandler.TYPE_BUG, serviceName, DBError.DB_NO_HTTPCALLBACK,
                    DBError.DBMSG_NO_HTTPCALLBACK);
    }

    /**
     * 回调为空时抛出异常
     */
    public <T> void callBackNullException(HttpCallBack<T> callBack,String errorName,String serviceName) throws MDKException{
        // Records the missing callback, then throws a parameter error so the caller stops before
        // running a task that has nowhere to report.
        if(callBack == null){
            taskCallBackNullLog(errorName,serviceName);
            throw new MDKException(MDKError.CLIENT_PARAMETERS, MDKError.EMSG_PARAME);
        }
    }

}

/*
 * Entry points for the world, friend and area rank lists. Each checks its callback, then runs one
 * RankTask in the task pool carrying a TaskConstant code that picks which RankHttpManager request
 * is made. executeTask returns null and keeps the list in the result field instead, and
 * onTaskSuccess passes that field to the callback; errors are logged through TaskErrorLogUtils
 * under the callback's name.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.contant.TaskConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.RankHttpManager;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

/**
 * 排行榜接口类：世界排行、好友排行、地区排行
 */
public class MDKRank {


	/**
	 * 获取世界排行榜，需要参数:
	 * 		1.回调函数
	 * 		2.分数类型
	 * 		3.数量
	 */
	public void getWorldRankList(Activity activity, HttpCallBack<MDKRankList> worldRankListCallBack, int scoreType, int count) throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(worldRankListCallBack, "worldRankListCallBack", "public_getWorldRankList");
		// needLoc is always false for world and friend ranks, because only the area request reads
		// it.
		new RankTask(activity, worldRankListCallBack, "worldRankListCallBack", TaskConstant.CB_WORLDRANK, scoreType, false, count).executeTaskPool();
	}


	/**
	 * 获取好友排行榜，需要参数:
	 * 		1.回调函数
	 * 		2.分数类型
	 * 		3.数量
	 */
	public void getFriendRankList(Activity activity, HttpCallBack<MDKRankList> friendRankListCallBack, int scoreType, int count) throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(friendRankListCallBack, "friendRankListCallBack", "public_getFriendRankList");
		new RankTask(activity, friendRankListCallBack, "friendRankListCallBack", TaskConstant.CB_FRIENDRANK, scoreType, false, count).executeTaskPool();
	}


	/**
	 * 获取所在地区排行榜，需要参数:
	 * 		1.回调函数
	 * 		2.分数类型
	 * 		3.是否需要重新定位
	 * 		4.数量
	 */
	public void getAreaRankList(Activity activity, HttpCallBack<MDKRankList> areaRankListCallBack, int scoreType, boolean needLoc, int count) throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(areaRankListCallBack, "areaRankListCallBack", "public_getAreaRankList");
		// Only the area list forwards needLoc, and its request also gets the task's context.
		new RankTask(activity, areaRankListCallBack, "areaRankListCallBack", TaskConstant.CB_AREARANK, scoreType, needLoc, count).executeTaskPool();
	}


	/***
	 *  后台任务，按类型调用对应的排行榜接口，
	 *  并将结果交给回调函数
	 */
	private class RankTask extends BaseTask {

		/**
		 * Written by executeTask and read by onTaskSuccess; stays null when the type matches no
		 * case.
		 */
		MDKRankList result = null;
		HttpCallBack<MDKRankList> callBack = null;
		/**
		 * Callback name used only in log lines, e.g. "worldRankListCallBack".
		 */
		String backName = "";
		/**
		 * Request code: 24 area, 25 friend, 26 world (TaskConstant).
		 */
		int type = 0;
		int scoreType;
		boolean needLoc;
		int count;

		public RankTask(Context context, HttpCallBack<MDKRankList> callBack, String backName, int type, int scoreType, boolean needLoc, int count) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.type = type;
			this.scoreType = scoreType;
			this.needLoc = needLoc;
			this.count = count;
		}

		@Override
		protected Object executeTask(Object... params) throws Exception {
			// An unmatched type makes no request and leaves result null, so the callback then
			// receives null.
			switch (type) {
				case TaskConstant.CB_AREARANK:
					result = new RankHttpManager().getAreaRankList(scoreType, needLoc, count, getContext());
					break;
				case TaskConstant.CB_FRIENDRANK:
					result = new RankHttpManager().getFriendRankList(scoreType, count);
					break;
				case TaskConstant.CB_WORLDRANK:
					result = new RankHttpManager().getWorldRankList(scoreType, count);
					break;
				default:
					break;
			}
			return null;
		}

		@Override
		protected void onTaskSuccess(Object value) {
			// Second guard after callBackNullException; with a null callback only a log line is
			// written.
			if (callBack != null) {
				callBack.doSucess(result);
			} else {
				TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName, "MDKRankTask");
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			// backName and the callback go with the exception, so the log shows which list failed.
			TaskErrorLogUtils.getInstance().taskerrorLog(e, "MDKRankTask", backName, callBack);
		}
	}
}

/*
 * Exposes the SDK's social, feedback, FAQ, update-check and ad calls to a game. Each public call
 * becomes an OperateTask carrying an integer type code and its arguments. The task is submitted to
 * the task pool, or, for the FAQ request from MDKQuestionsActivity, to that activity's own
 * executor. Its background step switches on the type code to call the matching OperateHttpManager
 * method, and on success the stored result goes to the caller's HttpCallBack. Update checks have
 * no callback: their result feeds handleUpdate, which may broadcast a no-update action or show a
 * dialog that starts DownLoadService.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MDKQuestionsActivity;
import com.talvetra.gamesdk.activity.MDKShareActivity;
import com.talvetra.gamesdk.activity.MDKShareFeedActivity;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.bean.UpdateInfo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.OperateHttpManager;
import com.talvetra.gamesdk.service.DownLoadService;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKShareViewType;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.io.File;
import java.util.List;

/**
 * MDKOperate 提供用户留存业务方法。<br>
 * 包括[如何用户是否该升级]，[发送意见反馈]，[申请成为好友]，[分享到手机好友功能]，<br>
 * [分享到手机群组功能]，[分享到G好友功能]，[分享到G群组功能]，[分享到玩家功能]，[分享到信息流功能]。
 *
 */
public class MDKOperate extends BaseAPI {

	/**
	 * 分享文本内容到手机群组。<br>
	 * 参数：groupId:手机群组 Id,content:文本内容
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToGroupCallBack
	 *            :回调
	 * @param groupId
	 *            :手机群组id
	 * @param content
	 *            :文本内容
	 * @param callbackId
	 *            :回调id
	 * @throws MDKException
	 */
	public void shareToGroup(Activity activity,
			HttpCallBack<Object> shareToGroupCallBack, String groupId,
			String content, String callbackScheme, String callbackId, String summ)
			throws MDKException {
		// The callback is checked before any task is built, with a label and a public_ tag that
		// name this entry point.
		TaskErrorLogUtils.getInstance().callBackNullException(shareToGroupCallBack, "shareToGroupCallBack","public_shareToGroup");
		// Nine arguments that are all Strings select the delegating constructor, which adds an
		// empty imageUrl. MDK_SHARETOGROUP is not a friend or player type, so the id is stored in
		// groupId.
		new OperateTask<Object>(activity, shareToGroupCallBack,
				"shareToGroupCallBack",
				OperateTask.MDK_SHARETOGROUP, groupId, content,callbackScheme, callbackId, summ)
				.executeTaskPool();
	}

	/**
	 * 申请成为好友。<br>
	 * 参数：userId:用户id,reason:申请好友理由
	 * 
	 * @param activity
	 * @param applyBeFriendsCallBack
	 *            回调请求结果
	 * @param userId
	 *            用户id
	 * @param reason
	 *            申请好友理由
	 * @throws MDKException
	 */
	public void applyBeFriends(Activity activity,
			HttpCallBack<Object> applyBeFriendsCallBack, String userId,
			String reason) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(applyBeFriendsCallBack, "applyBeFriendsCallBack","public_applyBeFriends");
		// Two trailing Strings resolve to the userId/reason constructor, not the feedback one,
		// whose last parameter is an int.
		new OperateTask<Object>(activity, applyBeFriendsCallBack,
				"applyBeFriendsCallBack",
				OperateTask.MDK_APPLYBEFRIENDS, userId, reason)
				.executeTaskPool();
	}

	/**
	 * 分享网页链接到手机群组。<br>
	 * 参数：groupId:手机群组 Id
	 * ,content:链接摘要，callbackId:回调id
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToGroupWithUrlCallBack
	 *            :回调
	 * @param groupId
	 *            :手机群组id
	 * @param content
	 *            :链接摘要
	 * @throws MDKException
	 */
	public void shareToGroupWithUrl(Activity activity,
			HttpCallBack<Object> shareToGroupWithUrlCallBack, String groupId,
			String content, String callbackScheme, String callbackId, String summ)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToGroupWithUrlCallBack, "shareToGroupWithUrlCallBack","public_shareToGroupWithUrl");
		// Same constructor path as shareToGroup, so the id again lands in groupId for the
		// MDK_SHARETOGROUPWITHURL branch.
		new OperateTask<Object>(activity, shareToGroupWithUrlCallBack,
				"shareToGroupWithUrlCallBack",
				OperateTask.MDK_SHARETOGROUPWITHURL, groupId, content,callbackScheme, callbackId, summ)
				.executeTaskPool();
	}

	/**
	 * 分享文本到信息流。<br>
	 * 参数：content:文本内容,imageFile:图片文件
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToFeedCallBack
	 *            :回调
	 * @param content
	 *            :文本内容
	 * @param imageFile
	 *            :图片文件
	 * @throws MDKException
	 */
	public void shareToFeed(Activity activity,
			HttpCallBack<Object> shareToFeedCallBack, String content,
			File imageFile,String callbackScheme, String callbackId, String summ) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToFeedCallBack, "shareToFeedCallBack","public_shareToFeed");
		// The File in sixth position selects the content/imageFile constructor. That constructor
		// leaves groupId, userId and imageUrl null, and the MDK_SHARETOFEED branch reads none of
		// them.
		OperateTask<Object> task = new OperateTask<Object>(activity,
				shareToFeedCallBack, "shareToFeedCallBack",
				OperateTask.MDK_SHARETOFEED, content, imageFile, callbackScheme,callbackId,summ);
		task.executeTaskPool();
	}

	/**
	 * 分享信息动态到资料页。<br>
	 * 参数：content:文本内容，imageUrl:图片地址
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToFeedWithUrlCallBack
	 *            :回调
	 * @param content
	 *            :文本内容
	 * @param imageUrl
	 *            :图片地址
	 * @throws MDKException
	 */
	public void shareToFeedWithUrl(Activity activity,
			HttpCallBack<Object> shareToFeedWithUrlCallBack, String content,
			String imageUrl, String callbackScheme, String callbackId, String summ) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToFeedWithUrlCallBack, "shareToFeedWithUrlCallBack","public_shareToFeedWithUrl");
		// The empty string fills the id slot of the ten-String constructor. MDK_SHARETOFEEDWITHURL
		// is not a friend or player type, so the empty id goes to groupId, which the feed branch
		// never reads.
		new OperateTask<Object>(activity, shareToFeedWithUrlCallBack,
				"shareToFeedWithUrlCallBack",
				OperateTask.MDK_SHARETOFEEDWITHURL, "", content, imageUrl,callbackScheme, callbackId, summ).executeTaskPool();
	}

	/**
	 * 分享文本内容到手机好友。<br>
	 * 参数：userId:手机好友 Id,content:文本内容
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToFriendCallBack
	 *            :回调
	 * @param userId
	 *            :用户id
	 * @param content
	 *            :文本内容
	 * @throws MDKException
	 */
	public void shareToFriend(Activity activity,
			HttpCallBack<Object> shareToFriendCallBack, String userId,
			String content,String callbackScheme, String callbackId, String summ) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToFriendCallBack, "shareToFriendCallBack","public_shareToFriend");
		// Goes through the nine-String constructor. MDK_SHARETOFRIEND is a user-targeted type, so
		// the id is stored as userId, which is the field the MDK_SHARETOFRIEND branch of
		// executeOperation sends.
		new OperateTask<Object>(activity, shareToFriendCallBack,
				"shareToFriendCallBack",
				OperateTask.MDK_SHARETOFRIEND, userId, content,callbackScheme, callbackId, summ)
				.executeTaskPool();
	}

	/**
	 * 分享网页链接到手机好友。<br>
	 * 参数：userId:手机好友 Id,content:链接摘要，callbackId:回调id
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToFriendWithUrlCallBack
	 *            :回调
	 * @param userId
	 *            :用户id
	 * @param content
	 *            :链接摘要
	 * @throws MDKException
	 */
	public void shareToFriendWithUrl(Activity activity,
			HttpCallBack<Object> shareToFriendWithUrlCallBack, String userId,
			String content, String callbackScheme, String callbackId, String summ)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToFriendWithUrlCallBack, "shareToFriendWithUrlCallBack","public_shareToFriendWithUrl");
		// Same path as shareToFriend; the id is stored as userId because this type is in the
		// friend/player list.
		new OperateTask<Object>(activity, shareToFriendWithUrlCallBack,
				"shareToFriendWithUrlCallBack",
				OperateTask.MDK_SHARETOFRIENDWITHURL, userId, content,callbackScheme, callbackId, summ)
				.executeTaskPool();
	}

	/**
	 * 分享内容到玩家。<br>
	 * 参数：userId:用户 Id,content:文本内容,callBack:回调函数
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToPlayerCallBack
	 *            :回调
	 * @param userId
	 *            :用户id
	 * @param content
	 *            :文本内容
	 * @throws MDKException
	 */
	public void shareToPlayer(Activity activity,
			HttpCallBack<Object> shareToPlayerCallBack, String userId,
			String content, String callbackScheme, String callbackId, String summ) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToPlayerCallBack, "shareToPlayerCallBack","public_shareToPlayer");
		// The player type is in the user-targeted list, so userId, not groupId, receives the id.
		new OperateTask<Object>(activity, shareToPlayerCallBack,
				"shareToPlayerCallBack",
				OperateTask.MDK_SHARETOPLAYER, userId, content,callbackScheme, callbackId, summ)
				.executeTaskPool();
	}

	/**
	 * 分享网页链接到玩家。<br>
	 * 参数：userId:用户 Id,content:链接摘要，callbackId:回调id
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToPlayerWithUrlCallBack
	 *            :回调
	 * @param userId
	 *            :用户id
	 * @param content
	 *            :链接摘要
	 * @throws MDKException
	 */
	public void shareToPlayerWithUrl(Activity activity,
			HttpCallBack<Object> shareToPlayerWithUrlCallBack, String userId,
			String content, String callbackScheme, String callbackId, String summ)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToPlayerWithUrlCallBack, "shareToPlayerWithUrlCallBack","public_shareToPlayerWithUrl");
		// Routed to userId like the other player share; no image is sent.
		new OperateTask<Object>(activity, shareToPlayerWithUrlCallBack,
				"shareToPlayerWithUrlCallBack",
				OperateTask.MDK_SHARETOPLAYERWITHURL, userId, content,callbackScheme, callbackId, summ)
				.executeTaskPool();
	}

	/**
	 * 分享文本/图片内容到G群组。<br>
	 * 参数：groupId:G群组 Id,content:文本内容，imageFile:图片文件
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToGZoneCallBack
	 *            :回调
	 * @param groupId
	 *            G群组 Id
	 * @param content
	 *            文本内容
	 * @param imageFile
	 *            图片文件
	 * @throws MDKException
	 */
	public void shareToGZone(Activity activity,
			HttpCallBack<Object> shareToGZoneCallBack, String groupId,
			String content, File imageFile,String callbackScheme, String callbackId, String summ)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToGZoneCallBack, "shareToGZoneCallBack","public_shareToGZone");
		// With a File in seventh position this resolves to the constructor that stores its id
		// argument in groupId whatever the type. That matches the MDK_SHARETOGZONE branch.
		new OperateTask<Object>(activity, shareToGZoneCallBack,
				"shareToGZoneCallBack",
				OperateTask.MDK_SHARETOGZONE, groupId, content, imageFile,callbackScheme, callbackId, summ)
				.executeTaskPool();
	}

	/**
	 * 分享文本/图片内容到G群组。<br>
	 * 参数：groupId:G群组 Id,content:网页概述，imageUrl:网页图片的url，callbackId:回调id
	 * 
	 * @param activity
	 *            :上下文
	 * @param shareToGZoneWithUrlCallBack
	 *            :回调
	 * @param groupId
	 *            G群组 Id
	 * @param content
	 *            文本内容
	 * @param imageUrl
	 *            图片地址url
	 * @throws MDKException
	 */
	public void shareToGZoneWithUrl(Activity activity,
			HttpCallBack<Object> shareToGZoneWithUrlCallBack, String groupId,
			String content, String imageUrl,String callbackScheme,
			String callbackId, String summ) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareToGZoneWithUrlCallBack, "shareToGZoneWithUrlCallBack","public_shareToGZoneWithUrl");
		// All-String ten-argument form. G-zone types are not in the friend/player list, so the id
		// goes to groupId.
		new OperateTask<Object>(activity, shareToGZoneWithUrlCallBack,
				"shareToGZoneWithUrlCallBack",
				OperateTask.MDK_SHARETOGZONEWITHURL, groupId, content,
				imageUrl,callbackScheme, callbackId, summ).executeTaskPool();
	}

	/**
	 * 意见反馈。<br>
	 * 参数：desc:文字描述,type:1：文字描述，2：图片，3：文字描述+图片
	 * 
	 * @param activity
	 *            :上下文
	 * @param feedbackCallBack
	 *            :回调
	 * @param desc
	 *            文字描述
	 * @param type
	 *            反馈类型
	 * @throws MDKException
	 */
	public void feedback(Activity activity,
			HttpCallBack<Object> feedbackCallBack, String desc, int type)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(feedbackCallBack, "feedbackCallBack","public_feedback");
		// desc plus an int picks the feedback constructor. The Javadoc gives the type as 1, 2 or
		// 3, but no range check happens here and the value is forwarded unchanged.
		OperateTask<Object> task = new OperateTask<Object>(activity,
				feedbackCallBack, "feedbackCallBack",
				OperateTask.MDK_FEEDBACK, desc, type);
		task.executeTaskPool();
	}

	/**
	 * MDK获取常见问题答案。<br>
	 * 
	 * @param getQustionListCallBack
	 *            <MDKQuestion>
	 */
	public void getQustion(Activity activity,
			HttpCallBack<List<MDKQuestion>> getQustionListCallBack)
			throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(getQustionListCallBack, "getQustionListCallBack","public_getQustion");
		// The four-argument constructor delegates with two empty Strings. Among callback tasks,
		// only this one stores a non-null result, a List of MDKQuestion, for the callback.
		OperateTask<List<MDKQuestion>> task = new OperateTask<List<MDKQuestion>>(activity, getQustionListCallBack,
				"getQustionListCallBack", OperateTask.MDK_GETQUSTION);
		// When called from MDKQuestionsActivity, the task runs through that activity's
		// execAsyncTask instead of the shared pool. A null activity fails the instanceof test and
		// takes the pool path.
		if(activity!=null && activity instanceof MDKQuestionsActivity){
			((MDKQuestionsActivity)activity).execAsyncTask(task);
		}else{
			task.executeTaskPool();
		}
	}

	/**
	 * Builds, but does not start, the Intent for the built-in share screen. Only the friend, group
	 * and feed view types are accepted, and content, callbackScheme and context must be present.
	 * Anything else throws MDKException with CLIENT_PARAMETERS before an Intent is made. imageUrl,
	 * callbackId and summ are not checked and may be null in the extras.
	 */
	public Intent getShareWithUiItent(MDKShareViewType type, String content,
			String imageUrl, String callbackScheme, String callbackId,
			String summ, Context context) throws MDKException {
		if (!((type == MDKShareViewType.MDKShareViewTypeFriend
				|| type == MDKShareViewType.MDKShareViewTypeFeed || type == MDKShareViewType.MDKShareViewTypeGroup)
				&& content != null && !StringUtils.isEmpty(content)
				&& callbackScheme != null
				&& !StringUtils.isEmpty(callbackScheme) && 
				context != null && context instanceof Context)) {
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误");
		}
		log.d("type===" + type);

		Intent intent = null;
		// The guard above admits only these three types, so one branch always assigns intent and
		// the method never returns null.
		if (type == MDKShareViewType.MDKShareViewTypeFriend) {
			intent = new Intent(context, MDKShareActivity.class);
			// Friend (0) and group (1) use the same activity and the same unprefixed keys from
			// putShareExtras; only share_type tells them apart.
			intent.putExtra("share_type", 0);
			putShareExtras(content, imageUrl, callbackScheme, callbackId, summ,
					intent);
		} else if (type == MDKShareViewType.MDKShareViewTypeGroup) {
			intent = new Intent(context, MDKShareActivity.class);
			intent.putExtra("share_type", 1);
			putShareExtras(content, imageUrl, callbackScheme, callbackId, summ,
					intent);
		} else if (type == MDKShareViewType.MDKShareViewTypeFeed) {
			// The feed screen is a different activity with share_-prefixed keys, so its extras are
			// written inline rather than through putShareExtras. Changing a key here means
			// matching it in that activity.
			intent = new Intent(context, MDKShareFeedActivity.class);
			intent.putExtra("share_type", 2);
			intent.putExtra("share_content", content);
			intent.putExtra("share_image_Url", imageUrl);
			intent.putExtra("share_scheme", callbackScheme);
			intent.putExtra("share_call_backid", callbackId);
			intent.putExtra("share_summ", summ);
		}
		return intent;
	}

	/**
	 * Writes the five unprefixed extras used for the friend and group share types.
	 */
	private void putShareExtras(String content, String imageUrl,
			String callbackScheme, String callbackId, String summ, Intent intent) {
		intent.putExtra("content", content);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("scheme", callbackScheme);
		intent.putExtra("callback_id", callbackId);
		intent.putExtra("summ", summ);
	}

	/**
	 * Only names MDKQuestionsActivity as the target. No extras are added and the caller starts it.
	 */
	public Intent getFeedbackActivityIntent(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, MDKQuestionsActivity.class);
		return intent;
	}

	/**
	 * 检查更新。<br>
	 * 
	 * @param iconName
	 *            下载通知使用的图标名
	 */
	public void checkSDKUpdate(Activity activity, String iconName) {
		// Uses the callback-less constructor, so callBack stays null. Success goes to
		// handleUpdate, which casts the task's context back to Activity.
		new OperateTask<UpdateInfo>(activity, OperateTask.MDK_CHECKSDKUPDATE,
				iconName).executeTaskPool();
	}

	/**
	 * Decides what to do with an update check result from its update and must codes. An update of
	 * "1" sends the no-update broadcast. An update of "2" shows a dialog when must is "1"
	 * (optional) or "2" (forced). Any other value, or an empty one, does nothing.
	 */
	private void handleUpdate(Activity activity, UpdateInfo result,
			String iconName) {
		String update = result.getUpdate();

		if (!StringUtils.isEmpty(update)) {
			if (update.equals("1")) {
				Intent intent = new Intent();
				// The action is the package name plus a fixed suffix. For example, the package
				// "com.example.game" gives "com.example.game.com.talvetra.com.DONTUPDATE".
				intent.setAction(SDKKit.defaultkit().getPackageName() + "."
						+ "com.talvetra.com.DONTUPDATE");
				activity.sendBroadcast(intent);
			} else if (update.equals("2")) {
				String must = result.getMust();
				String[] contents = result.getContent();
				String link = result.getLink();
				String appName = result.getAppName();

				if (!StringUtils.isEmpty(must)) {

					// Each content line is followed by a newline, so ["Fix A", "Fix B"] becomes
					// "Fix A\nFix B\n". Null or empty contents leave the dialog text empty.
					String content = "";
					if (contents != null && contents.length > 0) {
						for (int i = 0; i < contents.length; i++) {
							content += contents[i] + "\n";
						}
					}

					// A must of "1" passes isMustUpdate false, so the cancel button shows; "2"
					// passes true, so it is hidden. Other must values show no dialog.
					if (must.equals("1")) {
						showUpdateDialog(activity, false, content, link,
								iconName, appName);
					} else if (must.equals("2")) {
						showUpdateDialog(activity, true, content, link,
								iconName, appName);
					}
				}
			}
		}
	}

	/**
	 * Builds the update dialog from resources looked up by name through MResource. The style,
	 * layout and the ids mdk_tv_update, ll_ok and ll_cancel must therefore exist in the host's
	 * resources. A forced update hides the cancel row and makes the dialog non-cancelable, leaving
	 * confirm as the only way out.
	 */
	@SuppressLint("NewApi")
	private void showUpdateDialog(final Activity activity,
			boolean isMustUpdate, String updateItem, final String updateUrl,
			final String iconName, final String appName) {
		final Dialog dialog = new Dialog(
				activity,
				MResource.getIdByName(activity, "style", "mdk_update_dialog"));

		View view = LayoutInflater.from(activity).inflate(
				MResource.getIdByName(activity, "layout", "mdk_dialog_upload"),
				null);
		TextView mdk_tv_update = (TextView) view.findViewById(MResource
				.getIdByName(activity, "id", "mdk_tv_update"));
		mdk_tv_update.setText(updateItem);
		LinearLayout ll_ok = (LinearLayout) view.findViewById(MResource
				.getIdByName(activity, "id", "ll_ok"));
		LinearLayout ll_cancel = (LinearLayout) view.findViewById(MResource
				.getIdByName(activity, "id", "ll_cancel"));
		if (isMustUpdate) {
			ll_cancel.setVisibility(View.GONE);
			dialog.setCancelable(false);
		} else {
			ll_cancel.setVisibility(View.VISIBLE);
			dialog.setCancelable(true);
		}

		ll_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming hands the download to DownLoadService with link, pics (the icon name)
				// and app_name extras.
				Intent intent = new Intent(activity, DownLoadService.class);
				intent.putExtra("link", updateUrl);
				intent.putExtra("pics", iconName);
				intent.putExtra("app_name", appName);
				activity.startService(intent);
			}
		});

		// Cancel only dismisses; unlike update "1", no broadcast is sent.
		ll_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * Background task carrying one SDK operation. The constructor chosen by argument types fills
	 * only the fields that operation needs. executeTask runs the type's OperateHttpManager call,
	 * and onTaskSuccess passes the stored result on through deliverResult.
	 */
	private class OperateTask<T> extends BaseTask {
		/**
		 * Type codes chosen by the public methods and switched on in executeOperation. Every value
		 * is distinct, and a code without a case leaves result null.
		 */
		public static final int MDK_SHARETOGROUP = 9;
		public static final int MDK_APPLYBEFRIENDS = 20;
		public static final int MDK_SHARETOGROUPWITHURL = 10;
		public static final int MDK_SHARETOFEED = 11;
		public static final int MDK_SHARETOFEEDWITHURL = 12;
		public static final int MDK_SHARETOFRIEND = 13;
		public static final int MDK_SHARETOFRIENDWITHURL = 14;
		public static final int MDK_SHARETOPLAYER = 15;
		public static final int MDK_SHARETOPLAYERWITHURL = 16;
		public static final int MDK_SHARETOGZONE = 17;
		public static final int MDK_SHARETOGZONEWITHURL = 18;
		public static final int MDK_FEEDBACK = 19;
		public static final int MDK_GETQUSTION = 21;
		public static final int MDK_CHECKSDKUPDATE = 31;

		/**
		 * Set only by the question-list and update-check cases. For every share, friend and
		 * feedback type it stays null, so those callbacks receive null on success.
		 */
		T result = null;
		HttpCallBack<T> callBack = null;
		/**
		 * Label passed to the error logger so a failed or callback-less task can be traced to its
		 * public call.
		 */
		String backName = "";
		int taskType = 0;
		String iconName;

		/**
		 * Used only for update checks. No callback or backName is set, so error logging gets an
		 * empty name and a null callback.
		 */
		public OperateTask(Context context, int taskType, String iconName) {
			super(context);
			this.taskType = taskType;
			this.iconName = iconName;
		}

		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int taskType, String desc, int type) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.taskType = taskType;
			this.desc = desc;
			this.feedbackType = type;
		}

		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int taskType, String content, File imageFile,String callbackScheme,
				String callbackId, String summ) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.taskType = taskType;
			this.content = content;
			this.imageFile = imageFile;
			this.callbackScheme = callbackScheme;
			this.callbackId = callbackId;
			this.summ = summ;
		}

		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int taskType, String userId, String reason) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.taskType = taskType;
			this.userId = userId;
			this.reason = reason;
		}

		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int taskType, String userId, String content,
				File imageFile, String callbackScheme, String callbackId,
				String summ) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.taskType = taskType;
			this.content = content;
			// The id argument is stored as groupId whatever the type; the G-zone share is the
			// caller that reaches this constructor.
			this.groupId = userId;
			this.imageFile = imageFile;
			this.callbackScheme = callbackScheme;
			this.callbackId = callbackId;
			this.summ = summ;
		}

		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int taskType, String groupId, String content,
				String imageUrl, String callbackScheme, String callbackId,
				String summ) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.taskType = taskType;
			// friend and player shares target a user, the rest a group
			if (taskType == MDK_SHARETOFRIEND || taskType == MDK_SHARETOFRIENDWITHURL
					|| taskType == MDK_SHARETOPLAYER || taskType == MDK_SHARETOPLAYERWITHURL) {
				this.userId = groupId;
			} else {
				this.groupId = groupId;
			}
			this.content = content;
			this.imageUrl = imageUrl;
			this.callbackScheme = callbackScheme;
			this.callbackId = callbackId;
			this.summ = summ;
		}

		/**
		 * Delegates with two empty Strings, which resolves to the userId/reason constructor.
		 */
		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int taskType) {
			this(context, callBack, backName, taskType, "", "");
		}

		public OperateTask(Context context, HttpCallBack<T> callBack,
				String backName, int taskType, String groupId, String content,
				String callbackScheme, String callbackId, String summ) {
			// Supplies an empty imageUrl and lets the ten-String constructor choose between userId
			// and groupId.
			this(context, callBack, backName, taskType, groupId, content, "",
					callbackScheme, callbackId, summ);
		}

		@Override
		protected void onPreTask() {
		}

		String groupId;
		String userId;
		String reason;
		String content;
		String imageUrl;
		String callbackId;
		String callbackScheme;
		String desc;
		int feedbackType;
		File imageFile;
		String summ;

		/**
		 * Called from executeTask and sends one request per type. The share, friend and feedback
		 * calls discard any return value. The two unchecked casts to T rely on each caller having
		 * chosen a matching T: a List of MDKQuestion for MDK_GETQUSTION and UpdateInfo for
		 * MDK_CHECKSDKUPDATE. Always returns null.
		 */
		protected Void executeOperation(Object... vParams) throws MDKException {
			switch (taskType) {
			case MDK_FEEDBACK:
				new OperateHttpManager().feedback(desc, feedbackType);
				break;
			case MDK_APPLYBEFRIENDS:
				new OperateHttpManager().applyBeFriends(userId, reason);
				break;
			case MDK_SHARETOFEED:
				new OperateHttpManager().shareToFeed(content, imageFile, callbackScheme, callbackId, summ);
				break;
			case MDK_SHARETOFEEDWITHURL:
				new OperateHttpManager().shareToFeedWithUrl(content, imageUrl, callbackScheme, callbackId, summ);
				break;
			case MDK_SHARETOFRIEND:
				new OperateHttpManager().shareToFriend(userId, content, callbackScheme, callbackId, summ);
				break;
			case MDK_SHARETOFRIENDWITHURL:
				new OperateHttpManager().shareToFriendWithUrl(userId, content, callbackScheme, callbackId, summ);
				break;
			case MDK_SHARETOGROUP:
				new OperateHttpManager().shareToGroup(groupId, content,
						callbackScheme, callbackId, summ);
				break;
			case MDK_SHARETOGROUPWITHURL:
				new OperateHttpManager().shareToGroupWithUrl(groupId, content, callbackScheme,
						callbackId, summ);
				break;
			case MDK_SHARETOGZONE:
				new OperateHttpManager().shareToGZone(groupId, content, imageFile,
						callbackScheme, callbackId, summ);
				break;
			case MDK_SHARETOGZONEWITHURL:
				new OperateHttpManager().shareToGZoneWithUrl(groupId, content,
						imageUrl, callbackScheme, callbackId, summ);
				break;
			case MDK_SHARETOPLAYER:
				new OperateHttpManager().shareToPlayer(userId, content, callbackScheme,
						callbackId, summ);
				break;
			case MDK_SHARETOPLAYERWITHURL:
				new OperateHttpManager().shareToPlayerWithUrl(userId, content,
						callbackScheme, callbackId, summ);
				break;
			case MDK_GETQUSTION:
				result = (T) new OperateHttpManager().getQustion();
				break;
			case MDK_CHECKSDKUPDATE:
				result = (T) new OperateHttpManager().checkUpdate();
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onTaskFinish() {
			// Only update checks announce completion. The action is the host package name followed
			// by ".com.talvetra.com.HTTPFINISH", so receivers must register with the same prefix.
			if (taskType == MDK_CHECKSDKUPDATE) {
				Intent intent = new Intent();
				intent.setAction(SDKKit.defaultkit().getPackageName() + "."
						+ "com.talvetra.com.HTTPFINISH");
				getContext().sendBroadcast(intent);
			}
		}

		/**
		 * The Void parameter is ignored; the value delivered is the result field set in
		 * executeOperation. Update checks go to handleUpdate instead of a callback.
		 */
		protected void deliverResult(Void v) {
			if (taskType == MDK_CHECKSDKUPDATE) {
				handleUpdate((Activity) getContext(), (UpdateInfo) result,
						iconName);
			} else {
				if (callBack != null) {
					callBack.doSucess(result);
				} else {
					TaskErrorLogUtils.getInstance().taskCallBackNullLog(
							backName, "MDKOperateTask");
				}
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			// Every failure is logged first. The base class handling runs only when the context is
			// MDKQuestionsActivity; otherwise this method does nothing further.
			TaskErrorLogUtils.getInstance().taskerrorLog(e, "MDKOperateTask", backName, callBack);
			
			Activity activity = (Activity) getContext();
			if(activity!=null && activity instanceof MDKQuestionsActivity){
				super.onTaskError(e);
			}
		
		}

		@Override
		protected Object executeTask(Object... params) throws Exception {
			// executeOperation returns null, so onTaskSuccess receives null and its cast to Void
			// cannot fail.
			return executeOperation(params);
		}

		@Override
		protected void onTaskSuccess(Object result) {
			deliverResult((Void) result);
		}
	}

	/**
	 * 显示广告窗口
	 * 
	 * @param activity
	 * @param adId
	 */
	public void showAdWindow(Activity activity, int adId) {
		// Delegates to the AdUtils instance with the ad id unchanged.
		AdUtils.defaultAdUtils().showAd(activity, adId);
	}

	/**
	 * 关闭广告窗口
	 * 
	 * @param activity
	 */
	public void dissMissAdWindow(Activity activity) {
		// Closing goes through AdPopupWindowUtils, a separate helper from the one that shows the
		// ad.
		AdPopupWindowUtils.defaultPopupWindow().dismisspopwindow(activity);
	}
}

/*
 * Builds and sends share, friend-request, feedback, question-list, image-upload and update-check
 * requests to the game API, using the POST helpers and GAMEAPIURL inherited from BaseAPI. Each
 * public method forwards to a private poster that validates input, fills a fresh string map and
 * posts it; every share poster also records a check log first. Share paths that carry an image
 * call uploadImage, which may downscale a local file through cropImageFile, and put the returned
 * URL under "image", so the upload finishes before the share post is sent. Responses are parsed
 * with org.json, and parse failures become MDKException with CLIENT_JSONFORMAT, except in the
 * question list, which returns what it has. The only instance state is the log fields and caseNo,
 * which recordCheckLog resets on every call.
 */
package com.talvetra.gamesdk.http;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKQuestion;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.UpdateInfo;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.ImageUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no request data between calls, since each method builds its own parameter map; bad
 * parameters and parse failures are raised here as MDKException.
 */
public class OperateHttpManager extends BaseAPI{
	/**
	 * Feedback category codes for the type argument of feedback, sent as their decimal text, so
	 * Charge goes out as "0" and Other as "4".
	 */
	public static int FeedBack_Type_Charge = 0;
	public static int FeedBack_Type_Account = 1;
	public static int FeedBack_Type_Suggestion = 2;
	public static int FeedBack_Type_Lose = 3;
	public static int FeedBack_Type_Other = 4;

	/**
	 * Overwritten with 7 by each recordCheckLog call just before it is printed, so the logged case
	 * number is always 7.
	 */
	private int caseNo = 7;
	/**
	 * Tag, header and footer for the Logcat entry written by recordCheckLog; header and footer
	 * wrap the case number and scheme between newline-separated rules.
	 */
	private String logTag = "MOMOSDK";
	private String logHeader = "\n=================MDKCheckLog==================\n";
	private String logFooter = "\n=============================================";

	/**
	 * Passes no file, so postGroupShareFile requires non-empty content or throws CLIENT_PARAMETERS
	 * before anything is logged or sent.
	 */
	public void shareToGroup(String remoteId, String content,
							 String callbackScheme, String callbackId, String description)
			throws MDKException {
		postGroupShareFile(remoteId, content, null, callbackScheme,
				callbackId, description);
	}

	private void postGroupShareFile(String remoteId, String content,
									File file, String callbackScheme, String callbackId,
									String description) throws MDKException {
		// A share needs an image or text: with no file and empty content the call fails before
		// logging or uploading.
		if (file == null && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		// Unlike the other share posters, this one logs and builds its callback from the
		// callbackScheme argument rather than the scheme on the default MDKMomo instance.
		recordCheckLog("shareToGroup", callbackScheme);
		Map<String,String> params = new HashMap<String,String>();
		params.put("remoteid", remoteId);
		if(file != null){
			// Uri.fromFile produces a file-scheme URI, and its path is handed to uploadImage with
			// isFilePath true so the local file is read and possibly scaled.
			Uri uri = Uri.fromFile(file);
			String scheme = uri.getScheme();
			if (!ContentResolver.SCHEME_FILE.equals(scheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误("+scheme+")");
			}
			// Group-share uploads use type 2; the returned URL is what the share references, so
			// the upload must complete before the post below.
			String picUrl = uploadImage(uri.getPath(),2,true);
			params.put("image",picUrl);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(callbackScheme)) {
			
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", callbackScheme,
					(callbackId == null ? "" : callbackId));

			params.put("callbackurl", callbackurl);
		}
		// The description travels under the key "summ" and is left out when empty.
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		// Posted with the session token; the returned string is not read, so nothing from the
		// response reaches the caller.
		doPostWithToken((GAMEAPIURL+"/2/share/group"), params);
	}

	/**
	 * Passes a null picUrl, so only the text path of postGroupShareUrl is reachable from here and
	 * content must be non-empty.
	 */
	public void shareToGroupWithUrl(String remoteId, String content,
			String callbackScheme, String callbackId,String description)
			throws MDKException {
		postGroupShareUrl(remoteId, content, null,
				callbackScheme,callbackId,description);
	}

	private void postGroupShareUrl(String remoteId, String content, String picUrl,
			String callbackScheme, String callbackId, String description) throws MDKException {

		if (StringUtils.isEmpty(picUrl) && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		// The callbackScheme argument is not used; the scheme comes from the default MDKMomo
		// instance and also labels the check log.
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToGroupWithUrl", scheme);
		Map<String,String> params = new HashMap<String,String>();
		params.put("remoteid", remoteId);
		if(picUrl !=null){
			// isFilePath false makes uploadImage send picUrl as "file_url" for the server to
			// fetch, and the server-side URL it returns replaces it under "image".
			String url = uploadImage(picUrl,2,false);
			params.put("image",url);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl", callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/group"), params);
	}

	/**
	 * The feed entry that accepts a File; the image is optional as long as content is non-empty.
	 */
	public void shareToFeed(String content,
							File file, String callbackScheme, String callbackId,String description) throws MDKException {
		postFeedShareFile(content, file,callbackScheme, callbackId,description);
	}

	private void postFeedShareFile(String content, File file,
								   String callbackScheme, String callbackId,String description) throws MDKException {
		if (file == null && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToFeed", scheme);
		Map<String,String> params = new HashMap<String,String>();
		if (file!=null) {
			Uri uri = Uri.fromFile(file);
			String fileScheme = uri.getScheme();
			if (!ContentResolver.SCHEME_FILE.equals(fileScheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误("+fileScheme+")");
			}
			// Feed uploads use type 0; the returned URL is also written to the debug log.
			String picUrl = uploadImage(uri.getPath(),0,true);
			log.d("url========"+picUrl);
			params.put("image",picUrl);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl",callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/feed"), params);
	}

	/**
	 * Forwards picUrl unchanged, so either a remote picture address or content must be supplied.
	 */
	public void shareToFeedWithUrl(String content, String
			picUrl,String callbackScheme, String callbackId,String description)throws MDKException {
		postFeedShareUrl(content, picUrl,callbackScheme, callbackId,description);
	}

	private void postFeedShareUrl(String content,String picUrl,
								  String callbackScheme, String callbackId,String description) throws MDKException {
		if (StringUtils.isEmpty(picUrl) && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToFeedWithUrl", scheme);
		Map<String,String> params = new HashMap<String,String>();
		// Checked against null rather than emptiness, so any non-null picUrl triggers a
		// server-side fetch upload.
		if(picUrl !=null){
			String url = uploadImage(picUrl,0,false);
			params.put("image",url);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl",callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/feed"), params);
	}

	/**
	 * Friend shares are addressed by "userid" instead of the "remoteid" used for groups, and this
	 * entry passes no file, so content is required.
	 */
	public void shareToFriend(String userId,
			String content, String callbackScheme, String callbackId,String description)
			throws MDKException {
		postFriendShareFile(userId, content, null, callbackScheme,
				callbackId,description);
	}

	private void postFriendShareFile(String userId, String content,
									 File file, String callbackScheme, String callbackId,String description)
			throws MDKException {
		if (file == null && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToFriend", scheme);
		Map<String,String> params = new HashMap<String,String>();
		params.put("userid", userId);
		if (file!=null) {
			Uri uri = Uri.fromFile(file);
			String fileScheme = uri.getScheme();
			if (!ContentResolver.SCHEME_FILE.equals(fileScheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误("+fileScheme+")");
			}
			// Friend and player shares upload with type 1.
			String picUrl = uploadImage(uri.getPath(),1,true);
			params.put("image",picUrl);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl",callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/friend"), params);
	}

	public void shareToFriendWithUrl(String userId, String content,
			String callbackScheme, String callbackId,String description)
			throws MDKException {
		postFriendShareUrl(userId, content, null, callbackScheme,
				callbackId, description);
	}

	private void postFriendShareUrl(String userId, String content,
			String picUrl, String callbackScheme, String callbackId,String description)
			throws MDKException {
		if (StringUtils.isEmpty(picUrl) && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToFriendWithUrl", scheme);
		Map<String,String> params = new HashMap<String,String>();
		params.put("userid", userId);
		if(picUrl != null){
			String url = uploadImage(picUrl,1,false);
			params.put("image",url);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl",callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/friend"), params);
	}

	/**
	 * Same request shape as the friend share, posted to the player endpoint; no file is passed, so
	 * content is required.
	 */
	public void shareToPlayer(String userId,
			String content, String callbackScheme, String callbackId,String description)
			throws MDKException {
		postPlayerShareFile(userId, content, null, callbackScheme,
				callbackId,description);
	}

	private void postPlayerShareFile(String userId,String content,
									 File file, String callbackScheme, String callbackId,String description)
			throws MDKException {
		if (file == null && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToPlayer", scheme);
		Map<String,String> params = new HashMap<String,String>();
		params.put("userid", userId);
		if (file!=null) {
			Uri uri = Uri.fromFile(file);
			String fileScheme = uri.getScheme();
			if (!ContentResolver.SCHEME_FILE.equals(fileScheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误("+fileScheme+")");
			}
			String picUrl = uploadImage(uri.getPath(),1,true);
			params.put("image",picUrl);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl",callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/player"), params);
	}

	/**
	 * Passes a null picUrl, so content must be non-empty and no upload happens from this entry.
	 */
	public void shareToPlayerWithUrl(String userId, String content,
			String callbackScheme, String callbackId,String description)
		throws MDKException {
		postPlayerShareUrl(userId, content, null, callbackScheme,
				callbackId, description);
	}

	private void postPlayerShareUrl(String userId,String content,
			String picUrl, String callbackScheme, String callbackId,String description)
			throws MDKException {
		if (StringUtils.isEmpty(picUrl) && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToPlayerWithUrl", scheme);
		Map<String,String> params = new HashMap<String,String>();
		params.put("userid", userId);
		// When picUrl is non-empty it is also non-null, so the "image" value set from content here
		// is always replaced by the uploaded URL in the next block, since HashMap.put overwrites
		// the earlier entry.
		if (!StringUtils.isEmpty(picUrl)) {
			params.put("image", content);
		}
		if(picUrl != null){
			String url = uploadImage(picUrl,1,false);
			params.put("image",url);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl",callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/player"), params);
	}

	/**
	 * The only group-addressed ("remoteid") entry whose file argument is forwarded, so it is the
	 * one that can upload a local image for that audience.
	 */
	public void shareToGZone(String remoteId, String content,
							 File file, String callbackScheme, String callbackId,String description)
			throws MDKException {
		postGZoneShareFile(remoteId, content, file, callbackScheme,
				callbackId,description);
	}

	private void postGZoneShareFile(String remoteId, String content,
									File file, String callbackScheme, String callbackId,String description)
			throws MDKException {

		if (file==null && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToGZone", scheme);
		Map<String,String> params = new HashMap<String,String>();
		params.put("remoteid", remoteId);
		if (file!=null) {
			Uri uri = Uri.fromFile(file);
			String fileScheme = uri.getScheme();
			if (!ContentResolver.SCHEME_FILE.equals(fileScheme)) {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误("+fileScheme+")");
			}
			// GZone file uploads use type 0, like feed uploads, while the URL variant below
			// uploads with type 1.
			String picUrl = uploadImage(uri.getPath(),0,true);
			params.put("image",picUrl);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl",callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/gzone"), params);
	}

	/**
	 * Forwards picUrl, making this the group-addressed path that can share a remote image.
	 */
	public void shareToGZoneWithUrl(String remoteId,
			String content, String picUrl, String callbackScheme,
			String callbackId,String description) throws MDKException {
		postGZoneShareUrl(remoteId, content, picUrl, callbackScheme,
				callbackId, description);
	}

	private void postGZoneShareUrl(String remoteId, String content,
			String picUrl, String callbackScheme, String callbackId,String description)
			throws MDKException {

		if (StringUtils.isEmpty(picUrl) && StringUtils.isEmpty(content))
			throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(content)");
		String scheme = MDKMomo.defaultMDKMomo().getScheme();
		recordCheckLog("shareToGZoneWithUrl", scheme);
		Map<String,String> params = new HashMap<String,String>();
		params.put("remoteid", remoteId);
		// As in the player variant, this content value under "image" is replaced by the uploaded
		// URL whenever picUrl is non-empty.
		if (!StringUtils.isEmpty(picUrl)) {
			params.put("image", content);
		}
		if(picUrl != null){
			String url = uploadImage(picUrl,1,false);
			params.put("image",url);
		}
		if (!StringUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!StringUtils.isEmpty(scheme)) {
			String callbackurl = String.format(
					"%s://talvetra.com?client=momo&backIdentifier=%s", scheme,
					(callbackId == null ? "" : callbackId));
			params.put("callbackurl",callbackurl);
		}
		if (!StringUtils.isEmpty(description))
			params.put("summ", description);
		doPostWithToken((GAMEAPIURL+"/2/share/gzone"), params);
	}
	
	

	/**
	 * Sends the target user id and the free-text reason as given, with no emptiness check and no
	 * check log.
	 */
	public void applyBeFriends(String userId, String content)
			throws MDKException {
		postFriendApply(userId, content);
	}
	
	private void postFriendApply(String userId,String content) throws MDKException {
		Map<String,String> params = new HashMap<String,String>();
		params.put("userid",userId);
		params.put("reason",content);
		doPostWithToken((GAMEAPIURL+"/2/relation/friend/apply"), params);
	}

	public void feedback(String desc, int type) throws MDKException {
		postFeedback(desc,type);
	}

	private void postFeedback(String desc,int type) throws MDKException {
		Map<String,String> params = new HashMap<String,String>();
		params.put("desc",desc);
		params.put("type",type+"");
		// Role id, name and level are read from the default MDKMomo instance at call time;
		// roleLevel is appended to an empty string so it is sent as text.
		params.put("role_id",MDKMomo.defaultMDKMomo().roleId);
		params.put("role_name",MDKMomo.defaultMDKMomo().roleName);
		params.put("level",MDKMomo.defaultMDKMomo().roleLevel+"");
		doPostWithToken((GAMEAPIURL+"/2/feedback/send"), params);
	}

	/**
	 * Returns the list built by fetchQuestions, which is never null but may be empty or partial.
	 */
	public List<MDKQuestion> getQustion() throws MDKException {
		return fetchQuestions();
	}

	private List<MDKQuestion> fetchQuestions() throws MDKException {
		
		List<MDKQuestion> result = new ArrayList<MDKQuestion>();
		
		// Posted with the token and null params, so the request carries no fields of its own.
		String resultString = doPostWithToken((GAMEAPIURL+"/2/feedback/issue"), null);
		
		
		try {
			JSONObject data = new JSONObject(resultString);
			JSONArray jsons = data.optJSONArray("data");
			// A missing or empty "data" array leaves the list empty instead of failing.
			if (jsons !=null && (jsons.length() > 0)) {

				for (int i = 0; i < jsons.length(); i++) {
					MDKQuestion question = new MDKQuestion();
					JSONObject json = jsons.optJSONObject(i);
					// getString throws when a field is missing, which ends the loop while keeping
					// the questions already added; if the third entry lacks "tag", the caller gets
					// the first two.
					question.setId(json.getString("id"));
					question.setTag(json.getString("tag"));
					question.setTitle(json.getString("title"));
					result.add(question);
				}
				return result;
			}
		} catch (JSONException e) {

			// Parse errors are printed and swallowed, so a non-JSON response returns an empty list
			// rather than throwing.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uploads an image and returns the "url" field of the response's "data" object, or an empty
	 * string when that field is absent. With isFilePath, imagePath is a local file: the downscaled
	 * copy from cropImageFile is sent when it exists, otherwise the file itself. Without it,
	 * imagePath is sent as "file_url" for the server to fetch. A file that neither exists nor
	 * decodes into a copy fails with 40105, and a non-JSON response fails with 40104.
	 */
	private String uploadImage(String imagePath,int type,boolean isFilePath)
			throws MDKException {

		String resultString = null;
		Map<String,String> params = new HashMap<String,String>();
		if (isFilePath) {
			// cropFile names the original file; cropImageFile returns a scaled copy only when a
			// side exceeds 640 pixels, otherwise null.
			File cropFile = new File(imagePath);
			File newFile = cropImageFile(cropFile,imagePath);
		
			if (newFile!= null && newFile.exists()) {
				params.put("type",type+"");
				FormFile ff = new FormFile(newFile.getName(), newFile, "file_upload");
				resultString = doPostWithToken((GAMEAPIURL+"/2/upload/image"), params,new FormFile[]{ff});
				log.d("分享裁剪后的图片");
				// The scaled copy is a temporary file removed after its post; the original file is
				// never deleted here.
				FileUtils.deleteFile(null, newFile);
			} else if (cropFile!= null && cropFile.exists()) {
				params.put("type",type+"");
				FormFile ff = new FormFile(cropFile.getName(), cropFile, "file_upload");
				resultString = doPostWithToken((GAMEAPIURL+"/2/upload/image"), params,new FormFile[]{ff});
				log.d("分享没有裁剪的图片");
			} else {
				throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(file not exists)");
			}
		}else{
			// Remote images skip scaling entirely and the server receives only the address.
			params.put("file_url",imagePath);

			resultString = doPostWithToken((GAMEAPIURL+"/2/upload/image"), params);
		}
		try {
			JSONObject data = new JSONObject(resultString);
			JSONObject json = data.optJSONObject("data");
			// optString gives an empty string when "url" is absent, and that empty value becomes
			// the share's "image" entry.
			return json.optString("url");
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);

		}

	}

	/**
	 * Returns a freshly filled UpdateInfo or throws; the update flags come back as strings exactly
	 * as the server sent them.
	 */
	public UpdateInfo checkUpdate() throws MDKException {
		return fetchUpdateInfo();
	}

	private UpdateInfo fetchUpdateInfo() throws MDKException {

		UpdateInfo updateInfo = new UpdateInfo();
		String appId = MDKMomo.defaultMDKMomo().getAppid();
		Map<String,String> params = new HashMap<String,String>();
		params.put("appid",appId);
		// The ticket comes from StringUtils.getStricket and the user agent from the shared SDKKit
		// instance, alongside the app id of the default MDKMomo instance.
		params.put("ticket",StringUtils.getStricket());
		params.put("ua", SDKKit.defaultkit().getUserAgentStr());
		// Unlike every other request in this class, this uses doPost rather than doPostWithToken,
		// so no session token is attached.
		String resultString = doPost((GAMEAPIURL+"/2/appupdate/check"), params);

		try {
			JSONObject data = new JSONObject(resultString);

			// getJSONObject throws when "data" is missing, which is turned into a
			// CLIENT_JSONFORMAT error; the fields below use optString and default to empty
			// strings.
			JSONObject profileJson = data.getJSONObject("data");

			updateInfo.setUpdate(profileJson.optString("update"));
			updateInfo.setMust(profileJson.optString("must"));
			updateInfo.setVersion(profileJson.optString("version"));
			updateInfo.setLink(profileJson.optString("link"));
			updateInfo.setAppName(profileJson.optString("app_name"));
			// The "content" array is converted by toJavaArray; when absent, optJSONArray hands it
			// null.
			updateInfo.setContent(toJavaArray(profileJson
					.optJSONArray("content")));

		} catch (JSONException e) {
			log.d("checkUpadateClose=40104");
			log.d("checkUpadateClose=服务器数据解析失败");

			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}
		return updateInfo;
	}

	// Scales images wider or taller than 640px down into a JPEG in the external cache dir; returns null otherwise.
	private File cropImageFile(File imageFile,String imageFilePath) {
		File newPicFile = null;
		
		// Decodes the full image only to read its size; a path that does not decode yields null,
		// so uploadImage falls back to the original file.
		Bitmap oldBitmap = BitmapFactory.decodeFile(imageFilePath);
		if (oldBitmap == null) {
			return null;
		} else {
			log.d("图片的width=" + oldBitmap.getWidth() + " ,height=" + oldBitmap.getHeight());
			// Example: 1280x960 is requested at 640x640, 1280x480 at 640x480 and 480x1280 at
			// 480x640; an image of 640x640 or smaller matches no branch and null is returned.
			if (oldBitmap.getHeight()> 640 && oldBitmap.getWidth()>640) {
				log.d("上传是宽高都需要剪裁");
				try {
					Bitmap newBitmap = ImageUtil.loadResizedImage(imageFile,640,640);
					if (newBitmap!=null) {
						newPicFile = new File(SDKKit.defaultkit()
								.getContext().getExternalCacheDir(),
								System.currentTimeMillis() + "");
						OutputStream os = new FileOutputStream(newPicFile);
						// Written as JPEG at quality 85 whatever the original format, then the
						// scaled bitmap is recycled to free its pixels.
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
						os.close();
						newBitmap.recycle();
					}
				} catch (Exception e) {
					// Any failure while scaling or writing is printed and swallowed; the result is
					// then whatever newPicFile already holds.
					e.printStackTrace();
				}
			} else if(oldBitmap.getWidth()>640 && oldBitmap.getHeight()<=640){
				log.d("上传是宽需要剪裁");
				try {
					Bitmap newBitmap = ImageUtil.loadResizedImage(imageFile,640,oldBitmap.getHeight());

					if (newBitmap!=null) {
						newPicFile = new File(SDKKit.defaultkit()
								.getContext().getExternalCacheDir(),
								System.currentTimeMillis() + "");
						OutputStream os = new FileOutputStream(newPicFile);
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
						os.close();
						newBitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(oldBitmap.getWidth()<=640 && oldBitmap.getHeight()>640){
				log.d("上传是高需要剪裁");
				try {
					Bitmap newBitmap = ImageUtil.loadResizedImage(imageFile,oldBitmap.getWidth(),640);

					if (newBitmap!=null) {
						newPicFile = new File(SDKKit.defaultkit()
								.getContext().getExternalCacheDir(),
								System.currentTimeMillis() + "");
						OutputStream os = new FileOutputStream(newPicFile);
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
						os.close();
						newBitmap.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return newPicFile;
	}

	/**
	 * Inserts a row into "table_check" through DBManager with the caller's method name and the
	 * scheme, passing 3 and "50107" through unchanged, then prints the same scheme to Logcat at
	 * info level.
	 */
	private void recordCheckLog(String prefix, String scheme) {
		DBManager.insertDBbugLog("table_check",3, prefix, "50107", scheme);
		caseNo = 7;
		Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:"
				+ scheme + logFooter);
	}
}

/*
 * Connects game-side requests to a social game SDK and reports every outcome through static
 * MomoCallBack methods. One instance wraps an Activity, which each SDK call and file operation
 * uses. The request methods load friend, nearby, rank and user-info lists, send friend requests,
 * share to a friend or a feed, and save a photo to the gallery. Each result is reported under a
 * numeric category code: 1 friends, 2 nearby, 3 friend rank, 4 world rank, 5 area rank and 6 user
 * info. Every failure handler clears the stored login through MomoLogin.clearAuth when the error
 * code marks the token as expired or invalid.
 */
package com.dorviria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.MDKRank;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.dorviria.synctask.BaseTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class UserList {
	/**
	 * Set by the constructor and used by every request; getApplicationContext and all SDK calls
	 * dereference it, so it must not be null.
	 */
	Activity m_activity = null;
	private Context getApplicationContext() {
		return m_activity.getApplicationContext();
	}
	public UserList(Activity activity) {
		m_activity = activity;
		mdkInfo = new MDKInfo();
	}
	/**
	 * Holds the running save task until its onTaskFinish clears it; a new save request overwrites
	 * the reference without touching an earlier task.
	 */
	SavePhotoTask savePhotoTask = null;
	/**
	 * Public, so callers may change it; it is passed as the summary argument of both share calls.
	 */
	public String m_Summ = "麻将大战-势不可挡!";
	/**
	 * Shared by the friend and nearby list requests; the user-info request builds its own MDKInfo.
	 */
	MDKInfo mdkInfo = null;
	/**
	 * Callback fields are created once and reused by every request of their kind, so overlapping
	 * requests report into the same handlers.
	 */
	HttpCallBack<List<MDKUser>> friendListCallBack = new HttpCallBack<List<MDKUser>>() {
		@Override
		public void doSucess(List<MDKUser> response, String... params) {
			// A null or empty list produces no per-user calls, but the closing
			// onLoadUserDataSuccessed call is still made, so the caller always gets an end marker
			// on success.
			if(response != null) {
				for (MDKUser user : response) {
					MomoCallBack.onLoadUserDataSuccess(user, 1, "");// 1表示好友
				}
			}
			Log.d("==================", "ok");
			MomoCallBack.onLoadUserDataSuccessed(1, "");
		}
		@Override
		public void doFailure(Exception exception, int errorCode) {
			// The login is dropped before the failure is reported, so the game sees a cleared
			// session when it handles the failure.
			if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
				MomoLogin.clearAuth();
			MomoCallBack.onLoadUserDataFail(1, "", errorCode, exception.getMessage());
		}
		@Override
		public void doCancel() {		
		}		
	};	
	HttpCallBack<List<MDKUser>> nearByListCallBack = new HttpCallBack<List<MDKUser>>() {		
		@Override
		public void doSucess(List<MDKUser> response, String... params) {
			if(response != null) {
				for (MDKUser user : response) {
					Log.d("==============", "GetFriendsTask:user.getDistance:"+user.getName()+","+user.getDistance());
					MomoCallBack.onLoadUserDataSuccess(user, 2, "");//2表示附近
				}
			}
			MomoCallBack.onLoadUserDataSuccessed(2, "");
		}	
		@Override
		public void doFailure(Exception exception, int errorCode) {
			if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
				MomoLogin.clearAuth();
			MomoCallBack.onLoadUserDataFail(2, "", errorCode, exception.getMessage());
		}	
		@Override
		public void doCancel() {		
		}		
	};	
	HttpCallBack<MDKUser> userInfoCallBack = new HttpCallBack<MDKUser>() {		
		@Override
		public void doSucess(MDKUser response, String... params) {
			// The response is dereferenced directly, so this path expects a non-null user.
			Log.d("Texas", "GetOtherUserDataTaskuser.getDistance:"+response.toString());
			MomoCallBack.onLoadUserDataSuccess(response, 6, "");//6表示用户信息
			MomoCallBack.onLoadUserDataSuccessed(6, "");
		}	
		@Override
		public void doFailure(Exception exception, int errorCode) {
			if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
				MomoLogin.clearAuth();
			MomoCallBack.onLoadUserDataFail(6, "", errorCode, exception.getMessage());
		}		
		@Override
		public void doCancel() {		
		}		
	};
	
	/**
	 * Friend-request results are reported without the error code or message, unlike the list
	 * loads.
	 */
	HttpCallBack<Object> applyBeFriendsCallBack =  new HttpCallBack<Object> (){
		@Override
		public void doSucess(Object response, String... params) {
			MomoCallBack.onRequestAddFriendSuccess();
		}
		@Override
		public void doFailure(Exception exception, int errorCode) {
			if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
				MomoLogin.clearAuth();
			MomoCallBack.onRequestAddFriendFail();
		}		
		@Override
		public void doCancel() {		
		}	
	};
	HttpCallBack<Object> shareToFriendCallBack = new HttpCallBack<Object> (){
		@Override
		public void doSucess(Object response, String... params) {
			MomoCallBack.onRequestShareSuccess();
		}
		@Override
		public void doFailure(Exception exception, int errorCode) {
			if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
				MomoLogin.clearAuth();
			MomoCallBack.onRequestShareFail();
		}		
		@Override
		public void doCancel() {		
		}	
	};
	/**
	 * Uses the same success and failure calls as the friend share, so the caller cannot tell the
	 * two share kinds apart from the result.
	 */
	HttpCallBack<Object> shareToFeedCallBack = new HttpCallBack<Object> (){
		@Override
		public void doSucess(Object response, String... params) {
			MomoCallBack.onRequestShareSuccess();
		}
		@Override
		public void doFailure(Exception exception, int errorCode) {
			if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
				MomoLogin.clearAuth();
			MomoCallBack.onRequestShareFail();
		}		
		@Override
		public void doCancel() {		
		}	
	};
	/**
	 * If the SDK throws MDKException here, it is only printed and no MomoCallBack method is
	 * called, so the caller gets no result for that request.
	 */
	public void onRequestGetFriendList() {
		try {
			mdkInfo.getFriendList(m_activity, friendListCallBack, MDKAuthType.All);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	/**
	 * nIndex and nCount are passed as the paging start and size of the nearby query.
	 */
	public void onRequestGetNearByList(int nIndex, int nCount) {
		try {
			mdkInfo.getNearbyPlayerList(m_activity, nearByListCallBack, MDKSexType.Unknown, 
					MDKTimeType.DAY_3,false,nIndex,nCount);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The rank callbacks are built per call because they capture scoreType and echo it back, which
	 * lets the caller match results to concurrent rank requests. For example, scoreType "2" is
	 * sent to the SDK as the int 2 and reported back as "2".
	 */
	public void onRequestGetRankWorldList(int nCount, final String scoreType ) {
		try {
			HttpCallBack<MDKRankList> worldRankListCallBack = new HttpCallBack<MDKRankList>() {		
				@Override
				public void doSucess(MDKRankList response, String... params) {
					if(response != null) {
						for (MDKUser user : response) {
							MomoCallBack.onLoadUserDataSuccess(user, 4, scoreType);//4表示世界
						}
					}
					MomoCallBack.onLoadUserDataSuccessed(4, scoreType);
				}	
				@Override
				public void doFailure(Exception exception, int errorCode) {
					if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
						MomoLogin.clearAuth();
					MomoCallBack.onLoadUserDataFail(4, scoreType, errorCode, exception.getMessage());
				}		
				@Override
				public void doCancel() {		
				}		
			};	
			MDKRank rank = new MDKRank();
			// Only MDKException is caught, so a scoreType that Integer.parseInt rejects throws
			// NumberFormatException to the caller before any request is sent.
			rank.getWorldRankList(m_activity, worldRankListCallBack, Integer.parseInt(scoreType), nCount);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	public void onRequestGetRankFriendList(int nCount, final String scoreType ) {
		try {
			HttpCallBack<MDKRankList> friendRankListCallBack = new HttpCallBack<MDKRankList>(){
				@Override
				public void doSucess(MDKRankList response, String... params) {
					if(response != null) {
						for (MDKUser user : response) {
							MomoCallBack.onLoadUserDataSuccess(user, 3, scoreType);//3表示朋友
						}
					}
					MomoCallBack.onLoadUserDataSuccessed(3, scoreType);
				}	
				@Override
				public void doFailure(Exception exception, int errorCode) {
					if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
						MomoLogin.clearAuth();
					MomoCallBack.onLoadUserDataFail(3, scoreType, errorCode, exception.getMessage());
				}		
				@Override
				public void doCancel() {		
				}		
			};	
			MDKRank rank = new MDKRank();
			rank.getFriendRankList(m_activity, friendRankListCallBack, Integer.parseInt(scoreType), nCount);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	public void onRequestGetRankAreaList(int nCount, final String scoreType ) {
		try {
			HttpCallBack<MDKRankList> areaRankListCallBack = new HttpCallBack<MDKRankList>() {		
				@Override
				public void doSucess(MDKRankList response, String... params) {
					if(response != null) {
						for (MDKUser user : response) {
							MomoCallBack.onLoadUserDataSuccess(user, 5, scoreType);//5表示本地
						}
					}
					MomoCallBack.onLoadUserDataSuccessed(5, scoreType);
				}	
				@Override
				public void doFailure(Exception exception, int errorCode) {
					if (MDKError.SERVER_TOKEN_EXPIRED == errorCode || MDKError.SERVER_TOKEN_INVALIDATE == errorCode)
						MomoLogin.clearAuth();
					MomoCallBack.onLoadUserDataFail(5, scoreType, errorCode, exception.getMessage());
				}		
				@Override
				public void doCancel() {		
				}		
			};	
			MDKRank rank = new MDKRank();
			// Unlike the world and friend rank calls, the area rank call takes an extra boolean,
			// passed as false.
			rank.getAreaRankList(m_activity, areaRankListCallBack, Integer.parseInt(scoreType), false, nCount);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}	
	public void onRequestGetOtherUserData(String userMomoID) {
		try {
			MDKInfo info = new MDKInfo();
			// Results go to the shared userInfoCallBack under category 6.
			info.getUserInfo(m_activity, userInfoCallBack, userMomoID);
			
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	public void onRequestAddFriend(String momoUserID) {
		try {
			MDKOperate mdkOperate = new MDKOperate();
			mdkOperate.applyBeFriends(m_activity, applyBeFriendsCallBack, momoUserID , "");
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Both share calls send these two constants together with m_Summ.
	 */
	private static final String m_Scheme = "com.pelrotia.game.gmnn";
	private static final String m_CallBackId = "U123";
	public void onRequestShareToUser(String momoUserID,String shareMessage, String fileName) {
		try {
			MDKOperate mdkOperate = new MDKOperate();
			mdkOperate.shareToFriend(m_activity, shareToFriendCallBack, momoUserID, shareMessage,m_Scheme, m_CallBackId, m_Summ);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}	
	public void onRequestShareToSheet(String shareMessage, String fileName) {
		try {
			// exists() resolves fileName as given, while the copy below writes under the app's
			// files directory. A plain name such as "share.png" that is not found as given is read
			// from the asset "share.png" and written to <filesDir>/share.png.
			File image = new File(fileName);
			try {
				// copy the asset of that name into the app's files directory if it is not on disk
				if(!image.exists()) {
				   String strPath = m_activity.getFilesDir().getAbsolutePath();
				   strPath=strPath.concat("/");
				   strPath=strPath.concat(fileName);
				   InputStream ins = m_activity.getResources().getAssets().open(fileName);
				   File outFile = new File(strPath);
				   OutputStream os =new FileOutputStream(outFile);
				   // Copies in 8192-byte chunks until read returns -1 at end of stream. Each write
				   // uses bytesRead so that a short final chunk is written without stale buffer
				   // bytes.
				   byte[] buffer = new byte[8192];
				   int bytesRead;
			       for(;;) {
			           bytesRead = ins.read(buffer, 0, 8192);
			           if(bytesRead == -1) break;
			           os.write(buffer, 0, bytesRead);
			       }
			       os.close();
			       ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			MDKOperate mdkOperate = new MDKOperate();
			// The image argument is passed as null.
			mdkOperate.shareToFeed(m_activity, shareToFeedCallBack, shareMessage, null,m_Scheme, m_CallBackId, m_Summ);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the gallery save as a BaseTask. executeTask does the work and signals failure by
	 * throwing MDKException, which this class handles in onTaskError.
	 */
	private class SavePhotoTask extends BaseTask<Object, Object, Object> {
		String photoFileName = null;
		public SavePhotoTask(Context context, String fileName) {
		    super(context);
		    this.photoFileName = fileName;
		}
		@Override
		protected Object executeTask(Object... params) throws MDKException {
			// The path comes from onRequestSavePhoto; the decoded bitmap is inserted into the
			// MediaStore under the title "cameraPhoto" with an empty description.
			Bitmap bitmap = BitmapFactory.decodeFile(photoFileName);
			String picPath = MediaStore.Images.Media.insertImage(
					m_activity.getContentResolver(), bitmap,
					"cameraPhoto", "");

			// insertImage returns null when the insert fails, and that is turned into the task's
			// failure path.
			if (picPath == null) {
				throw new MDKException();
			} else {
				String strText="file://";
				strText+=Environment.getExternalStorageDirectory();
				strText+=picPath;
				// A media-mounted broadcast is sent for that URI. If sending throws, the same
				// string is passed to MediaScannerConnection.scanFile instead.
				Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse(strText));
				try {
					m_activity.sendBroadcast(intent);
				} catch (Exception e) {
					MediaScannerConnection.scanFile(m_activity,new String[] { strText.toString() }, null, null);
				}
			}
			return null;
		}
		@Override
		protected void onTaskSuccess(Object result) {
		   MomoCallBack.onSavePhotoSuccess();
		}
		@Override
		protected void onTaskError(MDKException e) {
			// Same token-expiry rule as the HTTP callbacks, applied before the save failure is
			// reported.
			if(e.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || e.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE) {
				MomoLogin.clearAuth();
			}
		    MomoCallBack.onSavePhotoFail();
		}
		@Override
		protected void onTaskFinish() {
		    // Clears the owner's reference once the task ends, so savePhotoTask is null whenever
		    // no save has been started since.
		    savePhotoTask = null;
		}
	}
	public void onRequestSavePhoto(String fileName) {
		Log.d("umeng",fileName);
		// Each call starts a new task and replaces the stored reference.
		savePhotoTask = new SavePhotoTask(m_activity, fileName);
		savePhotoTask.execute();
	}  
	protected void onDestroy() {		
	}
}

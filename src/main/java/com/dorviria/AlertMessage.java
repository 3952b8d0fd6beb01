/*
 * Funnels game requests onto one Android Handler, so that dialogs, SDK calls, activity launches
 * and system services run on the thread that created it, while callers on any thread can post.
 * onCreateHandleMessage must run first: it stores the activity, login and user-list helpers,
 * creates the shared map and the pending-user queue, and builds the Handler. Each onSendMessage
 * overload puts a request code in Message.what, plus optional int args and a String in obj. The
 * String-payload overload also parks data in s_messageMap under the key string, which the pay and
 * share cases read and then remove. Some cases report back to native code through MomoCallBack.
 */
package com.dorviria;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baiyou.BullFight.BullFight;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.dorviria.util.StringUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi") public class AlertMessage {
	/**
	 * Request codes travel in Message.what and are matched exactly by the handler's switch, so
	 * they only need to be distinct; gaps in the numbering have no effect.
	 */
	public static final int MSG_REQUEST_EXITGAME = 90;
	public static final int MSG_REQUEST_LOGIN = 91;  //请求登陆陌陌
	public static final int MSG_REQUEST_LOGOUT = 92;  
	public static final int MSG_REQUEST_BINGING = 93;  	//请求陌陌账号绑定
	public static final int MSG_REQUEST_GETFRIEND_LIST = 102;    //请求获取陌陌好友列表
	public static final int MSG_REQUEST_GETNEARBY_LIST = 103;    //请求获取周边玩家列表
	public static final int MSG_REQUEST_GET_RANK_FRIEND_LIST = 104;   //请求获取陌陌好友排行榜
	public static final int MSG_REQUEST_GET_RANK_WORLD_LIST = 105;   //请求获取世界好友排行榜
	public static final int MSG_REQUEST_GET_RANK_AREA_LIST = 106;   //请求获取玩家所在地区排行榜
	public static final int MSG_REQUEST_GET_OTHER_USERDATA = 107;   //请求其它玩家的个人资料
	/**
	 * Posted when one profile fetch is done, so the handler can start the oldest id waiting in
	 * s_requestOtherUserList.
	 */
	public static final int MSG_REQUEST_REQUEST_OTHER_USERDATA_FINISHED = 108;   //请求玩家个人资料完毕
	public static final int MSG_REQUEST_ADD_FRIEND = 109;   //请求加为陌陌好友
	public static final int MSG_REQUEST_SHARE_TO_USER = 110;   //请求私聊分享
	public static final int MSG_REQUEST_SHARE_TO_SHEET = 111;   //请求约聊分享
	public static final int MSG_REQUEST_SAVE_PHOTO = 112;   //保存陌陌图片
	public static final int MSG_REQUEST_SHAKE = 113;   //手机震动
	/**
	 * Posted by onSetUmengUpdated; the handler shows the update dialog only if s_bLoginDlgLoaded
	 * is also true at that moment.
	 */
	public static final int MSG_CHECK_UMENG_UPDATED = 114;
	public static final int MSG_REQUEST_GOTO_TIEBA = 117;    //请求进入陌陌贴吧
	public static final int MSG_REQUEST_GOTO_FEED_BACK = 118;    //请求进入陌陌个人中心
	public static final int MSG_REQUEST_PAY = 120;    //请求陌陌支付
	public static final int MSG_GET_DEVICE_TOKEN = 121;    //获取设备token值
	public static final int MSG_READ_VERSION = 122;    //读取版本号
	public static final int MSG_UMENG_FORCE_UPDATE = 123;    //友盟强制更新
	public static final int MSG_PERSONAL_CENTER_UPDATE = 124;    //进入个人中心
	public static final int MSG_MAKE_PHONE_CALL = 200;    //调用android系统拨打电话
	public static final int MSG_CLIP_NOTE = 201;    //封装了android系统的剪切板
	public static final int MSG_START_APP = 202;    //启动Android第三方app
	public static final int MSG_START_QQ = 203;    //调用qq的临时会话
	
	
	/**
	 * Assigned only in onCreateHandleMessage and null until then, so every overload except the
	 * String-payload one throws NullPointerException if called earlier.
	 */
	private static Handler s_handleMessage  = null;
	
	public static void onSendMessage(int nMessage) {
		s_handleMessage.sendEmptyMessage(nMessage);
	}
	
	/**
	 * The delay is in milliseconds, per Handler.sendEmptyMessageDelayed, and counts from the time
	 * of the call.
	 */
	public static void onSendMessageDelayTime(int nMessage, int nDelayTime) {
		s_handleMessage.sendEmptyMessageDelayed(nMessage, nDelayTime);
	}
	
	/**
	 * Leaves arg2 at 0 and obj null, so a case that also reads arg2 (nearby list) receives 0 for
	 * it.
	 */
	public static void onSendMessage(int nMessage, int nParam) {
		Message msg = new Message();																	
		msg.what = nMessage;
		msg.arg1 = nParam;
		s_handleMessage.sendMessage(msg);
	}
	
	public static void onSendMessage(int nMessage, int nParam1, int nParam2) {
		Message msg = new Message();																	
		msg.what = nMessage;
		msg.arg1 = nParam1;
		msg.arg2 = nParam2;
		s_handleMessage.sendMessage(msg);
	}
	
	/**
	 * Rank-list requests use this form: the handler passes arg1 and obj, cast to String, to the
	 * user-list helper.
	 */
	public static void onSendMessage(int nMessage, int nParam, String strParam) {
		Message msg = new Message();																	
		msg.what = nMessage;
		msg.arg1 = nParam;
		msg.obj = strParam;
		s_handleMessage.sendMessage(msg);
	}
	
	/**
	 * Used by cases that read only obj as a String, such as add friend, save photo, phone call,
	 * clipboard, start app and the chat launch.
	 */
	public static void onSendMessage(int nMessage, String strParam) {
		Message msg = new Message();																	
		msg.what = nMessage;
		msg.obj = strParam;
		s_handleMessage.sendMessage(msg);
	}
	
	//strData按strParam存入s_messageMap, 由消息处理时取出
	public static void onSendMessage(int nMessage, String strParam, String strData) {
		Message msg = new Message();																	
		msg.what = nMessage;
		msg.obj = strParam;
		// The data is stored before the message is sent, so the handler always finds it. Two sends
		// with the same key before either is handled overwrite each other: the first handled reads
		// the newer data and removes it, and the second then gets null and does nothing. Before
		// initialisation, nothing is stored or sent.
		if(s_messageMap != null && s_handleMessage != null) {
			s_messageMap.put(strParam, strData);
			s_handleMessage.sendMessage(msg); 
		}
			
	}
	
	
	
	static BullFight s_activity = null;
	static MomoLogin s_momoLogin = null;
	static UserList s_momoUserList = null;
	/**
	 * Wrapped with Collections.synchronizedMap, so a put from a sender thread and the handler's
	 * get/remove on the same map need no extra locking.
	 */
	static Map <String, String > s_messageMap = null;
	/**
	 * Holds user ids waiting for a profile fetch, oldest first; new ids go on the end and the head
	 * is removed.
	 */
	static List <String > s_requestOtherUserList = null;
	static Context getContext(){
		return BullFight.getContext();
	}
	public static void onLogOut(){
		MDKMomo.defaultMDKMomo().logout();
	}
	
	/**
	 * Written by onSetUmengUpdated and read by the MSG_CHECK_UMENG_UPDATED case, which keeps it
	 * after use.
	 */
	public static UpdateResponse  s_UpdateResponse = null;
	
	/**
	 * Stores the response before posting, so the handler sees it when the check message runs.
	 */
	public static void onSetUmengUpdated(UpdateResponse updateInfo){
		s_UpdateResponse = updateInfo;
		onSendMessage(AlertMessage.MSG_CHECK_UMENG_UPDATED);
	}
	
	/**
	 * Gate for the update dialog: the check case shows it only while this is true and resets it to
	 * false after one attempt, so a later check does nothing until something sets it again.
	 */
	public static boolean s_bLoginDlgLoaded = false;
	
	//截屏保存到文件, 仅在截图为空时返回false
	public static boolean getScreenShot(String sFileName, String sType, int id) {
		boolean bResult = true;
		Log.d("getScreenShot:" + sFileName + "," + sType, "getScreenShot:" + sFileName + "," + sType); 
		if(s_activity != null) { 
	        View view = s_activity.getWindow().getDecorView();
	        // The drawing cache holds a bitmap of the whole decor view; getDrawingCache can return
	        // null, for instance for a view with zero size, which is the false branch below.
	        view.setDrawingCacheEnabled(true);  
	        view.buildDrawingCache();  
	        Bitmap bitmap = view.getDrawingCache();  
	        if(bitmap != null) {
	            FileOutputStream out = null;
	            try {  
	                out = new FileOutputStream(sFileName);  
	                if("jpg".equals(sType))  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
	                else                   bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  
	                if (out != null) {  
	                    out.flush();  
	                    out.close();  
	                }  
	                System.out.println("file" + sFileName + "output done.");  
	            } catch (Exception e) {  
	                e.printStackTrace();  
	                // On failure the stream is closed so the file handle is not left open; an
	                // error during that close is ignored.
	                try {
	                    if (out != null) out.close();
	                } catch (Exception closeError) {
	                }
	            }  
	        } else{
	        	System.out.println("bitmap is NULL!");  
	        	bResult = false;
	        }
		}
		return bResult;  
    }
	
	/**
	 * Call once before any send, on a thread with a Looper: new Handler() binds to the calling
	 * thread's Looper. Calling it again replaces the handler and starts with an empty map and
	 * queue.
	 */
	public static void onCreateHandleMessage(BullFight activity, MomoLogin momoLogin, UserList momoUserList) {
		s_activity = activity;
		s_momoLogin = momoLogin;
		s_momoUserList = momoUserList;
		s_messageMap = Collections.synchronizedMap(new HashMap <String, String >());
		s_requestOtherUserList = new ArrayList <String>();
		
		s_handleMessage = new Handler(){
			public void handleMessage(final Message msg){
				 switch(msg.what) {
				    case MSG_REQUEST_EXITGAME:{
						// Cancel only dismisses; confirm calls System.exit(0), which ends the
						// process at once.
						new AlertDialog.Builder(getContext())
							.setTitle("提示").setMessage("确定要退出游戏吗？")
				            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        }
				            })
	                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	System.exit(0);
	                        }
	                        }).show();
						}
					break;
				    case MSG_REQUEST_LOGOUT:{
						new AlertDialog.Builder(getContext())
							.setTitle("提示").setMessage("确定要注销吗？")
				            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        }
				            })
	                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                        // Logs out of the SDK first, then lets native code know through
	                        // MomoCallBack.
	                        public void onClick(DialogInterface dialog, int which) {
	                        	onLogOut();
				        		MomoCallBack.onUserLogout();
	                        }
	                        }).show();
						}
					break;
				    case MSG_REQUEST_LOGIN:{
				        Log.d("umeng", "onCreateHandleMessage onRequestMomoLogin");
				        s_momoLogin.onRequestMomoLogin();
						}
					break;
				    case MSG_REQUEST_BINGING:{
				        Log.d("umeng", "onCreateHandleMessage onRequestMomoLogin");
				        s_momoLogin.onRequestMomoBinging();
						}
					break;
					

					// Either SDK exception shows the same toast, and the handler carries on with
					// later messages.
					case MSG_REQUEST_GOTO_TIEBA:{
						try {  
				             Intent it = new MDKLaunch().getMomobaActivityIntent(getContext());
				            
				             getContext().startActivity(it);
			    
						}catch (MDKSupportException e) {
						    Toast.makeText(getContext(), "陌陌客户端版本过低或未安装", Toast.LENGTH_LONG).show();
						    e.printStackTrace();
						}catch (MDKException e) {
							Toast.makeText(getContext(), "陌陌客户端版本过低或未安装", Toast.LENGTH_LONG).show();
						    e.printStackTrace();
						}
				    }
					break;

					case MSG_REQUEST_GOTO_FEED_BACK:{
						   Intent it = new MDKLaunch().getPersionalCenterActivityIntet(getContext());   
						   getContext().startActivity(it);
					    }
						break;
						
					// Example: onSendMessage(MSG_REQUEST_PAY, "P1 ", "T9") stores "P1 " -> "T9";
					// here the untrimmed key finds "T9" and buyPayment("P1", "T9") runs with the
					// trimmed id. The entry is removed even when no trade id was found.
					case MSG_REQUEST_PAY:{
						String strPayID = (String)msg.obj;
						if(strPayID != null) {
							String strTradeID = s_messageMap.get(strPayID);
							if(strTradeID != null){
								 Log.d("request momo pay...", strPayID.trim() + "..." + strTradeID);
								 s_momoLogin.buyPayment(strPayID.trim(), strTradeID);
							}
							s_messageMap.remove(msg.obj);
						}
				    }
					break;
					
				    case MSG_REQUEST_GETFRIEND_LIST:
				    	s_momoUserList.onRequestGetFriendList();
					break;
				    case MSG_REQUEST_GETNEARBY_LIST:
				    	// Both values come from the two-int onSendMessage overload; other
				    	// overloads leave arg2 at 0.
				    	s_momoUserList.onRequestGetNearByList(msg.arg1, msg.arg2);
					break;
				    case MSG_REQUEST_GET_RANK_FRIEND_LIST:
				    	s_momoUserList.onRequestGetRankFriendList(msg.arg1, (String)msg.obj);
					break;
				    case MSG_REQUEST_GET_RANK_WORLD_LIST:
				    	s_momoUserList.onRequestGetRankWorldList(msg.arg1, (String)msg.obj);
					break;
				    case MSG_REQUEST_GET_RANK_AREA_LIST:
				    	s_momoUserList.onRequestGetRankAreaList(msg.arg1, (String)msg.obj);
					break;
				    case MSG_REQUEST_GET_OTHER_USERDATA:
				    	// While the queue is empty, the request starts at once and is not queued;
				    	// otherwise it is appended behind the waiting ids.
				    	if(s_requestOtherUserList.isEmpty()){
				    		s_momoUserList.onRequestGetOtherUserData((String)msg.obj);
				    	}else{
				    		s_requestOtherUserList.add((String)msg.obj);
				    	}
					break;
				    case MSG_REQUEST_REQUEST_OTHER_USERDATA_FINISHED:
				    	// Fetches the oldest waiting id and then removes it from the head; with an
				    	// empty queue this message does nothing.
				    	if(!s_requestOtherUserList.isEmpty()){
				    		String strUserID = s_requestOtherUserList.get(0);
				    		s_momoUserList.onRequestGetOtherUserData(strUserID);
				    		s_requestOtherUserList.remove(0);
				    	}
					break;
				    case MSG_REQUEST_ADD_FRIEND:
				    	s_momoUserList.onRequestAddFriend((String)msg.obj);
					break;
				    case MSG_REQUEST_SHARE_TO_USER:{
						String strText = (String)msg.obj;
						if(strText != null) {
							// The whole key looks up the message, and the key split on commas
							// gives the other arguments. With two or more parts, the first is the
							// target and the second the third argument; otherwise the whole key is
							// the target and an empty string is passed.
							String[] text = StringUtils.str2Arr(strText, ",");
							String strMessage = s_messageMap.get(strText);
							if(strMessage != null){
								if(text.length >= 2)
									s_momoUserList.onRequestShareToUser(text[0], strMessage, text[1]);
								else
									s_momoUserList.onRequestShareToUser(strText, strMessage, "");
							}
							s_messageMap.remove(msg.obj);
						}
				    }
					break;
				    case MSG_REQUEST_SHARE_TO_SHEET: {
						String strText = (String)msg.obj;
						if(strText != null) {
							String strMessage = s_messageMap.get(strText);
							if(strMessage != null){
								// Unlike the user share, the key is passed whole; the map entry is
								// removed whether or not a message was found.
								s_momoUserList.onRequestShareToSheet(strText, strMessage);
							}
							s_messageMap.remove(msg.obj);
						}
				    }
					break;
				    case MSG_REQUEST_SAVE_PHOTO:
				    	s_momoUserList.onRequestSavePhoto((String)msg.obj);
					break;
				    case MSG_REQUEST_SHAKE:
					      try{
					          // Vibrates for 300 ms; any exception, such as a missing service, is
					          // only printed, so the handler keeps running.
					          Vibrator vibrator =(Vibrator) s_activity.getSystemService(Context.VIBRATOR_SERVICE);
					          vibrator.vibrate(300);
					      }catch(Exception e){
					          e.printStackTrace();
					      }
					break;
				    case MSG_CHECK_UMENG_UPDATED:{
							// Needs both the stored response and the login-dialog flag. The flag
							// is cleared even if showing the dialog throws, while s_UpdateResponse
							// stays set.
							if(s_UpdateResponse != null && s_bLoginDlgLoaded) {
								try{
									Log.d("umeng", s_UpdateResponse.version);
									UmengUpdateAgent.showUpdateDialog(s_activity, s_UpdateResponse);
									Log.d("umeng", s_UpdateResponse.version);
								}
								catch (Exception e)
								{
									Log.d("umeng", "update:"+e.getMessage());
								}
								s_bLoginDlgLoaded = false;
							}
						}
					break;
					
					
					case MSG_GET_DEVICE_TOKEN: {
						// Device token and app version go back to native code through MomoCallBack
						// as soon as the message is handled.
						MomoCallBack.onGetDeviceToken( BullFight.getDeviceToken());
					}	
					break;
					case MSG_READ_VERSION: {
						MomoCallBack.onGetAppVersion( BullFight.getVerion());
					}	
					break;
					case MSG_UMENG_FORCE_UPDATE: {
						UmengUpdateAgent.forceUpdate(getContext());
					}	
					break;
					case MSG_PERSONAL_CENTER_UPDATE: {
					    // Builds the same intent as MSG_REQUEST_GOTO_FEED_BACK.
					    Intent it = new MDKLaunch().getPersionalCenterActivityIntet(getContext());   
					    getContext().startActivity(it);
					}	
					break;
					
					case MSG_MAKE_PHONE_CALL:{
						String number = (String)msg.obj;
					    // ACTION_CALL dials directly rather than opening the dialer and needs the
					    // CALL_PHONE permission.
					    Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+number));  
					    getContext().startActivity(intent); 
					}
					
					break;
					
					
					
					case MSG_CLIP_NOTE:{
						String clipStr = (String)msg.obj;
				        ClipboardManager clipboard = (ClipboardManager)s_activity.getSystemService(Context.CLIPBOARD_SERVICE); 
				        // The clip has a null label and plain-text content; the toast is shown
				        // after it is set.
				        clipboard.setPrimaryClip(ClipData.newPlainText(null, clipStr));
						Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
					}
					break;
					
					case MSG_START_APP:{
						try {
							String appPackageName = (String)msg.obj;
							// Any exception while looking up or starting the package's launch
							// intent is caught and shown as a failure toast.
							Intent intent = s_activity.getPackageManager().getLaunchIntentForPackage(appPackageName);
							s_activity.startActivity(intent);								
						}catch (Exception e) {
							Toast.makeText(AlertMessage.getContext(), 
									"应用打开失败",
									Toast.LENGTH_LONG).show();	
							System.out.println(e.toString());
						}
					}
					break;
					
					case MSG_START_QQ:{
						// Launches only if the package is installed, with obj appended to the URI
						// as its last parameter; otherwise a toast asks the user to install it.
						if(BullFight.isAppInstalled("com.tencent.mobileqq")){
							String qq = (String)msg.obj;
							String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
							Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							s_activity.startActivity(intent);	
						}
						else{
							Toast.makeText(AlertMessage.getContext(), 
								"目前您未安装QQ，需要安装才能使用",
								Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
			}
		};
	}
}

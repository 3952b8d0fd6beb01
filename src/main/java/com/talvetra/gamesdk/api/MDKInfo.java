/*
 * Runs asynchronous lookups of the caller's profile, single users, groups, the group list, friend
 * lists, nearby players, nearby users, user batches and the caller's momoid, and returns each
 * result through an HttpCallBack. Every public method first passes its callback to
 * TaskErrorLogUtils.callBackNullException, then builds a PersonalInfoTask that carries a
 * TaskConstant type code and the request arguments, and starts it. The task's fetchData switches
 * on that code to call the matching PersionalInfoHttpManager method and stores the answer in its
 * result field. notifySuccess then hands that field to the callback, while onTaskError logs the
 * failure. Only getPersonMomoId can run its task through MDKPersionalCenterActivity instead of the
 * pool.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.contant.TaskConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.PersionalInfoHttpManager;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.util.MDKZodiacType;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.List;

/**
 * 相关信息管理类，相关信息如：
 * 
 * 		个人信息、用户信息、用户好友信息、附近的玩家信息、群组信息、群组列表信息
 * 
 * @使用说明：有关个人信息的sdk处理接口类
 */
public class MDKInfo {


	 /**
     * 获取个人信息接口，需要参数:
     * 		1.回调函数
     */
	public void getPersonalInfo(Activity activity, HttpCallBack<MDKPersional> persionaCallBack)throws MDKException{

    	// The callback is checked up front with the public method name as the label; the task's
    	// own null branch in notifySuccess logs under the callback name instead.
    	TaskErrorLogUtils.getInstance().callBackNullException(persionaCallBack, "persionalCallBack", "public_getPersonalInfo");
    	// Uses the four-argument constructor, so every filter field stays null, false or zero and
    	// fetchData needs only the type code.
    	PersonalInfoTask<MDKPersional> personalInfoTask = new PersonalInfoTask<MDKPersional>(activity,persionaCallBack, "persionalCallBack",TaskConstant.CB_PERSIONALINFO);
		personalInfoTask.executeTaskPool();
	}


	 /**
     * 获取用户信息接口，需要参数:
     * 		1.回调函数
     * 		2.用户momoid
     */
	public void getUserInfo(Activity activity, HttpCallBack<MDKUser> userCallBack,String momoid)throws MDKException{

    	TaskErrorLogUtils.getInstance().callBackNullException(userCallBack, "userCallBack", "public_getUserInfo");
    	// The momoid enters through the String constructor and is stored as stringParam, which the
    	// CB_USERINFO case passes to getUserInfo.
    	PersonalInfoTask<MDKUser> userInfoTask = new PersonalInfoTask<MDKUser>(activity,userCallBack, "userCallBack",TaskConstant.CB_USERINFO,momoid);
    	userInfoTask.executeTaskPool();
	}


	 /**
     * 获取群组信息接口，需要参数:
     * 		1.回调函数
     * 		2.群组id
     */
	public void getGroupInfo(Activity activity, HttpCallBack<MDKGroup> groupCallBack,String groupId)throws MDKException{

    	TaskErrorLogUtils.getInstance().callBackNullException(groupCallBack, "groupCallBack", "public_getGroupInfo");
        // Shares the stringParam slot with getUserInfo; only the type code CB_GROUPINFO makes
        // fetchData treat it as a group id.
        PersonalInfoTask<MDKGroup> groupInfoTask = new PersonalInfoTask<MDKGroup>(activity,groupCallBack, "groupCallBack",TaskConstant.CB_GROUPINFO,groupId);
        groupInfoTask.executeTaskPool();
		
	}


	 /**
     * 获取群组列表回调接口，需要参数:
     * 		1.回调函数
     * 
     */
	public void getGroupList(Activity activity, HttpCallBack<List<MDKGroup>> groupListCallBack)throws MDKException{

    	TaskErrorLogUtils.getInstance().callBackNullException(groupListCallBack, "groupListCallBack", "public_getGroupList");
    	// Takes no request argument beyond the type, and fetchData calls getGroupList with none.
    	PersonalInfoTask<List<MDKGroup>> groupListTask = new PersonalInfoTask<List<MDKGroup>>(activity,groupListCallBack, "groupListCallBack",TaskConstant.CB_GROUPLISTINFO);
    	groupListTask.executeTaskPool();
	}


	/**
     * 获取用户好友列表回调接口，需要参数:
     * 		1.回调函数
     * 		2.好友认证状态
     */
	public void getFriendList(Activity activity, HttpCallBack<List<MDKUser>> userListCallBack,MDKAuthType mdkAuthType)throws MDKException{

    	TaskErrorLogUtils.getInstance().callBackNullException(userListCallBack, "userListCallBack", "public_getFriendList");
        // mdkAuthType selects the MDKAuthType constructor, which fills the remaining slots of the
        // ten-argument form with null, false and zero; fetchData then passes authType to
        // getFriendList.
        PersonalInfoTask<List<MDKUser>> userListTask = new PersonalInfoTask<List<MDKUser>>(activity,userListCallBack, "userListCallBack", TaskConstant.CB_USERLISTINFO,mdkAuthType);
        userListTask.executeTaskPool();
	}


	 /**
     * 获取附近玩家列表回调接口，需要参数:
     * 		1.回调函数
     * 		2.性别类型
     * 		3.时间类型
     * 		4.是否需要位置
     * 		5.起始序号
     * 		6.数量
     */
	public void getNearbyPlayerList(Activity activity, HttpCallBack<List<MDKUser>> nearbyListCallBack,MDKSexType sexType,
			MDKTimeType time,boolean needLoc,	int index, int count)throws MDKException{
		
    	TaskErrorLogUtils.getInstance().callBackNullException(nearbyListCallBack, "nearbyListCallBack", "public_getNearbyPlayerList");
        // Goes through the nine-argument constructor, which forwards with a null authType;
        // fetchData passes sexType, time, needLoc, index and count unchanged to
        // getNearbyPlayerList, along with the task's Context.
        PersonalInfoTask<List<MDKUser>> personalInfoTask = new PersonalInfoTask<List<MDKUser>>(activity,nearbyListCallBack, "nearbyListCallBack", TaskConstant.CB_NEARBYPLAYERLISTINFO ,sexType, time, needLoc ,index, count);
        personalInfoTask.executeTaskPool();
	}

	
	/**
     * 获取附近用户列表回调接口，需要参数:
     * 		1.回调函数
     * 		2.性别类型
     * 		3.生肖类型
     * 		4.星座类型
     * 		5.最小年龄
     * 		6.最大年龄
     * 		7.最低人气等级
     * 		8.最高人气等级
     * 		9.起始序号
     * 		10.数量
     * 		11.是否需要位置
     */
	public void getNearbyUserList(Activity activity, HttpCallBack<List<MDKUserPop>> nearbyUserListCallBack, MDKSexType sexType, MDKZodiacType zodiacType,
			MDKConstellationType constellationType, int minAge, int maxAge, int minPopularLevel, int maxPopularLevel , int index,int count,
			boolean needLoc) throws MDKException {
		
		TaskErrorLogUtils.getInstance().callBackNullException(nearbyUserListCallBack, "nearbyUserListCallBack", "public_getNearbyUserList");
		// Argument order maps minAge and maxAge to startAge and endAge, and the popularity levels to
		// startPopularity and endPopularity.
		PersonalInfoTask<List<MDKUserPop>> nearbyUserPopListTask = new PersonalInfoTask<List<MDKUserPop>>(activity, nearbyUserListCallBack,
				"nearbyUserListCallBack", TaskConstant.CB_NEARBYUSERLISTINFO,sexType, zodiacType, constellationType, minAge,
				maxAge, minPopularLevel, maxPopularLevel,	index,count,needLoc);
		nearbyUserPopListTask.executeTaskPool();
		
	}


	
    /**
     * 批量获取用户信息，需要：
     * 		1.回调函数
     * 		2.用户id号
     * 		
     */
	public void getUserList(Activity activity, HttpCallBack<List<MDKUser>> userInfoListCallBack,String[] userIds)throws MDKException{

		TaskErrorLogUtils.getInstance().callBackNullException(userInfoListCallBack, "userInfoListCallBack", "public_getUserList");
        // Only the array reference is stored, not a copy, so changing its elements before
        // fetchData reads them changes the request.
        PersonalInfoTask<List<MDKUser>> userListTask = new PersonalInfoTask<List<MDKUser>>(activity,userInfoListCallBack, "userInfoListCallBack", TaskConstant.CB_USERINFOLIST,userIds);
		userListTask.executeTaskPool();
		
	}
	
	
	/**
     * 获取用户momoid，需要参数：
     * 		1.回调函数
     */
	public void getPersonMomoId(Activity activity, HttpCallBack<String> getPersonMomoIdCallBack)throws MDKException{
		
		TaskErrorLogUtils.getInstance().callBackNullException(getPersonMomoIdCallBack, "getPersonMomoIdCallBack", "public_getPersonMomoId");
        // The task is built the same way in both branches below; only the way it is started
        // depends on the activity.
        PersonalInfoTask<String> getPersonMomoIdTask = new PersonalInfoTask<String>(activity,getPersonMomoIdCallBack, "getPersonMomoIdCallBack", TaskConstant.CB_GETMOMOID);

        // Inside MDKPersionalCenterActivity the task goes to that activity's execAsyncTask. Any
        // other Activity, or a null one (instanceof is false for null), falls back to
        // executeTaskPool.
        if(activity!=null && activity instanceof MDKPersionalCenterActivity){
        	((MDKPersionalCenterActivity)activity).execAsyncTask(getPersonMomoIdTask);

        }else{
        	
        	getPersonMomoIdTask.executeTaskPool();
        }
	}
    
    
    /***
     *  后台任务，按类型调用对应的个人信息接口，
     *  并将结果交给回调函数
     */
    private class PersonalInfoTask<T> extends BaseTask{
    	
        /**
         * Written by fetchData and read by notifySuccess; stays null when the type code matches no
         * case.
         */
        T  result = null;
        /**
         * notifySuccess checks this for null and logs under backName instead of calling it.
         */
        HttpCallBack<T> callBack = null;
        /**
         * Label for the callback in error logs; each public method passes the name of its own
         * callback parameter.
         */
        String backName ="";
        /**
         * The fetchData switch uses this to choose the HTTP call, and so decides which of the
         * fields below are read at all.
         */
        int type = 0;
        /**
         * Holds the momoid for CB_USERINFO or the group id for CB_GROUPINFO.
         */
        String stringParam = null;
        MDKAuthType authType = null;
        MDKSexType sexType = null;
        MDKTimeType  time= null;
        
        /**
         * These primitives default to false and 0, so constructors that skip them leave those
         * values in place.
         */
        boolean needLoc ;
        int index ;
        int count ;
        
        MDKZodiacType zodiacType = null;
        MDKConstellationType constellationType = null;
        
        /**
         * Only the fourteen-argument constructor sets the age and popularity bounds, and only the
         * CB_NEARBYUSERLISTINFO case reads them.
         */
        int startAge ;
        int endAge ;
        
        int startPopularity;
        int endPopularity;
        /**
         * Read only by the CB_USERINFOLIST case.
         */
        String[] userIds ;
        
        @Override
        protected Object executeTask(Object... params) throws Exception {
            // The params are forwarded to fetchData, which ignores them and works from the fields
            // set at construction.
            return fetchData(params);
        }

        @Override
        protected void onTaskSuccess(Object value) {
            // fetchData always returns null, so the Void cast cannot fail on its output; the real
            // payload reaches the callback through the result field.
            notifySuccess((Void) value);
        }

        /**
         * Ten-argument constructor that the MDKAuthType and nine-argument forms chain to; it
         * leaves zodiac, constellation, age, popularity, stringParam and userIds at their
         * defaults.
         */
        public PersonalInfoTask(Context context, HttpCallBack<T> callBack,String backName, int type,MDKAuthType authType,
        		MDKSexType sexType,	 MDKTimeType time,boolean needLoc,int index,int count) {

            super(context);
            this.callBack = callBack;
            this.backName = backName;
            this.type = type;  
            this.authType = authType;
            this.sexType = sexType;
            this.time = time;
            this.needLoc = needLoc;
            this.index = index;
            this.count = count;
            
        }

        /**
         * The only constructor for CB_NEARBYUSERLISTINFO. Here needLoc comes last, while in the
         * ten- and nine-argument forms it comes before index and count, so callers must match
         * positions exactly.
         */
        public PersonalInfoTask(Context context, HttpCallBack<T> callBack,String backName, int type,MDKSexType sexType,MDKZodiacType zodiacType,
        		MDKConstellationType constellationType,int startAge,int endAge,int startPopularity ,int endPopularity,int index,int count,boolean needLoc) {

            super(context);
            this.callBack = callBack;
            this.backName = backName;
            this.type = type;  
            this.sexType = sexType;
            this.zodiacType = zodiacType;
            this.constellationType = constellationType;
            this.startAge = startAge;
            this.endAge = endAge;
            this.startPopularity =  startPopularity;
            this.endPopularity =endPopularity;
            this.needLoc = needLoc;
            this.index = index;
            this.count = count;        
        }
        
        
        
        /**
         * Serves both single-id lookups; its String parameter type is what tells it apart from the
         * String[] and MDKAuthType overloads.
         */
        public PersonalInfoTask(Context context, HttpCallBack<T> callBack,String backName, int type,String stringParam) {

            super(context);
            this.callBack = callBack;
            this.backName = backName;
            this.type = type;
            this.stringParam = stringParam;
               
        }

        public PersonalInfoTask(Context context, HttpCallBack<T> callBack,String backName, int type,String[] userIds) {
        	
        	super(context);
        	this.callBack = callBack;
        	this.backName = backName;
        	this.type = type;
        	this.userIds = userIds;
        	
        }
        		
        /**
         * The cast on null below is required, because an untyped null would match the String,
         * String[] and MDKAuthType overloads and fail to compile as ambiguous.
         */
        public PersonalInfoTask(Context context, HttpCallBack<T> callBack,String backName, int type) {
        	// Used by types 1, 4 and 22; chains to the ten-argument constructor with null filters,
        	// needLoc false, and index and count 0.
        	this(context,callBack,backName,type,(MDKAuthType)null);
        }

        public PersonalInfoTask(Context context, HttpCallBack<T> callBack,String backName, int type, MDKAuthType authType) {
        	this(context,callBack,backName,type,authType,null,null,false,0,0);
        	
        }

        public PersonalInfoTask(Context context, HttpCallBack<T> callBack,String backName, int type,MDKSexType sexType, MDKTimeType time,
        		boolean needLoc,int index,int count) {
            
        	// Passes null for authType, so nearby-player tasks never carry one.
        	this(context,callBack,backName,type,null,sexType,time,needLoc,index,count);
        }


        
        @Override
        protected void onPreTask() {
        }

        /**
         * Each case builds a fresh PersionalInfoHttpManager and casts its return to T without a
         * check, so the callback's type argument must match what the chosen manager method
         * returns. An MDKException from the manager propagates out through executeTask.
         */
        protected Void fetchData(Object... params) throws MDKException {


            switch (type) {
                
                case TaskConstant.CB_PERSIONALINFO:
                    result = (T) new PersionalInfoHttpManager().getPersonalInfo();
                    break;
                    
                case TaskConstant.CB_USERINFO:
                    result = (T) new PersionalInfoHttpManager().getUserInfo(stringParam);
                    break;
                    
                case TaskConstant.CB_GROUPINFO:
                    result = (T) new PersionalInfoHttpManager().getGroupInfo(stringParam);
                    break;
                    
                case TaskConstant.CB_GROUPLISTINFO:
                    result = (T) new PersionalInfoHttpManager().getGroupList();
                    break;
                    
                case TaskConstant.CB_USERLISTINFO:
                    result = (T) new PersionalInfoHttpManager().getFriendList(authType);
                    break;
                    
                case TaskConstant.CB_NEARBYPLAYERLISTINFO:                	
                	// The two nearby cases also pass the task's Context, which the other requests
                	// do not take.
                	result = (T) new PersionalInfoHttpManager().getNearbyPlayerList(sexType, time, needLoc, index, count,getContext());   
                	break;
                case TaskConstant.CB_NEARBYUSERLISTINFO:
                	result = (T) new PersionalInfoHttpManager().getNearbyUserList(sexType, zodiacType, constellationType, startAge, endAge, startPopularity, endPopularity, index, count,needLoc,getContext());
                	break;
               case TaskConstant.CB_USERINFOLIST:
                	result = (T) new PersionalInfoHttpManager().getUserList(userIds);
                	break;
                case TaskConstant.CB_GETMOMOID:
                	result = (T) new PersionalInfoHttpManager().getPersonMomoId();
                	break;

                // An unknown code makes no request and leaves result null for notifySuccess.
                default:
                    break;
            }

            // The return value is always null; the outcome lives in result.
            return null;
        }
		
		@Override
        protected void onTaskFinish() {


        }
		
		/**
		 * The Void argument is unused; delivery reads the result field set by fetchData.
		 */
		@SuppressWarnings("unchecked")
        protected void notifySuccess(Void v) {

            if(callBack!=null){
            	
               callBack.doSucess(result);
            }else{
            	
            	TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName, "MDKInfoTask");
            }
        }

		/**
		 * Every failure is logged with the callback, but the base class's error handling runs only
		 * when the task's Context is MDKPersionalCenterActivity.
		 */
		@Override
		protected void onTaskError(Exception e){
		
			TaskErrorLogUtils.getInstance().taskerrorLog(e, "MDKInfoTask",backName,callBack);
			// The Context is cast to Activity before the check; every public MDKInfo method
			// supplies an Activity, so the cast holds for tasks built there.
			Activity activity = (Activity)getContext();
			if(activity!=null && activity instanceof MDKPersionalCenterActivity){
				super.onTaskError(e);
				
			}
		}

    }
}

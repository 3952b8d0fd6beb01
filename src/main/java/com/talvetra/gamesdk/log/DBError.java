/*
 * Holds string error codes in the 50xxx range and Chinese message texts that pair with them by
 * name suffix, such as DB_AUTH with DBMSG_AUTH.
 */
package com.talvetra.gamesdk.log;

public interface DBError {
	
	String DB_JSONFORMAT			= "50030";	//接口返回数据无法解析成JSON格式时log记录
	
	String DB_LOGIN_FAIL			= "50031";	//登录失败
	
	String DB_REGIST				= "50101";	//注册
	String DB_AUTH					= "50102";	//授权
	String DB_GAMESERVER			= "50104";	//请求服务器信息
	String DB_ACTIVE				= "50106";	//游戏活跃
	String DB_LOGOUT				= "50105";	//注销
	String DB_SHARE					= "50107";	//分享
	String DB_HEART_BEAT			= "50111";	//heartBeat
	String DB_NO_LOGINLISTENER		= "50132";	//无登陆回调接口
	String DB_NO_HTTPCALLBACK		= "50133";	//无网络接口回调
	
	
	/**
	 * Message texts; DBMSG_HEART_BEAT reports a success rather than a failure, unlike the other
	 * entries.
	 */
	String DBMSG_JSONFORMAT			= "服务器数据解析失败";
	
	String DBMSG_REGIST				= "调用注册接口";
	String DBMSG_AUTH				= "授权";
	String DBMSG_GAMESERVER			= "服务器信息";
	String DBMSG_ACTIVE				= "游戏进入前台";
	String DBMSG_LOGOUT				= "注销";
	String DBMSG_SHARE				= "分享";
	String DBMSG_HEART_BEAT			= "heartBeat Success";
	String DBMSG_NO_LOGINLISTENER	= "登录监听器为空";
	String DBMSG_NO_HTTPCALLBACK	= "接口监听器为空";
}

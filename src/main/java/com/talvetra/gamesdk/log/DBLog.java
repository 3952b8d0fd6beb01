/*
 * Carries one error log record: an id, a type, source, error code, message, creation time and an
 * upload flag. Every field starts with a non-null default, so a record made with the no-argument
 * constructor prints and serializes without nulls until a setter or the full constructor stores
 * one.
 */
package com.talvetra.gamesdk.log;

public class DBLog {

	/**
	 * -1 marks a record with no assigned id; the full constructor leaves it at -1, so only setId
	 * changes it.
	 */
	private int id = -1;					//	id
	private String source = "";				//	来源
	private String errorCode = "";			//	错误码
	private String errorMsg = "";			//	错误描述
	private String createTime = "";			//	创建时间
	private int type = 0;					//	类型
	/**
	 * DBLogToJson writes this flag under the key isUpload, not isUpdate.
	 */
	private boolean isUpdate = false;		//	是否被上传
	/**
	 * 错误日志对象
	 */
	public DBLog(){}

	/**
	 * 错误日志对象
	 * @param type	类型
	 * @param source	来源
	 * @param code	错误码
	 * @param msg	错误描述
	 * @param time	创建时间
	 * @param isUpdate	是否被上传
	 */
	public DBLog(int type, String source, String code,String msg, String time,boolean isUpdate){
		
		this.type = type;
		this.source = source;
	 	this.errorCode = code;
	 	this.errorMsg = msg;
	 	this.createTime = time;
	 	this.isUpdate = isUpdate;
	}
	 
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	public String getSource() {
		return source;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	 
	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	public boolean getIsUpdate() {
		return isUpdate;
	}
	
	
	@Override
	public String toString() {
		
		// Joins all seven fields, id first, into one line, for a default record DBLog[ id =
		// -1,type = 0,source = ,errorCode = ,...,isUpdate = false].
		return "DBLog[ id = "+ this.id + ",type = " + this.type + ",source = " + this.source + ",errorCode = " + this.errorCode + 
				",errorMsg = " + this.errorMsg + ",createTime = " + this.createTime + ",isUpdate = " + this.isUpdate + "]";
	}
}

/*
 * Turns DBLog records into JSON objects, appends them to an array the caller owns, then logs that
 * array. dbLogToJson only forwards to appendLogs, and any JSONException from put reaches the
 * caller.
 */
package com.talvetra.gamesdk.log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBLogToJson {
	private static Log4Android logger = new Log4Android(DBLogToJson.class.getSimpleName());
	
	public static void dbLogToJson(JSONArray jArray, List<DBLog> dbLogList) throws JSONException {
		appendLogs(jArray, dbLogList);
	}
	
	private static void appendLogs(JSONArray jArray, List<DBLog> dbLogList) throws JSONException {
		// A null or empty list leaves the array unchanged and logs nothing.
		if(dbLogList != null && dbLogList.size() > 0){
			for(DBLog dbLog : dbLogList){
				JSONObject jobj = new JSONObject();
				jobj.put("id", dbLog.getId());
				jobj.put("type", dbLog.getType());
				jobj.put("source", dbLog.getSource());
				jobj.put("errorCode", dbLog.getErrorCode());
				jobj.put("errorMsg", dbLog.getErrorMsg());
				jobj.put("createTime", dbLog.getCreateTime());
				jobj.put("isUpload", dbLog.getIsUpdate());
				jArray.put(jobj);
			}
			// Logs the whole array, so entries the caller added before this call appear too.
			logger.i(jArray.toString());
		}
	}
}

/*
 * Client for per-user game extension info: one call uploads the current user's extension string,
 * another fetches the strings for a list of user IDs. Both post through the two-argument
 * doPostWithToken, so they need an authorized session and run the token-expiry handling when the
 * server returns one of its codes.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHttpManager extends BaseAPI{

    /**
     * 更新游戏扩展信息
     * @param extInfo 扩展信息
     * @throws MDKException
     */
    public void updatePersonalGameEx(String  extInfo) throws MDKException{
        postExInfoUpdate(extInfo);
    }

    private void postExInfoUpdate(String extInfo) throws MDKException{
        Map<String, String> map = new HashMap<String, String>();
        map.put("extinfo", extInfo);
        doPostWithToken(GAMEAPIURL + "/2/ext/update", map);
    }


    /**
     * 获取用户的扩展信息列表
     * @param  userids  用户id
     * @return 扩展信息
     */
    public Map<String,String> getGameExList(String[] userids) throws MDKException{
        return queryGameExList(userids);
    }

    private Map<String,String> queryGameExList(String[] userids) throws MDKException{
        Map<String, String> par = new HashMap<String, String>();
        // IDs are comma-joined, e.g. {"1","2"} becomes "1,2".
        par.put("userids", StringUtils.join(userids,","));

        String resultString = doPostWithToken(GAMEAPIURL + "/2/ext/lists", par);

        Map<String,String> map = new HashMap<String,String>();
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            // Expects data.list to be an array of objects with userid and ext. A missing key
            // throws and is reported as a JSON format error, and a repeated userid keeps the last
            // ext.
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                String momoid = json.getString("userid");
                String info = json.getString("ext");
                map.put(momoid,info);
            }
        } catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
        }
        return map;
    }
}

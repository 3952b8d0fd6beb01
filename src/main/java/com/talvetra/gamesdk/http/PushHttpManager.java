/*
 * Tells the game server to register or unregister a push client id for the current app.
 * Registration posts through doPostWithToken together with the current user id. Unregistration
 * instead uses plain doPost with a ticket from StringUtils.getStricket.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PushHttpManager extends BaseAPI {

    /**
     * 通知服务器注册或注销推送
     */
    public void registerPush(String cid, boolean isregister) throws MDKException {
        updatePushRegistration(cid, isregister);
    }

    /**
     * 向服务器注册或注销推送ID（cid）
     */
    private void updatePushRegistration(String cid, boolean isregister) throws MDKException {

        // A null or empty cid is rejected with CLIENT_PARAMETERS before any request is made, so
        // client_id is always present in the map below.
        if (StringUtils.isEmpty(cid)) {
            throw new MDKException(MDKError.CLIENT_PARAMETERS, "客户端参数设置错误(cid)");
        }

        String userId = MDKMomo.defaultMDKMomo().getCurrentUserId();
        String appId = MDKMomo.defaultMDKMomo().getAppid();
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);

        if (!StringUtils.isEmpty(cid)) {
            map.put("client_id", cid);
        }

        if (isregister) {
            map.put("userid", userId);
            doPostWithToken(GAMEAPIURL + "/2/messagepush/register", map);
        } else {
            map.put("ticket", StringUtils.getStricket());
            doPost(GAMEAPIURL + "/2/messagepush/unregister", map);
        }
    }
}

package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

class RefereeApi extends BaseAPI {

    private static RefereeApi instance = null;

    private RefereeApi() {
    }

    public static RefereeApi getInstance() {
        if (instance == null) {
            instance = new RefereeApi();
        }
        return instance;
    }

    protected List<ApiHost> fetchApiHosts(AtomicInteger refereInterval) throws Exception {
        String mURL = System.getProperty("gamesdk.server", "http://referee.example") + "/config";
        String result = doPost(mURL, null);
        List<ApiHost> apiHosts = new ArrayList<ApiHost>();

        JSONObject refereconfigs = new JSONObject(result);
        log.i("refereconfigs=" + refereconfigs);

        long max_ct = refereconfigs.optLong("max_ct");
        int fails = refereconfigs.optInt("idc_fails");
        refereInterval.set(refereconfigs.optInt("referee_update_interval"));

        JSONObject idcObject = refereconfigs.getJSONObject("idc");
        Iterator<String> strs = idcObject.keys();
        while (strs.hasNext()) {
            String key = strs.next();
            ApiHost apiHost = new ApiHost(key);

            JSONArray tempHostArray = idcObject.getJSONArray(key);
            HostAddress hostAddresss[] = new HostAddress[tempHostArray.length()];
            for (int i = 0; i < tempHostArray.length(); i++) {
                JSONObject tempHostJson = tempHostArray.getJSONObject(i);

                HostAddress hostAddress = new HostAddress();
                hostAddress.host = tempHostJson.getString("host");
                hostAddress.weight = tempHostJson.getInt("weight");
                hostAddresss[i] = hostAddress;
            }
            apiHost.setIpHosts(hostAddresss);
            apiHost.setHostType(1);
            apiHost.setConnectTimeout(max_ct);
            apiHosts.add(apiHost);
        }

        int i;
        JSONObject cdnObject = refereconfigs.getJSONObject("cdn");
        strs = cdnObject.keys();
        while (strs.hasNext()) {
            String key = strs.next();
            ApiHost apiHost = new ApiHost(key);
            apiHost.setHostType(3);

            JSONArray tempHostArray = cdnObject.getJSONArray(key);
            HostAddress hostAddresss[] = new HostAddress[tempHostArray.length()];
            for (i = 0; i < tempHostArray.length(); i++) {
                HostAddress hostAddress = new HostAddress();
                hostAddress.host = tempHostArray.getString(i);
                hostAddresss[i] = hostAddress;
            }
            apiHost.setIpHosts(hostAddresss);
            apiHosts.add(apiHost);

            apiHost.setRetryCount(fails);
        }

        JSONArray refereArr = refereconfigs.getJSONArray("referee.talvetra.com");

        HostAddress hostAddresss[] = new HostAddress[refereArr.length()];
        for (i = 0; i < refereArr.length(); i++) {
            HostAddress hostAddress = new HostAddress();
            hostAddress.host = refereArr.getString(i);
            hostAddresss[i] = hostAddress;
        }

        apiHosts.add(new ApiHost("referee.example", hostAddresss));

        JSONObject apObject = refereconfigs.getJSONObject("ap");
        JSONArray jsonArray = apObject.getJSONArray("port");
        int[] port = new int[jsonArray.length()];
        for (i = 0; i < jsonArray.length(); i++) {
            port[i] = jsonArray.getInt(i);
        }
        if (port != null && port.length > 0) {
            RefereeService.getInstance().updateIMJPort(port);
        }

        return apiHosts;
    }

    protected void downloadCaFile(String url, String filename) {
        File file = SDKKit.defaultkit().getContext().getFilesDir();
        if(file != null){
            File ca = new File(file, filename);

            try {
                downloadFile(url, ca);
            } catch (MDKException e) {
                e.printStackTrace();
            }
        }
    }
}

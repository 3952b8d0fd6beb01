/*
 * Downloads the referee configuration as JSON and turns it into a list of ApiHost entries. There
 * is one entry per "idc" key with weighted hosts, type 1 and the shared max connect timeout. There
 * is one per "cdn" key with type 3 and the idc_fails retry count. A final entry holds the referee
 * hosts themselves. The same call also writes the refresh interval into the caller's AtomicInteger
 * and passes the "ap" port list to RefereeService. downloadCaFile separately saves a file into the
 * app's files directory.
 */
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

    /**
     * Creates the single instance on first call and returns that same object afterwards.
     */
    public static RefereeApi getInstance() {
        if (instance == null) {
            instance = new RefereeApi();
        }
        return instance;
    }

    /**
     * refereeInterval is an output parameter and must not be null. Any network or JSON failure
     * escapes as an exception, and no hosts or ports are returned.
     */
    protected List<ApiHost> fetchApiHosts(AtomicInteger refereeInterval) throws Exception {
        String url = System.getProperty("gamesdk.server", "http://referee.example") + "/config";
        String result = doPost(url, null);
        List<ApiHost> apiHosts = new ArrayList<ApiHost>();

        JSONObject refereeConfigs = new JSONObject(result);
        log.i("refereconfigs=" + refereeConfigs);

        // optLong and optInt yield 0 for absent keys, so a missing "max_ct" gives every idc host a
        // 0 timeout. A missing "referee_update_interval" stores 0.
        long maxConnectTimeout = refereeConfigs.optLong("max_ct");
        int fails = refereeConfigs.optInt("idc_fails");
        refereeInterval.set(refereeConfigs.optInt("referee_update_interval"));

        // getJSONObject throws if "idc" is absent, which aborts the whole fetch. The same holds
        // for "cdn", the referee array and "ap" below.
        JSONObject idcObject = refereeConfigs.getJSONObject("idc");
        Iterator<String> keys = idcObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            ApiHost apiHost = new ApiHost(key);

            JSONArray tempHostArray = idcObject.getJSONArray(key);
            HostAddress hostAddresses[] = new HostAddress[tempHostArray.length()];
            for (int i = 0; i < tempHostArray.length(); i++) {
                JSONObject tempHostJson = tempHostArray.getJSONObject(i);

                HostAddress hostAddress = new HostAddress();
                // Each idc entry needs both "host" and "weight" or a JSONException ends the fetch.
                // The port is never set, so it stays 0.
                hostAddress.host = tempHostJson.getString("host");
                hostAddress.weight = tempHostJson.getInt("weight");
                hostAddresses[i] = hostAddress;
            }
            apiHost.setIpHosts(hostAddresses);
            apiHost.setHostType(1);
            apiHost.setConnectTimeout(maxConnectTimeout);
            apiHosts.add(apiHost);
        }

        int i;
        JSONObject cdnObject = refereeConfigs.getJSONObject("cdn");
        keys = cdnObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            ApiHost apiHost = new ApiHost(key);
            apiHost.setHostType(3);

            JSONArray tempHostArray = cdnObject.getJSONArray(key);
            HostAddress hostAddresses[] = new HostAddress[tempHostArray.length()];
            for (i = 0; i < tempHostArray.length(); i++) {
                HostAddress hostAddress = new HostAddress();
                // CDN entries are bare strings, so their weights stay 0 and sorting keeps them
                // equal.
                hostAddress.host = tempHostArray.getString(i);
                hostAddresses[i] = hostAddress;
            }
            apiHost.setIpHosts(hostAddresses);
            apiHosts.add(apiHost);

            // Setting the retry count after add still reaches the listed entry, because the list
            // holds the same object.
            apiHost.setRetryCount(fails);
        }

        JSONArray refereeArray = refereeConfigs.getJSONArray("referee.talvetra.com");

        HostAddress hostAddresses[] = new HostAddress[refereeArray.length()];
        for (i = 0; i < refereeArray.length(); i++) {
            HostAddress hostAddress = new HostAddress();
            hostAddress.host = refereeArray.getString(i);
            hostAddresses[i] = hostAddress;
        }

        // The referee hosts are listed under a fixed name rather than the JSON key they came from.
        apiHosts.add(new ApiHost("referee.example", hostAddresses));

        JSONObject apObject = refereeConfigs.getJSONObject("ap");
        JSONArray jsonArray = apObject.getJSONArray("port");
        int[] ports = new int[jsonArray.length()];
        for (i = 0; i < jsonArray.length(); i++) {
            ports[i] = jsonArray.getInt(i);
        }
        // ports is never null here, so this only skips the update when the "port" array is empty.
        if (ports != null && ports.length > 0) {
            RefereeService.getInstance().updateIMJPort(ports);
        }

        return apiHosts;
    }

    protected void downloadCaFile(String url, String filename) {
        // Uses the Android files directory of the SDK context. When it is null, nothing is
        // downloaded.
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

/*
 * Keeps the table of API hosts with their fallback IP addresses, connect timeouts and retry
 * counts, and refreshes it from a remote endpoint. initApiHosts must run first: it seeds hosts
 * from HostConfig.hostIpMap and then overlays entries read from an encoded cache file, and
 * getApiHost throws until that has happened. checkReflush, and repeated failures reported through
 * removeActiveConnection, schedule background tasks that fetch a new host list via RefereeApi,
 * store the refresh time and interval in SharedPreferences, rewrite the cache file, and download a
 * CA certificate file if it is missing. addActiveConnection and removeActiveConnection pair each
 * connection with its host so that every request outcome either resets or counts that host's
 * failures.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance reached through getInstance; the constructor is private.
 */
public class RefereeService {

	public final static String REFEREE_HOST = "referee.example";
	private Log4Android logger = new Log4Android(this);
	private static RefereeService instance;
	/**
	 * Set once by initHosts and never cleared, so the cache file is read at most once per process.
	 */
	boolean initialized;
	/**
	 * Keyed by original host name; written by initHosts and by the download task on the executor
	 * thread, and read through getApiHost.
	 */
	private Map<String, ApiHost> apiHosts = new HashMap<String, ApiHost>();
	/**
	 * Links each open connection to the host it targets so removeActiveConnection can credit the
	 * outcome to the right ApiHost.
	 */
	private Map<HttpURLConnection, ApiHost> connectionHosts = Collections.synchronizedMap(new HashMap<HttpURLConnection, ApiHost>());
	/**
	 * Keyed by thread id; holds the connection most recently added on that thread.
	 */
	private Map<Long, HttpURLConnection> threadConnections = Collections.synchronizedMap(new HashMap<Long, HttpURLConnection>());
	/**
	 * All host-list and CA-file downloads are queued on this pool rather than run on the caller's
	 * thread.
	 */
	ThreadPoolExecutor executor = new HttpThreadPool(1, 2);
	/**
	 * Restored from the cache entry that has an "imj" key and written back on every host-list
	 * download.
	 */
	private int[] imjPorts;

	private RefereeService() {
	}

	/**
	 * Lazily creates the instance on the first call.
	 */
	public static RefereeService getInstance() {
		if (instance == null)
			instance = new RefereeService();
		return instance;
	}

	protected synchronized void updateIMJPort(int[] port) {
		imjPorts = port;
	}

	public int[] getImjPorts() {
		return imjPorts;
	}

	/**
	 * A stored time of 0 means no refresh has ever happened, so the download always runs in that
	 * case.
	 */
	public void checkReflush() {
		long lasttime = getLastRefreshTime();
		long updateInterval = getUpdateInterval();
		if (0 != lasttime) {
			long offset = Math.abs(System.currentTimeMillis() - lasttime) / 1000L;
			// 未到更新间隔或距上次刷新不足一天时不刷新
			if (updateInterval != 0 && offset < updateInterval || offset < 24 * 60 * 60) {
				return;
			}
		}
		downloadHostsAsync();
		downloadCaFileAsync();
	}

	/**
	 * 拉取最新域名列表，异步执行
	 */
	private void downloadHostsAsync() {
		logger.i("ansyc download hosts...");
		executor.execute(new Runnable() {
			public void run() {
				try {
					// Used as an out-parameter: fetchApiHosts stores the server's update interval
					// in it.
					AtomicInteger updateInterval = new AtomicInteger();
					List<ApiHost> configs = RefereeApi.getInstance()
							.fetchApiHosts(updateInterval);// 请求域名接口
					// The time is saved only after fetchApiHosts returns; if the fetch throws,
					// checkReflush will try again on its next call.
					saveLastRefreshTime();
					saveUpdateInterval(updateInterval.get());
					JSONArray jsonarray = new JSONArray();// 拼装的域名信息
					for (ApiHost apiHost : configs) {
						JSONObject valueJson = new JSONObject();
						// Entries with an empty original host are dropped from both the cache and
						// apiHosts.
						if (!StringUtils.isEmpty(apiHost.getOriginalHost())) {// 解析域名
							valueJson.put("host", apiHost.getOriginalHost());
							valueJson.put("type", apiHost.getHostType());
							valueJson.put("scount", apiHost.getRetryCount());
							valueJson.put("ctmax",
									apiHost.getConnectTimeout());
							if (apiHost.getIpHosts() != null
									&& apiHost.getIpHosts().length > 0) {// 解析域名子ip
								JSONArray ipJsonArray = new JSONArray();
								for (HostAddress ipHost : apiHost.getIpHosts()) {
									ipJsonArray.put(ipHost.host);// 加入ip数据
								}
								valueJson.put("ip", ipJsonArray);// add ip array.
							}
							jsonarray.put(valueJson);
							// Replaces the in-memory ApiHost for this host, discarding its earlier
							// failure counts; hosts absent from the new list keep their old
							// entries.
							apiHosts.put(apiHost.getOriginalHost(), apiHost);
						}
					}
					// The ports go into a separate element holding only an "imj" key, which
					// initHosts tells apart with has("imj").
					if (null != imjPorts && imjPorts.length > 0) {// 解析端口信息
						JSONObject imjJson = new JSONObject();
						JSONArray imjPortArray = new JSONArray();
						for (int i = 0; i < imjPorts.length; i++) {
							imjPortArray.put(imjPorts[i]);
						}
						imjJson.put("imj", imjPortArray);
						jsonarray.put(imjJson);
					}
					logger.i("~~~~~~jsonarray=" + jsonarray);
					saveConfig(jsonarray.toString());// 缓存域名信息
				} catch (Exception e) {
					logger.e(e);
					// Only a JSON error counts as a failed request against the REFEREE_HOST entry,
					// and only if that entry exists.
					if (e instanceof JSONException) {
						ApiHost apiHost = getApiHost(REFEREE_HOST);
						if (apiHost != null) {
							apiHost.recordRequest();
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the cached CA file if it exists; otherwise it schedules a download and returns null,
	 * so this call gets no file.
	 */
	File getLocalCaFile() {
		logger.i("start to get local ca file...");
		File dir = SDKKit.defaultkit().getContext().getFilesDir();
		if (dir != null) {
			File file = new File(dir, "VendorRootCA.der");
			if (file.exists()) {
				logger.i("file exist, return file....");
				return file;
			}
		}
		downloadCaFileAsync();
		return null;
	}

	private void downloadCaFileAsync() {
		logger.i("check and download cafile task...");
		executor.execute(new Runnable() {

			@Override
			public void run() {
				File dir = SDKKit.defaultkit().getContext().getFilesDir();
				if (dir != null) {
					File file = new File(dir, "VendorRootCA.der");
					// A download happens only when the file is missing; an existing file is never
					// replaced here.
					if (!file.exists()) {
						logger.i("caFile not exists, start to download....");
						RefereeApi
								.getInstance()
								.downloadCaFile(System.getProperty("gamesdk.server", "https://img.sdkvendor.example") + "/cache/900/cacerts/VendorRootCA.der",
										"VendorRootCA.der");
					}
				}
			}
		});
	}

	/**
	 * Throws RuntimeException if called before initApiHosts has run.
	 */
	protected ApiHost getApiHost(String host) {
		if (!initialized)
			throw new RuntimeException("host list not init");
		return apiHosts.get(host);
	}

	/**
	 * With a null apiHost, only the thread-to-connection entry is recorded.
	 */
	protected void addActiveConnection(HttpURLConnection connection,
			ApiHost apiHost) {
		if (apiHost != null) {
			connectionHosts.put(connection, apiHost);
		}
		threadConnections.put(Thread.currentThread().getId(), connection);
	}

	/**
	 * Status 1 resets the host's failure state, status 2 records a failure, and any other status
	 * only drops the thread mapping. Returns true only for status 2 on a connection that has a
	 * known host; an unknown connection returns false and leaves threadConnections untouched.
	 */
	protected boolean removeActiveConnection(HttpURLConnection connection,
			int status) {
		if (connection != null) {
			ApiHost apiHost = connectionHosts.get(connection);
			if (apiHost != null) {
				connectionHosts.remove(connection);

				if (status == 1) {
					apiHost.reset();
				} else if (status == 2) {
					int count = apiHost.recordRequest();
					// A refresh starts only after more than 120 s since the host's start time and
					// at least 5 recorded failures, and only if the last refresh is unknown or
					// older than 600 s. Example: the 5th failure at 150 s with the last refresh 11
					// minutes ago triggers both downloads.
					if (System.currentTimeMillis() - apiHost.getStartTime() > 120 * 1000
							&& count >= 5) {
						long lasttime = getLastRefreshTime();
						if (lasttime == 0
								|| System.currentTimeMillis() - lasttime > 600 * 1000) {
							downloadHostsAsync();
							downloadCaFileAsync();
						}
					}
					threadConnections.remove(Thread.currentThread().getId());
					return true;// return true when request failed
				} else {
					threadConnections.remove(Thread.currentThread().getId());
				}
			}
		}
		return false;
	}

	public void initApiHosts() {
		initHosts();
	}

	/**
	 * 初始化域名列表，并读取域名缓存
	 */
	private void initHosts() {
		if (!initialized) {
			// Built-in entries go in first so that cached entries for the same host overwrite
			// them.
			for (String key : HostConfig.hostIpMap.keySet()) {
				apiHosts.put(key, new ApiHost(key, HostConfig.hostIpMap.get(key)));
			}
			String config = readConfig();// 读取域名缓存
			if (!StringUtils.isEmpty(config)) {
				try {
					JSONArray jsonArray = new JSONArray(config);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject hostJson = jsonArray.getJSONObject(i);
						if (hostJson.has("imj")) {
							JSONArray imjPortArray = hostJson
									.optJSONArray("imj");
							if (null != imjPortArray) {
								int[] apArray = new int[imjPortArray.length()];
								for (int j = 0; j < imjPortArray.length(); j++) {
									apArray[j] = imjPortArray.getInt(j);
								}
								imjPorts = apArray;
							}
						} else {
							String host = hostJson.optString("host");
							int hostType = hostJson.optInt("type");
							int switchcount = hostJson.optInt("scount");
							long ctmax = hostJson.optLong("ctmax");
							HostAddress[] ipHosts = null;
							String[] ipArray = parseIpArray(hostJson
									.optJSONArray("ip"));
							if (ipArray != null) {
								ipHosts = new HostAddress[ipArray.length];
								for (int j = 0; j < ipArray.length; j++) {
									// IP addresses from the cache are stored with port 0.
									ipHosts[j] = new HostAddress(ipArray[j], 0);
								}
							}
							if (!StringUtils.isEmpty(host)) {
								ApiHost apiHost = new ApiHost(host);
								apiHost.setHostType(hostType);
								apiHost.setIpHosts(ipHosts);
								apiHost.setConnectTimeout(ctmax);
								apiHost.setRetryCount(switchcount);
								apiHosts.put(host, apiHost);
							}
						}
					}
				} catch (JSONException e) {
					logger.e(e);
				}
			}
			initialized = true;
		}

	}

	/**
	 * Returns null for a null array, which leaves ipHosts null in initHosts.
	 */
	private String[] parseIpArray(JSONArray jsonArray) {
		if (jsonArray != null) {
			String[] ips = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				ips[i] = jsonArray.optString(i);
			}
			return ips;
		}
		return null;
	}

	/**
	 * 域名配置文件缓存
	 */
	private void saveConfig(String str) {
		try {
			File dir = SDKKit.defaultkit().getContext().getFilesDir();
			if (dir != null) {
				File refereeConfigFile = new File(SDKKit.defaultkit()
						.getContext().getFilesDir(),
						"445999");
				if (!refereeConfigFile.exists())
					refereeConfigFile.createNewFile();
				logger.i("refereeConfigFile" + str);
				String encodeConfig = Utils.L1Encrypt(str, Integer
						.parseInt("445999"));
				FileUtils.writeStr(refereeConfigFile, encodeConfig);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取域名缓存配置文件
	 */
	private String readConfig() {

		// Returns "" when the files dir is null, the file is missing or reading fails; initHosts
		// then keeps only the built-in hosts.
		try {
			File dir = SDKKit.defaultkit().getContext().getFilesDir();
			if (dir != null) {
				File refereeConfigFile = new File(dir, "445999");
				if (refereeConfigFile.exists()) {
					logger.i("refereeConfigFile  获取数据之前");
					String string = FileUtils.readStr(refereeConfigFile);
					return new String(Utils.L1Decrypt(string, Integer.valueOf("445999")));
				}
			}
		} catch (IOException e) {
			logger.e(e);
		}
		return "";
	}

	/**
	 * 获取最后一次刷新域名的时间
	 */
	private long getLastRefreshTime() {
		// The default 0 is read by checkReflush and removeActiveConnection as never refreshed.
		return SDKKit.defaultkit()
				.getPreference(
						"referee_prefrence",
						Context.MODE_PRIVATE)
				.getLong("referee_lastreflush", 0L);
	}

	/**
	 * 缓存刷新域名的时间
	 */
	private void saveLastRefreshTime() {
		SharedPreferences sp = SDKKit.defaultkit().getPreference(
				"referee_prefrence",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putLong("referee_lastreflush",
				System.currentTimeMillis());
		// commit writes synchronously, so the time is stored before the download task goes on.
		edit.commit();
	}

	/**
	 * Compared against an offset in seconds in checkReflush, so it is treated as seconds; 0 means
	 * the server gave no interval.
	 */
	private long getUpdateInterval() {
		return SDKKit.defaultkit()
				.getPreference(
						"referee_prefrence",
						Context.MODE_PRIVATE)
				.getLong("refereeupdateinterval", 0L);
	}

	/**
	 * 缓存域名更新的间隔
	 */
	private void saveUpdateInterval(long time) {
		SharedPreferences sp = SDKKit.defaultkit().getPreference(
				"referee_prefrence",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putLong("refereeupdateinterval", time);
		edit.commit();
	}
}

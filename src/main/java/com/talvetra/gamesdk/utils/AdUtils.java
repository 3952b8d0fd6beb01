/*
 * Decides whether to pop up an ad for a placement number, and keeps the ad configuration in an
 * encrypted file named xxxad in the app's files directory. saveToFile stores the JSON config
 * scrambled with Utils.L1Encrypt. showAd reads the file back, decrypts it with the same key, and
 * copies the first data entry whose pos equals the placement into adParams. The date window, the
 * daily time window and two per-ad counters in SharedPreferences then decide whether
 * AdPopupWindowUtils is called. After deleteAdFile, showAd does nothing until a new config is
 * saved.
 */
package com.talvetra.gamesdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.talvetra.gamesdk.api.AdPopupWindowUtils;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.Log4Android;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance is created lazily through SingletonHolder, so every caller shares
 * adParams, and each showAd call replaces it.
 */
@SuppressLint("SimpleDateFormat") 
public class AdUtils {

    Log4Android log = new Log4Android(AdUtils.class.getSimpleName());
    
	/**
	 * These formatters are static and shared. dateFormat handles startdate and enddate, timeFormat
	 * handles the daily starttime and endtime, and dateTimeFormat handles the stored per-ad
	 * timestamps.
	 */
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	protected static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Holds the matched entry's fields as strings, with interval and frequency already stored as
	 * decimal text. It is null until showAd first runs, and the date and time checks read it, so
	 * they must run after parseAdConfig.
	 */
	private Map<String, String> adParams;

	private AdUtils() {
	}

	/**
	 * getinstance
	 * 
	 * @return
	 */
	public static AdUtils defaultAdUtils() {
		return SingletonHolder.instance;
	}

	/**
	 * 单例持有者
	 */
	private static class SingletonHolder {
		private static final AdUtils instance = new AdUtils();
	}

	private String getCurrentDate() {
		Date systemdate = new Date();
		return dateFormat.format(systemdate);
	}

	/**
	 * The value has second precision only, which lets isIntervalElapsed recognise its own default
	 * value by exact equality.
	 */
	public static String getcurrentTime() {
		Date systemdate = new Date();
		return dateTimeFormat.format(systemdate);
	}

	/**
	 * 距上次展示是否已超过间隔时间（分钟）
	 */
	private boolean isIntervalElapsed(Activity act, int interval, String id) {
		// Converts minutes to milliseconds, so 30 gives 1,800,000. The product is formed in int
		// before widening, so it stays correct only up to 35791 minutes.
		long intervalMillis = 60 * 1000 * interval;
		String current = getcurrentTime();
		// A missing timestamp defaults to now, which makes the difference zero. Together with a
		// zero show count this counts as never shown and is allowed. With a nonzero count it falls
		// through to the interval test and fails.
		String lastTime = SharedPreferencesUtil.getStringValue(act, "endtime"
				+ id, current);
		long currentTime;
		try {
			currentTime = dateTimeFormat.parse(current).getTime();
			int shown = SharedPreferencesUtil.getIntValue(act, "frequency" + id, 0);
			long last = dateTimeFormat.parse(lastTime).getTime();
			if (shown == 0 && currentTime == last) {
				return true;
			}
			// Example: last shown at 10:00:00, now 10:30:00, interval 30 gives 1,800,000 >=
			// 1,800,000, so the ad is allowed. The bound is inclusive.
			if ((currentTime - last) >= intervalMillis) {
				return true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Unparseable timestamps end here, which blocks the ad.
		return false;

	}

	/**
	 * 展示次数是否未超过限制
	 */
	private boolean isFrequencyAllowed(Activity act, int frequency, String id) {
		boolean allowed = true;
		// total is the request counter that showAdIfAllowed increments just before calling this,
		// so the very first request sees 1 and is always allowed. show comes from the frequency
		// key, which is only read in this class.
		int total = SharedPreferencesUtil.getIntValue(act, "cp_frequency" + id, 0);
		int show = SharedPreferencesUtil.getIntValue(act, "frequency" + id, 0);
		if(total!=1){
			log.i("total===" + total + "===show==" + show);
			// Example: frequency 3, show 0 and total 5 give 5 - 0 - 1 = 4, so the ad is allowed.
			// Total 3 gives 2, which is below 3, so it is refused.
			if ((total - show - 1) < frequency) {
				allowed = false;
			}
		}
		return allowed;
	}

	private boolean isDateInRange() {
		boolean inRange = false;
		try {
			String start_date = adParams.get("startdate");
			String end_date = adParams.get("enddate");
			// A missing bound refuses the ad rather than leaving that side open.
			if (StringUtils.isNullOrEmpty(start_date)
					|| StringUtils.isNullOrEmpty(end_date)) {
				return false;
			}
			Date startdate = dateFormat.parse(start_date);
			Date enddate = dateFormat.parse(end_date);
			// Today is formatted and parsed back so it compares as midnight, like the bounds. Both
			// ends are therefore inclusive, and an enddate equal to today still passes.
			Date currrentdate = dateFormat.parse(getCurrentDate());
			if (currrentdate.getTime() >= startdate.getTime()
					&& currrentdate.getTime() <= enddate.getTime()) {
				inRange = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return inRange;
	}

	private boolean isTimeInRange() {
		boolean inRange = false;
		String currentTime = timeFormat.format(new Date());
		try {
			String startTime = adParams.get("starttime");
			String endTime = adParams.get("endtime");
			if (StringUtils.isNullOrEmpty(startTime)
					|| StringUtils.isNullOrEmpty(endTime)) {
				return false;
			}
			// All three values parse onto the same reference day, so only the clock time counts. A
			// window whose starttime is later than its endtime can never match.
			Date startdate = timeFormat.parse(startTime);
			Date enddate = timeFormat.parse(endTime);
			Date currrentdate = timeFormat.parse(currentTime);
			if (currrentdate.getTime() >= startdate.getTime()
					&& currrentdate.getTime() <= enddate.getTime()) {
				inRange = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return inRange;
	}

	/**
	 * 保存到文件中
	 * 
	 * @param config
	 */
	public void saveToFile(String config) {
		try {

			// 获得“files”这个文件目录的对象
			File root = SDKKit.defaultkit().getContext().getFilesDir();
			// 判断上面获得的files目录是存在
			if (root != null) {
				File adfile = new File(SDKKit.defaultkit().getContext().getFilesDir(),
						"xxxad");

				// 文件不存在则创建一个新的
				if (!adfile.exists()) {
					adfile.createNewFile();
				}
				
                log.i("adfile"+config);
				// This integer key must equal the one parseAdConfig passes to Utils.L1Decrypt, or
				// the saved config cannot be read back.
				String encodeConfig = Utils.L1Encrypt(config, 57779999);
				
				log.i("encodeConfig==="+encodeConfig);
				writeFile(encodeConfig, adfile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 写配置文件
	 * 
	 * @param content
	 * @param file
	 */
	private void writeFile(String content, File file) {
		try {
			log.i("writeToFilw===");
			// The writer is opened without append, so each save replaces the whole previous
			// config. Any failure is dropped silently.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			writer.write(content);
			writer.flush();
			writer.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 显示广告
	 * 
	 * @param act
	 * @param cpid
	 */
	public void showAd(Activity act, int cpid) {
		showAdIfAllowed(act, cpid);
	}

	/**
	 * 根据当前的广告配置信息,是否展示该广告
	 * 
	 * @param act
	 * @param cpid
	 */
	private void showAdIfAllowed(Activity act, int cpid) {

		if (SDKKit.defaultkit().isNetworkAvailable()) {
			String resultString = readAdFile();
			adParams = new HashMap<String, String>();
			// readAdFile returns null when the file is missing, and this check treats that like an
			// empty file.
			if (!StringUtils.isNullOrEmpty(resultString)) {
				boolean iscontainid = parseAdConfig(cpid, resultString,
						adParams);
				if (iscontainid) {
					String adid = getAdId(cpid);
					String adType = adParams.get("type");

					boolean date = isDateInRange();
					boolean time = isTimeInRange();
					// The text is always numeric, because parseAdConfig stores optInt results with
					// a default of 0.
					int frequency = Integer.valueOf(adParams.get("frequency"));
					int interval = Integer.valueOf(adParams.get("interval"));

					// The request counter rises on every matching call, before any check and
					// whether or not the ad is then shown.
					int total = SharedPreferencesUtil.getIntValue(act, "cp_frequency"+ adid, 0);
					SharedPreferencesUtil.saveValue(act, "cp_frequency" + adid, total+1);

					log.i("adid==" + adid);
					log.i("i==" + total);
					log.i("adType==" + adType);
					log.i("frequency==" + frequency);
					log.i("interval==" + interval);
					log.i("date==" + date);
					log.i("time==" + time);

					// A zero frequency or interval switches that limit off. The four branches
					// cover each combination, and every branch requires both date and time.
					if (frequency == 0 && interval == 0) {
						log.i("1");
						// 显示总数0,是无限制的 间隔时间0 不需要判断间隔时间
						if (date && time) {
							log.i("show...");
							AdPopupWindowUtils.defaultPopupWindow()
									.showPopupWindowOnTop(act, adid, adType);

						}
					} else if (frequency == 0 && interval != 0) {
						boolean interv = isIntervalElapsed(act, interval, adid);
						log.i("2 间隔时间" + interv);
						// frequency == 0, 无限次数
						if (date && time && interv) {
							log.i("show...");
							AdPopupWindowUtils.defaultPopupWindow()
									.showPopupWindowOnTop(act, adid, adType);
						}
					} else if (frequency != 0 && interval == 0) {
						boolean frequ = isFrequencyAllowed(act, frequency,
								adid);
						log.i("3 展示次数" + frequ);
						if (date && time && frequ) {
							log.i("show...");
							AdPopupWindowUtils.defaultPopupWindow()
									.showPopupWindowOnTop(act, adid, adType);
						}
					} else if (frequency != 0 && interval != 0) {
						boolean interv = isIntervalElapsed(act, interval, adid);
						boolean frequ = isFrequencyAllowed(act, frequency,
								adid);
						log.i("4 间隔时间" + interv + "..." + " 展示次数" + frequ);
						if (date && time && interv && frequ) {
							AdPopupWindowUtils.defaultPopupWindow()
									.showPopupWindowOnTop(act, adid, adType);
						}
					}

				}
			}
		}
	}

	private String getAdId(int cpid) {
		// Reads and parses the file again and swaps in a new adParams map with the same content,
		// so later reads of adParams see that new map. Returns an empty string when nothing
		// matches.
		String resultString = readAdFile();
		adParams = new HashMap<String, String>();
		if(!StringUtils.isNullOrEmpty(resultString)){
		boolean iscontainid = parseAdConfig(cpid, resultString, adParams);
		if (iscontainid) {
			return adParams.get("id");
		}
		}
		return "";
	}

	/**
	 * 解析广告的数据
	 * 
	 * @param resultString
	 * @param map
	 */
	private boolean parseAdConfig(int cpid, String resultString,
			Map<String, String> map) {
		String s = Utils.L1Decrypt(resultString, 57779999);

		JSONArray adList;
		try {
			log.i("处理结果" + s);
			JSONObject object = new JSONObject(s);
			adList = object.getJSONArray("data");
			for (int i = 0; i < adList.length(); i++) {
				JSONObject adjson = adList.getJSONObject(i);
				log.i(adjson.toString());
				// An entry without pos reads as 0, so it matches placement 0. The first match
				// wins, and later entries with the same pos are ignored.
				int pos = adjson.optInt("pos");

				if (cpid == pos) {
					map.put("id", adjson.optString("id"));
					map.put("type", adjson.optString("type"));
					map.put("target_url", adjson.optString("target_url"));
					map.put("starttime", adjson.optString("starttime"));
					map.put("endtime", adjson.optString("endtime"));
					map.put("startdate", adjson.optString("startdate"));
					map.put("enddate", adjson.optString("enddate"));
					map.put("interval", adjson.optInt("interval", 0) + "");
					map.put("frequency", adjson.optInt("frequency", 0) + "");
					return true;
				}
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing data array ends the search with false.
			e.printStackTrace();
		}
		return false;
	}

	private static StringBuffer readStream(InputStream is) {
		// 输入流有了InputStream接收就可以读流得到字符流
		BufferedReader br = new BufferedReader(new InputStreamReader(is), 8096);
		StringBuffer sb = new StringBuffer("");
		String line = null;
		try {
			// readLine strips line endings and nothing puts them back, so a multi-line file comes
			// back as one joined line. An IOException keeps whatever was read so far.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			br.close();

		} catch (IOException e) {
		}
		return sb;
	}

	/**
	 * 读取广告配置文件
	 * 
	 * @return
	 */
	private String readAdFile() {
		// 获得“files”这个文件目录的对象
		File root = SDKKit.defaultkit().getContext().getFilesDir();
		// 判断上面获得的files目录是存在
		if (root != null) {
			File file = new File(root, "xxxad");
			log.i("获取之前str+ " + file.getPath());

			try {
				FileInputStream is = new FileInputStream(file.getPath());
				StringBuffer sb = readStream(is);
				log.i(sb+"  str+ " + file.getPath());
				return sb.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 删除文件
	 */
	public void deleteAdFile() {
		// 获得“files”这个文件目录的对象
		File root = SDKKit.defaultkit().getContext().getFilesDir();
		// 判断上面获得的files目录是存在
		if (root != null) {
			File adfile = new File(SDKKit.defaultkit().getContext().getFilesDir(), "xxxad");
			if (adfile.exists()) {
				adfile.delete();
			}
		}
	}

}

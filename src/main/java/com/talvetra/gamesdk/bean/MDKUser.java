/*
 * Bean for another user as seen by this client, built empty or from a user id and filled through
 * setters. Besides profile fields it holds the relation to that user, a distance string with its
 * location time, an authorized flag and a user type. Setting either the location time or the
 * registration time caches a relative label from formatTimeAgo against the clock at that moment.
 * Those labels stay fixed until the time is set again. Getters turn null photo arrays, sex and
 * sign into defaults.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKRelationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.Arrays;
import java.util.Date;

public class MDKUser {

	/**
	 * Distance is a string; these two sentinels mark an unknown distance, the field's default, and
	 * a hidden one.
	 */
	public static final String DISTANCE_UNKNOWN = "-1";
	public static final String DISTANCE_INVISIBLE = "-2";
	/**
	 * Sentinel age value; the age field itself starts at 0.
	 */
	public static final int AGE_SECRET = -1;

	private String userId;
	/// gender
	private MDKSexType sexType = MDKSexType.Unknown;
	private MDKRelationType relation;
	
	private String name;
	
	private int age;
	
	private MDKConstellationType constellation = MDKConstellationType.UNKONW;
	
	private String[] largePhotoUrls;
	private String[] smallPhotoUrls;
	
	private String score = "-1";
	
	/// 与此用户的距离信息
	private String distance = DISTANCE_UNKNOWN;
	/// 定位时间
	private Date distanceTime;
	/// 定位时间
	private String distanceTimeString = "";
	
	/// 上次发布的信息
	private MDKGameFeed lastFeed;
	private MDKVipType momoVipLevel = MDKVipType.Non;
	
	/// 注册时间
	private Date regTime;
	/// 注册时间
	private String regTimeString;

	private String sign;
	
	private String city;
	
	/**
	 * 信息版本号
	 */
	private int profileVersion = 0;
	
	private int big_r;
	
	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;
	
	public MDKUser(String userId) {
		this.userId = userId;
	}
	
	public MDKUser()
	{
		
	}
	
	public int getProfileVersion() {
		return profileVersion;
	}
	
	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}

	public String[] getLargePhotoUrls() {
		// Only null is replaced by a new empty array; otherwise the stored array itself is
		// returned.
		return largePhotoUrls != null ? largePhotoUrls :new String[0];
	}
	
	public String[] getSmallPhotoUrls() {
		return smallPhotoUrls != null ? smallPhotoUrls :new String[0];
	}
	
	public void setLargePhotoUrls(String[] imageUrls) {
		this.largePhotoUrls = imageUrls;
	}
	
	public void setSmallPhotoUrls(String[] imageUrls) {
		this.smallPhotoUrls = imageUrls;
	}
	
	public MDKSexType getSexType() {
		return sexType != null ? sexType : MDKSexType.Unknown;
	}

	public MDKGameFeed getLastFeed() {
		return this.lastFeed;
	}
	
	public void setLastFeed(MDKGameFeed feed) {
		this.lastFeed = feed;
	}
	
	public void setRelation(MDKRelationType relation) {
		this.relation = relation;
	}

	public MDKRelationType getRelation()
	{
		return this.relation;
	}
	
	public MDKVipType getMomoVipLevel() {
		return momoVipLevel;
	}
	
	public void setMomoVipLevel(int momoVipLevel) {
		this.momoVipLevel = MDKVipType.getVipType(momoVipLevel);
	}
	
	public boolean isMomoVip() {
		// Reads the numeric level of the mapped enum; any level above 0 counts as VIP.
		return momoVipLevel.getVipLevel() > 0;
	}
	
	
	public void setSexType(MDKSexType sexType) {
		this.sexType = sexType;
	}
	
	public void setGenderWithFlag(String sexFlag) {
		this.sexType = MDKSexType.getSexType(sexFlag);
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setCity(String city){
		this.city = city;
	}
	
	public String getCity(){
		return city;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		// When StringUtils.isEmpty reports the name empty, the user id stands in for it.
		return StringUtils.isEmpty(this.name) ? userId : this.name;
	}
	
	public int getPhotoCount() {
		// Based on large photos alone.
		return this.largePhotoUrls == null ? 0 : this.largePhotoUrls.length;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public Date getDistanceTime() {
		return distanceTime;
	}

	public void setDistanceTime(Date distanceTime) {
		this.distanceTime = distanceTime;
		// The label is fixed when set; set the time again to refresh it.
		this.distanceTimeString = formatTimeAgo(distanceTime);
	}
	
	public void setDistanceTime(long milliseconds) {
		// Zero or negative input clears the time, giving the "未知" label; the cast selects the Date
		// overload explicitly.
		if (milliseconds > 0) {
			this.setDistanceTime(new Date(milliseconds));
		} else {
			this.setDistanceTime((Date)null);
		}
	}

	/**
	 * Before any setDistanceTime call the stored label is "", which is not null, so this returns
	 * an empty string rather than "未知".
	 */
	public String getDistanceTimeString() {
		return distanceTimeString != null ? distanceTimeString : "未知";
	}

	public Date getRegTime() {
		return regTime;
	}

	public void setRegTime(Date regtime) {
		this.regTime = regtime;
		// Same once-only label caching as for the location time.
		this.regTimeString = formatTimeAgo(regTime);
	}
	
	public void setRegTime(long milliseconds) {
		if (milliseconds > 0) {
			this.setRegTime(new Date(milliseconds));
		} else {
			this.setRegTime((Date)null);
		}
	}
	  

	public String getRegTimeString() {
		// regTimeString starts null, so an unset registration time reads "未知".
		return regTimeString != null ? regTimeString : "未知";
	}

	public String getSign() {
		return sign != null ? sign : "";
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public MDKConstellationType getConstellation() {
		return this.constellation;
	}

	public void setConstellation(MDKConstellationType constellation) {
		this.constellation = constellation;
	}
	
	public void setConstellationWithFlag(int flag) {
		constellation = MDKConstellationType.getConstellationWidthFlag(flag);
	}
	
	/**
	 * Null gives "未知", a future date gives "1分钟前", and otherwise the label uses truncated minutes,
	 * hours or days. Example: 3 hours 59 minutes ago gives minits 239, hours 3, label "3小时前". 800
	 * hours ago gives "30天前".
	 */
	private static String formatTimeAgo(Date before) {
		if (before == null) {
			return "未知";
		}

		Date now = new Date();

		if (now.before(before)) {
			return "1分钟前";
		}

		long nowTime = now.getTime();
		long beforeTime = before.getTime();
		long minits = (Math.abs(nowTime - beforeTime) / 1000) / 60;
		long hours = minits / 60;

		minits = minits % 60;

		if (hours >= 24 * 30) {
			return "30天前";
		} else if (hours >= 24) {
			int day = (int) hours / 24;
			return day + "天前";
		} else if (hours > 0) {
			return hours + "小时前";
		} else {
			// Gaps under a minute are raised to one minute.
			if (minits < 1) {
				minits = 1;
			}
			return minits + "分钟前";
		}
	}

	/**
	 * Defaults to false until setAuthorized is called.
	 */
	private boolean authorized;

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public void setUserType(MDKUserType mUserType){
		this.userType = mUserType;
	}
	
	public MDKUserType getUserType(){
		return userType;
	}
	
	public int getBig_r() {
		return big_r;
	}

	public void setBig_r(int big_r) {
		this.big_r = big_r;
	}
	
	@Override
	public String toString() {
		// Distance is printed with a "米" suffix and the cached location-time label, and sentinel
		// values such as "-1" print as they are.
		return "MDKUser [userId=" + userId + ", gender=" + sexType + ", name="

						+ name + ", photos=" + Arrays.toString(largePhotoUrls)

						+ ", distance=" + distance + "米-" + distanceTimeString
						
						+ ", age=" + age + ", sign=" + sign
						
						+ ", constellation=" + constellation
						
						+ ", reg time=" + this.getRegTimeString()
						
						+ ", city=" + city
						
				+ ", relation=" + relation
						
						+ ", lastgamefeed=" + lastFeed
						
						+ ", momovip=" + this.isMomoVip()
						
						+ ", userType=" + getUserType() + ",big_r=" + getBig_r() + "]";
		
	}
}

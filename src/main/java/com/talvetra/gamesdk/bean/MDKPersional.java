/*
 * Serializable profile bean for one user, built empty or from a user id and filled through
 * setters. Several getters swap null for a fallback: empty photo arrays, Unknown sex, an empty
 * sign, and "未知" for the registration time. Setting the registration time also caches a
 * relative-time label from formatTimeAgo, computed against the clock at that moment. That label
 * does not update as time passes. The VIP level is stored as an MDKVipType mapped from an int, and
 * isMomoVip reads that enum's numeric level.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class MDKPersional implements Serializable{
	
	/**
	 * Sentinel age value; the age field itself starts at 0, not at this value.
	 */
	public static final int AGE_SECRET = -1;

	// / the userId of the user
	private String userId;
	// / gender
	private MDKSexType sexType = MDKSexType.Unknown;

	private String name;

	private int age;

	private MDKConstellationType constellation = MDKConstellationType.UNKONW;

	private String[] largePhotoUrls;
	private String[] smallPhotoUrls;

	/**
	 * Score is kept as a string and starts at "-1" until set.
	 */
	private String score = "-1";

	// / 上次发布的信息
	private MDKGameFeed lastFeed;
	private MDKVipType momoVipLevel = MDKVipType.Non;

	// / 注册时间
	private Date regTime;
	// / 注册时间
	private String regTimeString;

	private String sign;

	private String city;

	private int profileVersion = 0;

	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;

	private int big_r;

	private String mUserId;

	public MDKPersional(String userId) {
		this.userId = userId;
	}

	public MDKPersional() {

	}

	/**
	 * The auditSwitch field is declared further down; this returns null until setAuditSwitch is
	 * called.
	 */
	public MDKMMAuditSwitch getAuditSwitch() {
		return auditSwitch;
	}

	public void setAuditSwitch(MDKMMAuditSwitch auditSwitch) {
		this.auditSwitch = auditSwitch;
	}

	private MDKMMAuditSwitch auditSwitch;

	public String[] getLargePhotoUrls() {
		// When set, the stored array itself is returned, so edits by the caller show in this
		// object; only null becomes a fresh empty array.
		return largePhotoUrls != null ? largePhotoUrls : new String[0];
	}

	public String[] getSmallPhotoUrls() {
		return smallPhotoUrls != null ? smallPhotoUrls : new String[0];
	}

	public void setLargePhotoUrls(String[] imageUrls) {
		this.largePhotoUrls = imageUrls;
	}

	public void setSmallPhotoUrls(String[] imageUrls) {
		this.smallPhotoUrls = imageUrls;
	}

	private String birthday;

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public int getProfileVersion() {
		return profileVersion;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}

	public MDKGameFeed getLastFeed() {
		return lastFeed;
	}

	public void setLastFeed(MDKGameFeed feed) {
		this.lastFeed = feed;
	}

	public MDKVipType getMomoVipLevel() {
		return momoVipLevel;
	}

	public void setMomoVipLevel(int momoVipLevel) {
		// The int is mapped through MDKVipType.getVipType, so only the resulting enum value is
		// kept, not the raw number.
		this.momoVipLevel = MDKVipType.getVipType(momoVipLevel);
	}

	public boolean isMomoVip() {
		return momoVipLevel.getVipLevel() > 0;
	}

	public MDKSexType getSexType() {
		// Covers setGender(null) as well as the default, so callers get Unknown instead of null.
		return sexType != null ? sexType : MDKSexType.Unknown;
	}

	public void setGender(MDKSexType sexType) {
		this.sexType = sexType;
	}
	
	public void setGenderWithFlag(String sexFlag) {
		this.sexType = MDKSexType.getSexType(sexFlag);
	}

	public Date getRegTime() {
		return regTime;
	}

	public void setRegTime(Date regtime) {
		this.regTime = regtime;
		// The label is computed once here from the current clock; set the time again to refresh
		// it.
		this.regTimeString = formatTimeAgo(regTime);
	}

	public void setRegTime(long milliseconds) {
		// Zero or negative milliseconds count as no registration time, giving a null date and the
		// "未知" label.
		if (milliseconds > 0) {
			this.setRegTime(new Date(milliseconds));
		} else {
			this.setRegTime(null);
		}
	}

	public String getRegTimeString() {
		return regTimeString != null ? regTimeString : "未知";
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMUserId() {
		return mUserId;
	}

	public void setMUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		// Falls back to userId when StringUtils.isEmpty reports the name empty, so an unnamed user
		// shows their id.
		return StringUtils.isEmpty(this.name) ? userId : this.name;
	}

	public int getPhotoCount() {
		// Counts large photos only; the small photo array is not consulted.
		return this.largePhotoUrls == null ? 0 : this.largePhotoUrls.length;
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
	 * Turns a past date into a coarse Chinese "ago" label using truncating integer division. For
	 * 90 minutes ago: minits is 90, hours is 1, and the result is "1小时前". For 50 hours ago the
	 * result is "2天前", and from 720 hours on it caps at "30天前". A null date gives "未知", and a date
	 * after now gives "1分钟前".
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
		// Hours are taken before minits is reduced modulo 60, so they reflect the full elapsed
		// time.
		long hours = minits / 60;

		minits = minits % 60;

		if (hours >= 24 * 30) {
			return "30天前";
		} else if (hours >= 24) {
			// The cast applies to hours before the division; in this branch hours is below 720, so
			// it fits in an int.
			int day = (int) hours / 24;
			return day + "天前";
		} else if (hours > 0) {
			return hours + "小时前";
		} else {
			// Anything under one full minute, including no elapsed time, is reported as one
			// minute.
			if (minits < 1) {
				minits = 1;
			}
			return minits + "分钟前";
		}
	}

	public void setUserType(MDKUserType mUserType) {
		this.userType = mUserType;
	}

	public MDKUserType getUserType() {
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
		// The reg time part goes through getRegTimeString, so an unset time prints as "未知" rather
		// than null.
		return "MDKUser [userId=" + userId + ", gender=" + sexType + ", name="

		+ name + ", photos=" + Arrays.toString(largePhotoUrls)

				+ ", age=" + age + ", sign=" + sign

				+ ", constellation=" + constellation

				+ ", lastgamefeed=" + (lastFeed == null ? "null" : lastFeed.toString())

				+ ", momovip=" + this.isMomoVip() + ", momoVipType = " + this.getMomoVipLevel() + "(" + this.momoVipLevel.getVipLevel() + ")"

				+ ", reg time=" + this.getRegTimeString()

								+ ",city = " + city

								+ ", birthday=" + birthday

								+ ", profileVersion=" + profileVersion

								+ ", userType=" + getUserType() + ",big_r=" + getBig_r() + "]";

	}
}

/*
 * Plain bean for a group's profile: identity and name, level and creation time, owner, member
 * limits, profile version, distance as text, image URL arrays, and a location with a place name.
 * Unlike MDKGameFeed it is not Serializable, and every setter stores the reference or value it is
 * given without checks.
 */
package com.talvetra.gamesdk.bean;

import java.util.Date;

/**
 * 群组资料。
 */
public class MDKGroup {

	private String groupId;

	private String groupName;

	private int groupLevel;

	/**
	 * Date is mutable and kept by reference, so changing the caller's Date also changes this
	 * group's createTime.
	 */
	private Date createTime;

	/// 群主 userid
	private String ownerId;

	/**
	 * Nothing ties memberCount to maxMemberCount; both setters accept any int.
	 */
	private int memberCount;

	private int maxMemberCount;

	private int profileVersion;

	/// 距离，缺省为 "-1.0"
	private String distance;

	/**
	 * Both arrays are kept and returned by reference, not copied.
	 */
	private String[] smallImageUrls;

	private String[] largeImageUrls;

	/**
	 * Kept as an MDKLocation, so its corrected flag travels with the group.
	 */
	private MDKLocation groupLocation;

	/// 群组所在地点名称
	private String groupPlace;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupLevel() {
		return groupLevel;
	}

	public void setGroupLevel(int groupLevel) {
		this.groupLevel = groupLevel;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getMaxMemberCount() {
		return maxMemberCount;
	}

	public void setMaxMemberCount(int maxMemberCount) {
		this.maxMemberCount = maxMemberCount;
	}

	public int getProfileVersion() {
		return profileVersion;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String[] getSmallImageUrls() {
		return smallImageUrls;
	}

	public void setSmallImageUrls(String[] smallImageUrls) {
		this.smallImageUrls = smallImageUrls;
	}

	public String[] getLargeImageUrls() {
		return largeImageUrls;
	}

	public void setLargeImageUrls(String[] largeImageUrls) {
		this.largeImageUrls = largeImageUrls;
	}

	public MDKLocation getGroupLocation() {
		return groupLocation;
	}

	public void setGroupLocation(MDKLocation groupLocation) {
		this.groupLocation = groupLocation;
	}

	public String getGroupPlace() {
		return groupPlace;
	}

	public void setGroupPlace(String groupPlace) {
		this.groupPlace = groupPlace;
	}
}

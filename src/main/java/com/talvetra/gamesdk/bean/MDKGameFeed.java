/*
 * Serializable bean for a game feed item: ids, text, distance kept as a string and two image URL
 * arrays, with toString listing only the large images.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 游戏动态；由用户资料持有，所以需要可序列化。
 */
public class MDKGameFeed implements Serializable {

	/**
	 * Every field is a String or a String array, so default Java serialization covers the whole
	 * object.
	 */
	private String id;

	private String userid;

	private String content;

	/// 距离，缺省为 "-1.0"
	private String distance;

	/**
	 * Both image arrays are stored and returned as given, not copied, so caller and bean share
	 * them.
	 */
	private String[] smallImageUrls;

	private String[] largeImageUrls;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	@Override
	public String toString() {
		// Only largeImageUrls is printed, through Arrays.toString, which prints "null" for a null
		// array.
		return "MDKGameFeed [id=" + id + ", userid=" + userid + ", content=" + content
				+ ", distance=" + distance + ", pics=" + Arrays.toString(largeImageUrls) + "]";
	}
}

/*
 * Page of ranked users that also holds the current user's own rank and score and the area id and
 * name. These are set through setters, next to the paging values inherited from MDKArrayList.
 */
package com.talvetra.gamesdk.util;

import com.talvetra.gamesdk.bean.MDKUser;

/**
 * 用户排行榜，另带自己的名次、分数和所在地区。
 */
public class MDKRankList extends MDKArrayList<MDKUser> {

	private int myRank;

	/**
	 * The score is a float here, while MDKUnion keeps its score as text.
	 */
	private float score;

	private int areaId;

	private String areaName;

	public int getMyRank() {
		return myRank;
	}

	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}

/*
 * Page of guild ranking rows with an area id and name next to the inherited paging values. The
 * area fields stay 0 and null unless set.
 */
package com.talvetra.gamesdk.util;

import com.talvetra.gamesdk.bean.MDKUnion;

/**
 * 公会排行榜，地区榜另带地区信息。
 */
public class MDKRankUnionList extends MDKArrayList<MDKUnion> {

	private int areaId;

	private String areaName;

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

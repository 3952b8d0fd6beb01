/*
 * ArrayList that also carries paging values. The values are set through setters and never checked
 * against the elements, so totalCount can differ from size(). ArrayList's equals and hashCode
 * ignore them.
 */
package com.talvetra.gamesdk.util;

import java.util.ArrayList;

/**
 * 分页列表：remain 表示是否还有下一页，totalCount 为总数，profileVersion 为列表版本号。
 */
public class MDKArrayList<E> extends ArrayList<E> {

	private boolean remain;

	private int totalCount;

	private int profileVersion;

	public boolean isRemain() {
		return remain;
	}

	public void setRemain(boolean remain) {
		this.remain = remain;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getProfileVersion() {
		return profileVersion;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}
}

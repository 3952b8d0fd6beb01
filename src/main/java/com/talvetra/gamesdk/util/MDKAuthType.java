/*
 * Has a single filter, All, whose getFlag returns 0.
 */
package com.talvetra.gamesdk.util;

/**
 * 好友列表的授权筛选，flag 作为 "type" 参数发送。
 */
public enum MDKAuthType {
	All(0);

	// 标识
	private int flag;

	private MDKAuthType(int value) {
		this.flag = value;
	}

	public int getFlag() {
		return flag;
	}
}

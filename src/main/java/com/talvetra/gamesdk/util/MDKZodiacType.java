/*
 * Zodiac filter with one value, UNKONW, whose flag is 0.
 */
package com.talvetra.gamesdk.util;

/**
 * 生肖筛选，flag 作为 "zodiac" 参数发送；0 为不限。
 */
public enum MDKZodiacType {
	UNKONW(0);

	// 标识
	private int flag;

	private MDKZodiacType(int value) {
		this.flag = value;
	}

	public int getFlag() {
		return flag;
	}
}

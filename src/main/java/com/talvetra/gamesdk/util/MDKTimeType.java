/*
 * Holds one range, three days, and value() returns that day count.
 */
package com.talvetra.gamesdk.util;

/**
 * 活跃时间范围（天），value() 作为 "active_time" 参数发送。
 */
public enum MDKTimeType {
	DAY_3(3);

	private int days;

	private MDKTimeType(int days) {
		this.days = days;
	}

	public int value() {
		return days;
	}
}

/*
 * Enum of push actions, each carrying an int flag and a display name; OpenApp is the only
 * constant.
 */
package com.talvetra.gamesdk.bean;

public enum MDKPushEnumType {
	OpenApp(1, "打开应用");

	// 标识
	private int flag;
	// 名称
	private String name;

	private MDKPushEnumType(int value, String name) {
		this.flag = value;
		this.name = name;
	}

	public int getFlag() {
		return flag;
	}

	public String getName() {
		return name;
	}

	/**
	 * Every action maps to OpenApp: 1 matches the case, and any other value, such as 7, falls
	 * through to the same return.
	 */
	public static MDKPushEnumType getPushTypeWidthFlag(int action) {
		switch (action) {
		case 1:
			return OpenApp;
		default:
			break;
		}

		return OpenApp;
	}
}

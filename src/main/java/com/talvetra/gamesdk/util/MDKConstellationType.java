/*
 * Maps between zodiac signs and numeric flags in both directions. getFlag gives the number, and
 * getConstellationWidthFlag finds the sign by a linear search over values().
 */
package com.talvetra.gamesdk.util;

/**
 * 星座枚举，标识 1..12 从白羊座开始，0 为未知。
 */
public enum MDKConstellationType {
	UNKONW(0),
	Aries(1),
	Taurus(2),
	Gemini(3),
	Cancer(4),
	Leo(5),
	Virgo(6),
	Libra(7),
	Scorpio(8),
	Sagittarius(9),
	Capricorn(10),
	Aquarius(11),
	Pisces(12);

	// 标识
	private int flag;

	private MDKConstellationType(int value) {
		this.flag = value;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Unknown flags map to UNKONW, so the result is never null.
	 */
	public static MDKConstellationType getConstellationWidthFlag(int flag) {
		// 5 gives Leo, while 13 or -1 gives UNKONW.
		for (MDKConstellationType type : values()) {
			if (type.flag == flag) {
				return type;
			}
		}
		return UNKONW;
	}
}

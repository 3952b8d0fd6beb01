/*
 * Maps between sex and a one-letter flag in both directions. getSexFlag gives "M", "F" or an empty
 * flag for Unknown, and getSexType parses a flag back.
 */
package com.talvetra.gamesdk.util;

/**
 * 性别枚举。ordinal() is passed to native code (MomoCallBack), so keep the order.
 */
public enum MDKSexType {
	Unknown(""),
	Male("M"),
	Female("F");

	// 标识
	private String sexFlag;

	private MDKSexType(String flag) {
		this.sexFlag = flag;
	}

	public String getSexFlag() {
		return sexFlag;
	}

	/**
	 * "F" is female and "M" is male; anything else, null included, is Unknown.
	 */
	public static MDKSexType getSexType(String flag) {
		// Matching is exact and case-sensitive, so "m" gives Unknown. Calling equals on the
		// constant keeps a null flag from throwing.
		if ("F".equals(flag)) {
			return Female;
		} else if ("M".equals(flag)) {
			return Male;
		}
		return Unknown;
	}
}

/*
 * Turns a share_type number into a view type. The explicit switch fixes the mapping, so reordering
 * the constants would not change it.
 */
package com.talvetra.gamesdk.util;

/**
 * 分享界面类型，标识与 share_type 一致：0 好友，1 群组，2 动态。
 */
public enum MDKShareViewType {
	MDKShareViewTypeFriend,
	MDKShareViewTypeGroup,
	MDKShareViewTypeFeed;

	/**
	 * Any other flag gives null.
	 */
	public static MDKShareViewType getShareType(int flag) {
		switch (flag) {
		case 0:
			return MDKShareViewTypeFriend;
		case 1:
			return MDKShareViewTypeGroup;
		case 2:
			return MDKShareViewTypeFeed;
		default:
			return null;
		}
	}
}

/*
 * Four user kinds; callers identify each by its position in this list.
 */
package com.talvetra.gamesdk.util;

/**
 * 用户类型枚举。ordinal() is passed to native code (MomoCallBack), so keep the order.
 */
public enum MDKUserType {
	MDKUserTypeUnkown,
	MDKUserTypeNormal,
	MDKUserTypeQuickLogin,
	MDKUserTypeQuickLoginBind
}

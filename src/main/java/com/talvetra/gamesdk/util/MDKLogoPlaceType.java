/*
 * Four corner positions that store no flags, so only their names and ordinals identify them.
 */
package com.talvetra.gamesdk.util;

/**
 * 用户中心悬浮图标的位置。
 */
public enum MDKLogoPlaceType {
	MDKLogoPlaceLeftUpper,
	MDKLogoPlaceLeftLower,
	MDKLogoPlaceRightUpper,
	MDKLogoPlaceRightLower
}

/*
 * Three ranking scopes that store no flags, so only names and ordinals tell them apart.
 */
package com.talvetra.gamesdk.util;

/**
 * 公会排行榜类型：地区、附近、总榜。
 */
public enum MDKUnionRankTypeType {
	MDKUnionRankTypeArea,
	MDKUnionRankTypeNearby,
	MDKUnionRankTypeTotal
}

/*
 * Five relation states that store no flags, only names and declaration order.
 */
package com.talvetra.gamesdk.util;

/**
 * 与当前用户的关系，由服务器的 none/fans/follow/both/self 映射而来。
 */
public enum MDKRelationType {
	MDKRelationTypeStranger,
	MDKRelationTypeFans,
	MDKRelationTypeFollow,
	MDKRelationTypeFriend,
	MDKRelationTypeSelf
}

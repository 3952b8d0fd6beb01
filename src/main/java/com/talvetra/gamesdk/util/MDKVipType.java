/*
 * Maps a numeric VIP level to a member tier, each tier keeping its level from 0 to 4.
 */
package com.talvetra.gamesdk.util;

/**
 * 会员等级枚举
 *
 */
public enum MDKVipType {
    AnnualSVIP(4),
    Flagship(3),
    Annual(2),
    Normal(1),
    Non(0);
    private int vipLevel;

    MDKVipType(int level) {
        vipLevel = level;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public static MDKVipType getVipType(int momoVipLevel) {
        // Clamps out-of-range input: 0 or below gives Non, 4 or above gives AnnualSVIP, so 7
        // yields AnnualSVIP.
        return momoVipLevel <= 0 ? Non
                : momoVipLevel <= 1 ? Normal : momoVipLevel <= 2 ? Annual : momoVipLevel <= 3 ? Flagship : AnnualSVIP;
    }
}

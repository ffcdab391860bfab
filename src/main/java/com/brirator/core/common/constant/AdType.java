/*
 * Enumerates three ad formats, each pairing a fixed numeric type with a display name exposed as
 * public final fields.
 */
package com.brirator.core.common.constant;

/** Ad formats reported to AdListener. */
public enum AdType {
    REWARDEDVIDEO(1, "RewardedVideo"),
    INTERSTITIAL(2, "Interstitial"),
    BANNER(3, "Banner");

    public final int type;
    public final String typeName;

    AdType(int type, String typeName) {
        this.type = type;
        this.typeName = typeName;
    }
}

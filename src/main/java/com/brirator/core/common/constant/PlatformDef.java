/*
 * Lists four login platforms, each with a name string equal to its constant's name, read through
 * getPlatformName.
 */
package com.brirator.core.common.constant;

/** Login platforms. */
public enum PlatformDef {
    HUAWEI("HUAWEI"),
    GUEST("GUEST"),
    FB("FB"),
    GP("GP");

    private final String platformName;

    PlatformDef(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }
}

/*
 * Exposes a private static flag, false by default, through the static isEnabled.
 */
package com.tencent.bugly.proguard;

public final class SwitchFlag implements Switchable {
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}

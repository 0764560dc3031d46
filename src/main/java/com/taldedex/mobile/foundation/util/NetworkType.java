/*
 * Categories that DeviceUtils.getNetworkType returns, where OFF also covers connections that are
 * neither Wi-Fi nor mobile.
 */
package com.taldedex.mobile.foundation.util;

public enum NetworkType {
    // 无可用网络
    OFF,
    WIFI,
    WAP,
    NET;
}

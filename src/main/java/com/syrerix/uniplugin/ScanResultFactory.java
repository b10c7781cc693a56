/*
 * Builds an empty Wi-Fi ScanResult using its no-argument constructor.
 */
package com.syrerix.uniplugin;

import android.net.wifi.ScanResult;

public abstract class ScanResultFactory {
    public static ScanResult create() {
        return new ScanResult();
    }
}

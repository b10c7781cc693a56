// Stand-in for the uni-app host's plug-in API (io.dcloud.feature.uniapp), written from this project's calls.
// Base of a plug-in module: the host creates it with no arguments and sets mUniSDKInstance to its page.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    /** The host forwards the page's permission results here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}

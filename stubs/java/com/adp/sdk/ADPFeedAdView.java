// Stand-in for the ADP ad SDK (com.adp.sdk), written from this project's calls.
// The view a feed ad is drawn in. No ad loads here, so none is ever handed out.
package com.adp.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class ADPFeedAdView extends FrameLayout {
    ADPFeedAdView(Context context) {
        super(context);
    }

    public void render() {
    }
}

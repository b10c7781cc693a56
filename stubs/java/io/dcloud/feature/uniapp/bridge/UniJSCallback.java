// Stand-in for the uni-app host's plug-in API (io.dcloud.feature.uniapp), written from this project's calls.
// A JavaScript callback handed in by the host: invoke answers once, invokeAndKeepAlive may answer again.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

// Stand-in for the uni-app host's plug-in API (io.dcloud.feature.uniapp), written from this project's calls.
// One page of the host: it hands its Context to the plug-in's modules and components, and delivers
// the events they fire to whoever listens (the host, or a test in its place).
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UniSDKInstance {

    /** Receives the events fired on this instance; source is the firing component, or null for a global event. */
    public interface EventListener {
        void onEvent(Object source, String type, Map<String, Object> params);
    }

    private final Context context;
    private final List<EventListener> listeners = new ArrayList<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        fireEvent(null, eventName, params);
    }

    /** Hands an event to every listener, in the order they were added. */
    public void fireEvent(Object source, String type, Map<String, Object> params) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(source, type, params);
        }
    }
}

/* Stand-in for the Google Cast SDK, whose work Google Play services and a Cast device do; neither exists here. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession {
    private final CastDevice castDevice = new CastDevice();
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        callbacks.put(namespace, callback);
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
        callbacks.remove(namespace);
    }

    public void sendMessage(String namespace, String message) {
        castDevice.receive(namespace, message);
    }
}

/* Stand-in for the Google Cast SDK, whose work Google Play services and a Cast device do; neither exists here. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.io.IOException;

/** The stand-in device never sends messages back, so the receive callbacks are not kept. */
public class CastSession {
    private final CastDevice castDevice = new CastDevice();

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
    }

    public void sendMessage(String namespace, String message) {
        castDevice.receive(namespace, message);
    }
}

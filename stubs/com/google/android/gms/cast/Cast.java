/* Stand-in for the Google Cast SDK, whose work Google Play services and a Cast device do; neither exists here. */
package com.google.android.gms.cast;

public final class Cast {
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}

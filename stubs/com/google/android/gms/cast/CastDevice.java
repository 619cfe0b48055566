/* Stand-in for the Google Cast SDK, whose work Google Play services and a Cast device do; neither exists here. */
package com.google.android.gms.cast;

import android.util.Log;

/** The device a session casts to. There is no TV here, so it logs each message it receives. */
public class CastDevice {
    public void receive(String namespace, String message) {
        Log.i("CastDevice", namespace + " " + message);
    }
}

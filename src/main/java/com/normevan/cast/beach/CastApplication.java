/*
 * Serves files bundled in the app's assets over HTTP on the device's Wi-Fi address and keeps the
 * published server URL current as connectivity changes. At startup, startServer takes the first
 * free port from 61943 upward, then stores the address and URL in static fields that other code
 * can read. AssetServer maps each request path to an asset and picks a content type from the
 * extension. NetworkChangeReceiver reacts to connectivity broadcasts by recomputing the address
 * and rebuilding the URL with the port already chosen, so the server must start before the
 * receiver is registered.
 */
package com.normevan.cast.beach;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.util.Map;
import java.util.Properties;

public class CastApplication extends Application {
    public static String hostAddress = "";
    public static String serverUrl = "";
    private static int serverPort = 61943;
    private Handler handler = new Handler();
    private NetworkChangeReceiver networkReceiver = null;

    private String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        int ipInt = wifiManager.getConnectionInfo().getIpAddress();
        return String.format("%d.%d.%d.%d", (ipInt & 0xff), (ipInt >> 8 & 0xff), (ipInt >> 16 & 0xff), (ipInt >> 24 & 0xff));
    }

    private void startServer() {
        String ip = getLocalIpAddress();
        hostAddress = ip;
        // Tries at most 25 ports, 61943 through 61967; if none binds, serverPort keeps its
        // previous value and the URL is still built from it.
        for (int i = CastApplication.serverPort; i < CastApplication.serverPort + 25; i++) {
            boolean free = false;
            try {
                new AssetServer(i);
                free = true;
            } catch (BindException ex) {
                // port in use
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // Stops at the first server that constructs without error, so only one port is
            // recorded.
            if (free == true) {
                // Static, so the receiver reuses the same port when it rebuilds the URL after a
                // network change.
                CastApplication.serverPort = i;
                break;
            }
        }
        Log.d("CastApplication", "Please access! http://" + ip + ":" + CastApplication.serverPort);
        CastApplication.serverUrl = "http://" + ip + ":" + CastApplication.serverPort;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize web server for audio/video content
        this.startServer();

        // listen for wifi network changes
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Inner class, so it can reach the application's assets and handler directly.
     */
    private class AssetServer extends WebServer {

        public AssetServer(int port) throws IOException {
            super(port, null);
        }

        private String getFileExtension(String uri) {
            String ext = "";
            int lastDot = uri.lastIndexOf('.');
            // Requiring the dot past index 0 means "/song.mp3" gives "mp3" while a name starting
            // with its only dot gives "". The match is case-sensitive, so "MP3" falls back to
            // application/octet-stream.
            if (lastDot > 0) {
                ext = uri.substring(1 + lastDot);
            }
            return ext;
        }

        @Override
        public HttpResponse serve(String uri, String method, Properties header, Properties parms, Properties files) {
            StringBuilder hdrs = new StringBuilder();
            for (Map.Entry<Object, Object> setting : header.entrySet()) {
                hdrs.append(setting.getKey() + " : " + setting.getValue() + "\n");
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            String contentType = "application/octet-stream";
            switch (getFileExtension(uri)) {
                case "mp3":
                    contentType = "audio/mp3";
                    break;
                case "mp4":
                    contentType = "video/mp4";
                    break;
            }
            AssetManager assetManager = getAssets();
            try {
                // Drops the leading slash so "/media/clip.mp4" opens the asset "media/clip.mp4".
                InputStream in = assetManager.open(uri.substring(1));

                if (in != null) {
                    HttpResponse mediaFile = new HttpResponse("200 OK", contentType, in);
                    // Lets pages from any origin load the media.
                    mediaFile.addHeader("Access-Control-Allow-Origin", "*");
                    return mediaFile;
                }
            } catch (FileNotFoundException fe) {

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // Reached for a missing asset, since FileNotFoundException is swallowed, and for any
            // other read failure.
            return new HttpResponse("404 Not Found", "text/html", "<html><head><head><body><h1>No such file</h1></body></html>");
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        public NetworkChangeReceiver() {

        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("Network Change Receiver", "network changed");
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                String msg = "Data not connected";
                if (info.isConnected()) {
                    msg = "Data connected";
                    Log.d("Network Change Receiver", msg);

                    String ip = getLocalIpAddress();
                    // An unchanged address means the URL is still valid, so the handler returns
                    // before logging or rewriting anything.
                    if (ip.equals(CastApplication.hostAddress))
                        return;

                    msg = info.getTypeName() + ": " + info.getState().toString() + " - " + getLocalIpAddress();
                    Log.d("Network Change Receiver", msg);

                    if (!ip.equals("0.0.0.0")) {
                        CastApplication.hostAddress = ip;
                        // Only the host part changes; the port is not probed again.
                        CastApplication.serverUrl = "http://" + CastApplication.hostAddress + ":" + CastApplication.serverPort;
                        msg = "Server at: " + CastApplication.serverUrl;
                    } else {
                        msg = "Not setting the server address to 0.0.0.0 (not currently connected to WiFi)";
                    }

                }
                Log.d("Network Change Receiver", msg);
            }
        }
    }
}

package com.normevan.cast.beach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

/** J1 to J3: the media server that CastApplication starts, over a real socket. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static int port() {
        return Integer.parseInt(CastApplication.serverUrl.substring(CastApplication.serverUrl.lastIndexOf(':') + 1));
    }

    private static HttpURLConnection get(String path) throws IOException {
        // Always loopback, since the host in serverUrl may be 0.0.0.0.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection();
    }

    @Test
    public void servesAssetsWithTheirTypesAndNoSuchFileForOthers() throws IOException {
        HttpURLConnection video = get("/background1.mp4");
        assertEquals(200, video.getResponseCode());
        assertEquals("video/mp4", video.getContentType());
        assertEquals("*", video.getHeaderField("Access-Control-Allow-Origin"));
        assertArrayEquals(app.getAssets().open("background1.mp4").readAllBytes(), video.getInputStream().readAllBytes());

        // The query string is stripped before the lookup, so the type still comes from .mp3.
        assertEquals("audio/mp3", get("/background2-audio.mp3?start=0").getContentType());

        HttpURLConnection missing = get("/background3.mp4");
        assertEquals(404, missing.getResponseCode());
        // For a 404, the body is read from the error stream, because getInputStream throws for
        // that code.
        assertTrue(new String(missing.getErrorStream().readAllBytes()).contains("No such file"));
    }

    @Test
    public void startTakesTheNextPortWhenOneIsInUse() throws IOException {
        int port = port();
        try (ServerSocket taken = new ServerSocket(port + 1)) {
            // With the first server still on port and port+1 held here, the restarted server is
            // expected on port+2.
            app.onCreate();
            assertEquals("http://0.0.0.0:" + (port + 2), CastApplication.serverUrl);
        }
        // port() now reads the new URL, so this request reaches the restarted server.
        assertEquals(200, get("/background2.mp4").getResponseCode());
    }

    private void connectWifi(String address) throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper is drained before serverUrl
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangeFollowsANewAddressButNotNone() throws IOException {
        int port = port();
        connectWifi("127.0.0.5");
        assertEquals("http://127.0.0.5:" + port, CastApplication.serverUrl);
        connectWifi("0.0.0.0");
        assertEquals("http://127.0.0.5:" + port, CastApplication.serverUrl);
    }
}

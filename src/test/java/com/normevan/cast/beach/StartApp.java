package com.normevan.cast.beach;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app in Robolectric as Android would (CastApplication from the manifest, then
 * MainActivity created, started and resumed), prints the server URL and keeps the media server up for
 * -Dseconds (60 by default). mvn test -Dtest=StartApp -Dseconds=120
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("CastApplication.serverUrl = " + CastApplication.serverUrl);
        Thread.sleep(1000L * Integer.getInteger("seconds", 60));
    }
}

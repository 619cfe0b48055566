/*
 * Runs MainActivity under Robolectric and checks what comes out of it: the view intents it starts,
 * toasts, dialogs, the messages that CastDevice logs under its tag, and the ad callbacks that
 * MainActivity logs. Selecting the media route item starts or ends a Cast session. Each action is
 * followed by draining the main looper, so posted work has run before the asserts.
 */
package com.normevan.cast.beach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** J4 to J12, through MainActivity as Robolectric starts it; the stand-in Cast device logs what it receives. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Store page prefix; the tests append the package and a referrer naming this app.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Read from resources, so the expected messages follow whatever namespace the app is
     * configured with.
     */
    private String namespace;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        namespace = activity.getString(R.string.cast_namespace);
        // Drains the tasks posted during setup, such as callbacks a Handler delivers later, before
        // any test acts.
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so Handler-posted callbacks happen before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void select(int itemId) {
        // Goes through the item's click listener as a tap would; for the media route item, that
        // starts or ends a session.
        menu().performIdentifierAction(itemId, 0);
        idle();
    }

    private void tap(String label) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains label, ignoring case; with no match, get
        // throws IndexOutOfBoundsException and the test fails.
        views.get(0).performClick();
        idle();
    }

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static List<String> adEvents() {
        // Only ad callbacks are kept, so other MainActivity logs such as Message channel closed
        // don't upset the exact list comparisons.
        return logged("MainActivity").stream()
                .filter(msg -> msg.startsWith("Ad ") || msg.equals("onAdLoaded")).collect(Collectors.toList());
    }

    private String startedActivityUri() {
        // Each call takes the next started intent off the queue; with none left it returns null,
        // and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void mainScreenHasTheToolbarAsActionBarAndTheTiles() {
        assertEquals("Beach", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getLogo());
        assertNotNull(activity.findViewById(R.id.ad_view));
        assertNotNull(activity.findViewById(R.id.adFireplaces4k));
        assertNotNull(menu().findItem(R.id.media_route_menu_item));
    }

    @Test
    public void moreAppsOpensTheStoreSearch() {
        tap("More apps");
        assertEquals("market://search?q=pub:Duniti Apps", startedActivityUri());
    }

    @Test
    public void menuShowsAboutAndHelpAndOpensTheRatePage() {
        select(R.id.action_about);
        ArrayList<View> views = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, "Beach Cast", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());

        select(R.id.action_help);
        String help = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(help.contains("'Exit App on TV'"));

        select(R.id.action_rateapp);
        assertEquals("market://details?id=com.normevan.cast.beach", startedActivityUri());
    }

    @Test
    public void castButtonOpensTheChannelOnTheNamespaceAndClosesIt() {
        select(R.id.media_route_menu_item);
        tap("Audio on/off");
        assertEquals(List.of(namespace + " { \"action\": \"audio.toggle\" }"), logged("CastDevice"));

        select(R.id.media_route_menu_item);
        assertTrue(logged("MainActivity").contains("Message channel closed"));
        tap("Audio on/off");
        // Still one message: after the session ended, the tap sends nothing and shows the connect
        // toast instead.
        assertEquals(1, logged("CastDevice").size());
        assertEquals("Please connect to a Cast device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedActivityReopensTheChannelOfTheRunningSession() {
        select(R.id.media_route_menu_item);
        // CastContext keeps one instance per application context, and recreate keeps the
        // application, so the session started above survives; the new activity must reopen its
        // channel for the tap to arrive.
        activity = controller.recreate().get();
        idle();
        tap("Audio on/off");
        assertEquals(List.of(namespace + " { \"action\": \"audio.toggle\" }"), logged("CastDevice"));
    }

    @Test
    public void backgroundTapSendsItsMediaUrlsOnlyWhenConnected() {
        tap("Background 1");
        // Without a session, only the toast appears.
        assertEquals("Please connect to a Cast device", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("CastDevice").isEmpty());

        select(R.id.media_route_menu_item);
        tap("Background 1");
        // The media URLs are built from serverUrl, so the expected text follows the server's
        // current address and port.
        assertEquals(List.of(namespace + " { \"action\": \"background.set\", \"version\": \"2\", \"enableAudio\": false, \"url\": \""
                + CastApplication.serverUrl + "/background1.mp4\", \"externalAudioUrl\": \""
                + CastApplication.serverUrl + "/background1-audio.mp3\" }"), logged("CastDevice"));
    }

    @Test
    public void exitButtonSendsAppExit() {
        select(R.id.media_route_menu_item);
        tap("Exit App on TV");
        assertEquals(List.of(namespace + " { \"action\": \"app.exit\" }"), logged("CastDevice"));
    }

    @Test
    public void appTileOpensItsStorePageAndSendsAppClickWhenConnected() {
        activity.findViewById(R.id.adRain).performClick();
        assertTrue(logged("CastDevice").isEmpty());
        // While disconnected, the tile still opens its store page.
        assertEquals(STORE + "com.normevan.cast.rain&referrer=utm_source%3Dcom.normevan.cast.beach", startedActivityUri());

        select(R.id.media_route_menu_item);
        activity.findViewById(R.id.adGoldfish).performClick();
        assertEquals(List.of(namespace + " { \"action\": \"app.click\", \"appID\": \"goldfish\" }"), logged("CastDevice"));
        assertEquals(STORE + "com.normevan.cast.goldfish&referrer=utm_source%3Dcom.normevan.cast.beach", startedActivityUri());
    }

    @Test
    public void interstitialShowsAfterAConnectedBackgroundTapAndIsReloaded() {
        tap("Background 2");
        assertEquals(List.of("onAdLoaded"), adEvents());

        select(R.id.media_route_menu_item);
        tap("Background 2");
        // show reports showed, impression and dismissed straight away, and the second onAdLoaded
        // shows that a fresh ad was loaded after the dismissal.
        assertEquals(List.of("onAdLoaded", "Ad showed fullscreen content.", "Ad recorded an impression.",
                "Ad dismissed fullscreen content.", "onAdLoaded"), adEvents());
    }
}

/*
 * Lets the user pick looping backgrounds to play on a Cast receiver, shows banner and interstitial
 * ads, and opens store pages for related apps. A session listener and onResume keep castSession in
 * line with the Cast framework's current session. startMessageChannel then registers a
 * MessageChannel on a custom namespace, and all commands to the receiver are JSON strings sent
 * over that namespace. Button handlers build those strings and send them only while a channel
 * exists. The interstitial ad is loaded in onCreate, shown after a background is sent, and loaded
 * again once it is dismissed.
 */
package com.normevan.cast.beach;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    /**
     * Also used by the static nested MessageChannel, which can reach this static field but no
     * instance state.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    private CastContext castContext;
    /**
     * The session this activity is attached to; null when not connected, and set only by the
     * session callbacks and onResume.
     */
    private CastSession castSession;
    private Toolbar toolbar;
    private AdView adView;
    /**
     * Null until a load succeeds, and cleared again after the ad is dismissed or fails to show, so
     * a non-null value means an ad is ready.
     */
    private InterstitialAd interstitialAd;

    /**
     * Non-null only after its callbacks were registered on castSession, so the send methods treat
     * it as the "connected" flag.
     */
    private MessageChannel messageChannel;
    /**
     * Registered in onResume and removed in onPause, so these callbacks only fire while the
     * activity is in the foreground.
     */
    private SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionEnded(CastSession session, int error) {
            Log.d(TAG, "Session ended");

            // An end event for some other session is ignored so the held session and its channel
            // are not torn down by mistake.
            if (castSession == session)
                disconnect();

            // Rebuilds the options menu so the cast button reflects the new session state.
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionEnding(CastSession session) {
            Log.d(TAG, "Session ending");
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            Log.d(TAG, "Session resume failed");

            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Log.d(TAG, "Session resumed");

            castSession = session;
            startMessageChannel();
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            Log.d(TAG, "Session resuming");
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            Log.d(TAG, "Session start failed");

            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Log.d(TAG, "Session started");

            castSession = session;
            invalidateOptionsMenu();
            startMessageChannel();
        }

        @Override
        public void onSessionStarting(CastSession session) {
            Log.d(TAG, "Session starting");
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            Log.d(TAG, "Session suspended");

            invalidateOptionsMenu();
        }
    };

    /**
     * The channel must be closed while castSession is still set, because closeMessageChannel needs
     * the session to remove its callbacks; nulling first would leave the channel in place.
     */
    private void disconnect() {
        closeMessageChannel();
        castSession = null;
    }

    private void closeMessageChannel() {
        // Nothing to remove without both a session and a registered channel.
        if (castSession == null || messageChannel == null)
            return;

        try {
            castSession.removeMessageReceivedCallbacks(messageChannel.getNamespace());
            Log.d(TAG, "Message channel closed");
        } catch (final IOException ex) {
            Log.d(TAG, "Error closing message channel", ex);
        } finally {
            // Cleared even when removal throws, so a later startMessageChannel is not blocked by a
            // stale channel.
            messageChannel = null;
        }
    }
    /**
     * Loads asynchronously; interstitialAd stays null until onAdLoaded runs, so showing before
     * then only logs.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,
            new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd interAd) {

                    //For later use
                    interstitialAd = interAd;
                    Log.i(TAG, "onAdLoaded");

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                // Dismissal clears the used ad and starts the next load, so the
                                // following background tap usually has an ad ready.
                                interstitialAd = null;
                                loadInterstitialAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.e(TAG, "Ad failed to show fullscreen content.");
                            // After a failed show, no new load starts here, so ads stay off until
                            // the activity is created again.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(TAG, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d(TAG, "Ad showed fullscreen content.");
                        }

                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d(TAG, "Ad was clicked.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.toString());
                    interstitialAd = null;
                }
            });
    }
    /**
     * The ID is concatenated into the JSON without escaping; browseApp only passes fixed words,
     * e.g. "snow" gives {"action": "app.click", "appID": "snow"}.
     */
    private void sendAppClick(String appID) {
        String json = "{ \"action\": \"app.click\", \"appID\": \"" + appID + "\" }";
        sendCastMessage(json);
    }

    /**
     * Used by the user-facing buttons: unlike sendCastMessage it tells the user to connect when no
     * channel exists.
     */
    private void sendCastMessageOrToast(String json) {
        if (messageChannel != null)
            castSession.sendMessage(messageChannel.getNamespace(), json);
        else
            Toast.makeText(this, "Please connect to a Cast device", Toast.LENGTH_SHORT).show();
    }

    /**
     * Quiet variant for background analytics such as app clicks: when not connected the message is
     * dropped.
     */
    private void sendCastMessage(String json) {
        if (messageChannel != null)
            castSession.sendMessage(messageChannel.getNamespace(), json);
    }

    /**
     * setToolbar must run first because the toolbar field is only assigned there.
     */
    private void setUpToolbar() {
        setToolbar();

        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_action_bar_title);
        setSupportActionBar(toolbar);
    }

    private void showAboutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("About");

        // Inflated without a parent because AlertDialog supplies the container.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.about, null);
        dialog.setView(dialogView);
        // Both listeners are empty; the dialog closes on its own, and the handlers only exist to
        // satisfy the builder API.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    private void showHelpDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("A cast icon will be visible in this application when a Chromecast device is available on the WiFi network. Tap the icon to connect to the device.\n\nOnce connected, tap on a background to see it on your TV.\n\nTo stop the background on the TV, tap the 'Exit App on TV' button.");
        dialog.setTitle("Help");

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.setCancelable(true);
        dialog.create().show();
    }

    private void setToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Called only after a background was sent; with no loaded ad the tap simply proceeds without
     * one.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Both guards make this idempotent, so onResume and the session callbacks can each call it
     * without registering callbacks twice.
     */
    private void startMessageChannel() {
        if (castSession == null) return;
        if (messageChannel != null) return;

        // The namespace comes from resources and must match the one the receiver listens on.
        messageChannel = new MessageChannel(getString(R.string.cast_namespace));
        try {
            castSession.setMessageReceivedCallbacks(messageChannel.getNamespace(), messageChannel);
            Log.d(TAG, "Message channel started");
            // Refreshes the menu now that the session has a working channel.
            invalidateOptionsMenu();
        } catch (final IOException ex) {
            Log.d(TAG, "Error starting message channel", ex);
            // Reset on failure so the next call can try again.
            messageChannel = null;
        }
    }

    /**
     * Click handler for the promo tiles: the view ID picks a store package and a short app ID, the
     * ID is reported to the receiver, and the store listing opens.
     */
    public void browseApp(final View view) {
        final String app;
        final String appID;
        switch (view.getId()) {
            case R.id.adSnow:
                app = "com.normevan.cast.snow";
                appID = "snow";
                break;
            case R.id.adRain:
                app = "com.normevan.cast.rain";
                appID = "rain";
                break;
            case R.id.adCandles:
                app = "com.normevan.cast.candles";
                appID = "candles";
                break;
            case R.id.adGoldfish:
                app = "com.normevan.cast.goldfish";
                appID = "goldfish";
                break;
            case R.id.adFireplaces4k:
                app = "com.normevan.cast.fireplaces4k";
                appID = "fireplaces4k";
                break;
            // Any other view still sends a click and opens the store, using these fallback values.
            default:
                app = "";
                appID = "-";
                break;
        }
        sendAppClick(appID);
        // %3D is the URL-encoded "=", so the store receives
        // referrer=utm_source=com.normevan.cast.beach as one parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app + "&referrer=utm_source%3Dcom.normevan.cast.beach"));
        // NO_HISTORY keeps the store page off the back stack; NEW_TASK opens it in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(intent);
    }

    /**
     * Passes every key event straight to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks the receiver to close its app on the TV; shows a toast instead when not connected.
     */
    public void exitAppOnTV(final View view) {
        String json = "{ \"action\": \"app.exit\" }";
        sendCastMessageOrToast(json);
    }

    public void imageClickBackgroundOne(final View view) {
        String json = "{ \"action\": \"background.set\", \"version\": \"2\", \"enableAudio\": false, \"url\": \""+CastApplication.serverUrl+"/background1.mp4\", \"externalAudioUrl\": \""+CastApplication.serverUrl+"/background1-audio.mp3\" }";
        sendCastMessageOrToast(json);
        // The ad is shown only when the message could be sent, so an unconnected user sees the
        // toast and no ad.
        if (messageChannel != null)
            showInterstitialAd();
    }

    /**
     * Same as imageClickBackgroundOne but for the second background's files.
     */
    public void imageClickBackgroundTwo(final View view) {
        String json = "{ \"action\": \"background.set\", \"version\": \"2\", \"enableAudio\": false, \"url\": \""+CastApplication.serverUrl+"/background2.mp4\", \"externalAudioUrl\": \""+CastApplication.serverUrl+"/background2-audio.mp3\" }";
        sendCastMessageOrToast(json);
        if (messageChannel != null)
            showInterstitialAd();
    }

    public void moreApps(final View view) {
        // Opens the store app's publisher search with the same back-stack flags as the other store
        // links.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Duniti Apps"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        loadInterstitialAd();

        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Obtained here because onResume and onPause use castContext, and onCreate always runs
        // before them.
        castContext = CastContext.getSharedInstance(this);

        setUpToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);


        // Binds the Cast route button to its menu item, so it shows only when a Cast device is
        // available.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the message callbacks from the held session so it does not keep calling into a
        // destroyed activity.
        disconnect();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true even for IDs not handled here, so those items are treated as consumed.
        switch (item.getItemId()) {
            case R.id.action_about:
                showAboutDialog();
                break;
            case R.id.action_help:
                showHelpDialog();
                break;
            case R.id.action_rateapp:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.normevan.cast.beach"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; while paused, session changes are picked up by
        // the check in onResume instead.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);

        // Picks up a session that is already running when the activity returns and opens its
        // channel; a held session that ended while paused is torn down first.
        CastSession currentSession = castContext.getSessionManager().getCurrentCastSession();
        // For example, if session A was held but the current session is B or null, A's channel is
        // closed before B is adopted.
        if (castSession != currentSession)
            disconnect();
        castSession = currentSession;
        startMessageChannel();
    }

    /**
     * Asks the receiver to toggle its audio; shows a toast instead when not connected.
     */
    public void toggleAudioButtonAction(final View view) {
        String json = "{ \"action\": \"audio.toggle\" }";
        sendCastMessageOrToast(json);
    }

    /**
     * Identifies the custom namespace for sending and receiving, and receives replies from the TV,
     * which are only logged.
     */
    static class MessageChannel implements Cast.MessageReceivedCallback {
        private final String namespace;

        MessageChannel(final String namespace) {
            this.namespace = namespace;
        }

        public String getNamespace() {
            return namespace;
        }

        @Override
        public void onMessageReceived(final CastDevice castDevice, final String namespace, final String message) {
            Log.d(TAG, "onMessageReceived: " + message);
        }
    }
}

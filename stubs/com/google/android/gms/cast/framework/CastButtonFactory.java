/* Stand-in for the Google Cast SDK, whose work Google Play services and a Cast device do; neither exists here. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    /** Makes the menu item the Cast button: tapped with no session it starts one, during a session it ends it. */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        MenuItem item = menu.findItem(menuResourceId);
        item.setTitle(sessionManager.getCurrentCastSession() == null ? "Cast" : "Stop casting");
        item.setOnMenuItemClickListener(clicked -> {
            if (sessionManager.getCurrentCastSession() == null)
                sessionManager.startSession();
            else
                sessionManager.endCurrentSession();
            return true;
        });
        return item;
    }
}

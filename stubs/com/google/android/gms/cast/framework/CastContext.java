/* Stand-in for the Google Cast SDK, whose work Google Play services and a Cast device do; neither exists here. */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sharedInstance;
    private final Context applicationContext;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** One shared instance for the application. */
    public static CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.applicationContext != applicationContext)
            sharedInstance = new CastContext(applicationContext);
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}

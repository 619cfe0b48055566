/* Stand-in for the Google Cast SDK, whose work Google Play services and a Cast device do; neither exists here. */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;

    /**
     * The session class is ignored and every listener is kept; the Cast SDK ties each listener to
     * sessions of that class only.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    void startSession() {
        CastSession session = new CastSession();
        for (SessionManagerListener<CastSession> listener : listeners)
            listener.onSessionStarting(session);
        currentSession = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> listener : listeners)
            listener.onSessionStarted(session, sessionId);
    }

    void endCurrentSession() {
        CastSession session = currentSession;
        for (SessionManagerListener<CastSession> listener : listeners)
            listener.onSessionEnding(session);
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : listeners)
            listener.onSessionEnded(session, 0);
    }
}

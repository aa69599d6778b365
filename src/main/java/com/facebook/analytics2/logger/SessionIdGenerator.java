/*
 * Produces session ids and counts the identity changes it observes. One shared instance is created
 * on the first request and registered with that logger then; later calls return it and ignore
 * their arguments.
 */
package com.facebook.analytics2.logger;

import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.session.UserIdentity;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.uniqueid.UniqueIdGenerator;

@Nullsafe({Nullsafe.Mode.LOCAL})
public class SessionIdGenerator implements Analytics2SessionIdGenerator, SessionObserver
{
    private Analytics2SessionIdGenerator.AppState appState;
    String sessionId;
    int eventCount;
    private boolean countEvents;
    private static SessionIdGenerator instance;
    
    SessionIdGenerator(final boolean countEvents) {
        this.appState = Analytics2SessionIdGenerator.AppState.FOREGROUND;
        this.sessionId = UniqueIdGenerator.generate();
        this.eventCount = 0;
        this.countEvents = countEvents;
    }
    
    public static synchronized SessionIdGenerator getInstance(final ObservableLogger observableLogger, final boolean b) {
        if (SessionIdGenerator.instance == null) {
            SessionIdGenerator.instance = new SessionIdGenerator(b);
            observableLogger.addObserver(SessionIdGenerator.instance);
        }
        return SessionIdGenerator.instance;
    }
    
    @Override
    public synchronized String getSessionId() {
        // Joins "UFS", the id generated at construction, the foreground state value and the count
        // with dashes; with counting on, after two identity changes the last part is 2, otherwise
        // it stays 0.
        return "UFS" + "-" + this.sessionId + "-" + this.appState.mValue + "-" + this.eventCount;
    }
    
    @Override
    public void onSessionEnd() {
    }
    
    @Override
    public synchronized void onEvent(final UserIdentity userIdentity) {
        // Counting is fixed at construction, so the id changes with each event only when counting
        // was enabled.
        if (this.countEvents) {
            ++this.eventCount;
        }
    }
}

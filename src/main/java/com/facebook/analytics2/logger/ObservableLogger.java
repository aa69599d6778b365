/*
 * Holds the current user identity and broadcasts changes to registered session observers. Logging
 * an identity records it and notifies every observer, and ending a session notifies them of the
 * end. currentEvent returns the last logged identity, or, if none was logged yet, builds one once
 * through createEvent, which subclasses supply either directly or through createLegacyName.
 */
package com.facebook.analytics2.logger;

import android.database.Observable;

import com.facebook.analytics2.session.UserIdentity;
import com.facebook.infer.annotation.NullsafeStrict;

@NullsafeStrict
public abstract class ObservableLogger
{
    private final ObserverList observers;
    private UserIdentity lastEvent;
    private boolean initialized;
    
    protected ObservableLogger() {
        this.observers = new ObserverList();
    }
    
    public final synchronized void notifySessionEnd() {
        this.observers.notifyEnd();
    }
    
    @Deprecated
    public final synchronized void logLegacyEvent(final String s) {
        this.logEvent(UserIdentity.create(s));
    }
    
    public synchronized void logEvent(final UserIdentity lastEvent) {
        this.initialized = true;
        this.lastEvent = lastEvent;
        this.observers.notifyEvent(lastEvent);
    }
    
    public void addObserver(final SessionObserver sessionObserver) {
        this.observers.registerObserver(sessionObserver);
    }
    
    /**
     * Once the flag is set, a null result from createEvent is cached as well and is not retried.
     */
    synchronized UserIdentity currentEvent() {
        if (!this.initialized) {
            this.lastEvent = this.createEvent();
            this.initialized = true;
        }
        return this.lastEvent;
    }
    
    @Deprecated
    protected String createLegacyName() {
        throw new IllegalStateException("Should not be called");
    }
    
    /**
     * The default path calls createLegacyName, which throws unless overridden; a null legacy name
     * yields a null identity.
     */
    protected UserIdentity createEvent() {
        final String legacyName = this.createLegacyName();
        if (legacyName == null) {
            return null;
        }
        return UserIdentity.create(legacyName, null);
    }
    
    private static class ObserverList extends Observable<SessionObserver>
    {
        /**
         * Copying the observers under the list's lock lets notifications run outside the lock, so
         * an observer can register others during a callback without disturbing the loop.
         */
        private SessionObserver[] snapshotObservers() {
            synchronized (this.mObservers) {
                return this.mObservers.toArray(new SessionObserver[0]);
            }
        }
        
        public void notifyEvent(final UserIdentity userIdentity) {
            for (final SessionObserver sessionObserver : this.snapshotObservers()) {
                sessionObserver.onEvent(userIdentity);
            }
        }
        
        public void notifyEnd() {
            for (final SessionObserver sessionObserver : this.snapshotObservers()) {
                sessionObserver.onSessionEnd();
            }
        }
    }
}

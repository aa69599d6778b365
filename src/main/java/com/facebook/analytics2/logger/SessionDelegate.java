/*
 * Turns identity changes and session ends from an observable logger into session objects for an
 * event handler. bootstrap must run first: it reads the logger's current identity, starts a
 * session with a fresh id, and only then registers itself as an observer; either callback before
 * that throws. When automatic flushing is on, each callback starts a session with a new id;
 * otherwise it rebuilds the session with the current id. Either way a new session object is built
 * from the current identity and id and sent to the handler.
 */
package com.facebook.analytics2.logger;

import com.facebook.analytics2.fabric.handler.EventHandler;
import com.facebook.analytics2.logger.interfaces.Analytics2SessionIdGenerator;
import com.facebook.analytics2.session.BatchSession;
import com.facebook.analytics2.session.UserIdentity;
import com.facebook.infer.annotation.Nullsafe;

@Nullsafe({Nullsafe.Mode.LOCAL})
class SessionDelegate implements SessionObserver
{
    private final ObservableLogger delegate;
    private final EventHandler handler;
    private final boolean autoFlush;
    private final Analytics2SessionIdGenerator idGenerator;
    private BatchSession sessionEvent;
    private UserIdentity currentEvent;
    private String sessionId;
    private final boolean flushOnStart;
    private final boolean flushOnEnd;
    private boolean bootstrapped;
    
    public SessionDelegate(final ObservableLogger delegate, final EventHandler handler, final boolean b, final boolean autoFlush, final Analytics2SessionIdGenerator idGenerator, final boolean flushOnStart, final boolean flushOnEnd) {
        this.delegate = delegate;
        this.handler = handler;
        this.autoFlush = autoFlush;
        this.idGenerator = idGenerator;
        this.flushOnStart = flushOnStart;
        this.flushOnEnd = flushOnEnd;
    }
    
    @Override
    public void onEvent(final UserIdentity currentEvent) {
        this.ensureBootstrapped();
        this.currentEvent = currentEvent;
        if (this.autoFlush) {
            this.startSession();
        }
        else {
            this.flushSession();
        }
        // With flushOnEnd set, the handler is flushed after each identity change, not on session
        // end.
        if (this.flushOnEnd) {
            this.handler.flush();
        }
    }
    
    @Override
    public void onSessionEnd() {
        this.ensureBootstrapped();
        // The ending identity goes to the handler before it is cleared, so the session built next
        // carries a null identity.
        this.dispatchEvent(this.currentEvent);
        this.currentEvent = null;
        if (this.autoFlush) {
            this.startSession();
        }
        else {
            this.flushSession();
        }
    }
    
    private synchronized void ensureBootstrapped() {
        if (!this.bootstrapped) {
            throw new IllegalStateException("SessionDelegate should have called bootstrapIfNeeded");
        }
    }
    
    public synchronized void bootstrap() {
        // The flag makes repeat calls no-ops, so the observer is registered once, and registering
        // last means no callback arrives through it before a session id exists.
        if (!this.bootstrapped) {
            this.bootstrapped = true;
            this.currentEvent = this.delegate.currentEvent();
            this.startSession();
            this.delegate.addObserver(this);
        }
    }
    
    private void createSession() {
        this.buildSession(null);
    }
    
    // Only a true value picks the three-argument constructor; createSession passes null, so it
    // builds with the two-argument form.
    private void buildSession(final Boolean b) {
        if (Boolean.TRUE.equals(b)) {
            this.sessionEvent = new BatchSession(this.currentEvent, this.sessionId, true);
        }
        else {
            this.sessionEvent = new BatchSession(this.currentEvent, this.sessionId);
        }
    }
    
    private void generateSessionId() {
        this.sessionId = this.idGenerator.getSessionId();
    }
    
    private void startSession() {
        this.generateSessionId();
        this.flushSession();
    }
    
    private void flushSession() {
        this.createSession();
        this.sendSession();
    }
    
    private synchronized void sendSession() {
        com.facebook.infer.annotation.Assertions.assertNotNull(this.sessionEvent);
        this.handler.onSessionChanged(this.sessionEvent);
    }
    
    private void dispatchEvent(final UserIdentity userIdentity) {
        this.handler.onIdentityChanged(userIdentity);
    }
}

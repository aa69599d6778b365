/*
 * Declares callbacks for an identity change and for a session end.
 */
package com.facebook.analytics2.logger;

import com.facebook.analytics2.session.UserIdentity;

public interface SessionObserver
{
    void onSessionEnd();
    
    void onEvent(final UserIdentity p0);
}

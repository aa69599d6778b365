/*
 * Declares callbacks for an event finishing and for a change of event level.
 */
package com.facebook.analytics2.logger.listener;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe({Nullsafe.Mode.RUNTIME})
public interface EventStateListener
{
    void onEventFinished();
    
    void onEventLevel(final int p0);
}

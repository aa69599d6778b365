/*
 * Routes an event to a listener by its type: debug listeners get handleEvent with the params and
 * details, and any other listener gets only onEventFinished, so the params never reach it.
 */
package com.facebook.analytics2.logger.listener;

import com.facebook.crudolib.params.ParamsCollectionMap;
import com.facebook.infer.annotation.Nullsafe;

@Nullsafe({Nullsafe.Mode.RUNTIME})
public class EventListenerDispatcher
{
    public static void dispatch(final EventStateListener eventStateListener, final ParamsCollectionMap f, final DebugEventListener.EventParams eventParams) {
        if (eventStateListener instanceof DebugEventListener) {
            ((DebugEventListener)eventStateListener).handleEvent(f, eventParams);
        }
        else {
            eventStateListener.onEventFinished();
        }
    }
}

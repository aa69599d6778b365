/*
 * Fans each event out to a list of listeners, routing every one through the dispatcher, so debug
 * listeners get the params and others get only the finished signal. Because it is itself a debug
 * listener, a composite nested inside another receives the full params.
 */
package com.facebook.analytics2.logger.listener;

import com.facebook.common.collections.SafeIterationList;
import com.facebook.crudolib.params.ParamsCollectionMap;
import com.facebook.infer.annotation.Nullsafe;

import java.util.List;

@Nullsafe({Nullsafe.Mode.RUNTIME})
public class CompositeEventListener extends DebugEventListener {
    private final SafeIterationList<EventStateListener> listeners;
    
    public CompositeEventListener() {
        this.listeners = new SafeIterationList<EventStateListener>();
    }
    
    public void addListener(final EventStateListener eventStateListener) {
        this.listeners.add(eventStateListener);
    }
    
    @Override
    public void handleEvent(final ParamsCollectionMap f, final EventParams eventParams) {
        // endIteration runs in a finally block so it is paired with beginIteration even when a
        // listener throws.
        final List<EventStateListener> list = this.listeners.beginIteration();
        try {
            for (int i = 0, size = list.size(); i < size; ++i) {
                EventListenerDispatcher.dispatch(list.get(i), f, eventParams);
            }
        }
        finally {
            this.listeners.endIteration();
        }
    }
    
    @Override
    public void onEventLevel(final int n) {
        final List<EventStateListener> list = this.listeners.beginIteration();
        try {
            for (int i = 0, size = list.size(); i < size; ++i) {
                list.get(i).onEventLevel(n);
            }
        }
        finally {
            this.listeners.endIteration();
        }
    }
}

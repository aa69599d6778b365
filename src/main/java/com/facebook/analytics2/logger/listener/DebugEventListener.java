/*
 * Base for listeners that want each event's params and name: events reach them through
 * handleEvent, and the plain finished callback always throws, so they must be fed through the
 * dispatcher. Level changes are ignored unless a subclass overrides that callback. Event details
 * are built with a builder whose name defaults to empty.
 */
package com.facebook.analytics2.logger.listener;

import com.facebook.crudolib.params.ParamsCollectionMap;
import com.facebook.infer.annotation.Nullsafe;

@Nullsafe({Nullsafe.Mode.RUNTIME})
public abstract class DebugEventListener implements EventStateListener
{
    @Override
    public final void onEventFinished() {
        throw new UnsupportedOperationException("The debug event listener expects only onEventReceivedWithParamsCollectionMap to be called. For production, use EventListener instead.");
    }
    
    @Override
    public void onEventLevel(final int n) {
    }
    
    public abstract void handleEvent(final ParamsCollectionMap p0, final EventParams p1);
    
    public static class EventParams
    {
        private final String eventName;
        
        private EventParams(final String eventName) {
            this.eventName = eventName;
        }
        
        public static final class Builder
        {
            private String eventName;
            
            public Builder() {
                // When setEventName is never called, build returns details with an empty name, not
                // null.
                this.eventName = "";
            }
            
            public Builder setEventName(final String eventName) {
                this.eventName = eventName;
                return this;
            }
            
            public EventParams build() {
                return new EventParams(this.eventName);
            }
        }
    }
}

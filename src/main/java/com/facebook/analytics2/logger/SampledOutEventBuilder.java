/*
 * Stands in for an event builder whose event was sampled out: isSampled is false, and each setter
 * ignores its arguments and returns the same builder. One shared instance is kept, and each
 * getInstance call replaces the shared logger configuration it reads. In internal builds any
 * setter, getEvent or end throws. In other builds getEvent hands out one params object from the
 * logger's pool, and end logs the caller's stack and drops that object.
 */
package com.facebook.analytics2.logger;

import com.facebook.crudolib.params.ParamsCollectionMap;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.NullsafeStrict;

@NullsafeStrict
public final class SampledOutEventBuilder extends BandwidthTask
{
    private ParamsCollectionMap event;
    private static SampledOutEventBuilder instance;
    private static Analytics2Logger sharedConfig;
    
    /**
     * The instance is created on the first call only, but getEvent uses whichever configuration
     * was passed last.
     */
    public static SampledOutEventBuilder getInstance(final Analytics2Logger sharedConfig) {
        SampledOutEventBuilder.sharedConfig = sharedConfig;
        if (SampledOutEventBuilder.instance == null) {
            SampledOutEventBuilder.instance = new SampledOutEventBuilder();
        }
        return SampledOutEventBuilder.instance;
    }
    
    private SampledOutEventBuilder() {
    }
    
    @Override
    public BandwidthTask setLongParam(final long n) {
        this.assertSampled();
        return this;
    }
    
    @Override
    public BandwidthTask putParam(final String s, final String s2) {
        this.assertSampled();
        return this;
    }
    
    @Override
    public boolean isSampled() {
        return false;
    }
    
    @Override
    public BandwidthTask putTag(final String s, final String s2) {
        this.assertSampled();
        return this;
    }
    
    @Override
    public BandwidthTask putParam(final String s, final Number n) {
        this.assertSampled();
        return this;
    }
    
    @Override
    public BandwidthTask putParam(final String s, final Boolean b) {
        this.assertSampled();
        return this;
    }
    
    @Override
    public ParamsCollectionMap getEvent() {
        this.assertSampled();
        // Params are acquired once and reused until end clears the field, so repeated calls return
        // the same map.
        if (this.event == null) {
            this.event = SampledOutEventBuilder.sharedConfig.crudoThreadPool.acquireParams();
        }
        return this.event;
    }
    
    @Override
    public void end() {
        this.assertSampled();
        this.logSampledOutStack();
        this.event = null;
    }
    
    // Internal builds fail fast when a sampled-out event is touched; other builds only log it.
    private void assertSampled() {
        if (com.facebook.common.build.BuildConstants.isInternalBuild()) {
            throw new IllegalStateException("Event SampledOutEventName is not sampled. You can only manipulate sampled event.");
        }
    }
    
    private void logSampledOutStack() {
        // In internal builds end has already thrown in assertSampled, so the stack is logged only
        // in other builds.
        if (!com.facebook.common.build.BuildConstants.isInternalBuild()) {
            DebugLog.logMessage("SampledOutEventBuilder", this.stackTraceString());
        }
    }
    
    private String stackTraceString() {
        // Each frame of the current thread's stack becomes one line with the same prefix, so the
        // logged message shows the full call path into end.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        final StringBuilder sb = new StringBuilder();
        for (final StackTraceElement stackTraceElement : stackTrace) {
            sb.append("SampledOutEvent is logged: ").append(stackTraceElement.toString()).append("\n");
        }
        return sb.toString();
    }
}

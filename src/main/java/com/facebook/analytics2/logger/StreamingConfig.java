/*
 * Describes how streamed events are handled: a priority that defaults to 0, an executor, and a
 * sampler that decides from the event name and params whether an event is kept.
 */
package com.facebook.analytics2.logger;

import com.facebook.crudolib.params.ParamsCollectionMap;
import com.facebook.infer.annotation.NullsafeStrict;

import java.util.concurrent.Executor;

@NullsafeStrict
public interface StreamingConfig {
  default Integer getPriority() {
    return 0;
  }
  
  Executor getExecutor();
  
  EventSampler getSampler();
  
  public interface EventSampler {
    SamplingResult sample(final String p0, final ParamsCollectionMap p1);
    
    /**
     * By default the stack trace is ignored and the two-argument sample decides.
     */
    default SamplingResult sample(final String s, final ParamsCollectionMap f, final StackTraceElement[] array) {
      return this.sample(s, f);
    }
    
    public static class SamplingResult {
      private boolean sampled;
      /**
       * Only the constructor sets this, always to null, so both shared results report no reason.
       */
      private String reason;
      public static SamplingResult ALLOWED = new SamplingResult(true);
      public static SamplingResult DENIED = new SamplingResult(false);
      
      private SamplingResult(final boolean sampled) {
        this.sampled = sampled;
        this.reason = null;
      }
      
      public boolean isSampled() {
        return this.sampled;
      }
      
      public String getReason() {
        return this.reason;
      }
    }
  }
}

package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logger built with a progressive, step-builder pattern.
 */
public interface ChainedFieldLog extends LogEvent {
  /**
   * This is the first step in a progressive builder.
   */
  LeadFieldStep setLongField(Long longField);

  /**
   * First step in a progressive, step-builder pattern.
   */
  public interface LeadFieldStep {
    /**
     * Fields are set in order: longField first, then leadField, then followField, before the
     * trailing fields.
     */
    FollowFieldStep setLeadField(String leadField);
  }

  /**
   * Second step in a progressive, step-builder pattern.
   */
  public interface FollowFieldStep {
    TrailingFieldsStep setFollowField(String followField);
  }

  /**
   * Third step in a progressive, step-builder pattern. This step sets
   * the remaining fields.
   */
  public interface TrailingFieldsStep
      extends LogEventBuilder<ChainedFieldLog> {
    /**
     * setFieldB through setFieldE are optional and order-free. Each returns the same step.
     */
    TrailingFieldsStep setFieldB(String fieldB);

    TrailingFieldsStep setFieldC(String fieldC);

    TrailingFieldsStep setFieldD(String fieldD);

    TrailingFieldsStep setFieldE(String fieldE);

  }

  public static class Factory {
    public static ChainedFieldLog create(LoggerFactory loggerFactory) {
      // This returns the ChainedFieldLog view, so whatever create here returns must be assignable
      // to ChainedFieldLog.
      return ServicesStorageErrorEvent.create(loggerFactory);
    }
  }
}

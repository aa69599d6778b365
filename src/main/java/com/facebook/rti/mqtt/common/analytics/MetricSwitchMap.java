/*
 * Lookup table that gives each RTStatsLifeCycle.Metric constant a small case number, so a switch
 * on a metric can index by ordinal instead of comparing enum values. The static block fills one
 * slot per listed constant with the numbers 1 to 11 in listed order. Slots of constants not listed
 * keep the default 0, which matches no case.
 */
package com.facebook.rti.mqtt.common.analytics;

class MetricSwitchMap {
  /**
   * Sized from Metric.values(), so every ordinal of the enum is a valid index. For example, the
   * slot at MessageSendAttempt's ordinal holds 1 and the slot at MqttTotalDurationMs's ordinal
   * holds 11.
   */
  static final int[] $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric = new int[RTStatsLifeCycle.Metric.values().length];

  static {
    // Each assignment has its own try block so that a NoSuchFieldError for one constant still lets
    // the rest be mapped.
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.MessageSendAttempt.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.MessageSendSuccess.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.ForegroundPing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.BackgroundPing.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.PublishReceived.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.FbnsNotificationReceived.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.FbnsLiteNotificationReceived.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.FbnsNotificationDeliveryRetried.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.FbnsLiteNotificationDeliveryRetried.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.MqttDurationMs.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$facebook$rti$mqtt$common$analytics$RTStatsLifeCycle$Metric[RTStatsLifeCycle.Metric.MqttTotalDurationMs.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
  }

  /**
   * Holds only static data.
   */
  MetricSwitchMap() {}
}

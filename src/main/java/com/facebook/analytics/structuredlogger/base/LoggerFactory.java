/*
 * Builds an EventLogger for a module name, with or without a config of the type parameter.
 */
package com.facebook.analytics.structuredlogger.base;

public interface LoggerFactory<ConfigType> {
  EventLogger createLogger(String moduleName, ConfigType config);

  EventLogger createLogger(String moduleName);

}

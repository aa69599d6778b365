/*
 * Event.end writes the name in lowercase, so CLIENT_EVENT is logged as client_event.
 */
package com.facebook.analytics2.fabric.handler;

/** The kind of an analytics event; events logged by the app itself are client events. */
public enum EventLogType {
  CLIENT_EVENT,
}

/*
 * Declares an empty package-private class with no members.
 */
package com.facebook.rti.mqtt.manager;

class EmptyHolder {}

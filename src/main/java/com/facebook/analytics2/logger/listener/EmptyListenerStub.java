/*
 * Declares an empty package-private class in the listener package, with no members.
 */
package com.facebook.analytics2.logger.listener;

class EmptyListenerStub {}

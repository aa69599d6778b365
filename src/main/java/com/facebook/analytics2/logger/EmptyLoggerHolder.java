/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.facebook.analytics2.logger;

class EmptyLoggerHolder {}

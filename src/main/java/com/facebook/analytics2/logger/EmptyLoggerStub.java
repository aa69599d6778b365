/*
 * Declares an empty package-private class that has no members or behavior.
 */
package com.facebook.analytics2.logger;

class EmptyLoggerStub {}

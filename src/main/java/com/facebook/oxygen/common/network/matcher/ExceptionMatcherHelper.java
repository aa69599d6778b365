/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.facebook.oxygen.common.network.matcher;

class ExceptionMatcherHelper {}

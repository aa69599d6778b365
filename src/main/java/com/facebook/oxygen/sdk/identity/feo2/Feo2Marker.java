/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package com.facebook.oxygen.sdk.identity.feo2;

class Feo2Marker {}

/*
 * Empty package-private class with no fields, methods or declared constructors.
 */
package com.facebook.rti.common.config;

class ConfigPlaceholder {}

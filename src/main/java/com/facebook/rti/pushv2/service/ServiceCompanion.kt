/*
 * Declares an empty class with an empty companion object.
 */
package com.facebook.rti.pushv2.service

class ServiceCompanion {
    companion object
}

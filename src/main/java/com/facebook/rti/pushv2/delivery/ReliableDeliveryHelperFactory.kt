/*
 * Function object that builds a fresh FbnsReliableDeliveryHelper per call from the deliverer's
 * security context helper.
 */
package com.facebook.rti.pushv2.delivery

class ReliableDeliveryHelperFactory(private val deliverer: FbnsNotificationDeliverer) :
    () -> FbnsReliableDeliveryHelper {

    override fun invoke(): FbnsReliableDeliveryHelper {
        return FbnsReliableDeliveryHelper(deliverer.securityContextHelper)
    }
}

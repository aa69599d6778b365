/*
 * Holds the values IntentFactory reads to build a broadcast intent. Instances are created through
 * a mutable Builder, whose chained setters each return the builder itself. Calling the builder as
 * a function produces the immutable instance.
 */
package com.facebook.rti.pushv2.intent

import com.facebook.base.model.EmptyBase
import com.facebook.rti.push.service.PushNotificationActionType

class PushIntentData(
    val receiverPackageName: String?,
    val messageType: String?,
    val messageData: String?,
    val actionType: PushNotificationActionType?,
    val trigger: String?,
    val allowIntentOnStoppedPackage: Boolean
) {
    /**
     * Every field starts as null, except the stopped-package flag, which starts as false. An
     * unconfigured builder therefore produces data that IntentFactory turns into a generic RECEIVE
     * intent with no package. No setter exists for actionType; it can only be given through this
     * constructor.
     */
    data class Builder(
        private var receiverPackageName: String? = null,
        private var messageType: String? = null,
        private var messageData: String? = null,
        private var actionType: PushNotificationActionType? = null,
        private var trigger: String? = null,
        private var allowIntentOnStoppedPackage: Boolean = false
    ) : EmptyBase() {

        /**
         * Each setter mutates the builder and returns it, so calls can be chained and then
         * finished with ().
         */
        fun setReceiverPackageName(receiverPackageName: String?) =
            apply { this.receiverPackageName = receiverPackageName }

        fun setMessageType(messageType: String?) = apply { this.messageType = messageType }

        fun setMessageData(messageData: String?) = apply { this.messageData = messageData }

        fun setTrigger(trigger: String?) = apply { this.trigger = trigger }

        fun setAllowIntentOnStoppedPackage(allowIntentOnStoppedPackage: Boolean) =
            apply { this.allowIntentOnStoppedPackage = allowIntentOnStoppedPackage }

        /** Creates a [PushIntentData] with the arguments supplied to this builder. */
        operator fun invoke(): PushIntentData {
            // Copies the builder's current values. Setter calls made afterwards do not affect
            // instances already produced.
            return PushIntentData(
                receiverPackageName,
                messageType,
                messageData,
                actionType,
                trigger,
                allowIntentOnStoppedPackage)
        }
    }
}

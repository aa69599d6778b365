/*
 * Turns a PushIntentData into an Android broadcast Intent. The action type picks one of three
 * action strings, and the remaining fields become the target package, a category and extras.
 * Optional fields are added only when present.
 */
package com.facebook.rti.pushv2.intent

import android.content.Intent
import com.facebook.rti.push.service.PushNotificationActionType

class IntentFactory {

    companion object {
        fun createIntent(intentData: PushIntentData): Intent {
            val intent =
                when (intentData.actionType) {
                    PushNotificationActionType.RTC_HERA -> Intent("com.facebook.rti.fbns.intent.RECEIVE_RTC")
                    PushNotificationActionType.VR -> Intent("com.facebook.rti.fbns.intent.RECEIVE_VR")
                    else -> Intent("com.facebook.rti.fbns.intent.RECEIVE")
                }

            // The same receiver package name sets both the explicit target package and the
            // category.
            intent.setPackage(intentData.receiverPackageName)
            intent.addCategory(intentData.receiverPackageName)
            intent.putExtra("receive_type", intentData.messageType)
            intent.putExtra("gtwy", "dgw")

            // When the message data or the trigger is null, that extra is left out entirely rather
            // than stored as null.
            intentData.messageData?.let { intent.putExtra("data", it) }
            intentData.trigger?.let { intent.putExtra("push_renew_trigger", it) }

            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach a receiver package that is in
            // the stopped state.
            if (intentData.allowIntentOnStoppedPackage) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            }
            return intent
        }
    }
}

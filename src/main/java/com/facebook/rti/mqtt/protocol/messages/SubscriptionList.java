/*
 * An unmodifiable copy of a subscription list, used as the extra payload of SubscribeMessage.
 * Later changes to the source list do not show here.
 */
package com.facebook.rti.mqtt.protocol.messages;

import android.text.TextUtils;

import com.facebook.infer.annotation.Nullsafe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SubscriptionList {
    public final List<Subscription> subscriptions;

    public SubscriptionList(List<Subscription> subscriptions) {
        this.subscriptions = Collections.unmodifiableList(new ArrayList<>(subscriptions));
    }

    @Override
    public String toString() {
        // Two entries give "{ name='a', qos='1', extra='null' },{ name='b', qos='0', extra='null'
        // }".
        return TextUtils.join(",", subscriptions.toArray());
    }
}

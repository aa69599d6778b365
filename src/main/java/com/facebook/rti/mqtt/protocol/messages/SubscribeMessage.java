/*
 * A subscribe message pairing a MessageId payload with a SubscriptionList extra payload. The
 * untyped getter overrides call the typed accessors.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SubscribeMessage extends MqttMessage {

    public SubscribeMessage(
            MessageHeader header, MessageId payload, SubscriptionList subscriptions) {
        super(header, payload, subscriptions);
    }

    @Override
    public Object getExtraPayload() {
        return getSubscriptions();
    }

    @Override
    public Object getPayload() {
        return getInfo();
    }

    public MessageId getInfo() {
        return (MessageId) super.getPayload();
    }

    public SubscriptionList getSubscriptions() {
        return (SubscriptionList) super.getExtraPayload();
    }

    @Override
    public String toString() {
        // Both the MessageId and the SubscriptionList must be non-null, or NullPointerException is
        // thrown. The list part joins the subscriptions with commas.
        return super.toString() + " " + getInfo().toString() + " " + getSubscriptions().toString();
    }
}

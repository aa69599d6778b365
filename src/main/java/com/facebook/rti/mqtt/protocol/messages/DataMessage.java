/*
 * Pairs a connect header, stored in the base message's payload slot, with a connect payload in its
 * extra slot, and exposes both through typed getters that cast those slots back.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DataMessage extends MqttMessage {
    @Override // com.facebook.rti.mqtt.protocol.messages.MqttMessage
    public Object getExtraPayload() {
        return getConnectPayload();
    }

    @Override // com.facebook.rti.mqtt.protocol.messages.MqttMessage
    public Object getPayload() {
        return getConnectHeader();
    }

    public DataMessage(MessageHeader messageHeader, ConnectHeader connectHeader, ConnectPayload connectPayload) {
        super(messageHeader, connectHeader, connectPayload);
    }

    public ConnectHeader getConnectHeader() {
        return (ConnectHeader) super.getPayload();
    }

    public ConnectPayload getConnectPayload() {
        return (ConnectPayload) super.getExtraPayload();
    }

    @Override
    public String toString() {
        // Appends the connect payload's own text, so this relies on a connect payload having been
        // supplied at construction.
        return super.toString() + " " + getConnectPayload().toString();
    }
}

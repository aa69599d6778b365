/*
 * A publish message carrying a PublishInfo as its main payload and the raw publish bytes as its
 * extra payload. The untyped getters return the same objects as the typed accessors.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PublishMessage extends MqttMessage {

    public PublishMessage(MessageHeader header, PublishInfo info, byte[] payload) {
        super(header, info, payload);
    }

    @Override
    public Object getExtraPayload() {
        return getPublishBytes();
    }

    @Override
    public Object getPayload() {
        return getPublishInfo();
    }

    public PublishInfo getPublishInfo() {
        return (PublishInfo) super.getPayload();
    }

    @Override
    public String toString() {
        // A null PublishInfo falls back to the base text instead of throwing.
        PublishInfo payload = getPublishInfo();
        return payload != null ? super.toString() + " " + payload.toString() : super.toString();
    }

    public byte[] getPublishBytes() {
        return (byte[]) super.getExtraPayload();
    }
}

/*
 * Base message holding a header, a main payload and an extra payload, all fixed at construction.
 * Subclasses cast the two untyped payloads to their own types through these getters.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MqttMessage {

    private final MessageHeader mHeader;
    private final Object mPayload;
    private final Object mExtraPayload;

    public MqttMessage(MessageHeader header, Object payload, Object extraPayload) {
        mHeader = header;
        mPayload = payload;
        mExtraPayload = extraPayload;
    }

    /**
     * Reads the type from the header, so a null header throws NullPointerException here and in
     * toString.
     */
    public MessageType getMessageType() {
        return mHeader.type;
    }

    public MessageHeader getHeader() {
        return mHeader;
    }

    public Object getPayload() {
        return mPayload;
    }

    public Object getExtraPayload() {
        return mExtraPayload;
    }

    @Override
    public String toString() {
        // After the message type, appends whatever MqttQOSLevel.fromInt returns for the header's
        // messageId.
        return mHeader.type.toString() + " " + MqttQOSLevel.fromInt(mHeader.messageId);
    }
}

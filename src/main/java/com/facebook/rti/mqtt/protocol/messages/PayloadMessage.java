/*
 * A message whose only payload is a MessageId, with the extra payload always null.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PayloadMessage extends MqttMessage {

    public PayloadMessage(MessageHeader header, MessageId payload) {
        super(header, payload, null);
    }

    @Override
    public Object getPayload() {
        return getPayloadValue();
    }

    public MessageId getPayloadValue() {
        return (MessageId) super.getPayload();
    }

    @Override
    public String toString() {
        // A null id gives just the base text, with no trailing space or id appended.
        MessageId msgId = (MessageId) super.getPayload();
        return msgId != null ? super.toString() + " " + msgId.toString() : super.toString();
    }
}

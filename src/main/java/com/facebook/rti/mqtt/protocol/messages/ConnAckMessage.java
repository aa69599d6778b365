/*
 * Represents a connection acknowledgement by storing the return code in the base message's payload
 * slot and the acknowledgement payload in its extra slot. Typed getters cast those slots back, and
 * the generic accessors are routed through the getters.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ConnAckMessage extends MqttMessage {
    @Override // com.facebook.rti.mqtt.protocol.messages.MqttMessage
    public Object getExtraPayload() {
        return getConnAckPayload();
    }

    @Override // com.facebook.rti.mqtt.protocol.messages.MqttMessage
    public Object getPayload() {
        return getReturnCode();
    }

    public ConnAckMessage(MessageHeader messageHeader, ReturnCode returnCode, ConnAckPayload connAckPayload) {
        super(messageHeader, returnCode, connAckPayload);
    }

    @Override
    public String toString() {
        return super.toString() + " returnCode:" + Byte.toString(com.facebook.infer.annotation.Assertions.assumeNotNull(getReturnCode()).code);
    }

    /**
     * Reads the base slot through super, so the getPayload override above does not call back into
     * itself.
     */
    public ReturnCode getReturnCode() {
        return (ReturnCode) super.getPayload();
    }

    public ConnAckPayload getConnAckPayload() {
        return (ConnAckPayload) super.getExtraPayload();
    }
}

/*
 * Pairs a MessageId main payload with an IdList extra payload on top of MqttMessage. The untyped
 * getters are overridden to return the same objects that the typed accessors cast out of the base
 * class.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class IdListMessage extends MqttMessage {

    public IdListMessage(MessageHeader header, MessageId payload, IdList idList) {
        super(header, payload, idList);
    }

    @Override
    public Object getExtraPayload() {
        return getIdList();
    }

    @Override
    public Object getPayload() {
        return getInfo();
    }

    public MessageId getInfo() {
        return (MessageId) super.getPayload();
    }

    public IdList getIdList() {
        return (IdList) super.getExtraPayload();
    }

    /**
     * Expects a non-null MessageId, because a null one throws NullPointerException when its
     * toString is called.
     */
    @Override
    public String toString() {
        return super.toString() + " " + getInfo().toString();
    }
}

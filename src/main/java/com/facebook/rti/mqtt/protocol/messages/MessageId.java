/*
 * Wraps an integer message id and prints it as messageId: followed by the value, for example
 * messageId:7.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MessageId {
    public final int value;

    public MessageId(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "messageId:" + this.value;
    }
}

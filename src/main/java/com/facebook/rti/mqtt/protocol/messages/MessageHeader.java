/*
 * Describes a message's fixed header: its type, retain and duplicate flags, message id and
 * remaining length. The shorter constructors clear or zero every field they don't take. Only the
 * duplicate flag and the remaining length can change after construction.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MessageHeader {
    public final MessageType type;
    public final boolean retained;
    public final int messageId;
    private boolean duplicate;
    public int remainingLength;

    public MessageHeader(MessageType type, boolean retained, int messageId, boolean duplicate, int remainingLength) {
        this.type = type;
        this.retained = retained;
        this.messageId = messageId;
        this.duplicate = duplicate;
        this.remainingLength = remainingLength;
    }

    public MessageHeader(MessageType type) {
        this.type = type;
        this.retained = false;
        this.messageId = 0;
        this.duplicate = false;
        this.remainingLength = 0;
    }

    public MessageHeader(MessageType type, int messageId) {
        this.type = type;
        this.retained = false;
        this.messageId = messageId;
        this.duplicate = false;
        this.remainingLength = 0;
    }

    public boolean getDuplicate() {
        return this.duplicate;
    }

    /**
     * Lets a header be re-flagged in place without rebuilding it, since the type, retain flag and
     * message id are final.
     */
    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }
}

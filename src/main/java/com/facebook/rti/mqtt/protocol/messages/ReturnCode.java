/*
 * Wraps one status byte, such as the code a connection acknowledgement reports.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ReturnCode {
    public final byte code;

    public ReturnCode(byte code) {
        this.code = code;
    }
}

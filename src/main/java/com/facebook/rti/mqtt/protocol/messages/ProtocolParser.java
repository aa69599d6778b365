/*
 * Maps a protocol name to a code: "jz" gives 1, "jzo" gives 2, and anything else, including null,
 * gives 0.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProtocolParser {

    public static int parseCode(String protocol) {

        if ("jz".equals(protocol)) {
            return 1;
        } else if ("jzo".equals(protocol)) {
            return 2;
        } else {
            return 0;
        }
    }
}

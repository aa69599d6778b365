/*
 * Holds a fixed snapshot of integer ids, used as the extra payload of an IdListMessage.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class IdList {
    public final List<Integer> ids;

    /**
     * Copies the argument, so later changes to the caller's list do not show here, and a null list
     * throws NullPointerException.
     */
    public IdList(List<Integer> ids) {
        this.ids = Collections.unmodifiableList(new ArrayList<>(ids));
    }
}

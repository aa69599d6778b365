/*
 * Keeps an unmodifiable copy of a topic list, so later changes to the caller's list don't show
 * through, and prints it comma-joined; for example, a and b print as a,b.
 */
package com.facebook.rti.mqtt.protocol.messages;

import android.text.TextUtils;

import com.facebook.infer.annotation.Nullsafe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class TopicList {
    public final List<String> topics;

    public TopicList(List<String> list) {
        this.topics = Collections.unmodifiableList(new ArrayList<>(list));
    }

    @Override
    public String toString() {
        return TextUtils.join(",", this.topics.toArray());
    }
}

/*
 * Two-way lookup between numeric topic ids and topic names, filled from TopicTable when the class
 * loads. The static block inverts the id table into a name map, and resolveTopic accepts either a
 * name starting with "/" or a decimal id string.
 */
package com.facebook.rti.common.serialization;

import android.util.SparseArray;

import com.facebook.infer.annotation.Nullsafe;

import java.util.HashMap;
import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class TopicRegistry {
    public static final SparseArray<String> topicsById = new TopicTable();

    private static final Map<String, Integer> topicIds = new HashMap<>();

    static {
        // SparseArray iterates keys in ascending order, so if two ids share a name the higher id
        // overwrites the lower one in the reverse map.
        for (int i = 0; i < topicsById.size(); i++) {
            topicIds.put(topicsById.valueAt(i), topicsById.keyAt(i));
        }
    }

    /**
     * Returns null for a name absent from the table.
     */
    public static Integer getTopicId(String topicName) {
        return topicIds.get(topicName);
    }

    public static String resolveTopic(String topicOrId) {
        // Anything starting with "/" is treated as a name and returned unchanged, without checking
        // it is registered; for example, "/a/b" comes back as is.
        if (topicOrId.startsWith("/")) {
            return topicOrId;
        }

        try {
            // For example, "42" looks up id 42 and returns its name, or null if no such id exists.
            // A string like "abc" fails to parse, so null is returned.
            int topicId = Integer.parseInt(topicOrId);

            return topicsById.get(topicId);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

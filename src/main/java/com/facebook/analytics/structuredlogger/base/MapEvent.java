/*
 * Payload that gathers fields into a HashMap rather than logging them: each put stores the value
 * under its name and replaces any earlier value for that name. toMap returns the same live map, so
 * puts made afterwards show up in a map already handed out.
 */
package com.facebook.analytics.structuredlogger.base;

import com.facebook.infer.annotation.Nullsafe;

import java.util.HashMap;
import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class MapEvent implements EventPayload {
    Map<String, Object> data = new HashMap<String, Object>();

    protected void put(String fieldName, Long value) {
        data.put(fieldName, value);
    }

    protected void put(String fieldName, String value) {
        data.put(fieldName, value);
    }

    protected void put(String fieldName, Boolean value) {
        data.put(fieldName, value);
    }

    protected void put(String fieldName, Double value) {
        data.put(fieldName, value);
    }

    protected void put(String fieldName, Map value) {
        data.put(fieldName, value);
    }

    @Override
    public Map toMap() {
        return data;
    }
}

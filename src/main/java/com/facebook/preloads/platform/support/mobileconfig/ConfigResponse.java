/*
 * Holds the result of one config fetch as an ordered list of config entries, each carrying its
 * parameters split by value type into separate lists. Entries are appended through addConfig,
 * which returns the new entry so the caller can then add its parameters. Readers get unmodifiable
 * views, so the lists change only through the add methods. Every parameter keeps an int id and a
 * name through the Param base class, and each typed subclass adds one value field.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.infer.annotation.Nullsafe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
class ConfigResponse {
    /**
     * Kept in insertion order; adding the same config id twice creates two separate entries rather
     * than merging them.
     */
    private final ArrayList<ConfigEntry> configs = new ArrayList<>();

    public List<ConfigEntry> getConfigs() {
        // The view wraps the live list rather than copying it, so entries added later show through
        // it.
        return Collections.unmodifiableList(this.configs);
    }

    /**
     * Package-private, so only code in this package can add entries.
     */
    ConfigEntry addConfig(long configId) {
        ConfigEntry entry = new ConfigEntry(configId);
        this.configs.add(entry);
        return entry;
    }

    public static class ConfigEntry {
        private final ArrayList<BoolParam> boolParams = new ArrayList<>();
        private final ArrayList<DoubleParam> doubleParams = new ArrayList<>();
        private final long id;
        private final ArrayList<LongParam> longParams = new ArrayList<>();
        private final ArrayList<StringParam> stringPairParams = new ArrayList<>();
        private final ArrayList<Param> untypedParams = new ArrayList<>();

        public ConfigEntry(long id) {
            this.id = id;
        }

        public long getId() {
            return this.id;
        }

        /**
         * Builds a fresh list on each call, grouped by type in the fixed order bool, long, double,
         * string, untyped rather than in the order parameters were added; for example, adding a
         * string and then a bool yields the bool first.
         */
        public List<Param> getAllParams() {
            List<Param> allParams = new ArrayList<>();
            allParams.addAll(getBoolParams());
            allParams.addAll(getLongParams());
            allParams.addAll(getDoubleParams());
            allParams.addAll(getStringPairParams());
            allParams.addAll(getUntypedParams());
            return Collections.unmodifiableList(allParams);
        }

        public List<BoolParam> getBoolParams() {
            return Collections.unmodifiableList(this.boolParams);
        }

        public List<LongParam> getLongParams() {
            return Collections.unmodifiableList(this.longParams);
        }

        public List<DoubleParam> getDoubleParams() {
            return Collections.unmodifiableList(this.doubleParams);
        }

        public List<StringParam> getStringPairParams() {
            return Collections.unmodifiableList(this.stringPairParams);
        }

        public List<Param> getUntypedParams() {
            return Collections.unmodifiableList(this.untypedParams);
        }

        /**
         * No check is made for an existing parameter with the same id, so duplicates are kept side
         * by side.
         */
        public void addBoolParam(int paramId, boolean value, String paramName) {
            this.boolParams.add(new BoolParam(paramId, value, paramName));
        }

        public void addLongParam(int paramId, long value, String paramName) {
            this.longParams.add(new LongParam(paramId, value, paramName));
        }

        public void addDoubleParam(int paramId, double value, String paramName) {
            this.doubleParams.add(new DoubleParam(paramId, value, paramName));
        }

        public void addStringPairParam(int paramId, String value, String paramName) {
            this.stringPairParams.add(new StringParam(paramId, value, paramName));
        }

        /**
         * Keeps only the id and name, for parameters that carry no value of a known type.
         */
        public void addUntypedParam(int paramId, String paramName) {
            this.untypedParams.add(new Param(paramId, paramName));
        }
    }

    /**
     * Fields are package-private and mutable, so code in this package reads them directly instead
     * of through getters.
     */
    public static class Param {
        int paramId;
        String paramName;

        public Param(int paramId, String paramName) {
            this.paramId = paramId;
            this.paramName = paramName;
        }
    }

    public static class BoolParam extends Param {
        boolean value;

        public BoolParam(int paramId, boolean value, String paramName) {
            super(paramId, paramName);
            this.value = value;
        }
    }

    public static class LongParam extends Param {
        long value;

        public LongParam(int paramId, long value, String paramName) {
            super(paramId, paramName);
            this.value = value;
        }
    }

    public static class DoubleParam extends Param {
        double value;

        public DoubleParam(int paramId, double value, String paramName) {
            super(paramId, paramName);
            this.value = value;
        }
    }

    public static class StringParam extends Param {
        String value;

        public StringParam(int paramId, String value, String paramName) {
            super(paramId, paramName);
            this.value = value;
        }
    }
}

/*
 * Builds a name-to-attribute lookup from an injected set, storing whatever each attribute's unwrap
 * returns, so an attribute that wraps itself in a trust check is registered as that wrapper. Names
 * starting with "aux_" are never stored; a lookup for such a name builds a fresh
 * AuxiliaryAttribute each time instead.
 */
package com.facebook.mobileidservices.feo2.core.attribute;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AttributeRegistry {
    private final Map<String, Attribute> attributesByName = new HashMap<>();

    public AttributeRegistry(Set<Attribute> attrs, FeO2Logger logger) {
        // Populate from injected set
        for (Attribute attribute : attrs) {
            // Registration happens only here in the constructor, so the map cannot change once
            // construction finishes.
            register(attribute.unwrap(), logger);
        }
    }

    private void register(Attribute attribute, FeO2Logger logger) {
        String name = attribute.getName();
        if (AuxiliaryAttribute.isAuxiliaryName(name)) {
            logger.logDebug("AttributeRegistry", "Cannot register attribute '" + name + "' as auxiliary attribute");
            return;
        }
        // A later attribute with the same name replaces the earlier one, so the set's iteration
        // order decides which one wins.
        Attribute previous = attributesByName.put(name, attribute);
        if (previous != null) {
            logger.logDebug("AttributeRegistry", "Attribute '" + name + "' registered more than once");
        }
    }

    public Attribute getAttribute(String name) {
        if (AuxiliaryAttribute.isAuxiliaryName(name)) {
            return new AuxiliaryAttribute(name);
        } else {
            // Returns null for a name that is neither auxiliary nor registered.
            return attributesByName.get(name);
        }
    }

    /**
     * @return all known attributes
     */
    public Map<String, Attribute> getAttributes() {
        return Collections.unmodifiableMap(attributesByName);
    }
}

package com.facebook.rti.common.config.configurator;

import java.util.HashMap;

/**
 * The version codes by package. The values are not in the checkout, so the map starts
 * empty.
 */
class BaseFbnsConfigManager$4 extends HashMap<String, Integer> {
}

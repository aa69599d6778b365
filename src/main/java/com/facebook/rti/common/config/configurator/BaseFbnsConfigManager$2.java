package com.facebook.rti.common.config.configurator;

import java.util.HashMap;

/**
 * The service ports by name. The values are not in the checkout, so the map starts
 * empty.
 */
class BaseFbnsConfigManager$2 extends HashMap<String, Integer> {
}

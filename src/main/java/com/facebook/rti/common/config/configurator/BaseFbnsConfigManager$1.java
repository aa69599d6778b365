package com.facebook.rti.common.config.configurator;

import java.util.HashSet;

/**
 * The packages trusted to use the push service. The list itself is not in the
 * checkout, so the set starts empty.
 */
class BaseFbnsConfigManager$1 extends HashSet<String> {
}

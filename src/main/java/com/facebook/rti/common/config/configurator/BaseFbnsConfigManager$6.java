package com.facebook.rti.common.config.configurator;

import java.util.HashSet;

/**
 * The packages the push service refuses. The list itself is not in the
 * checkout, so the set starts empty.
 */
class BaseFbnsConfigManager$6 extends HashSet<String> {
}

package com.facebook.rti.common.config.configurator;

import com.facebook.oxygen.common.firstparty.tos.TosType;

import java.util.HashSet;

/** The packages trusted to use the push service: the maker's first-party apps, by terms type. */
class BaseFbnsConfigManager$1 extends HashSet<String> {
  BaseFbnsConfigManager$1() {
    for (TosType type : TosType.values()) {
      addAll(type.getManagedPackageNames());
    }
  }
}

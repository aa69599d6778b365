/*
 * Hands the QE SDK a string source whose value is looked up from the QE_VALUE binding on every
 * getValue call.
 */
package com.facebook.oxygen.common.qesync;

import com.facebook.di.BindingIds;
import com.facebook.inject.InjectorRegistry;
import com.facebook.qe.api.QeStringSource;

class QeValueProvider implements QeStringSource {

  @Override
  public String getValue() {
    return InjectorRegistry.getById(BindingIds.QE_VALUE);
  }
}

// Stand-in for the maker's crash-reporting library (ACRA fork): supplies one custom field's value
// when a report is built. Not served by any registry.
package com.facebook.acra;

import javax.annotation.Nullable;

public interface CustomReportDataSupplier {
  @Nullable
  String getCustomData(@Nullable Throwable throwable);
}

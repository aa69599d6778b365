package com.facebook.preloads.platform.support.analytics;

import com.facebook.inject.InjectProvider;
import com.facebook.report.api.ReportLabel;

/** Implementation of {@link ReportLabel} which returns the injected string as title. */
class StringSupplier implements ReportLabel {

    final InjectProvider<String> valueProvider;

    StringSupplier(InjectProvider<String> valueProvider) {
        this.valueProvider = valueProvider;
    }

    @Override
    public String getTitle() {
        // Reads the provider on every call; no value is cached.
        return valueProvider.get();
    }
}

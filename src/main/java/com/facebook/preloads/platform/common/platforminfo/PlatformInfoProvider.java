package com.facebook.preloads.platform.common.platforminfo;

/** The same provider under the package some callers name. */
public class PlatformInfoProvider extends com.facebook.preloads.platform.common.info.PlatformInfoProvider {}

/*
 * Supplies report metadata for one app: the label is the app id given at creation, while the
 * description and version are the build's version name and version code. Both build values are
 * read together on the first call to either getter and cached in one holder, so later calls return
 * the same pair.
 */
package com.facebook.analytics2.logger;

import android.content.Context;

import com.facebook.common.build.BuildConstants;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.report.api.ReportMetadata;

@Nullsafe({Nullsafe.Mode.LOCAL})
public class AppInfoProvider implements ReportMetadata {
    private final String appId;
    private final Context appContext;
    private CachedBuildInfo cachedInfo;
    
    // Rejects a null app id with IllegalArgumentException before construction, so getLabel never
    // returns null.
    public static AppInfoProvider create(final Context context, final String s) {
        if (s == null) {
            throw new IllegalArgumentException("facebookAppId cannot be null");
        }
        return new AppInfoProvider(context, s);
    }
    
    private AppInfoProvider(final Context context, final String appId) {
        // Stores the application context rather than the passed one.
        this.appContext = context.getApplicationContext();
        this.appId = appId;
    }
    
    @Override
    public String getLabel() {
        return this.appId;
    }
    
    @Override
    public String getDescription() {
        return loadInfo().name;
    }
    
    @Override
    public int getVersion() {
        return loadInfo().versionCode;
    }
    
    // Builds the cached pair lazily on first use; every later call returns that same object.
    private CachedBuildInfo loadInfo() {
        if (this.cachedInfo == null) {
            this.cachedInfo = infoForContext(this.appContext);
        }
        return this.cachedInfo;
    }
    
    private static CachedBuildInfo infoForContext(final Context context) {
        return new CachedBuildInfo(BuildConstants.getVersionName(), BuildConstants.getVersionCode());
    }
    
    private static class CachedBuildInfo
    {
        public final String name;
        public final int versionCode;
        
        private CachedBuildInfo(final String name, final int versionCode) {
            this.name = name;
            this.versionCode = versionCode;
        }
    }
}

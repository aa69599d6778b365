/*
 * Callbacks for config updates: one receives the changed config keys, the other signals a refresh.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface MobileConfigListener {
    void onConfigsChanged(Set<ConfigKey> set);

    void onConfigsRefreshed();
}

/*
 * Callback taking a TOS type and its acceptance state; TosStateDispatcher calls it twice per
 * dispatch.
 */
package com.facebook.oxygen.services.tos;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface TosStateListener {
    void onTosStateChanged(TosType tosType, boolean enabled);
}

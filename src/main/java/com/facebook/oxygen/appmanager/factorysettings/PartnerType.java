/*
 * Kinds of partner: device makers and network operators.
 */
package com.facebook.oxygen.appmanager.factorysettings;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public enum PartnerType {
    OEM,
    OPERATOR
}

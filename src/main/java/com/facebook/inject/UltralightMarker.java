/*
 * Empty marker interface with no methods; it only tags implementing types.
 */
package com.facebook.inject;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface UltralightMarker {}

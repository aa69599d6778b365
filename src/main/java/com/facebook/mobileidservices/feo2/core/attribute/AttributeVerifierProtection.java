/*
 * Three protection levels; device cookies report PUBLIC and auxiliary attributes report PROTECTED.
 */
package com.facebook.mobileidservices.feo2.core.attribute;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public enum AttributeVerifierProtection {
    PRIVATE,
    PROTECTED,
    PUBLIC
}

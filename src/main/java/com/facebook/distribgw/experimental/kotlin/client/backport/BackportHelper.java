/*
 * Declares an empty final class with no members or behavior.
 */
package com.facebook.distribgw.experimental.kotlin.client.backport;

public final class BackportHelper {
}

/*
 * Marker interface extending the shaded protobuf type bb, adding no members.
 */
package com.google.crypto.tink.proto;

import com.google.crypto.tink.shaded.protobuf.bb;

public interface dc extends bb {
}

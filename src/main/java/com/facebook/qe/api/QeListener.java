package com.facebook.qe.api;

import com.facebook.infer.annotation.Nullsafe;

/** Listener for QE state. */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface QeListener {

}

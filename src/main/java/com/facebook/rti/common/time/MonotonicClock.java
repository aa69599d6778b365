package com.facebook.rti.common.time;

/** A clock that never goes back (not moved by wall-time changes). */
public interface MonotonicClock extends Clock {}

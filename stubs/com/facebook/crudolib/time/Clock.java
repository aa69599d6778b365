package com.facebook.crudolib.time;

/** Stand-in for crudolib's Clock (com.facebook.crudolib.time): the current wall-clock time in ms. */
public interface Clock {
  long now();

  Clock SYSTEM = System::currentTimeMillis;
}

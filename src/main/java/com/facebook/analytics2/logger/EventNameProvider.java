/*
 * Maps an event's ParamsMap to a name string through getName.
 */
package com.facebook.analytics2.logger;

import com.facebook.crudolib.params.ParamsMap;
import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface EventNameProvider {
    String getName(ParamsMap event);
}

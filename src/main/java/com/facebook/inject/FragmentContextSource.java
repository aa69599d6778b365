/*
 * A single-method interface, so it can be given as a lambda.
 */
package com.facebook.inject;

import android.content.Context;

/** Something that can give the Context injection should take place in, once it has one. */
public interface FragmentContextSource {
  Context getContext();
}

// Stand-in for the maker's general utilities (com.facebook.common.util.TriState): a
// yes/no/unset value, used for gatekeeper overrides.
package com.facebook.common.util;

/**
 * Has no UNSET in this stub, unlike fbcore's TriState, which has YES, NO and UNSET.
 */
public enum TriState {
  YES,
  NO
}

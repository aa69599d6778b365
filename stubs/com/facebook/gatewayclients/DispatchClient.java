// Stand-in for the maker's gateway-clients library (com.facebook.gatewayclients): a client that
// starts watching the network for its owner, and stops.
package com.facebook.gatewayclients;

import android.content.Context;

public interface DispatchClient {
  void start(Context context);

  void stop();
}

/*
 * Resolves each member of a multibound set by binder id in the set's scope, passing no extra value
 * to the resolver.
 */
package com.facebook.inject;

import com.facebook.binding.DefaultStreamGroupRequest;

class MultiBindProvider implements IntFunction {

  final UltralightMultiBind bind;

  MultiBindProvider(UltralightMultiBind bind) {
    this.bind = bind;
  }

  @Override
  public Object get(int id) {
    Object item = DefaultStreamGroupRequest.resolve(id, bind.scope, null);
    return item;
  }
}

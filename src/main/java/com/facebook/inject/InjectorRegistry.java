/*
 * Per-component registry that resolves bindings by binder id and caches each result in a
 * process-wide static map. A static lookup checks the cache. On a miss it locks on a per-key
 * object and finds the scope's registry, created once through ScopeFactory. It then pushes that
 * registry's delegating injector and the parent context, resolves the binding, and pops both.
 * Providers defer that lookup until their first get, and sets and optionals build on it. A class
 * with no binder id falls back to id 0 after reporting.
 */
package com.facebook.inject;

import android.content.Context;

import com.common.app.context.AppContextProvider;
import com.facebook.binding.DefaultStreamGroupRequest;
import com.facebook.binding.LoadSheddingInterceptor;
import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Optional;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class InjectorRegistry {

  private final Component module;
  private final Context context;
  /**
   * Delegating injector pushed onto the component's context stack while a binding resolves through
   * this registry.
   */
  private final DelegatingInjector scope;

  /**
   * Builds the registry for a scope the first time that scope is asked for one.
   */
  private static final com.facebook.common.b.Function<Scope, Object> scopeFactory = new ScopeFactory();

  /**
   * Shared by every registry and by SingletonBinding. ConcurrentHashMap holds no nulls, so a
   * missing binding is not cached and is resolved again on the next lookup.
   */
  static final ConcurrentHashMap<Integer, Object> instances =
      new ConcurrentHashMap<Integer, Object>();

  public InjectorRegistry(Component module) {
    this.module = module;
    context = AppContextProvider.getContext();
    scope = new DelegatingInjector(module, this);
  }

  /**
   * Returns the stack so the caller can hand it back to popScope; the two calls must be paired.
   */
  public ContextStack pushScope() {
    ContextStack stack = module.getScopes();
    stack.push(scope);

    return stack;
  }

  public void popScope(ContextStack stack) {
    stack.pop();
  }

  public Context getContext() {
    return context;
  }

  public static <T> T getInstance(Class<? extends T> id) {
    return getInstance(id, null);
  }

  /**
   * When the class has no binder id, the fallback is reported and id 0 is resolved instead.
   */
  public static <T> T getInstance(Class<? extends T> id, Class bindingAnnotation) {
    Integer binderId = LoadSheddingInterceptor.getBinderId(id, bindingAnnotation);
    if (binderId != null) {
      return getById(binderId);
    }
    Ultralight.reportFallback();
    return getById(0);
  }

  public static <T> T getById(int binderId) {
    return getOrCreate(binderId, EmptyInjectors.get());
  }

  /**
   * Double-checked cache lookup. A hit returns at once; a miss locks on the key object from
   * IdGenerator and checks again, so threads holding the same key object resolve one at a time.
   */
  private static <T> T getOrCreate(int binderId, InjectionContext context) {
    Object instance = instances.get(binderId);
    if (instance == null) {
      Integer key = IdGenerator.keyFor(binderId);
      synchronized (key) {
        instance = instances.get(key);
        if (instance == null) {
          // Look up this module's registry in the scope, then resolve the binding
          // with the parent context pushed.
          Scope scope = context.getScope();
          InjectorRegistry registry =
              (InjectorRegistry)
                  scope.getOrCreate(InjectorRegistry.class, scope, scopeFactory);

          ContextStack stack = registry.pushScope();
          InjectionContext parent = context.getParent();
          Ultralight.push(parent);
          // Both pushes are undone in finally, in reverse order, so a failing resolve leaves
          // neither stack unbalanced.
          try {
            instance =
                DefaultStreamGroupRequest.resolve(
                    binderId, parent.getScope(), AppContextProvider.getContext());
            // A null result is recorded as missing and returned as null rather than cached.
            if (instance != null) {
              instances.put(key, instance);
            } else {
              MissingBindingRecorder.add(binderId);
            }
          } finally {
            Ultralight.pop();
            registry.popScope(stack);
          }
        }
      }
    }
    return (T) instance;
  }

  /**
   * Lets a multibound set fetch each member by binder id through the cached lookup.
   */
  private static final IntFunction lazyGetter =
      new IntFunction() {
        @Override
        public Object get(int binderId) {
          return InjectorRegistry.getById(binderId);
        }
      };

  public static <T> InjectProvider<T> getProvider(Class<?> cls) {
    return getProvider(cls, null);
  }

  public static <T> InjectProvider<T> getProvider(Class<?> cls, Class bindingAnnotation) {
    Integer binderId = LoadSheddingInterceptor.getBinderId(cls, bindingAnnotation);
    if (binderId != null) {
      return new LazyProvider<T>(binderId);
    }
    Ultralight.reportFallback();
    return new LazyProvider<T>(0);
  }

  public static <T> InjectProvider<T> getProvider(int binderId) {
    return new LazyProvider<T>(binderId);
  }

  /**
   * A multibind that still lacks a member provider gets lazyGetter before it is returned.
   */
  public static <T> Set<T> getSet(int binderId) {
    Set<T> set = getById(binderId);
    if (set instanceof UltralightMultiBind) {
      UltralightMultiBind bind = (UltralightMultiBind) set;
      if (bind.needsProvider()) {
        // Resolve the members lazily through this registry.
        bind.setProvider(lazyGetter);
      }
    }
    return set;
  }

  /**
   * Resolves binderId to a BindingInfo for the real binding. No id gives an empty optional. A
   * nullable binding wraps its resolved supplier together with a SingletonBinding over the cache
   * entry. Any other binding gives an optional backed by a lazy provider.
   */
  public static <T> Optional<T> getOptional(int binderId) {

    BindingInfo bound =
        (BindingInfo) DefaultStreamGroupRequest.resolve(binderId, EmptyInjectors.get(), null);
    Integer id = bound.getValue();
    if (id == null) {
      return new UltralightOptional<T>(null);
    } else if (bound.isNullable()) {
      final Integer singletonKey = IdGenerator.keyFor(id);
      ScopedValue singleton = new SingletonBinding(singletonKey, singletonKey);
      final InjectionContext parent = EmptyInjectors.get();
      final int bid = id.intValue();
      return new NullableUltralightOptional(
          (NullableSupplier)
              DefaultStreamGroupRequest.resolve(
                  bid, parent, AppContextProvider.getContext()),
          singleton);
    } else {
      return new UltralightOptional(
          getProvider(id.intValue()));
    }
  }

  /**
   * Caches its first non-null result. A null result is not kept, so get keeps resolving until the
   * binding appears.
   */
  private static class LazyProvider<T> implements ReusableProvider {
    private final int id;
    private volatile T value;

    private LazyProvider(int id) {
      this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
      // The volatile read skips locking once the value is set; the second check under the lock
      // stops a second resolve.
      if (value == null) {
        synchronized (this) {
          if (value == null) {
            value = getById(id);
          }
        }
      }
      return value;
    }
  }
}

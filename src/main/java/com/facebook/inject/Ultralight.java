/*
 * Static entry point for looking up bindings, by class or binder id, in the right injection
 * context. Each thread has its own context stack. get picks a scope from an override context, an
 * explicit injector, the stack top or the empty injector. It pushes that scope and saves its
 * value, resolves the binding, then pops and restores the value. Providers defer get until first
 * use and cache the result. Optionals first resolve a BindingInfo to choose how the real binding
 * is supplied.
 */
package com.facebook.inject;

import android.annotation.SuppressLint;
import android.content.Context;

import com.common.app.context.AppContextProvider;
import com.facebook.binding.DefaultStreamGroupRequest;
import com.facebook.binding.LoadSheddingInterceptor;
import com.facebook.config.BufferingInterceptor;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.flags.InjectionFlags;
import com.google.common.base.Optional;

import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class Ultralight {

  /**
   * Per-thread stack of current injectors, read by resolveScope and by providers created without
   * an injector.
   */
  public static final ThreadLocal<ContextStack> stack = new ContextStackThreadLocal();

  public static void push(InjectionContext icontext) {
    // The context injector is pushed rather than the context itself, because ContextStack.peek
    // casts entries to ContextInjector.
    ContextInjector context = icontext.getContextInjector();
    stack.get().push(context);
  }

  /**
   * Each push must be matched by a pop. An unbalanced pop rethrows unless BufferingInterceptor is
   * enabled, in which case it is ignored.
   */
  public static void pop() {
    try {
      stack.get().pop();
    } catch (IllegalStateException e) {
      if (!BufferingInterceptor.isEnabled()) {
        throw e;
      }
    }
  }

  public static InjectionContext resolveScope(ContextInjector injector) {

    // The scope comes from the given injector, else from the top of this
    // thread's context stack, else from the empty injector.
    if (injector != null) {
      return injector;
    }

    ContextStack scopes = stack.get();
    ContextInjector current = scopes == null ? null : scopes.peek();
    return current == null ? EmptyInjectors.get() : current;
  }

  public static <T> T get(Class<? extends T> cls) {
    return get(cls, null);
  }

  /**
   * Used on the fallback paths when no binder id exists. It builds the class with its no-argument
   * constructor and turns reflection failures into unchecked exceptions.
   */
  private static <T> T newInstance(Class<? extends T> cls) {
    try {
      return cls.newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException();
    } catch (IllegalAccessException e) {
      throw new RuntimeException();
    }
  }

  public static void reportFallback() {

    com.facebook.infer.annotation.Assertions.assertUnreachable("Looks like you hit the fallback method.  Please see https://wiki.example/injection-fallback for what this means and how to fix it.");
  }

  public static <T> T get(Class<? extends T> cls, Class ann) {
    Integer binderId = LoadSheddingInterceptor.getBinderId(cls, ann);
    // A known binder id is resolved with no injector, so resolveScope picks the stack top or the
    // empty injector.
    if (binderId != null) {
      return get(binderId, null);
    }
    reportFallback();
    return newInstance(cls);
  }

  @SuppressLint("BadArgument-FbInjector#get-0")
  public static <T> T get(int binderId) {
    // Uses the default empty injector, which get never tracks.
    return get(binderId, EmptyInjectors.getDefault());
  }

  public static <T> T get(int binderId, /* Nullable */ ContextInjector injector) {
    return get(binderId, injector, null);
  }

  public static <T> T get(
      int binderId, /* Nullable */ ContextInjector injector, Context overrideContext) {
    // The override context is the opaque value: factories of system services read it as Context.
    return get(binderId, injector, overrideContext, overrideContext);
  }

  public static <T> T get(
      int binderId,
      /* Nullable */ ContextInjector injector,
      /* Nullable */ Context overrideContext,
      /* Nullable */ Object errorMessage) {
    // True for any non-null injector other than DefaultEmptyInjector. Only those lookups are
    // tracked, and only while InjectionFlags is enabled.
    boolean isInvalidInjector =
        !(injector == null || injector instanceof DefaultEmptyInjector);
    if (isInvalidInjector && InjectionFlags.isEnabled()) {
      InjectionTracker.track(binderId, injector, overrideContext);
    }

    // A non-null override context takes priority. Its Component becomes the scope, and the
    // injector argument plays no part in resolving, though it is still tracked.
    ContextInjector currentScope =
        (ContextInjector)
            (overrideContext == null
                ? resolveScope(injector)
                : Component.get(overrideContext));

    // The push and the value save happen before resolving, and finally pops and then restores the
    // saved value, so nested gets on this thread see this scope. For a DelegatingInjector,
    // getValue itself pushes its registry's scope and setValue pops it.
    push(currentScope);
    Object oldValue = null;
    Object item = null;
    try {
      oldValue = currentScope.getValue();
      item =
          DefaultStreamGroupRequest.resolve(
              binderId, currentScope.getScope(), errorMessage);

      // A null result is recorded in MissingBindingRecorder but still returned.
      if (item == null) {
        MissingBindingRecorder.add(binderId);
      }
    } finally {
      pop();
      currentScope.setValue(oldValue);
    }
    return (T) item;
  }

  public static <T> InjectProvider<T> getProvider(Class<? extends T> type) {
    return getProvider(type, null);
  }

  public static <T> InjectProvider<T> getProvider(
      Class<? extends T> type, Class bindingAnnotation) {

    Integer binderId = LoadSheddingInterceptor.getBinderId(type, bindingAnnotation);
    if (binderId != null) {
      return getProvider(binderId);
    }

    // The fallback provider overrides get, so it skips LazyInjectProvider's caching and builds a
    // new instance on every call.
    reportFallback();
    return new LazyInjectProvider<T>(0) {
      @Override
      public T get() {
        return newInstance(type);
      }
    };
  }

  public static <T> InjectProvider<T> getProvider(int binderId) {
    return new LazyInjectProvider<T>(binderId);
  }

  /**
   * A null injector here means the thread's stack top at creation time, or the empty injector.
   */
  public static <T> InjectProvider<T> getProvider(int binderId, ContextInjector injector) {
    return new LazyInjectProvider<T>(binderId, injector);
  }

  public static <T> InjectProvider<T> getProvider(int binderId, Context context) {
    return new LazyInjectProvider<T>(binderId, context);
  }

  /** Injection takes place in the fragment's context, read when the object is first asked for. */
  public static <T> InjectProvider<T> getProvider(int binderId, FragmentContextSource fragment) {
    return new LazyInjectProvider<T>(binderId, fragment);
  }

  public static <T> Set<T> getSet(int binderId) {
    return getSet(binderId, EmptyInjectors.getDefault());
  }

  public static <T> Set<T> getSet(int binderId, /* Nullable */ ContextInjector injector) {
    // Resolved like any other binding; unlike InjectorRegistry.getSet, no member provider is
    // attached to the result.
    Set<T> set = get(binderId, injector, null);
    return set;
  }

  public static <T> Optional<T> getOptional(int binderId) {
    return getOptional(binderId, EmptyInjectors.get());
  }

  public static <T> Optional<T> getOptional(
      int binderId, /* Nullable */ ContextInjector injector) {
    return getOptional(binderId, injector, null);
  }

  public static <T> Optional<T> getOptional(
      int binderId,
      /* Nullable */ ContextInjector injector,
      /* Nullable */ final Context overrideContext) {

    // The BindingInfo and nullable suppliers are resolved in the application context's scope,
    // whatever injector is passed.
    InjectionContext scope =
        Component.get(AppContextProvider.getContext()).getScope();

    // "binderId" resolves to the binding info of the actual binding, or to none (optional)
    BindingInfo bound = (BindingInfo) DefaultStreamGroupRequest.resolve(binderId, scope, null);

    Integer id = bound.getValue();

    // A nullable binding ignores the injector and resolves its supplier immediately, with the
    // override context as its opaque value.
    // Otherwise an explicit injector takes precedence over the override context.
    if (id == null) {
      // Example: a BindingInfo built with the no-argument constructor holds -1, which reads as
      // null, so the optional is empty.
      return new UltralightOptional<T>(null);
    } else if (bound.isNullable()) {
      Object instance = DefaultStreamGroupRequest.resolve(id.intValue(), scope, overrideContext);
      return new NullableUltralightOptional<T>((NullableSupplier<T>) instance);
    } else if (injector != null) {
      return new UltralightOptional<T>(getProvider(id.intValue(), injector));
    } else if (overrideContext != null) {
      return new UltralightOptional<T>(getProvider(id.intValue(), overrideContext));
    } else {
      return new UltralightOptional<T>(getProvider(id.intValue()));
    }
  }

  /**
   * Provider that resolves its binding on first get and caches it. The constructor chosen fixes
   * whether it uses a context, an injector, a fragment's context or the scope current at get time.
   */
  private static class LazyInjectProvider<T> implements ReusableProvider, ContextAware {
    private final int id;
    private ContextInjector injector;
    private Context context;

    private FragmentContextSource fragment;

    private volatile T value;
    /**
     * Set only by the id-only constructor. get then resolves through Ultralight.get(id), and the
     * injector, context and fragment stay null.
     */
    private boolean lazy = false;

    // This specifies that injection must take place in the provided context.
    private LazyInjectProvider(int id, Context context) {
      this.id = id;
      this.injector = null;
      this.context = context;
      this.fragment = null;
    }

    private LazyInjectProvider(int id, ContextInjector injector) {
      this.id = id;
      if (injector == null) {
        // The thread's current stack top is captured here at creation, not when get runs.
        ContextInjector peek = Ultralight.stack.get().peek();
        this.injector = (peek == null) ? EmptyInjectors.get() : peek;
      } else {
        this.injector = injector;
      }
      this.context = null;
      this.fragment = null;
    }

    private LazyInjectProvider(int id, FragmentContextSource fragment) {
      this.id = id;
      this.injector = null;
      this.context = null;
      this.fragment = fragment;
    }

    // This default provider means that we should resolve the scope at injection time.
    private LazyInjectProvider(int id) {
      this.id = id;
      this.lazy = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
      // Double-checked so that concurrent first calls resolve once. A null result is not cached
      // and is retried on the next get.
      if (value == null) {
        synchronized (this) {
          if (value == null) {
            if (lazy == true) {
              value = Ultralight.get(id);
            } else {
              Context ctx = context;
              // The fragment's context is read only when neither a context nor an injector was
              // given, and only at first get rather than at creation.
              if (ctx == null && injector == null && fragment != null) {
                ctx = fragment.getContext();
                if (ctx == null) {
                  throw new IllegalStateException(
                      "Trying to inject an object without a valid context.  If this is in a fragment, you might be trying to inject stuff before the context is set!");
                }
              }
              // A non-null context becomes the override context, which get uses in place of any
              // injector.
              value = Ultralight.get(id, injector, ctx);
            }
          }
        }
      }
      return value;
    }
  }
}

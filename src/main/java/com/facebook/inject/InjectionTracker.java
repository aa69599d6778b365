/*
 * Records, for each binder id, which strategy resolved the injector of a lookup, and reports each
 * change as a TrackingEvent. track turns the injector and context into a strategy string and
 * stores it in a shared map keyed by id. It returns early when the strategy is unchanged.
 * Otherwise it builds an event with a captured stack and hands it to the listener, or queues it
 * while none is set. All state is static and shared across threads.
 */
package com.facebook.inject;

import android.app.Application;
import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class InjectionTracker {

  /**
   * Last strategy string seen for each binder id; put returns the previous one, so the first call
   * for an id gets null.
   */
  private static final ConcurrentHashMap<Integer, String> tagNames =
      new ConcurrentHashMap<Integer, String>();

  private static final ConcurrentLinkedQueue<TrackingEvent> pending =
      new ConcurrentLinkedQueue<TrackingEvent>();
  /**
   * Counts events offered while no listener was set. It keeps growing past 200, so later events
   * are dropped rather than queued.
   */
  private static int pendingCount = 0;

  private static volatile TrackingListener listener = null;

  /**
   * Records how the injector for a binding was resolved. Changes are reported to the listener, or
   * queued (up to 200) while no listener is set.
   */
  public static void track(
      final int id, final /* Nullable */ ContextInjector injector, final /* Nullable */ Context context) {

    String source = describeSource(injector, context);
    String oldSource = tagNames.put(id, source);

    // Seeing the same strategy again for an id produces no event.
    if (source.equals(oldSource)) {
      return;
    }

    // True only when the id already had a different strategy, for example context_app first and
    // then null_resolved.
    boolean wasReplaced = oldSource != null;
    Throwable t = captureStack();
    // The injector's own context is described only when no override context was passed.
    String ctxDesc =
        (context == null && injector != null)
            ? describeContext(injector.getContext())
            : null;

    TrackingEvent event =
        new TrackingEvent(
            id,
            source,
            wasReplaced,
            oldSource,
            injector != null ? injector.getClass().getName() : "null",
            context != null,
            ctxDesc,
            t);

    // The volatile listener is read once, so the null check and the call use the same instance.
    TrackingListener l = listener;
    if (l != null) {
      l.onEvent(event);
    } else if (pendingCount++ < 200) {
      pending.add(event);
    }
  }

  private static String describeSource(
      /* Nullable */ ContextInjector injector, /* Nullable */ Context context) {
    // The checks run in order. An override context wins over any injector, and an app-scope
    // injector is labelled before the ContextScopeInjector and class-name tests are reached.
    if (context != null) {
      return (context instanceof Application) ? "context_app" : "context_non_app";
    } else if (injector == null) {
      return "null_resolved";
    } else if (injector instanceof DefaultEmptyInjector) {
      return "default_empty_injector";
    } else if (injector instanceof EmptyInjectors) {
      return "empty_injector";
    } else if (injector.isAppScope()) {
      return "app_scope_injector";
    } else if (injector instanceof ContextScopeInjector) {
      return "context_scope_injector";
    } else if (injector.getClass().getName().contains("UserScope")) {
      return "user_scope_injector";
    } else {
      return "thread_stack_injector";
    }
  }

  private static String describeContext(/* Nullable */ Context context) {
    if (context == null) return "null";
    if (context instanceof Application) {
      return "Application:" + context.getClass().getName();
    }
    return context.getClass().getName();
  }

  private static Throwable captureStack() {
    // The Throwable only carries the current stack and is never thrown here.
    Throwable t = new Throwable();
    StackTraceElement[] all = t.getStackTrace();
    // Strip known frameworks frames so the stack points to the caller.
    int skip = 0;
    // Counts how many frames at the very top belong to the listed classes; the loop stops at the
    // first frame from any other class.
    for (StackTraceElement el : all) {
      String cls = el.getClassName();
      if (cls.startsWith("com.facebook.inject.ULContextRequiredTracker")
          || cls.startsWith("com.facebook.inject.Ultralight")
          || cls.startsWith("com.facebook.kinject.Ultralight")) {
        skip++;
      } else {
        break;
      }
    }
    // Trims only when some but not all frames matched, so the stack is never left empty.
    if (skip > 0 && skip < all.length) {
      StackTraceElement[] trimmed = new StackTraceElement[all.length - skip];
      System.arraycopy(all, skip, trimmed, 0, trimmed.length);
      t.setStackTrace(trimmed);
    }
    return t;
  }

  /**
   * Called on the thread that invoked track, once for each change reported.
   */
  public interface TrackingListener {
    public void onEvent(TrackingEvent event);
  }

  /**
   * Snapshot of one strategy change. strategy and previous hold describeSource strings, and
   * contextClass is set only when the injector's context was described.
   */
  public static class TrackingEvent {
    public final int id;
    public final String strategy;
    public final boolean wasReplaced;
    public final /* Nullable */ String previous;
    public final String injectorClass;
    public final boolean hasContext;
    public final /* Nullable */ String contextClass;
    public final Throwable stackTrace;

    public TrackingEvent(
        int id,
        String strategy,
        boolean wasReplaced,
        /* Nullable */ String previous,
        String injectorClass,
        boolean hasContext,
        /* Nullable */ String contextClass,
        Throwable stackTrace) {
      this.id = id;
      this.strategy = strategy;
      this.wasReplaced = wasReplaced;
      this.previous = previous;
      this.injectorClass = injectorClass;
      this.hasContext = hasContext;
      this.contextClass = contextClass;
      this.stackTrace = stackTrace;
    }
  }
}

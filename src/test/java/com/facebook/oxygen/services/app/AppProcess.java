/*
 * Test helper that starts the app with accepted terms, waits for its init gate, and resets what
 * the app keeps per process, all through reflection on static fields. A test calls
 * startWithTermsAccepted (or lets Robolectric's onCreate run), then gateOpens, and end in its
 * @After. end resets BaseApplication's creation flag, waits for busy pool threads, clears the
 * injector's singleton map and drops the cached TosFileStore, in that order.
 */
package com.facebook.oxygen.services.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.component.lifecycle.BaseApplication;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.common.firstparty.tos.storage.TosFileStore;
import com.facebook.oxygen.common.init.InitGate;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper. Robolectric builds one Application per test in one process: what the app keeps per
 * process (its one instance, the injected singletons, the cached terms state) ends with {@link #end}.
 */
public final class AppProcess {
  private AppProcess() {}

  public static void end() throws Exception {
    Field created = BaseApplication.class.getDeclaredField("instanceCreated");
    created.setAccessible(true);
    created.setBoolean(null, false);
    Field singletons = InjectorRegistry.class.getDeclaredField("instances");
    singletons.setAccessible(true);
    Map<?, ?> instances = (Map<?, ?>) singletons.get(null);
    // Work the process's pools still run (e.g. a sync the start began) ends with the process.
    for (int waited = 0; poolBusy() && waited < 10_000; waited += 20) {
      Thread.sleep(20);
    }
    instances.clear();
    Field terms = TosFileStore.class.getDeclaredField("instance");
    terms.setAccessible(true);
    // Nulling the cached store makes the next getInstance build a new one, which reads the terms
    // state again.
    terms.set(null, null);
  }

  /**
   * A thread counts as busy only if its name starts with Bg_, Fg_ or Norm_. The stack is read from
   * the innermost frame outward, so reaching getTask first means the pool worker is idle and
   * waiting for a task, while reaching runWorker without passing getTask means it is running one.
   */
  private static boolean poolBusy() {
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      String name = thread.getKey().getName();
      if (name.startsWith("Bg_") || name.startsWith("Fg_") || name.startsWith("Norm_")) {
        for (StackTraceElement frame : thread.getValue()) {
          if (frame.getMethodName().equals("getTask")) {
            break;
          }
          if (frame.getMethodName().equals("runWorker")) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Accepts the terms and starts the process again, as the next start after acceptance does. Unless
   * a test routed the host to a stand-in, requests to other hosts than this machine go to a closed
   * local port: no test reaches the network (nor looks a host up).
   */
  public static void startWithTermsAccepted(Application app) throws Exception {
    if (ProxySelector.getDefault().getClass().getName().startsWith("sun.")) {
      int closed;
      // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
      // so connections through this proxy are refused.
      try (ServerSocket socket = new ServerSocket(0)) {
        closed = socket.getLocalPort();
      }
      Proxy offline = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed));
      ProxySelector.setDefault(
          new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
              boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
              return Collections.singletonList(local ? Proxy.NO_PROXY : offline);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {}
          });
    }
    // The acceptance file is written for the first enabled terms type before onCreate, so the
    // start reads the terms as accepted.
    TosFileStore.getInstance().writeAcceptanceFile(TosTypes.getEnabledTypes().get(0));
    app.onCreate();
  }

  /** Waits for the init gate while the main looper runs; true once it opened. */
  public static boolean gateOpens(long millis) throws InterruptedException {
    // The gate is taken from the registry, so it must be called after a start has bound it.
    InitGate gate = (InitGate) InjectorRegistry.getById(BindingIds.INIT_GATE);
    CountDownLatch open = new CountDownLatch(1);
    // A separate thread blocks on the gate, because the gate may open only after main-looper work
    // runs. It is a daemon so that a gate which never opens doesn't keep the JVM alive.
    Thread waiter = new Thread(() -> { gate.await(); open.countDown(); });
    waiter.setDaemon(true);
    waiter.start();
    // Each step idles the main looper and then waits up to 50 ms for the latch. A limit of 1000
    // therefore allows about twenty steps.
    for (long waited = 0; waited < millis && open.getCount() > 0; waited += 50) {
      shadowOf(Looper.getMainLooper()).idle();
      open.await(50, TimeUnit.MILLISECONDS);
    }
    return open.getCount() == 0;
  }
}

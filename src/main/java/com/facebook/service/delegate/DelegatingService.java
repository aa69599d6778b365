/*
 * Hosts a ServiceDelegate built by reflection and forwards every Service lifecycle call to it.
 * onCreate must run first, because every forwarding method except onDestroy and dump dereferences
 * the delegate without a null check. dump goes to the delegate, which reaches the platform's own
 * dump back through dumpHost.
 */
package com.facebook.service.delegate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;

/**
 * A Service whose work is done by a {@link ServiceDelegate} named at run time: the subclass gives
 * the delegate's class name, which is built on create with this service as its parent. Every
 * lifecycle call is forwarded to it.
 */
public abstract class DelegatingService extends Service {

  private ServiceDelegate delegate;

  /** The fully qualified name of a ServiceDelegate subclass with a (DelegatingService) constructor. */
  protected abstract String getDelegateClassName();

  @Override
  public void onCreate() {
    super.onCreate();
    String className = getDelegateClassName();
    try {
      // The class must subclass ServiceDelegate and have a public constructor whose single
      // parameter is declared exactly as DelegatingService. getConstructor matches neither a
      // subclass parameter type nor a non-public constructor.
      Class<? extends ServiceDelegate> delegateClass =
          Class.forName(className).asSubclass(ServiceDelegate.class);
      Constructor<? extends ServiceDelegate> constructor =
          delegateClass.getConstructor(DelegatingService.class);
      delegate = constructor.newInstance(this);
    } catch (ReflectiveOperationException | ClassCastException e) {
      // Any lookup or construction failure stops the service here, before the delegate's onCreate
      // runs. That includes a class that is not a ServiceDelegate.
      throw new IllegalStateException("Cannot create service delegate " + className, e);
    }
    delegate.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return delegate.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return delegate.onBind(intent);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return delegate.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {
    delegate.onRebind(intent);
  }

  @Override
  public void onDestroy() {
    // Covers an onCreate that threw before a delegate was assigned.
    if (delegate != null) {
      delegate.onDestroy();
    }
    super.onDestroy();
  }

  @Override
  protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    if (delegate != null) {
      delegate.dump(fd, writer, args);
    }
  }

  /** Lets the delegate reach Service.dump, which is protected. */
  void dumpHost(FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(fd, writer, args);
  }
}

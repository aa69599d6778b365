package com.facebook.oxygen.common.init;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class that holds information about whether app is initialized.
 *
 * <p>This should be used as a centralized point of obtaining initialization state.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class InitGate {
  public static final InitGate create(
      int id, InjectionContext context, Object arg) {
    return new InitGate();
  }

  private final ReentrantLock lock = new ReentrantLock();
  private final Condition doneCondition = lock.newCondition();
  // Access to this variable is guarded by the lock.
  private boolean initialized;

  /**
   * 15 minutes, i.e. 900,000,000,000 ns. The field is static, so all gates share it.
   */
  private static long timeoutNanos = TimeUnit.NANOSECONDS.convert(15, TimeUnit.MINUTES);

  public InitGate() {}

  /**
   * Indicate that execution of initializers has completed. This is called by {@link
   * AppInitializer}.
   */
  protected void open() {
    lock.lock();
    try {
      // Set under the lock before signalAll, so a woken waiter rechecks the flag and sees true.
      // Repeated calls are harmless.
      initialized = true;
      doneCondition.signalAll();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Block calling thread while the bootstrap completes its execution.
   *
   * <p>timeouts - this invocation is bounded to 15 minutes.
   */
  public void await() {
    lock.lock();
    try {
      long nanos = timeoutNanos;
      // We have to employ condition for checking here, otherwise spurious wakeups
      // could break the contract of our API.
      while (!initialized) {
        if (nanos <= 0)
          throw new RuntimeException("Initialization dead-locked or took too long.");
        // awaitNanos returns the remaining budget, so spurious wakeups cannot stretch the total
        // wait past 15 minutes.
        nanos = doneCondition.awaitNanos(nanos);
      }
    } catch (InterruptedException ex) {
      // Restore the interrupt flag before wrapping, so callers can still observe it.
      Thread.currentThread().interrupt();
      throw new RuntimeException(ex);
    } finally {
      lock.unlock();
    }
  }
}

/*
 * RequestResponseManager tracks sends by ack id. registerSend starts a timeout on the coroutine
 * scope and completeSend reports success. A timeout reports failure and then calls the onAckFailed
 * function given to the constructor, and failAllPending fails every open send at once. The tests
 * count onAckFailed calls and record each callback's outcome.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl;

import static org.junit.Assert.assertEquals;

import com.facebook.distribgw.experimental.kotlin.client.SendCallback;
import com.facebook.distribgw.experimental.kotlin.client.SendFailure;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;

/** The gateway client's ack bookkeeping: an ack completes a send once, a missing ack fails it. */
public class RequestResponseManagerTest {

  /**
   * Timeout coroutines run on the default dispatcher, so callbacks arrive from other threads.
   */
  private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());

  /**
   * Callbacks are synchronized because they come from coroutine threads; the latch opens on the
   * first outcome so that a test can wait for it.
   */
  private static final class Recorder implements SendCallback {
    final List<String> events = new ArrayList<>();
    final CountDownLatch done = new CountDownLatch(1);

    @Override
    public synchronized void onSuccess() {
      events.add("success");
      done.countDown();
    }

    @Override
    public synchronized void onFailure(SendFailure failure) {
      events.add("failure:" + failure.getMessage());
      done.countDown();
    }

    @Override
    public void onComplete() {}
  }

  @Test
  public void ackCompletesSendOnceAndCancelsItsTimeout() throws Exception {
    AtomicInteger ackFailures = new AtomicInteger();
    RequestResponseManager manager =
        new RequestResponseManager(scope, () -> { ackFailures.incrementAndGet(); return null; });
    Recorder callback = new Recorder();
    manager.registerSend(7, callback, 200);
    manager.completeSend(7);
    // A second ack for the same id is ignored.
    manager.completeSend(7);
    // Sleeping past the 200 ms timeout shows that the ack cancelled it: no failure and no ack
    // failure follow.
    Thread.sleep(400);
    assertEquals(List.of("success"), callback.events);
    assertEquals(0, ackFailures.get());
  }

  @Test
  public void missingAckTimesOutAndReportsAckFailure() throws Exception {
    AtomicInteger ackFailures = new AtomicInteger();
    RequestResponseManager manager =
        new RequestResponseManager(scope, () -> { ackFailures.incrementAndGet(); return null; });
    Recorder callback = new Recorder();
    manager.registerSend(3, callback, 50);
    // Waits at most five seconds for the 50 ms timeout to fire.
    callback.done.await(5, TimeUnit.SECONDS);
    // onAckFailed runs right after the failure callback, on the timeout's coroutine.
    for (int i = 0; i < 100 && ackFailures.get() == 0; i++) Thread.sleep(10);
    // An ack that arrives after the timeout changes nothing, and the send stays failed.
    manager.completeSend(3);
    assertEquals(List.of("failure:Send timed out for ackId=3"), callback.events);
    assertEquals(1, ackFailures.get());
  }

  @Test
  public void failAllPendingFailsEverySendWithoutAckFailure() {
    AtomicInteger ackFailures = new AtomicInteger();
    RequestResponseManager manager =
        new RequestResponseManager(scope, () -> { ackFailures.incrementAndGet(); return null; });
    Recorder first = new Recorder();
    Recorder second = new Recorder();
    manager.registerSend(1, first, 10_000);
    manager.registerSend(2, second, 10_000);
    // Both sends fail at once with the given message, long before their 10-second timeouts, and
    // onAckFailed is not called.
    manager.failAllPending("closed", SendFailure.Type.Timeout);
    assertEquals(List.of("failure:closed"), first.events);
    assertEquals(List.of("failure:closed"), second.events);
    assertEquals(0, ackFailures.get());
  }
}

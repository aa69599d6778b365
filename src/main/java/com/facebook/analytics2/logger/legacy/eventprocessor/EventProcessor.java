/*
 * Takes analytics events from EventHandler callbacks on any thread and does all writing on one
 * HandlerThread through ProcessorHandler messages. When async batching is off, each event is its
 * own message. When it is on, events are gathered into pooled EventBatch objects with one message
 * per batch, and dropped events go onto a stack that is drained before every message. On the
 * handler thread, writes go to the SamplingEventHandler when one is set, otherwise to a lazily
 * built file-backed processor. After a disk failure they fall back to an in-memory processor, and
 * listeners are then notified by priority. Session, logout and upload messages go to the primary
 * sink and also to the memory session once it exists.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.tracing.Trace;

import com.facebook.analytics2.fabric.handler.EventHandler;
import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.analytics2.fabric.handler.SamplingEventHandler;
import com.facebook.analytics2.fabric.mapper.EventDataMapper;
import com.facebook.analytics2.healthcounter.HealthCounter;
import com.facebook.analytics2.logger.interfaces.LoggerConfig;
import com.facebook.analytics2.logger.interfaces.PriorityCallback;
import com.facebook.analytics2.logger.interfaces.ProcessorPriority;
import com.facebook.analytics2.logger.legacy.batchsupport.CrossProcessBatchLockState;
import com.facebook.analytics2.logger.legacy.uploader.UploadPolicy;
import com.facebook.analytics2.logger.legacy.uploader.UploadWindow;
import com.facebook.analytics2.logger.listener.DebugEventListener.EventParams;
import com.facebook.analytics2.logger.listener.EventListenerDispatcher;
import com.facebook.analytics2.logger.listener.EventStateListener;
import com.facebook.analytics2.session.BatchSession;
import com.facebook.analytics2.session.UserIdentity;
import com.facebook.crudolib.params.ParamsCollection;
import com.facebook.crudolib.params.ParamsCollectionMap;
import com.facebook.crudolib.params.ParamsMap;
import com.facebook.infer.annotation.Nullsafe;

import java.io.IOException;
import java.util.Stack;

@Nullsafe(Nullsafe.Mode.LOCAL)
/* package */ final class EventProcessor implements EventHandler {

  /**
   * Message what codes. The ASAP code only wakes the handler, since pending stacked events are
   * drained before any message is dispatched.
   */
  private static final int WHAT_EVENT = 1;
  private static final int WHAT_START_SESSION = 3;
  private static final int WHAT_LOGOUT = 4;
  private static final int WHAT_BLOCK = 7;
  private static final int WHAT_ASAP_EVENT = 8;
  private static final int WHAT_UPLOAD = 9;

  /**
   * Placed in arg1 of event messages. handleEventMessage treats any value other than
   * EVENT_ARG1_BATCH as a single event.
   */
  private static final int EVENT_ARG1_SINGLE = 1;
  private static final int EVENT_ARG1_BATCH = 2;

  /**
   * Negative timestamps mark priority. Events with -2 or -4 go into a batch's priority array and
   * to the secondary listener. Only -2 makes the write wait with HIGH priority.
   */
  private static final long EVENT_TIMESTAMP_HIGH_PRIORITY = -2L;
  private static final long EVENT_TIMESTAMP_NORMAL_PRIORITY = -1L;
  private static final long EVENT_TIMESTAMP_FORCE = -4L;

  /**
   * Both are built lazily and only on the handler thread, so they need no locking. memorySession
   * stays null until the first fallback write, and until then session, logout and upload messages
   * skip it.
   */
  private EventBatchProcessor fileSession;
  private EventBatchProcessor memorySession;
  private final ProcessorHandler handler;
  private final EventStateListener primaryListener;
  private final EventStateListener secondaryListener;
  private final BatchSessionFactory sessionFactory;
  private final LoggerConfig analyticsConfig;
  private final EventProcessorConfig processorConfig;
  private final HealthCounter healthCounter;
  private final UploadPolicy uploadPolicy;
  /**
   * When it is non-null, it replaces the file session for single writes, sessions, logout and
   * flush. The batch fallback can still use the memory session.
   */
  SamplingEventHandler fabricHandler;

  EventProcessor(
      final HandlerThread handlerThread,
      final EventStateListener primaryListener,
      final EventStateListener secondaryListener,
      final BatchSessionFactory sessionFactory,
      final PriorityCallback priorityCallback,
      final LoggerConfig analyticsConfig,
      final EventProcessorConfig processorConfig,
      final HealthCounter healthCounter,
      final UploadPolicy uploadPolicy,
      final SamplingEventHandler fabricHandler) {
    // Binding to the thread's looper makes every handleMessage call run on that one thread, in
    // queue order.
    this.handler = new ProcessorHandler(handlerThread.getLooper(), priorityCallback);
    this.primaryListener = primaryListener;
    this.secondaryListener = secondaryListener;
    this.sessionFactory = sessionFactory;
    this.analyticsConfig = analyticsConfig;
    this.processorConfig = processorConfig;
    this.healthCounter = healthCounter;
    this.uploadPolicy = uploadPolicy;
    this.fabricHandler = fabricHandler;
  }

  @Override
  public void onEvent(final EventRecord event) {
    postEvent(event);
  }

  @Override
  public void onEventDropped(final EventRecord event) {
    // Dropped events take the front-of-queue path so they are written ahead of the normal ones.
    postHighPriorityEvent(event);
  }

  @Override
  public void onSessionChanged(final BatchSession session) {
    this.handler.onSessionChanged(session);
  }

  @Override
  public void onIdentityChanged(final UserIdentity identity) {
    this.handler.sendLogout(identity);
  }

  @Override
  public void flush() {
    this.handler.sendUpload();
  }

  private void postEvent(final EventRecord event) {
    this.handler.enqueueEventMessage(event);
  }

  private void postHighPriorityEvent(final EventRecord event) {
    this.handler.enqueueEventAtFront(event);
  }

  private class ProcessorHandler extends Handler {
    /**
     * Read and written only on the handler thread. It stays null until the first
     * WHAT_START_SESSION message is handled.
     */
    private BatchSession currentSession;

    /**
     * Producers on other threads add to pendingBatch while the handler closes it, so every access
     * is guarded by batchLock.
     */
    private EventBatch pendingBatch;
    private final Object batchLock = new Object();

    /**
     * Created on the first push. Every push and pop happens under stackLock.
     */
    private Stack<EventRecord> pendingEvents;
    private final Object stackLock = new Object();
    private final PriorityCallback priorityCallback;

    public ProcessorHandler(
        final Looper looper, PriorityCallback priorityCallback) {
      super(looper);
      this.priorityCallback = priorityCallback;
    }

    @Override
    public void handleMessage(final Message msg) {
      // Stacked events are written before every message, whatever its code. The result tells a
      // following event write whether the priority wait has already been done in this pass.
      boolean highPriorityWriteHasBlocked = this.processAsapEvents();
      Trace.beginSection("handleMessage");
      try {
        switch (msg.what) {
          case WHAT_EVENT:
            this.handleEventMessage(msg, highPriorityWriteHasBlocked);
            break;
          case WHAT_START_SESSION:
            this.startNewSession((BatchSession) msg.obj);
            break;
          case WHAT_LOGOUT:
            this.handleLogout((UserIdentity) msg.obj);
            break;
          case WHAT_BLOCK:
            this.openBlock((ConditionVariable) msg.obj);
            break;
          case WHAT_ASAP_EVENT:
            // ASAP events are already drained before the message is dispatched
            break;
          case WHAT_UPLOAD:
            this.handleUpload();
            break;
          default:
            // An unknown code throws on the looper thread, which ends that message's handling with
            // an exception.
            throw new IllegalArgumentException("Unknown what=" + msg.what);
        }
      } finally {
        Trace.endSection();
      }
    }

    /**
     * @return true if at least one ASAP event was written.
     */
    private boolean processAsapEvents() {
      // The stack is only filled when this same flag is on, so returning early skips no pushed
      // events while the flag stays unchanged.
      if (!EventProcessor.this.analyticsConfig.isAsyncBatchingEnabled()) {
        return false;
      } else {
        boolean isFirstEvent = true;
        while (true) {
          EventRecord event;
          // Only popping happens under the lock; the write happens outside of it.
          synchronized (this.stackLock) {
            // Only the pop is done under the lock, so producers can keep pushing while an event is
            // being written. The stack is LIFO, so the most recently pushed event is written
            // first.
            if (this.pendingEvents == null || this.pendingEvents.isEmpty()) {
              break;
            }
            event = this.pendingEvents.pop();
          }
          Trace.beginSection("handleAsapMessage");
          try {
            // Only the first event in a drain waits for write release; every later one passes true
            // and skips the wait.
            writeEventToDisk(event, !isFirstEvent);
          } finally {
            Trace.endSection();
          }
          isFirstEvent = false;
        }
        // If this is false, no events were processed
        return !isFirstEvent;
      }
    }

    private void waitForWriteRelease(final long eventTimestampMs) {
      if (this.priorityCallback != null) {
        Trace.beginSection("doWaitForWriteBlockRelease");
        // This call may block the handler thread. HIGH is chosen only for the exact -2 sentinel,
        // so a force event (-4) or a real timestamp waits as NORMAL.
        this.priorityCallback.waitForRelease(
            eventTimestampMs == EVENT_TIMESTAMP_HIGH_PRIORITY
                ? ProcessorPriority.HIGH
                : ProcessorPriority.NORMAL);
        Trace.endSection();
      }
    }

    /* Either writes an events or a batch of events to disk.
     * */
    private void handleEventMessage(final Message msg, boolean asapEventProcessed) {
      if (msg.arg1 != EVENT_ARG1_BATCH) {
        writeEventToDisk((EventRecord) msg.obj, asapEventProcessed);
      } else {
        writeBatch((EventBatch) msg.obj, asapEventProcessed);
      }
    }

    private void writeBatch(final EventBatch batch, boolean asapEventProcessed) {
      // When ASAP events were just written in this same handleMessage, the wait has already
      // happened and is skipped.
      if (!asapEventProcessed) {
        this.waitForWriteRelease(batch.hasPriority ? EVENT_TIMESTAMP_HIGH_PRIORITY :
            EVENT_TIMESTAMP_NORMAL_PRIORITY);
      }

      Trace.beginSection("doWrites");
      try {
        // Closing the batch first stops producers from adding to it, so the counts cannot change
        // while it is being written. New events start a fresh batch instead.
        releaseBatch(batch);

        Trace.beginSection("writeToDisk");
        try {
          // Priority events are written before the normal ones.
          if (fabricHandler != null) {
            final SamplingEventHandler handler = getFabricHandler();
            handler.dispatchEvents(batch.priorityEvents, batch.priorityCount);
            handler.dispatchEvents(batch.events, batch.eventCount);
          } else {
            final EventBatchProcessor fileSession = getFileSession();
            fileSession.drainBatches(batch.priorityEvents, batch.priorityCount);
            fileSession.drainBatches(batch.events, batch.eventCount);
          }
        } catch (CrossProcessBatchLockState.FailedFileCreationException |
            IOException |
            EventBatchFileStore.FailedFileBatchLockException ex) {
          try {
            // The memory fallback is used only when batching is enabled. The listeners below are
            // notified in either case.
            if (processorConfig.isBatchingEnabled()) {
              final EventBatchProcessor memorySession = getMemorySession();
              memorySession.drainBatches(batch.priorityEvents, batch.priorityCount);
              memorySession.drainBatches(batch.events, batch.eventCount);
            }
          } catch (IOException inMemoryEx) {
            // The events can be neither persisted nor kept in memory.
            throw new RuntimeException(inMemoryEx);
          }
        } finally {
          Trace.endSection();
        }

        // Notify listeners of written batch
        for (int i = 0; i < batch.priorityCount; i++) {
          final EventRecord event = batch.priorityEvents[i];
          if (event != null) {
            notifyListeners(event.getEventParams(), event.getTimestampMs());
          }
        }
        for (int i = 0; i < batch.eventCount; i++) {
          final EventRecord event = batch.events[i];
          if (event != null) {
            notifyListeners(event.getEventParams(), event.getTimestampMs());
          }
        }
      } finally {
        // This runs even when an exception escapes. It releases every record and returns the batch
        // to the pool, so nothing may use the batch or its records afterwards.
        batch.release();
        Trace.endSection();
      }
    }
    /*
     * Writes a single event, falling back to memory when the disk write fails, and notifies
     * the listeners afterwards.
     */
    private void writeEventToDisk(
        final EventRecord eventRecord, boolean asapWriteHasBlockedSinceSubmission) {
      if (!asapWriteHasBlockedSinceSubmission) {
        this.waitForWriteRelease(eventRecord.getTimestampMs());
      }

      // Single events get their flush and drop times here. Batched events get theirs in
      // EventBatch.add instead, where dropTimeMode applies.
      final UploadWindow uploadWindow =
          EventProcessor.this.uploadPolicy.getUploadWindow(
              eventRecord.getTimestampMs());

      eventRecord.setFlushTimeMs(uploadWindow.flushTimeMs);
      eventRecord.setDropTimeMs(uploadWindow.dropTimeMs);

      Trace.beginSection("doWrite");
      try {
        Trace.beginSection("writeToDisk");
        try {
          if (fabricHandler != null) {
            getFabricHandler().onEvent(eventRecord);
          } else {
            getFileSession().writeEvent(eventRecord);
          }
          logEvent(
              "event.persisted",
              eventRecord.getEventName(),
              eventRecord.getTraceId(),
              eventRecord.getEventParams(),
              1);
        } catch (CrossProcessBatchLockState.FailedFileCreationException |
            IOException |
            EventBatchFileStore.FailedFileBatchLockException ex) {
          // On failure the counter is logged and the write is retried. The fabric path tries the
          // same handler again, and the file path goes to the memory session when batching is
          // enabled.
          logEvent(
              "event.not_processed.persist.failed",
              eventRecord.getEventName(),
              eventRecord.getTraceId(),
              eventRecord.getEventParams(),
              1);

          try {
            if (fabricHandler != null) {
              getFabricHandler().onEvent(eventRecord);
            } else {
              if (processorConfig.isBatchingEnabled()) {
                getMemorySession().writeEvent(eventRecord);
              }
            }

            logEvent(
                "event.persisted.in_memory",
                eventRecord.getEventName(),
                eventRecord.getTraceId(),
                eventRecord.getEventParams(),
                1);
          } catch (IOException inMemoryEx) {
            // The events can be neither persisted nor kept in memory.
            throw new RuntimeException(inMemoryEx);
          }
        } finally {
          Trace.endSection();
        }

        notifyListeners(eventRecord.getEventParams(), eventRecord.getTimestampMs());
      } finally {
        // The params are released only after the listeners have seen them, so listeners must not
        // keep references to them.
        eventRecord.getEventParams().release();
        Trace.endSection();
      }
    }

    /**
     * Passes the event data to the listener matching the event's priority.
     */
    private void notifyListeners(final ParamsCollection eventData, final long timestamp) {
      // Priority sentinels (-2, -4) go to the secondary listener and every other timestamp goes to
      // the primary one. A null listener is simply skipped.
      if (timestamp == EVENT_TIMESTAMP_HIGH_PRIORITY
          || timestamp == EVENT_TIMESTAMP_FORCE) {
        notifyListener(EventProcessor.this.secondaryListener, eventData);
      } else {
        notifyListener(EventProcessor.this.primaryListener, eventData);
      }
    }

    private void notifyListener(EventStateListener listener,
        final ParamsCollection eventData) {
      if (listener == null) {
        return;
      }

      Trace.beginSection("eventListener");
      try {
        // eventData must be a ParamsCollectionMap, otherwise the cast throws ClassCastException.
        EventListenerDispatcher.dispatch(
            listener, (ParamsCollectionMap) eventData, this.buildListenerContext());
      } finally {
        Trace.endSection();
      }
    }

    private EventParams buildListenerContext() {
      final EventParams.Builder eventParams = new EventParams.Builder();
      // The current session ID is passed as the event name.
      if (currentSession != null) {
        eventParams.setEventName(this.currentSession.getSessionId());
      }
      return eventParams.build();
    }

    private void startNewSession(final BatchSession session) {
      Trace.beginSection("doStartNewSession");
      try {
        // The session is stored first, so a memory session created later can be seeded with it in
        // getMemorySession. writeSessionEnd and writeSessionStart both reach the store's
        // onSessionChanged.
        this.currentSession = session;
        if (fabricHandler != null) {
          getFabricHandler().onSessionChanged(session);
        } else {
          getFileSession().writeSessionEnd(session);
        }

        // An existing memory session is updated here; one created later picks up currentSession
        // when it is built.
        if (memorySession != null) {
          memorySession.writeSessionEnd(this.currentSession);
        }
      } finally {
        Trace.endSection();
      }
    }

    private void handleLogout(final UserIdentity identity) {
      Trace.beginSection("doUserLogout");
      // A null identity becomes a null uid, which is still passed on to setUserId.
      final String uid = (identity != null) ? identity.getUid() : null;

      try {
        if (fabricHandler != null) {
          getFabricHandler().onIdentityChanged(identity);
        } else {
          getFileSession().setUserId(uid);
        }

        if (memorySession != null) {
          memorySession.setUserId(uid);
        }
      } finally {
        Trace.endSection();
      }
    }

    private void handleUpload() {
      Trace.beginSection("doUpload");
      try {
        if (fabricHandler != null) {
          getFabricHandler().flush();
        } else {
          getFileSession().flushUploader();
        }

        if (memorySession != null) {
          memorySession.flushUploader();
        }
      } finally {
        Trace.endSection();
      }
    }

    private void openBlock(final ConditionVariable lock) {
      // Opening the condition releases a thread waiting on it. Messages are handled in queue
      // order, so everything queued normally before this one has already been handled.
      lock.open();
    }

    private SamplingEventHandler getFabricHandler() {
      // ensureReady is called on every access, before the handler is used.
      com.facebook.infer.annotation.Assertions.assumeNotNull(fabricHandler).ensureReady();
      return fabricHandler;
    }

    private EventBatchProcessor getFileSession() {
      if (fileSession == null) {
        // The first event, session, logout or upload message builds the file processor, together
        // with its lock and batch directory.
        fileSession = sessionFactory.createFileBackedController();
      }
      return fileSession;
    }

    private EventBatchProcessor getMemorySession() {
      if (memorySession == null) {
        // A memory session needs a current session. A disk failure before any WHAT_START_SESSION
        // has been handled fails this assertion. A new memory store is then seeded with the
        // current session.
        com.facebook.infer.annotation.Assertions.assertNotNull(currentSession, "Null Batch Session");
        memorySession = sessionFactory.createInMemoryController();
        memorySession.writeSessionStart(currentSession);
      }
      return memorySession;
    }

    /**
     * Posts a {@code WHAT_START_SESSION} message for the given session.
     */
    public void onSessionChanged(final BatchSession session) {
      // Dropping the pending batch before queuing this message makes later events start a new
      // batch whose message is queued after it. Those events are therefore written after the
      // session change, logout or upload.
      this.clearBatchIfNeeded();

      com.facebook.infer.annotation.Assertions.assumeNotNull(session,
          "Cannot start a session with null batchSession");
      this.sendMessage(this.obtainMessage(WHAT_START_SESSION, session));
    }

    public void sendLogout(final UserIdentity identity) {
      this.clearBatchIfNeeded();
      this.sendMessage(this.obtainMessage(WHAT_LOGOUT,identity));
    }

    public void sendUpload() {
      this.clearBatchIfNeeded();
      this.sendMessage(this.obtainMessage(WHAT_UPLOAD));
    }

    public void enqueueEventMessage(final EventRecord event) {
      logEvent(
          "event.queued",
          event.getEventName(),
          event.getTraceId(),
          event.getEventParams(),
          1);

      // With async batching on, events join a shared batch; with it off, each event posts its own
      // message.
      if (EventProcessor.this.analyticsConfig.isAsyncBatchingEnabled()) {
        this.batchEvent(event);
      } else {
        this.sendEventMessage(event);
      }
    }

    private void sendEventMessage(final EventRecord event) {
      this.sendMessage(this.obtainMessage(WHAT_EVENT, EVENT_ARG1_SINGLE, 0, event));
    }

    private void batchEvent(final EventRecord event) {
      synchronized (this.batchLock) {
        boolean sendMessage = false;
        // A new batch is made when there is none, or when the current one is closed or at
        // capacity. Only then is a message posted, and later events ride on the message already
        // queued. Example with batch size 3: event 1 creates batch A and posts; events 2 and 3
        // join A; event 4 finds A at capacity, so it creates B and posts again.
        if (this.pendingBatch == null || this.pendingBatch.isFull()) {
          this.pendingBatch =
              EventBatch.obtain(
                  processorConfig.getBatchSize(),
                  uploadPolicy,
                  processorConfig.getDropTimeMode());
          sendMessage = true;
        }
        // Update batch
        this.pendingBatch.add(event);

        if (sendMessage) {
          // Send Message only when batch changes to avoid processing by the looper for every event
          this.sendMessage(
              this.obtainMessage(WHAT_EVENT, EVENT_ARG1_BATCH, 0, this.pendingBatch));
        }
      }
    }

    private void releaseBatch(EventBatch batch) {
      synchronized (this.batchLock) {
        batch.close();
        // pendingBatch is cleared only if it is still this batch, because a newer batch may
        // already have replaced it.
        if (this.pendingBatch == batch) {
          // The batch being written still takes new events; start a fresh one instead.
          this.pendingBatch = null;
        }
      }
    }

    public void enqueueEventAtFront(final EventRecord event) {
      logEvent(
          "event.queued",
          event.getEventName(),
          event.getTraceId(),
          event.getEventParams(),
          1);
      if (EventProcessor.this.analyticsConfig.isAsyncBatchingEnabled()) {
        this.pushEventToStack(event);
      } else {
        this.sendEventAtFront(event);
      }
    }

    private void sendEventAtFront(final EventRecord event) {
      // Without arg1 the message has arg1 0, which handleEventMessage treats as a single event.
      this.sendMessageAtFrontOfQueue(this.obtainMessage(WHAT_EVENT, event));
    }

    private void pushEventToStack(final EventRecord event) {
      synchronized (this.stackLock) {
        if (this.pendingEvents == null) {
          this.pendingEvents = new Stack<EventRecord>();
        }
        this.pendingEvents.push(event);
      }
      // Wake the handler; stacked events are drained before any message is handled
      this.sendMessageAtFrontOfQueue(this.obtainMessage(WHAT_ASAP_EVENT));
    }

    private void clearBatchIfNeeded() {
      // With reset disabled, the pending batch keeps taking events across session, logout and
      // upload messages.
      if (!EventProcessor.this.analyticsConfig.isBatchResetEnabled()) {
        return;
      }

      synchronized (this.batchLock) {
        this.pendingBatch = null;
      }
    }

    private void logEvent(
        final String name,
        final String namespace,
        final String error,
        final ParamsCollection params,
        long weight) {
      // When the health counter is disabled, nothing is counted and the lambda is never built.
      if (!EventProcessor.this.healthCounter.isEnabled()) {
        return;
      }

      EventProcessor.this.healthCounter.getCounter()
          .increment(
              name,
              namespace,
              error,
              () -> params != null ? (String) EventDataMapper.toMap((ParamsMap) params).get("extra") : "",
              weight,
              false);
    }
  }

  /*
   * Accumulates a batch of events to be written by {@link ProcessorHandler#writeBatch}
   */
  private static class EventBatch {
    /**
     * Both arrays have the size given at construction. Priority events are kept apart so they can
     * be written first.
     */
    public final EventRecord[] events;
    public final EventRecord[] priorityEvents;
    public boolean hasPriority;
    public int eventCount;
    public int priorityCount;
    /**
     * A batch taken from the pool keeps the array size and upload policy it was built with; obtain
     * only updates dropTimeMode.
     */
    UploadPolicy uploadPolicy;
    // Selects how the drop time of an added event is derived from its upload window.
    long dropTimeMode;

    /**
     * Set by the handler before writing, so that batchEvent starts a new batch instead of adding
     * to this one.
     */
    private boolean closed;
    private static final Object poolLock = new Object();
    /**
     * The pool is a singly linked stack through nextInPool. Only the head's poolSize holds the
     * current pool count.
     */
    private static EventBatch poolHead = null;
    private int poolSize;
    private EventBatch nextInPool;

    private EventBatch(final int batchSize, final UploadPolicy uploadPolicy, long dropTimeMode) {
      // A size of zero or less would give arrays that are full from the start, so it is rejected.
      if (batchSize <= 0) {
        throw new IllegalArgumentException(
            "Invalid batch Size of " + batchSize + " was given.");
      }
      events = new EventRecord[batchSize];
      priorityEvents = new EventRecord[batchSize];
      eventCount = 0;
      priorityCount = 0;
      closed = false;
      hasPriority = false;
      poolSize = 0;
      nextInPool = null;
      this.uploadPolicy = uploadPolicy;
      this.dropTimeMode = dropTimeMode;
    }

    public boolean add(final EventRecord event) {
      if (isFull()) {
        throw new IllegalStateException("Batch cannot accept more events");
      }

      final long eventTimestamp = event.getTimestampMs();
      final UploadWindow uploadWindow = uploadPolicy.getUploadWindow(eventTimestamp);
      event.setFlushTimeMs(uploadWindow.flushTimeMs);
      // Mode 1 uses the policy's drop time, mode 2 doubles the flush time, and any other mode uses
      // the flush time itself. Example: flushTimeMs 1000 gives a drop time of 2000 in mode 2.
      if (this.dropTimeMode == 1L) {
        event.setDropTimeMs(uploadWindow.dropTimeMs);
      } else if (this.dropTimeMode == 2L) {
        event.setDropTimeMs(uploadWindow.flushTimeMs * 2);
      } else {
        event.setDropTimeMs(uploadWindow.flushTimeMs);
      }
      if (eventTimestamp == EVENT_TIMESTAMP_HIGH_PRIORITY ||
          eventTimestamp == EVENT_TIMESTAMP_FORCE) {
        priorityEvents[priorityCount++] = event;
        hasPriority = true;
      } else {
        events[eventCount++] = event;
      }
      // Returns true when this add filled either array. batchEvent ignores the result and checks
      // isFull on the next add.
      return isAtCapacity();
    }

    private boolean isFull() {
      return closed || isAtCapacity();
    }

    private void close() {
      closed = true;
    }

    private boolean isAtCapacity() {
      // Either array reaching its length fills the batch. With size 50, for example, 50 priority
      // events fill it even if there are no normal events.
      return events.length <= eventCount || priorityEvents.length <= priorityCount;
    }

    public static EventBatch obtain(int batchSize, UploadPolicy uploadPolicy, long dropTimeMode) {
      synchronized (poolLock) {
        if (poolHead != null) {
          // The head is popped and its link cleared. The requested batchSize and uploadPolicy are
          // not applied to a reused batch.
          EventBatch batch = poolHead;
          poolHead = batch.nextInPool;
          batch.nextInPool = null;
          batch.dropTimeMode = dropTimeMode;
          return batch;
        }

        return new EventBatch(batchSize, uploadPolicy, dropTimeMode);
      }
    }

    // Maximum number of batches kept in the pool.
    private static final int POOL_SIZE_LIMIT = 15;

    private static void recycle(EventBatch batch) {
      synchronized (poolLock) {
        // When the head already counts 15, the batch is not pooled and is left for garbage
        // collection. Pushes into an empty pool count 1, 2 and so on up to 15.
        if (poolHead != null && POOL_SIZE_LIMIT <= poolHead.poolSize) {
          return;
        }

        batch.nextInPool = poolHead;
        batch.poolSize = poolHead != null ? poolHead.poolSize + 1 : 1;
        poolHead = batch;
      }
    }

    /**
     * Release the batch and return it back to the pool.
     */
    public void release() {
      // The records are released and the state is reset before pooling, so a reused batch starts
      // empty and open.
      clearEvents();
      recycle(this);
    }

    private void clearEvents() {
      for (int i = 0; i < eventCount; i++) {
        EventRecord event = events[i];
        if (event != null) {
          event.release();
        }
      }

      for (int i = 0; i < priorityCount; i++) {
        EventRecord event = priorityEvents[i];
        if (event != null) {
          event.release();
        }
      }
      eventCount = 0;
      priorityCount = 0;
      nextInPool = null;
      poolSize = 0;
      closed = false;
      hasPriority = false;
    }
  }

}

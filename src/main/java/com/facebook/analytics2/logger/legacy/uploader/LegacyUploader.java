/*
 * Holds the Uploader class that performs network uploads and runs each upload through a fresh
 * instance of it, blocking the calling thread until that instance reports back. uploadBatches
 * walks a store's batch files through upload, deleting what succeeds and stopping at the first
 * failure. It returns what it did for the completion broadcast. createRequest builds
 * StreamListener instances by reflection from a class name.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.content.Context;

import com.facebook.analytics2.logger.legacy.batchsupport.BatchLock;
import com.facebook.analytics2.uploader.ExtraParams;
import com.facebook.analytics2.uploader.JobCompletionCallback;
import com.facebook.analytics2.uploader.UploadJob;
import com.facebook.analytics2.uploader.Uploader;
import com.facebook.streaming.StreamListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs uploads with the uploader class the logger was built with (made with a Context
 * constructor), and makes the request listeners named by class.
 */
public final class LegacyUploader {
  private static final long UPLOAD_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);
  private static LegacyUploader instance;

  private final Context context;
  private Class<? extends Uploader> uploaderClass;

  private LegacyUploader(Context context) {
    this.context = context;
  }

  public static synchronized LegacyUploader getInstance(Context context) {
    if (instance == null) {
      instance = new LegacyUploader(context.getApplicationContext());
    }
    return instance;
  }

  public synchronized void setUploaderClass(Class<? extends Uploader> uploaderClass) {
    this.uploaderClass = uploaderClass;
  }

  /** A new instance of the named listener class (Context or no-argument constructor); null if it cannot be made. */
  public StreamListener createRequest(String className) {
    try {
      Class<?> cls = Class.forName(className);
      try {
        // The Context constructor is preferred; the no-argument one is tried only when the class
        // has none.
        return (StreamListener) cls.getConstructor(Context.class).newInstance(context);
      } catch (NoSuchMethodException e) {
        return (StreamListener) cls.getConstructor().newInstance();
      }
    } catch (ReflectiveOperationException | ClassCastException e) {
      // Covers a missing class, a constructor that throws or is not accessible, and a class that
      // is not a StreamListener.
      return null;
    }
  }

  /** Uploads one job and waits for its outcome; false on failure, timeout or no uploader. */
  boolean upload(UploadJob job, ExtraParams extraParams) {
    Uploader uploader;
    try {
      synchronized (this) {
        if (uploaderClass == null) {
          return false;
        }
        // A new uploader is made per upload while the lock is held, so a concurrent
        // setUploaderClass cannot change the class mid-read.
        uploader = uploaderClass.getConstructor(Context.class).newInstance(context);
      }
    } catch (ReflectiveOperationException e) {
      return false;
    }
    final CountDownLatch done = new CountDownLatch(1);
    final AtomicBoolean success = new AtomicBoolean();
    uploader.upload(
        job,
        new JobCompletionCallback() {
          @Override
          public void onSuccess() {
            success.set(true);
            done.countDown();
          }

          @Override
          public void onFailure(Exception error) {
            done.countDown();
          }
        },
        extraParams);
    try {
      // Success needs both a callback within one minute and that callback being onSuccess; a late
      // or failed callback gives false.
      return done.await(UPLOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS) && success.get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /**
   * Uploads a store's batch files oldest first, each tried up to the reader's retry count. An
   * uploaded file is deleted and stays locked, so the store starts a new one. Stops at the first
   * batch that fails; the run is then to be retried.
   */
  UploadRun uploadBatches(UploadFileReader reader, String userId) {
    UploadRun run = new UploadRun();
    BatchLock<Object> locks = BatchLock.create(false);
    for (File file : reader.listBatches()) {
      BatchLock.LockedBatch lock = locks.lock(file);
      // A file whose lock is not taken is skipped, counting as neither uploaded nor failed.
      if (!lock.tryLock(this)) {
        continue;
      }
      boolean uploaded = false;
      try {
        UploadJob job = reader.getFactory().createJob(file);
        // Attempts stop at the first success; a retry count of 0 or 1 gives one attempt, and 3
        // gives up to three.
        for (int attempt = 0; !uploaded && attempt < Math.max(1, reader.getRetryCount()); attempt++) {
          uploaded = upload(job, new ExtraParams(userId));
        }
      } catch (IOException e) {
        uploaded = false;
      }
      // A file counts as uploaded only if it is also deleted; a failed delete is handled like a
      // failed upload, so the file is unlocked and left for the retried run.
      if (uploaded && file.delete()) {
        run.uploaded.add(file);
      } else {
        lock.unlock(this);
        run.retrying = true;
        // Later files stay for the retried run, so they go out after this one, in order.
        break;
      }
    }
    return run;
  }

  /** What one upload run did. */
  static final class UploadRun {
    final List<File> uploaded = new ArrayList<>();
    boolean retrying;
  }
}

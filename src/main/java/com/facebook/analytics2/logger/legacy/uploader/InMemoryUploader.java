package com.facebook.analytics2.logger.legacy.uploader;

import android.content.Context;

import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.analytics2.healthcounter.HealthCounter;
import com.facebook.analytics2.uploader.ExtraParams;
import com.facebook.crudolib.params.ParamsCollectionPool;

/**
 * Uploads the in-memory batch (the fallback when batch files cannot be written): when asked, at
 * session end, on logout, or with the next event once the upload interval has passed. Uploads run
 * on a worker thread; a batch whose upload failed is kept for the next one.
 */
public class InMemoryUploader implements UploadListener<byte[]> {
  private final Context context;
  private final UploadFileFactory factory;
  private final long uploadIntervalMs;
  private final HealthCounter healthCounter;
  private byte[] content;
  private long lastUploadMs = System.currentTimeMillis();

  public InMemoryUploader(
      Context context,
      ParamsCollectionPool pool,
      UploadFileFactory factory,
      long uploadIntervalMs,
      HealthCounter healthCounter) {
    this.context = context;
    this.factory = factory;
    this.uploadIntervalMs = uploadIntervalMs;
    this.healthCounter = healthCounter;
  }

  @Override
  public synchronized void setCurrentLogFile(byte[] content) {
    this.content = content;
  }

  @Override
  public synchronized void onSessionStarted() {
    lastUploadMs = System.currentTimeMillis();
  }

  @Override
  public void onEventLogged(EventRecord event) {
    uploadIfDue();
  }

  @Override
  public void onEventsLogged(EventRecord[] events, int from, int end) {
    uploadIfDue();
  }

  @Override
  public void onSessionEnded() {
    upload(null);
  }

  @Override
  public void onUploadRequested() {
    upload(null);
  }

  @Override
  public void onUserLogout(String forUser) {
    upload(forUser);
  }

  private synchronized void uploadIfDue() {
    if (System.currentTimeMillis() - lastUploadMs >= uploadIntervalMs) {
      upload(null);
    }
  }

  private synchronized void upload(final String userId) {
    final byte[] batch = content;
    content = null;
    lastUploadMs = System.currentTimeMillis();
    if (batch == null) {
      return;
    }
    if (healthCounter.isEnabled()) {
      healthCounter.getSink().count("upload.in_memory", "batch", null, 1, false);
    }
    new Thread(
            () -> {
              if (!LegacyUploader.getInstance(context).upload(factory.createJob(batch), new ExtraParams(userId))) {
                keepForNextUpload(batch);
              }
            },
            "Analytics2-MemoryUpload")
        .start();
  }

  /** A batch that failed to upload goes with the next upload, unless newer content took its place. */
  private synchronized void keepForNextUpload(byte[] batch) {
    if (content == null) {
      content = batch;
    }
  }
}

/*
 * Checks the legacy batch writers end to end. InMemoryEventStore and EventBatchFileStore write
 * each EventRecord into a JSON batch made of header, config, session and a data array that stays
 * open. The tests read that text back from getBatchContent or from the batch files on disk.
 * EventBatchProcessor sits between the events and a store and reports to an UploadListener, and
 * Calls records the order of those reports.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchFiles;
import com.facebook.analytics2.logger.legacy.batchsupport.BatchLock;
import com.facebook.analytics2.logger.legacy.batchsupport.EventStoreConfig;
import com.facebook.analytics2.logger.legacy.uploader.UploadListener;
import com.facebook.crudolib.params.ParamsCollectionPool;
import com.facebook.crudolib.params.ParamsMap;
import com.facebook.sampling.SamplingResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventBatchingTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Every record carries a params map holding only its name, so each event is written as
   * {"name":...} and the expected JSON can be spelled out in full.
   */
  private static EventRecord record(String name) {
    return new EventRecord(
        name,
        new ParamsMap().put("name", name),
        -1L,
        "trace",
        new SamplingResult(true, 0L, false, false, false),
        1L,
        0L,
        true);
  }

  /** Keeps what the batch processor tells its uploader. */
  static final class Calls implements UploadListener<File> {
    /**
     * Each callback adds a short string, so the whole order of calls is checked by comparing a
     * single toString.
     */
    final List<String> calls = new ArrayList<>();

    @Override public void onSessionStarted() { calls.add("start"); }
    @Override public void onEventLogged(EventRecord event) { calls.add("event"); }
    @Override public void onUserLogout(String forUser) { calls.add("logout " + forUser); }
    @Override public void onEventsLogged(EventRecord[] events, int from, int end) { calls.add("events " + from + "-" + end); }
    @Override public void onSessionEnded() { calls.add("end"); }
    @Override public void onUploadRequested() { calls.add("upload"); }
    /**
     * The file being written is not recorded, so it never shows up in calls.
     */
    @Override public void setCurrentLogFile(File file) {}
  }

  @Test
  public void batchIsWrittenAsJsonWithSessionAndEvents() throws Exception {
    InMemoryEventStore store =
        new InMemoryEventStore(
            null, null, null, new EventStoreConfig("main", null), new ParamsCollectionPool(), () -> "UFS-1-fg-0");

    store.writeEvent(record("a"));
    store.writeEvent(record("b"));

    String json = new String(store.getBatchContent(), StandardCharsets.UTF_8);
    assertTrue(json, json.startsWith("{\"header\":{},\"config\":{\"store\":\"main\"},\"session\":{\"session_id\":\"UFS-1-fg-0\""));
    // The data array has no closing bracket: the batch is still open, so only what was written so
    // far is there.
    assertTrue(json, json.endsWith(",\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}"));
  }

  /**
   * The timeout turns a write that never returns into a failure instead of a run that hangs.
   */
  @Test(timeout = 10_000)
  public void eventTextWithACutEmojiIsWrittenAndLaterEventsStillFollow() throws Exception {
    InMemoryEventStore store =
        new InMemoryEventStore(
            null, null, null, new EventStoreConfig("main", null), new ParamsCollectionPool(), () -> "s");

    // The text ends in the first half of an emoji; the events after it fill the 1024-char buffer.
    store.writeEvent(record("cut \uD83D"));
    // The hundred later events push the writer past its buffer size with the cut character inside,
    // which checks that nothing after it is lost.
    for (int i = 0; i < 100; i++) {
      store.writeEvent(record("b"));
    }

    String json = new String(store.getBatchContent(), StandardCharsets.UTF_8);
    // The lone high surrogate cannot be encoded in UTF-8, so it comes out as '?', and the next
    // event follows it directly.
    assertTrue(json, json.contains(",\"data\":[{\"name\":\"cut ?\"},{\"name\":\"b\"},"));
    // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
    // the exact number of matches: 101 pieces means all 100 events were written.
    assertEquals(json, 100, json.split("\\{\"name\":\"b\"\\}", -1).length - 1);
  }

  @Test
  public void eventsPastTheHardLimitGoToANewBatchFile() throws Exception {
    File dir = folder.newFolder();
    // The limit of 3 events per batch is what splits five events into two files.
    EventBatchFileStore store =
        new EventBatchFileStore(
            null, null, null,
            new EventStoreConfig("main", null),
            new ParamsCollectionPool(),
            BatchFiles.forDirectory(dir),
            BatchLock.create(false),
            3,
            () -> "s");
    Calls uploader = new Calls();
    EventBatchProcessor processor = new EventBatchProcessor(store, uploader, new NoOpEventProcessorConfig());

    EventRecord[] events = {record("1"), record("2"), record("3"), record("4"), record("5")};
    // Five events with a limit of three: events 0 to 3 fill the first batch, the upload request
    // follows, and events 3 to 5 start a second batch.
    processor.drainBatches(events, events.length);
    // Closes the second batch, which holds events 4 and 5, before the directory is listed.
    store.closeBatch();

    // The first three fill a batch (soft limit: upload asked for; hard limit: batch closed).
    assertEquals("[events 0-3, upload, events 3-5]", uploader.calls.toString());
    File[] files = dir.listFiles();
    assertEquals(2, files.length);
    // Sorting by path puts the first batch first; the test relies on batch file names sorting in
    // the order the batches were made.
    java.util.Arrays.sort(files);
    String first = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    // The first file holds exactly the first three events and nothing after them.
    assertTrue(first, first.endsWith("[{\"name\":\"1\"},{\"name\":\"2\"},{\"name\":\"3\"}"));
  }
}

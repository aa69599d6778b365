package com.facebook.mobileidservices.feo2.core.cache;

import com.google.flatbuffers.FlatBufferBuilder;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ByteBufferUtil;
import com.facebook.mobileidservices.feo2.core.cache.CachedSession.CachedSessionSerializer;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Holds more than one cached session for a single entry. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SessionBundle {

  private final List<CachedSession> sessions;

  public SessionBundle() {
    this(new ArrayList<>());
  }

  /**
   * The list is kept as given, not copied, so the caller should not change it afterwards.
   */
  public SessionBundle(List<CachedSession> sessions) {
    this.sessions = sessions;
  }

  /**
   * Returns a copy, so callers such as storeSessionBundle can add to it without altering this
   * bundle.
   */
  public List<CachedSession> getSessions() {
    return new ArrayList<>(sessions);
  }

  public long latestExpiry() {
    // An empty bundle yields Long.MIN_VALUE.
    long expiry = Long.MIN_VALUE;
    for (CachedSession session : sessions) {
      expiry = Math.max(expiry, session.getExpiry());
    }
    return expiry;
  }

  public SessionBundle filterUnexpired(long timeMs) {
    List<CachedSession> sessions = new ArrayList<>();
    for (CachedSession session: this.sessions) {
      // Strictly greater, so a session expiring exactly at timeMs is dropped. Surviving entries
      // keep their order, which storeSessionBundle relies on to trim the oldest first.
      if (session.getExpiry() > timeMs) {
        sessions.add(session);
      }
    }
    return new SessionBundle(sessions);
  }

  /** Can be used to convert a session bundle into bytes and vice-versa. */
  public static class SessionBundleSerializer {
    private final CachedSessionSerializer sessionSerializer;

    public SessionBundleSerializer(CachedSessionSerializer sessionSerializer) {
      this.sessionSerializer = sessionSerializer;
    }

    /**
     * Serializes a session bundle to a byte array.
     *
     * <p>The bundle is a table holding a vector of records, each holding one serialized session.
     */
    public byte[] serialize(String key, SessionBundle session) throws FeO2Exception {

      // The entries need to be serialized first
      List<byte[]> entries = new ArrayList<>();
      // Each entry is encrypted separately under the same key; the bundle table around them is
      // returned without further encryption.
      for (CachedSession e : session.sessions) {
        byte[] serialized = sessionSerializer.serialize(key, e);
        entries.add(serialized);
      }

      FlatBufferBuilder builder = new FlatBufferBuilder();
      int[] offsets = new int[entries.size()];

      // Each serialized entry is wrapped in a record
      for (int i = 0; i < entries.size(); i++) {
        // Each record must be finished before the next is started, and all of them before the
        // entries vector and startTable.
        int dataVector = AttributeRecord.createDataVector(builder, entries.get(i));
        AttributeRecord.startRecord(builder);
        AttributeRecord.addData(builder, dataVector);
        offsets[i]  = AttributeRecord.endRecord(builder);
      }
      int entriesVector = SessionBundleTable.createEntriesVector(builder, offsets);

      // The vector of records is wrapped in the bundle table
      SessionBundleTable.startTable(builder);
      SessionBundleTable.addSessionOffset(builder, entriesVector);
      SessionBundleTable.finishTable(builder, SessionBundleTable.endTable(builder));

      return builder.sizedByteArray();

    }

    /** Deserializes a session bundle from a byte array. */
    public SessionBundle deserialize(String key, byte[] content) throws FeO2Exception {

      List<CachedSession> sessions = new ArrayList<>();

      SessionBundleTable jSessions = SessionBundleTable.read(ByteBuffer.wrap(content));

      // Entries come back in stored order, so the oldest stays first. An exception from any entry
      // aborts the whole bundle.
      for (int i = 0; i < jSessions.getEntryCount(); i++) {
        AttributeRecord entry = jSessions.getEntry(i);

        byte[] entryBytes = ByteBufferUtil.toByteArray(entry.getDataBuffer());
        CachedSession session = sessionSerializer.deserialize(key, entryBytes);
        sessions.add(session);
      }

      return new SessionBundle(sessions);
    }
  }
}

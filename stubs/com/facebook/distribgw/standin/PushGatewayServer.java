// Stand-in for the push gateway (the server side of the distribgw streaming protocol), listening
// on 127.0.0.1. It speaks what the app's distribgw client speaks: TLS with HTTP/2 (ALPN "h2"), one
// POST to /<serviceId> per stream group, kept open both ways, carrying little-endian frames:
// ESTAB_STREAM (answered with an ESTAB_STREAM for the same stream id), DATA (acked with an ACK when
// it asks for one), ACK, END_OF_DATA, PING (answered with PONG). A stream names itself in its
// "x-dgw-app-path" header. On /fbns_reg_req it answers a token registration with a token it issues
// and counts "FbnsPing" requests; on /fbns_msg it relays a notification handed to notify(); on
// /fbns_msg_ack it records the acks. Its certificate is self-signed for 127.0.0.1; writeTrustStore()
// puts it in a PKCS12 trust store for the client side.
package com.facebook.distribgw.standin;

import android.util.Base64;

import okhttp3.Headers;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

public final class PushGatewayServer implements Closeable {
  private static final int EMPTY = 2, DRAIN = 3, DEAUTH = 4, PING = 9, PONG = 10, ACK = 12,
      DATA = 13, END_OF_DATA = 14, ESTAB_STREAM = 15, END_OF_DATA_WITH_REASON = 16;
  private static final char[] PASSWORD = "standin".toCharArray();

  private final KeyPair keyPair;
  private final X509Certificate certificate;
  private final SSLServerSocket serverSocket;
  private final ExecutorService threads = Executors.newCachedThreadPool();
  private final List<Group> groups = new CopyOnWriteArrayList<>();
  private final Map<String, String> tokens = new HashMap<>();
  private final List<String> registrations = new CopyOnWriteArrayList<>();
  private final List<String> acks = new CopyOnWriteArrayList<>();
  private final List<String> notificationsAcked = new CopyOnWriteArrayList<>();
  private final List<String> requestHeaders = new CopyOnWriteArrayList<>();
  private final AtomicInteger pingFrames = new AtomicInteger();
  private final AtomicInteger pingRequests = new AtomicInteger();
  private final AtomicInteger nextAckId = new AtomicInteger(1);
  private volatile boolean closed;
  private volatile boolean droppingData;

  // One key and certificate per process: a client that keeps its TLS setup across tests (a shared
  // HTTP client) trusts every server started here.
  private static KeyPair sharedKeyPair;
  private static X509Certificate sharedCertificate;

  private static synchronized void createIdentity() throws Exception {
    if (sharedCertificate != null) {
      return;
    }
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(256);
    sharedKeyPair = generator.generateKeyPair();
    X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
    X500Principal name = new X500Principal("CN=127.0.0.1");
    cert.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
    cert.setIssuerDN(name);
    cert.setSubjectDN(name);
    cert.setNotBefore(new Date(System.currentTimeMillis() - 3_600_000L));
    cert.setNotAfter(new Date(System.currentTimeMillis() + 86_400_000L));
    cert.setPublicKey(sharedKeyPair.getPublic());
    cert.setSignatureAlgorithm("SHA256withECDSA");
    cert.addExtension(Extension.subjectAlternativeName, false,
        new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
    sharedCertificate = cert.generate(sharedKeyPair.getPrivate());
  }

  public PushGatewayServer() throws Exception {
    createIdentity();
    keyPair = sharedKeyPair;
    certificate = sharedCertificate;

    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry("gateway", keyPair.getPrivate(), PASSWORD, new Certificate[] {certificate});
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, PASSWORD);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), null, new SecureRandom());
    serverSocket = (SSLServerSocket) context.getServerSocketFactory()
        .createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    threads.execute(this::acceptLoop);
  }

  /** host:port, the form the app's endpoint override takes. */
  public String endpoint() {
    return "127.0.0.1:" + serverSocket.getLocalPort();
  }

  /** Writes a PKCS12 trust store (password "standin") holding this server's certificate. */
  public File writeTrustStore(File file) throws Exception {
    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    trust.setCertificateEntry("gateway", certificate);
    try (OutputStream out = new FileOutputStream(file)) {
      trust.store(out, PASSWORD);
    }
    return file;
  }

  /** Paths of the open streams, in the order they were established. */
  public List<String> openStreams() {
    List<String> paths = new ArrayList<>();
    for (Group group : groups) {
      synchronized (group) {
        paths.addAll(group.paths.values());
      }
    }
    return paths;
  }

  /** The token issued to a package, or null. */
  public synchronized String tokenFor(String packageName) {
    return tokens.get(packageName);
  }

  /** Decoded registration requests (the JSON inside the envelope's "k"), in arrival order. */
  public List<String> registrations() {
    return new ArrayList<>(registrations);
  }

  /** Payloads received on /fbns_msg_ack. */
  public List<String> acks() {
    return new ArrayList<>(acks);
  }

  /** Ids of relayed notifications whose DATA frame the client acked. */
  public List<String> notificationsAcked() {
    return new ArrayList<>(notificationsAcked);
  }

  /** The first line (method and path) and the x-dgw-* and Authorization headers of each stream group. */
  public List<String> requestHeaders() {
    return new ArrayList<>(requestHeaders);
  }

  public int pingFrames() {
    return pingFrames.get();
  }

  public int pingRequests() {
    return pingRequests.get();
  }

  /**
   * Relays a notification to the package over the open /fbns_msg stream, asking for an ack, and
   * returns its id. The package must have registered here first.
   */
  public String notify(String packageName, String data) throws IOException {
    String token = tokenFor(packageName);
    if (token == null) {
      throw new IllegalStateException("no token issued to " + packageName);
    }
    String notifId = UUID.randomUUID().toString();
    String message;
    try {
      message = new JSONObject().put("notifId", notifId).put("packageName", packageName)
          .put("token", token).put("data", data).toString();
    } catch (org.json.JSONException e) {
      throw new IOException(e);
    }
    for (Group group : groups) {
      Integer streamId = group.streamFor("/fbns_msg");
      if (streamId != null) {
        int ackId = nextAckId.getAndIncrement() & 0x7FFF;
        group.pendingNotifications.put(ackId, notifId);
        group.write(dataFrame(streamId, true, ackId, message.getBytes(StandardCharsets.UTF_8)));
        return notifId;
      }
    }
    throw new IllegalStateException("no open /fbns_msg stream");
  }

  /** While set, DATA frames are dropped unread and unacked, as by a gateway that lost them. */
  public void dropData(boolean drop) {
    droppingData = drop;
  }

  /** Ends the open stream with this path (END_OF_DATA), as a gateway does when it sheds a stream. */
  public void endStream(String path) throws IOException {
    for (Group group : groups) {
      Integer streamId = group.streamFor(path);
      if (streamId != null) {
        group.endStream(streamId);
        group.write(new byte[] {(byte) END_OF_DATA, (byte) (int) streamId, (byte) (streamId >> 8)});
        return;
      }
    }
    throw new IllegalStateException("no open " + path + " stream");
  }

  @Override
  public void close() throws IOException {
    closed = true;
    serverSocket.close();
    for (Group group : groups) {
      group.close();
    }
    threads.shutdownNow();
  }

  private void acceptLoop() {
    while (!closed) {
      try {
        SSLSocket socket = (SSLSocket) serverSocket.accept();
        threads.execute(() -> serve(socket));
      } catch (IOException e) {
        return;
      }
    }
  }

  private void serve(SSLSocket socket) {
    try {
      offerHttp2(socket);
      socket.startHandshake();
      Http2Connection connection = new Http2Connection.Builder(false)
          .socket(socket)
          .listener(new Http2Connection.Listener() {
            @Override
            public void onStream(Http2Stream stream) throws IOException {
              serveGroup(stream);
            }
          })
          .build();
      connection.start();
    } catch (IOException e) {
      closeQuietly(socket);
    }
  }

  private void serveGroup(Http2Stream stream) throws IOException {
    Headers headers = stream.takeHeaders();
    StringBuilder line = new StringBuilder(headers.get(":method") + " " + headers.get(":path"));
    for (int i = 0; i < headers.size(); i++) {
      String headerName = headers.name(i);
      if (headerName.startsWith("x-dgw-") || headerName.equalsIgnoreCase("authorization")) {
        line.append('\n').append(headerName).append(": ").append(headers.value(i));
      }
    }
    requestHeaders.add(line.toString());
    List<Header> response = new ArrayList<>();
    response.add(new Header(Header.RESPONSE_STATUS, "200"));
    response.add(new Header("content-type", "application/octet-stream"));
    stream.writeHeaders(response, false, true);

    Group group = new Group(stream);
    groups.add(group);
    try (Source source = stream.getSource()) {
      Buffer in = new Buffer();
      ByteArrayOutputStream pending = new ByteArrayOutputStream();
      while (source.read(in, 65536) != -1) {
        pending.write(in.readByteArray());
        byte[] bytes = pending.toByteArray();
        int used = handleFrames(group, bytes);
        pending.reset();
        pending.write(bytes, used, bytes.length - used);
      }
    } catch (IOException e) {
      // The client went away.
    } finally {
      groups.remove(group);
    }
  }

  /** Handles every whole frame in bytes and returns how many bytes they took. */
  private int handleFrames(Group group, byte[] b) throws IOException {
    int at = 0;
    while (at < b.length) {
      int type = b[at] & 0xFF;
      int left = b.length - at;
      if (type == EMPTY || type == DEAUTH || type == PING || type == PONG) {
        if (type == PING) {
          pingFrames.incrementAndGet();
          group.write(new byte[] {(byte) PONG});
        }
        at += 1;
      } else if (type == END_OF_DATA) {
        if (left < 3) {
          break;
        }
        group.endStream(u16(b, at + 1));
        at += 3;
      } else if (type == DRAIN) {
        if (left < 4 || left < 4 + u24(b, at + 1)) {
          break;
        }
        at += 4 + u24(b, at + 1);
      } else if (type == ESTAB_STREAM || type == DATA || type == ACK
          || type == END_OF_DATA_WITH_REASON) {
        if (left < 6 || left < 6 + u24(b, at + 3)) {
          break;
        }
        int streamId = u16(b, at + 1);
        int length = u24(b, at + 3);
        byte[] payload = java.util.Arrays.copyOfRange(b, at + 6, at + 6 + length);
        at += 6 + length;
        if (type == ESTAB_STREAM) {
          establish(group, streamId, payload);
        } else if (type == DATA && droppingData) {
          continue;
        } else if (type == DATA) {
          int flags = u16(payload, 0);
          if ((flags & 0x8000) != 0) {
            group.write(ackFrame(streamId, flags & 0x7FFF));
          }
          onData(group, streamId, java.util.Arrays.copyOfRange(payload, 2, payload.length));
        } else if (type == ACK) {
          String notifId = group.pendingNotifications.remove(u16(payload, 0) & 0x7FFF);
          if (notifId != null) {
            notificationsAcked.add(notifId);
          }
        } else {
          group.endStream(streamId);
        }
      } else {
        throw new IOException("unknown frame type " + type);
      }
    }
    return at;
  }

  private void establish(Group group, int streamId, byte[] params) throws IOException {
    String path;
    try {
      path = new JSONObject(new String(params, StandardCharsets.UTF_8)).optString("x-dgw-app-path");
    } catch (org.json.JSONException e) {
      throw new IOException(e);
    }
    synchronized (group) {
      group.paths.put(streamId, path);
    }
    byte[] frame = header(ESTAB_STREAM, streamId, 0, 0);
    group.write(frame);
  }

  private void onData(Group group, int streamId, byte[] data) throws IOException {
    String path;
    synchronized (group) {
      path = group.paths.get(streamId);
    }
    String text = new String(data, StandardCharsets.UTF_8);
    if ("/fbns_msg_ack".equals(path)) {
      acks.add(text);
    } else if ("/fbns_reg_req".equals(path)) {
      if (text.equals("FbnsPing")) {
        pingRequests.incrementAndGet();
        return;
      }
      String answer;
      try {
        JSONObject envelope = new JSONObject(text);
        // The push service publishes the request JSON itself; an envelope carries it in "k".
        String request = !envelope.has("k") ? text : new String(Base64.decode(envelope.getString("k"), Base64.DEFAULT),
            StandardCharsets.UTF_8);
        registrations.add(request);
        String packageName = new JSONObject(request).getString("pn");
        String token;
        synchronized (this) {
          token = tokens.get(packageName);
          if (token == null) {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            token = new BigInteger(1, random).toString(16);
            tokens.put(packageName, token);
          }
        }
        answer = new JSONObject().put("pn", packageName).put("token", token).toString();
      } catch (org.json.JSONException | IllegalArgumentException e) {
        answer = "{\"error\":\"bad registration request\"}";
      }
      group.write(dataFrame(streamId, false, 0, answer.getBytes(StandardCharsets.UTF_8)));
    }
  }

  private static byte[] header(int type, int streamId, int length, int extra) {
    byte[] frame = new byte[6 + extra];
    frame[0] = (byte) type;
    frame[1] = (byte) streamId;
    frame[2] = (byte) (streamId >> 8);
    frame[3] = (byte) length;
    frame[4] = (byte) (length >> 8);
    frame[5] = (byte) (length >> 16);
    return frame;
  }

  private static byte[] dataFrame(int streamId, boolean wantsAck, int ackId, byte[] data) {
    byte[] frame = header(DATA, streamId, 2 + data.length, 2 + data.length);
    int flags = wantsAck ? (ackId | 0x8000) : ackId;
    frame[6] = (byte) flags;
    frame[7] = (byte) (flags >> 8);
    System.arraycopy(data, 0, frame, 8, data.length);
    return frame;
  }

  private static byte[] ackFrame(int streamId, int ackId) {
    byte[] frame = header(ACK, streamId, 2, 2);
    frame[6] = (byte) ackId;
    frame[7] = (byte) (ackId >> 8);
    return frame;
  }

  private static int u16(byte[] b, int at) {
    return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
  }

  private static int u24(byte[] b, int at) {
    return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16;
  }

  /**
   * Offers only "h2" in ALPN. A Conscrypt socket (what Robolectric's security provider gives) takes
   * the list through Conscrypt's own call, any other through SSLParameters. A client that does not
   * take h2 fails on the HTTP/2 preface.
   */
  private static void offerHttp2(SSLSocket socket) throws IOException {
    String[] protocols = {"h2"};
    try {
      Class<?> conscrypt = Class.forName("org.conscrypt.Conscrypt");
      if ((Boolean) conscrypt.getMethod("isConscrypt", SSLSocket.class).invoke(null, socket)) {
        conscrypt.getMethod("setApplicationProtocols", SSLSocket.class, String[].class)
            .invoke(null, socket, (Object) protocols);
        return;
      }
    } catch (ReflectiveOperationException e) {
      // Conscrypt is not on the class path.
    }
    SSLParameters parameters = socket.getSSLParameters();
    parameters.setApplicationProtocols(protocols);
    socket.setSSLParameters(parameters);
  }

  private static void closeQuietly(Socket socket) {
    try {
      socket.close();
    } catch (IOException ignored) {
      // Already closed.
    }
  }

  /** One stream group: the HTTP/2 stream of its POST and the gateway streams opened on it. */
  private static final class Group {
    final Http2Stream stream;
    final BufferedSink sink;
    final Map<Integer, String> paths = new java.util.LinkedHashMap<>();
    final Map<Integer, String> pendingNotifications = new java.util.concurrent.ConcurrentHashMap<>();

    Group(Http2Stream stream) {
      this.stream = stream;
      this.sink = Okio.buffer(stream.getSink());
    }

    synchronized Integer streamFor(String path) {
      for (Map.Entry<Integer, String> entry : paths.entrySet()) {
        if (path.equals(entry.getValue())) {
          return entry.getKey();
        }
      }
      return null;
    }

    synchronized void endStream(int streamId) {
      paths.remove(streamId);
    }

    synchronized void write(byte[] frame) throws IOException {
      sink.write(frame);
      sink.flush();
    }

    void close() {
      try {
        stream.close(okhttp3.internal.http2.ErrorCode.CANCEL, null);
      } catch (IOException ignored) {
        // Already closed.
      }
    }
  }
}

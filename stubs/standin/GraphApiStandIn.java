// Stand-in for the Graph API host the app's HTTP stack talks to (https://graph<sandbox>/v2.6/...):
// gatekeeper, experiment and mobile-config fetches and the analytics upload. It listens on
// 127.0.0.1 as an HTTP proxy: a client configured with proxy() asks it to CONNECT to the graph
// host, and it answers the tunnelled TLS itself with a self-signed certificate for that host (a
// caller that is to trust it adds certificate() to its trust store). It keeps every request it
// got, answers each fetch from the values published to it and the names the app asked for, and
// keeps each upload.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.json.JSONObject;

public final class GraphApiStandIn implements AutoCloseable {

  /** One request as the server got it. */
  public static final class Received {
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public final byte[] body;

    Received(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] body) {
      this.method = method;
      this.path = path;
      this.params = params;
      this.headers = headers;
      this.body = body;
    }
  }

  private final ServerSocket server;
  private final SSLContext tls;
  private final X509Certificate certificate;
  private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, Boolean> gates = new ConcurrentHashMap<>();
  private final Map<String, Map<String, String>> experiments = new ConcurrentHashMap<>();
  private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();

  /** Serves TLS for the given host names (the graph host the app's settings name). */
  public GraphApiStandIn(String... hosts) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(256);
    KeyPair keys = generator.generateKeyPair();
    certificate = selfSigned(keys, hosts);
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setKeyEntry("standin", keys.getPrivate(), new char[0], new X509Certificate[] {certificate});
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(store, new char[0]);
    tls = SSLContext.getInstance("TLS");
    tls.init(keyManagers.getKeyManagers(), null, null);
    server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread acceptor = new Thread(this::acceptLoop, "GraphApiStandIn");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public Proxy proxy() {
    return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getLocalPort()));
  }

  public X509Certificate certificate() {
    return certificate;
  }

  public void publishGate(String name, boolean value) {
    gates.put(name, value);
  }

  public void publishExperiment(String client, String name, String value) {
    experiments.computeIfAbsent(client, c -> new ConcurrentHashMap<>()).put(name, value);
  }

  /** A config's answer: {@code {"fields":[...]}} as the mobile-config protocol has it. */
  public void publishConfig(long configId, JSONObject config) {
    configs.put(Long.toString(configId), config);
  }

  public List<Received> received() {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }

  /** Forgets what it got and what was published to it. */
  public void clear() {
    received.clear();
    gates.clear();
    experiments.clear();
    configs.clear();
  }

  @Override
  public void close() throws IOException {
    server.close();
  }

  private void acceptLoop() {
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        Thread connection = new Thread(() -> serve(socket), "GraphApiStandIn-connection");
        connection.setDaemon(true);
        connection.start();
      } catch (IOException closed) {
        return;
      }
    }
  }

  private void serve(Socket plain) {
    try (Socket socket = plain) {
      InputStream in = socket.getInputStream();
      String[] connect = readLine(in).split(" ");
      readHeaders(in);
      // Only CONNECT is served, so the app reaches this host only through proxy(). The real Graph
      // API host is reached directly over TLS and is no proxy.
      if (!"CONNECT".equals(connect[0])) {
        socket.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      socket.getOutputStream().flush();
      try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true)) {
        tunnel.setUseClientMode(false);
        InputStream requests = tunnel.getInputStream();
        OutputStream answers = tunnel.getOutputStream();
        String line;
        while ((line = readLine(requests)) != null && !line.isEmpty()) {
          answer(line, readHeaders(requests), requests, answers);
        }
      }
    } catch (IOException connectionEnded) {
      // The client closed the connection.
    }
  }

  private void answer(String requestLine, Map<String, String> headers, InputStream in, OutputStream out)
      throws IOException {
    String[] parts = requestLine.split(" ");
    String target = parts[1];
    int query = target.indexOf('?');
    String path = query < 0 ? target : target.substring(0, query);
    byte[] body = readBody(headers, in);
    Map<String, String> params = new LinkedHashMap<>();
    if (query >= 0) {
      parseForm(target.substring(query + 1), params);
    }
    if (headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
      parseForm(new String(body, StandardCharsets.UTF_8), params);
    }
    received.add(new Received(parts[0], path, params, headers, body));

    int status = 200;
    String answer = "";
    String method = path.substring(path.lastIndexOf('/') + 1);
    // No access token or app credential is checked before answering, unlike the Graph API, which
    // refuses a request that lacks a valid token.
    try {
      if (method.equals("mobile_gatekeepers")) {
        JSONObject values = new JSONObject();
        for (String name : params.getOrDefault("names", "").split(",")) {
          if (gates.containsKey(name)) {
            values.put(name, gates.get(name));
          }
        }
        answer = new JSONObject().put("gatekeepers", values).toString();
      } else if (method.equals("mobile_experiments")) {
        Map<String, String> values = experiments.getOrDefault(params.get("client"), Collections.emptyMap());
        answer = new JSONObject().put("experiments", new JSONObject(values)).toString();
      } else if (method.equals("mobileconfigsessionless")) {
        answer = new JSONObject().put("configs", new JSONObject(configs)).toString();
      } else if (method.equals("logging_client_events")) {
        // The upload is kept (received()); a 2xx answer is all the uploader reads.
      } else {
        // An unknown method gets a 404 with an empty body here, while the Graph API reports errors
        // as a JSON object under "error".
        status = 404;
      }
    } catch (org.json.JSONException e) {
      status = 500;
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    String head =
        "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
            + "Content-Type: application/json\r\n"
            + "Content-Length: " + bytes.length + "\r\n\r\n";
    out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    out.write(bytes);
    out.flush();
  }

  private static void parseForm(String form, Map<String, String> into) {
    for (String pair : form.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
  }

  private static byte[] readBody(Map<String, String> headers, InputStream in) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      int size;
      while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
        body.write(readExactly(in, size));
        readLine(in);
      }
      readHeaders(in);
    } else if (headers.containsKey("content-length")) {
      body.write(readExactly(in, Integer.parseInt(headers.get("content-length"))));
    }
    return body.toByteArray();
  }

  private static byte[] readExactly(InputStream in, int size) throws IOException {
    byte[] bytes = in.readNBytes(size);
    if (bytes.length < size) {
      throw new IOException("body cut short");
    }
    return bytes;
  }

  private static Map<String, String> readHeaders(InputStream in) throws IOException {
    Map<String, String> headers = new LinkedHashMap<>();
    String line;
    while ((line = readLine(in)) != null && !line.isEmpty()) {
      int colon = line.indexOf(':');
      headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
    }
    return headers;
  }

  /** One CRLF-ended line, or null at the end of the stream. */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != -1 && b != '\n') {
      if (b != '\r') {
        line.write(b);
      }
    }
    return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
  }

  private static X509Certificate selfSigned(KeyPair keys, String[] hosts) throws Exception {
    X500Name name = new X500Name("CN=" + hosts[0]);
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
    long now = System.currentTimeMillis();
    V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
    tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
    tbs.setIssuer(name);
    tbs.setSubject(name);
    tbs.setStartDate(new Time(new Date(now - 86_400_000L)));
    tbs.setEndDate(new Time(new Date(now + 86_400_000L)));
    tbs.setSignature(algorithm);
    tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
    GeneralName[] names = new GeneralName[hosts.length];
    for (int i = 0; i < hosts.length; i++) {
      names[i] = new GeneralName(GeneralName.dNSName, hosts[i]);
    }
    ExtensionsGenerator extensions = new ExtensionsGenerator();
    extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
    tbs.setExtensions(extensions.generate());
    TBSCertificate unsigned = tbs.generateTBSCertificate();
    Signature signer = Signature.getInstance("SHA256withECDSA");
    signer.initSign(keys.getPrivate());
    signer.update(unsigned.getEncoded(ASN1Encoding.DER));
    ASN1EncodableVector certificate = new ASN1EncodableVector();
    certificate.add(unsigned);
    certificate.add(algorithm);
    certificate.add(new DERBitString(signer.sign()));
    return (X509Certificate)
        CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded()));
  }
}

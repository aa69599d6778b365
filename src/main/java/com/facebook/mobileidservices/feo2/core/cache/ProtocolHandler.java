/*
 * Implements the device's four handshake steps over shared collaborators. Each step parses its
 * input, builds a ProtocolConfig for the suite, and derives keys from attribute values fetched
 * under a time budget. startSession and respondToChallenge must run in that order for a caller:
 * start stores an ephemeral key pair, plus a transcript for handshake-hash suites, in the session
 * cache keyed by the caller's Context. Respond reads it back, rebuilds the verifier key, derives a
 * key and decrypts the server nonce. Outgoing sealed data is sealed for a server key that the
 * debug flag selects.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import android.content.Context;

import java.time.Duration;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupService;
import com.facebook.mobileidservices.feo2.core.attribute.AttributeRegistry;
import com.facebook.mobileidservices.feo2.core.bytes.ImmutableBytes;
import com.facebook.mobileidservices.feo2.core.crypto.EnvelopeBuilder;
import com.facebook.mobileidservices.feo2.core.crypto.HkdfKeyChain;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;
import com.facebook.mobileidservices.feo2.core.message.HandshakeMessage;
import com.facebook.mobileidservices.feo2.core.message.HandshakeParser;
import com.facebook.mobileidservices.feo2.core.message.LengthPrefixedParser;
import com.facebook.mobileidservices.feo2.core.message.OfferEnvelopeBuilder;
import com.facebook.mobileidservices.feo2.core.message.ProtocolOffer;
import com.facebook.mobileidservices.feo2.core.message.SaltedPayloadBuilder;
import com.facebook.mobileidservices.feo2.core.message.SuiteKeyMessage;
import com.facebook.mobileidservices.feo2.core.message.SuiteMessage;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.core.protocol.ProtocolConfig;
import com.facebook.mobileidservices.feo2.core.trust.ServerKeyProvider;
import com.facebook.mobileidservices.feo2.core.trust.ServerKeyType;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.mobileidservices.feo2.support.TimeBudget;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import javax.annotation.Nullable;

/**
 * The device side of the FeO2 key exchange behind the identity provider's four calls.
 *
 * <ul>
 *   <li>query: the offer (attribute names the device can vouch for, suites it speaks), in clear and
 *       sealed for the server key;
 *   <li>register: the caller's attributes, stretched with a fresh salt, seed a key pair of the
 *       requested suite whose public half is the verifier, sealed for the server;
 *   <li>start: a fresh ephemeral key pair of the requested suite is kept in the session cache and
 *       its public half sent, starting the handshake hash;
 *   <li>authenticate: the server's challenge (salt, server public key, attribute values and the
 *       encrypted server nonce) is answered by rebuilding the verifier key from the attributes,
 *       agreeing on a shared secret with both device keys, and decrypting the nonce with the key
 *       derived from it; the nonce, with the salt, is the response.
 * </ul>
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProtocolHandler {
  /**
   * Salt size in bytes for registration. respondToChallenge takes whatever salt the challenge
   * carries.
   */
  private static final int SALT_LENGTH = 32;
  /**
   * Used as the offer's preferred suite, and by startSession whenever no message is given.
   */
  private static final FeO2ProtocolSuite DEFAULT_SUITE =
      FeO2ProtocolSuite.FEO2_SCRYPT_X25519_AES256CTR_SHA256;
  /**
   * Every suite value is offered, in enum order, because ImmutableSet.copyOf keeps insertion
   * order.
   */
  private static final ImmutableSet<FeO2ProtocolSuite> SUITES =
      ImmutableSet.copyOf(FeO2ProtocolSuite.values());

  private final SecureRandomProvider random;
  private final AttributeRegistry attributeRegistry;
  private final AttributeFetcher2 attributeFetcher;
  private final EnvelopeBuilder envelopeBuilder;
  private final SessionCache sessionCache;
  private final TimeBudget timeBudget;
  private final SuiteKeyMessage.Parser suiteKeyParser;
  private final SuiteMessage.Parser suiteMessageParser;
  private final HandshakeParser handshakeParser;
  private final LengthPrefixedParser lengthPrefixedParser;
  private final ProtocolFactory protocolFactory;
  private final HandshakeHash.HandshakeHashFactory handshakeHashFactory;
  private final HkdfKeyChain.Factory keyChainFactory;
  private final ServerKeyProvider serverKeyProvider;
  private final FeO2BackupService.FeO2BackupFactory backupFactory;

  public ProtocolHandler(
      SecureRandomProvider random,
      AttributeRegistry attributeRegistry,
      AttributeFetcher2 attributeFetcher,
      EnvelopeBuilder envelopeBuilder,
      SessionCache sessionCache,
      TimeBudget timeBudget,
      SuiteKeyMessage.Parser suiteKeyParser,
      SuiteMessage.Parser suiteMessageParser,
      HandshakeParser handshakeParser,
      LengthPrefixedParser lengthPrefixedParser,
      ProtocolFactory protocolFactory,
      HandshakeHash.HandshakeHashFactory handshakeHashFactory,
      HkdfKeyChain.Factory keyChainFactory,
      ServerKeyProvider serverKeyProvider,
      FeO2BackupService.FeO2BackupFactory backupFactory) {
    this.random = random;
    this.attributeRegistry = attributeRegistry;
    this.attributeFetcher = attributeFetcher;
    this.envelopeBuilder = envelopeBuilder;
    this.sessionCache = sessionCache;
    this.timeBudget = timeBudget;
    this.suiteKeyParser = suiteKeyParser;
    this.suiteMessageParser = suiteMessageParser;
    this.handshakeParser = handshakeParser;
    this.lengthPrefixedParser = lengthPrefixedParser;
    this.protocolFactory = protocolFactory;
    this.handshakeHashFactory = handshakeHashFactory;
    this.keyChainFactory = keyChainFactory;
    this.serverKeyProvider = serverKeyProvider;
    this.backupFactory = backupFactory;
  }

  /** query: the offer in clear, and sealed for the server so it can tell it was not altered. */
  public byte[] encryptCapabilities(Context context, boolean debug) throws FeO2Exception {
    // Only the registry's attribute names go into the offer, never their values. The debug flag
    // becomes 1 or 0 in the offer and also picks the DEBUG server key.
    ProtocolOffer offer =
        new ProtocolOffer(attributeRegistry.getAttributes().keySet(), SUITES, debug ? 1 : 0);
    // The same serialized offer is both sealed and sent in clear, so the server can check one
    // against the other.
    byte[] sealed = envelopeBuilder.buildMessage(serverKey(debug), 0, offer.serialize());
    return OfferEnvelopeBuilder.build(offer, DEFAULT_SUITE, sealed);
  }

  /** register: salt and the sealed verifier of the caller's attributes. */
  public byte[] handleRequest(
      Context context,
      byte[] request,
      @Nullable ImmutableMap<String, ImmutableBytes> aux,
      boolean debug,
      boolean backupAttributes)
      throws FeO2Exception {
    // The request's suite picks the protocol. Only the names of its attributes are used, to choose
    // which values are fetched.
    SuiteKeyMessage message = suiteKeyParser.parse(request);
    ProtocolConfig protocol = protocolFactory.createProtocol(message.getSuite());
    // A fresh salt per registration, so registering the same attributes twice gives different
    // verifiers. The salt goes back in clear so that later challenges can carry it.
    byte[] salt = random.randomBytes(SALT_LENGTH);
    KeyAgreement.KeyPair2 verifierKey =
        verifierKey(context, protocol, salt, message.getAttributes().keySet(), aux);
    // Only the public half leaves the device. respondToChallenge rebuilds the private half from
    // the same salt and attribute values.
    byte[] verifier = protocol.getKeyAgreement().createKeyCodec().encodePublicKey(verifierKey);
    return SaltedPayloadBuilder.build(salt, envelopeBuilder.buildMessage(serverKey(debug), 0, verifier));
  }

  /** start: the public half of a fresh ephemeral key, kept for the caller until its TTL. */
  public byte[] startSession(
      Context context,
      @Nullable byte[] message,
      boolean debug,
      boolean backupAttributes,
      int maxSessions,
      @Nullable Integer ttlMinutes)
      throws FeO2Exception {
    FeO2ProtocolSuite suite =
        message != null ? suiteMessageParser.parse(message).getSuite() : DEFAULT_SUITE;
    ProtocolConfig protocol = protocolFactory.createProtocol(suite);
    // A new ephemeral pair per call. The private half has to live in the session cache until the
    // challenge arrives.
    KeyAgreement.KeyPair2 ephemeral = protocol.getKeyAgreement().generateKeyPair();
    byte[] publicKey = protocol.getKeyAgreement().createKeyCodec().encodePublicKey(ephemeral);
    HandshakeHash hash = null;
    // Only suites whose nonce KDF uses the handshake hash get a transcript. For others, null is
    // stored and respondToChallenge skips the transcript step.
    if (protocol.getNonceKdf().useHandshakeHash()) {
      hash = handshakeHashFactory.create(protocol.getTranscript());
      // Order matters: the transcript is H(empty), then chained with the request message when
      // there is one, then with the public key. Changing this order or content changes the nonce
      // key derived later.
      if (message != null) {
        hash.update(message);
      }
      hash.update(publicKey);
    }
    // Without an override the session lives ten minutes.
    Duration ttl = Duration.ofMinutes(ttlMinutes != null ? ttlMinutes : 10);
    // A limit above 1 stores the key with storeSessionBundle and passes the limit on. A limit of 1
    // or less, including 0 or a negative value, stores a single session.
    if (maxSessions > 1) {
      sessionCache.storeSessionBundle(context, suite, ephemeral, hash, ttl, maxSessions);
    } else {
      sessionCache.storeSession(context, suite, ephemeral, hash, ttl);
    }
    // Only the public key goes back, with null in the payload's second slot.
    return SaltedPayloadBuilder.build(publicKey, null);
  }

  /** authenticate: the server nonce, decrypted with the key both sides derive. */
  public byte[] respondToChallenge(
      Context context,
      byte[] challenge,
      @Nullable ImmutableMap<String, ImmutableBytes> aux,
      @Nullable ImmutableList<ImmutableBytes> keyMaterial,
      boolean refreshVerifier,
      boolean debug,
      boolean allowMultipleUses)
      throws FeO2Exception {
    // A length-prefixed challenge carries the table and the ciphertext side by side; otherwise the
    // nonce sits in the flatbuffer itself.
    HandshakeMessage handshake;
    try {
      handshake = lengthPrefixedParser.parse(challenge);
    } catch (IllegalArgumentException e) {
      // Any IllegalArgumentException from the length-prefixed parser falls back to the flatbuffer
      // parser. An error from that second parser propagates to the caller.
      handshake = handshakeParser.parse(challenge);
    }
    // The suite stored at start, not anything in the challenge, picks the protocol below.
    CachedSession session = findSession(context, allowMultipleUses);
    if (session == null) {
      throw new FeO2Exception("No started session for this caller");
    }
    ProtocolConfig protocol = protocolFactory.createProtocol(session.getSuite());
    // Rebuilt from the challenge's salt and attribute names. It equals the registered key only
    // when that salt is the one issued at register and the fetched values are unchanged.
    KeyAgreement.KeyPair2 verifierKey =
        verifierKey(
            context, protocol, handshake.getSalt(), handshake.getAttributes().keySet(), aux);

    // The chain is seeded with the hash of the salt. It then takes the shared secret, any extra
    // key material in list order, and finally the transcript digest, and reordering any of these
    // changes the key.
    HkdfKeyChain chain =
        keyChainFactory.create(protocol.getTranscript(), protocol.getTranscript().hash(handshake.getSalt()));
    // The server's public key, the rebuilt verifier key and the session's stored getHandshake
    // value all feed the shared secret.
    protocol
        .getKeyAgreement()
        .computeSharedSecret(chain, handshake.getServerPublicKey(), verifierKey, session.getHandshake());
    // A null list and an empty list both absorb nothing.
    if (keyMaterial != null) {
      for (ImmutableBytes material : keyMaterial) {
        chain.absorb(material.getBytes());
      }
    }
    HandshakeHash hash = session.getKeys();
    if (protocol.getNonceKdf().useHandshakeHash() && hash != null) {
      // The transcript takes the challenge up to its ciphertext (what the length-prefixed parser
      // keeps beside the nonce): the key that seals that ciphertext is derived from it. A copy takes
      // it, so the stored transcript stays as the start left it for the session's next answer.
      byte[] transcribed = handshake.getCiphertext() != null ? handshake.getCiphertext() : challenge;
      chain.absorb(
          handshakeHashFactory
              .fromBytes(protocol.getTranscript(), hash.getHash())
              .update(transcribed)
              .getHash());
    }
    // The key length comes from the hash-function object, and that same object decrypts the nonce.
    byte[] key = chain.expand(protocol.getHashFunction().getKeySize());
    byte[] nonce = protocol.getHashFunction().decrypt(key, handshake.getNonce());
    if (!allowMultipleUses) {
      // A single-use session is spent once it answered a challenge.
      sessionCache.clearSession(context);
    }
    // The response echoes the challenge's salt beside the decrypted nonce.
    return SaltedPayloadBuilder.build(handshake.getSalt(), nonce);
  }

  @Nullable
  private CachedSession findSession(Context context, boolean allowMultipleUses) throws FeO2Exception {
    // An unexpired single session always wins. A single-use caller never falls back to the bundle,
    // so it gets null when there is no single session.
    CachedSession single = sessionCache.getUnexpiredSession(context);
    if (single != null || !allowMultipleUses) {
      return single;
    }
    List<CachedSession> bundled = sessionCache.getSession(context).getSessions();
    // From a bundle the last session in the list is used. An empty bundle gives null, which
    // respondToChallenge turns into an FeO2Exception.
    return bundled.isEmpty() ? null : bundled.get(bundled.size() - 1);
  }

  /**
   * The key only the caller's attributes can rebuild: the attribute values (the reserved caller
   * attribute first among them), stretched with the salt, seed the suite's key pair.
   */
  private KeyAgreement.KeyPair2 verifierKey(
      Context context,
      ProtocolConfig protocol,
      byte[] salt,
      java.util.Set<String> names,
      @Nullable ImmutableMap<String, ImmutableBytes> aux)
      throws FeO2Exception {
    // A null aux becomes an empty map, so the fetcher always gets a map. The names are copied into
    // an immutable set.
    AttributeSnapshot request =
        new AttributeSnapshot(
            ImmutableSet.copyOf(names), aux != null ? aux : ImmutableMap.<String, ImmutableBytes>of());
    // The fetch runs against the deadline of the shared time budget, and its bytes are the secret
    // stretched below.
    byte[] secret = attributeFetcher.fetchAttributes(context, request, timeBudget.getDeadline());
    // The suite's group parameters derive the seed from salt and secret, so the same salt and
    // attribute values always give the same key pair.
    return protocol.getKeyAgreement().createKeyFromSeed(protocol.getGroupParams().derive(salt, secret));
  }

  private com.facebook.mobileidservices.feo2.core.crypto.RecipientKey serverKey(boolean debug) {
    // debug picks the DEBUG key over FEO2, both for the sealed offer and for the sealed
    // registration verifier.
    return serverKeyProvider.getKeyHolder(debug ? ServerKeyType.DEBUG : ServerKeyType.FEO2);
  }
}

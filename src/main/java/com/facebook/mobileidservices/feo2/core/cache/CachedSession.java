package com.facebook.mobileidservices.feo2.core.cache;

import com.google.flatbuffers.FlatBufferBuilder;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ByteBufferUtil;
import com.facebook.mobileidservices.feo2.core.crypto.AeadCipher;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.core.protocol.ProtocolConfig;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A cached representation of a single session and the last time it is known to be valid.
 *
 * <p>This is immutable. It can be saved to non-volatile storage using the session serializer.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class CachedSession {
    private final FeO2ProtocolSuite suite;
    private final KeyAgreement.KeyPair2 handshake;
    private final HandshakeHash keys;
    private final long expiry;

    /**
     * No checks are made: keys may be null, and expiry is compared directly with the clock value
     * by SessionCache.
     */
    public CachedSession(
            FeO2ProtocolSuite suite, KeyAgreement.KeyPair2 handshake, HandshakeHash keys,
            long expiry) {
        this.suite = suite;
        this.handshake = handshake;
        this.keys = keys;
        this.expiry = expiry;
    }

    public FeO2ProtocolSuite getSuite() {
        return suite;
    }

    public KeyAgreement.KeyPair2 getHandshake() {
        return handshake;
    }

    public HandshakeHash getKeys() {
        return keys;
    }

    public long getExpiry() {
        return expiry;
    }

    /** Can be used to convert a cached session into bytes and vice-versa. */
    public static class CachedSessionSerializer {
        private final ProtocolFactory protocolSuites;
        private final AeadCipher cipher;
        private final HandshakeHash.HandshakeHashFactory keyAgreementFactory;

        public CachedSessionSerializer(
                ProtocolFactory protocolSuites,
                AeadCipher cipher,
                HandshakeHash.HandshakeHashFactory keyAgreementFactory) {
            this.protocolSuites = protocolSuites;
            this.cipher = cipher;
            this.keyAgreementFactory = keyAgreementFactory;
        }

        /**
         * Serializes a cached session to a byte array.
         *
         * <p>The session is written to a CachedSessionTable, which is then encrypted together with
         * the UTF-8 bytes of the given key.
         *
         * <p>The result can be read back with the deserialize method.
         */
        public byte[] serialize(String key, CachedSession session) throws FeO2Exception {
            FlatBufferBuilder builder = new FlatBufferBuilder();

            // The suite selects the key codec and whether the handshake hash is kept, so
            // deserialize must derive the same protocol config from the stored suite.
            ProtocolConfig protocol = protocolSuites.createProtocol(session.getSuite());


            // The vectors for the builder need to be constructed first.
            int key_offset =
                    CachedSessionTable.createSessionVector(
                            builder,
                            protocol.getKeyAgreement().createKeyCodec()
                                    .encodePrivateKey(session.getHandshake()));

            // If the KDF requires the handshake hash, include it.
            int sessionId_offset = -1;
            // -1 marks the hash vector as not written. A null hash or a KDF that does not use it
            // leaves the field out, and deserialize builds a hash only when the KDF uses one.
            if (protocol.getNonceKdf().useHandshakeHash() && (session.keys != null)) {
                sessionId_offset =
                        CachedSessionTable.createKeysVector(builder, session.keys.getHash());
            }

            // build up the session table
            CachedSessionTable.startTable(builder);
            // Keep writers paired with deserialize, which takes the suite from getSessionId, the
            // key seed from getSuiteWire and the hash from getKeyBytes.
            CachedSessionTable.addExpiry(builder, session.expiry);
            CachedSessionTable.addSuite(builder, key_offset);
            CachedSessionTable.addKeys(builder, session.suite.toWire());
            if (sessionId_offset != -1) {
                CachedSessionTable.addSessionId(builder, sessionId_offset);
            }
            builder.finish(CachedSessionTable.endTable(builder));

            byte[] info = builder.sizedByteArray();

            // The key's UTF-8 bytes go to the cipher with the table, tying the blob to this
            // storage key.
            return cipher.encrypt(info, toUtf8Bytes(key));
        }

        /** Deserializes a cached session from a byte array. */
        public CachedSession deserialize(String key, byte[] content) throws FeO2Exception {
            // The key must match the one given to serialize, or the blob cannot be read back.
            byte[] wrapperInfo = cipher.decrypt(content, toUtf8Bytes(key));

            ByteBuffer section = ByteBuffer.wrap(wrapperInfo);

            // parse the object
            CachedSessionTable jSession = CachedSessionTable.read(section);

            // The suite is stored as its wire int and converted back before the protocol config is
            // built.
            FeO2ProtocolSuite suite = FeO2ProtocolSuite.fromWire(jSession.getSessionId());
            ProtocolConfig protocolConfig = protocolSuites.createProtocol(suite);

            KeyAgreement.KeyPair2 handshake =
                    protocolConfig
                            .getKeyAgreement()
                            .createKeyCodec()
                            .createKeyFromSeed(
                                    ByteBufferUtil.toByteArray(jSession.getSuiteWire()));

            byte[] keysBytes = ByteBufferUtil.toByteArray(jSession.getKeyBytes());
            HandshakeHash keys = null;

            // The handshake hash is only restored when the KDF uses it.
            if (protocolConfig.getNonceKdf().useHandshakeHash() && (keysBytes != null)) {
                keys = keyAgreementFactory.fromBytes(protocolConfig.getTranscript(), keysBytes);
            }

            return new CachedSession(suite, handshake, keys, jSession.getExpiry());
        }
        private static byte[] toUtf8Bytes(String key) {
            return key.getBytes(StandardCharsets.UTF_8);
        }
    }
}

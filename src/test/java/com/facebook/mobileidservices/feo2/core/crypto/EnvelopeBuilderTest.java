/*
 * EnvelopeBuilder seals plaintext for a recipient RSA key through HybridEncrypter and wraps the
 * result in a PayloadTable flatbuffer. The test unwraps the payload, reads the sealed layout field
 * by field, and opens it by hand with the server's private key: RSA recovers the AES key, and
 * AES-GCM decrypts the body using the nonce and the tag.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.facebook.mobileidservices.feo2.core.bytes.ByteBufferUtil;
import com.facebook.mobileidservices.feo2.core.table.PayloadTable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/** The message sealed for the identity server: a flatbuffer envelope around the hybrid ciphertext. */
public class EnvelopeBuilderTest {

  @Test
  public void serverKeyOpensTheSealedMessage() throws Exception {
    // On the device the platform provider knows "RSA/NONE/PKCS1Padding"; on the JVM BouncyCastle does.
    Security.addProvider(new BouncyCastleProvider());
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    // A 2048-bit RSA pair is generated on each run, and only its public half goes to the builder.
    KeyPair server = generator.generateKeyPair();
    byte[] plaintext = "offer".getBytes(StandardCharsets.UTF_8);

    byte[] message =
        new EnvelopeBuilder(new HybridEncrypter(new SecureRandomProvider()))
            .buildMessage(new RecipientKey(server.getPublic(), (byte) -45), 0, plaintext);

    byte[] sealed = ByteBufferUtil.toByteArray(PayloadTable.fromBuffer(ByteBuffer.wrap(message)).getPayload());
    ByteBuffer in = ByteBuffer.wrap(sealed).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals(1, in.get());
    // The second byte is the key id given to RecipientKey, -45.
    assertEquals(-45, in.get());
    byte[] nonce = new byte[12];
    in.get(nonce);
    // The key length is read as a little-endian short because the buffer order was set above.
    byte[] encryptedKey = new byte[in.getShort()];
    in.get(encryptedKey);
    byte[] tag = new byte[16];
    in.get(tag);
    byte[] body = new byte[in.remaining()];
    in.get(body);

    // On the JVM, ECB names the same single-block RSA mode that the device asks for as NONE.
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
    byte[] aesKey = rsa.doFinal(encryptedKey);
    Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
    gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
    // The JCE GCM cipher expects the 16-byte tag after the ciphertext, so body and tag are joined
    // before doFinal; a wrong key, nonce or tag makes doFinal throw.
    byte[] withTag = Arrays.copyOf(body, body.length + tag.length);
    System.arraycopy(tag, 0, withTag, body.length, tag.length);
    assertArrayEquals(plaintext, gcm.doFinal(withTag));
  }
}

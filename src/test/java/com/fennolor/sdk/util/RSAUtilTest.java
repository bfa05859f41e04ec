/*
 * Checks RSAUtil against a fresh 1024-bit key pair by acting as the server with the standard
 * Cipher and Signature classes. Text encrypted with the public key must decrypt with the private
 * one, and text encrypted with the private key must decode with the public one. Signatures must
 * verify only for the text that was signed. Keys go to RSAUtil as Base64 of their encoded form, in
 * PUBLIC and PRIVATE.
 */
package com.fennolor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilTest {
    /**
     * One pair, made when the class loads and shared by every test.
     */
    private static final KeyPair KEYS = keys();
    private static final String PUBLIC = Base64.encode(KEYS.getPublic().getEncoded());
    private static final String PRIVATE = Base64.encode(KEYS.getPrivate().getEncoded());

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Turns a checked failure during static initialisation into an error that fails the
            // test class.
            throw new AssertionError(e);
        }
    }

    /**
     * What the server does with its private key: RSA/PKCS#1 over 128-byte blocks (1024-bit key).
     */
    private static byte[] serverCipher(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Works block by block and joins the outputs. Decryption uses 128, the size of one
        // ciphertext block for a 1024-bit key. Encryption uses 117, which is 128 minus the 11
        // bytes PKCS#1 padding needs.
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }

    private static String serverDecrypt(String encoded) throws Exception {
        return new String(serverCipher(Cipher.DECRYPT_MODE, KEYS.getPrivate(), Base64.decode(encoded), 128), StandardCharsets.UTF_8);
    }

    @Test
    public void encryptedParametersDecryptToTheSameJsonAcrossBlocks() throws Exception {
        // Arguments are read as alternating keys and values, in order. The null value comes out as
        // an empty JSON string.
        String pairs = RSAUtil.RSAEncode(PUBLIC, "user", "ann", "token", null);
        assertEquals("{\"user\":\"ann\",\"token\":\"\"}", serverDecrypt(pairs));

        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < 12; i++) {
            params.put("key" + i, "value number " + i);
        }
        String encoded = RSAUtil.RSAEncode(PUBLIC, params);
        int length = Base64.decode(encoded).length;
        // The JSON is about 293 bytes: ten entries like "key0":"value number 0" at 23 bytes each,
        // two at 25, plus commas and braces. That splits into three 117-byte plaintext blocks, or
        // 384 bytes of ciphertext.
        assertTrue(length > 128 && length % 128 == 0);
        JSONObject json = new JSONObject(serverDecrypt(encoded));
        assertEquals(12, json.length());
        assertEquals("value number 11", json.getString("key11"));
        // A single string argument is encrypted as it is, not wrapped in JSON.
        assertEquals("plain text", serverDecrypt(RSAUtil.RSAEncode(PUBLIC, "plain text")));
    }

    @Test
    public void shortTextMadeWithThePrivateKeyDecodes() throws Exception {
        byte[] made = serverCipher(Cipher.ENCRYPT_MODE, KEYS.getPrivate(), "server says hi".getBytes(), 117);
        assertEquals("server says hi", RSAUtil.RSAShortDecode(PUBLIC, Base64.encode(made)));
    }

    @Test
    public void signatureChecksOnlyTheSignedText() throws Exception {
        String sign = RSAUtil.sign("amount=6", PRIVATE, "");
        assertTrue(RSAUtil.doCheck("amount=6", sign, PUBLIC));
        // Changing only the amount from 6 to 60 must make the same signature fail.
        assertFalse(RSAUtil.doCheck("amount=60", sign, PUBLIC));

        // An MD5withRSA signature made with the private key; verify must accept it and reject an
        // empty signature.
        java.security.Signature md5 = java.security.Signature.getInstance("MD5withRSA");
        md5.initSign(KEYS.getPrivate());
        md5.update("order".getBytes());
        byte[] md5Sign = md5.sign();
        assertTrue(RSAUtil.verify("order".getBytes(), PUBLIC, md5Sign));
        assertFalse(RSAUtil.verify("order".getBytes(), PUBLIC, new byte[0]));
    }

    @Test
    public void missingKeyOrEmptyParamsAnswerNull() {
        // Each invalid input here (a null key, no pairs, an empty map, empty text, an undecodable
        // key) answers null rather than throwing.
        assertNull(RSAUtil.RSAEncode(null, "a", "1"));
        assertNull(RSAUtil.RSAEncode(PUBLIC, new String[0]));
        assertNull(RSAUtil.RSAEncode(PUBLIC, Collections.<String, String>emptyMap()));
        assertNull(RSAUtil.RSAEncode(PUBLIC, ""));
        assertNull(RSAUtil.RSAShortDecode(PUBLIC, ""));
        assertNull(RSAUtil.RSAEncode("not a key", "plain"));
        assertEquals("", RSAUtil.getPasswordWithTime(""));
        // The password gets a "|" and a run of digits appended; an empty password stays empty.
        assertTrue(RSAUtil.getPasswordWithTime("pw").matches("pw\\|\\d+"));
    }
}

package com.fennolor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/PKCS#1 with a public key, in blocks that fit the key, so text of any length can be
 * encrypted.
 */
public class RSAEncrypt {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block.
     */
    private static final int PADDING_SIZE = 11;

    protected RSAPublicKey publicKey;

    /**
     * @param publicKeyStr the X.509 public key in base64
     */
    public void loadPublicKey(String publicKeyStr) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyStr));
        publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    public byte[] encryptBlockByPublicKey(byte[] data) throws Exception {
        return doFinalInBlocks(Cipher.ENCRYPT_MODE, publicKey, data, keySize() - PADDING_SIZE);
    }

    protected int keySize() {
        return (publicKey.getModulus().bitLength() + 7) / 8;
    }

    protected static byte[] doFinalInBlocks(int mode, Key key, byte[] data, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}

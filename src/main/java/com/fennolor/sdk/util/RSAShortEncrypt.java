package com.fennolor.sdk.util;

import javax.crypto.Cipher;

/**
 * The reverse of a private-key encryption: decrypts, with the public key, data that the server
 * encrypted block by block with its private key.
 */
public class RSAShortEncrypt extends RSAEncrypt {
    public byte[] decryptBlockByPublicKey(byte[] data) throws Exception {
        return doFinalInBlocks(Cipher.DECRYPT_MODE, publicKey, data, keySize());
    }
}

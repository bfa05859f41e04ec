/*
 * Wraps the RSA operations the SDK needs behind static helpers that return Base64 text or a
 * boolean. The three RSAEncode overloads build a payload, either a JSON object of string pairs or
 * a raw string, encode it as UTF-8 and encrypt it through RSAEncrypt with a loaded public key.
 * RSAShortDecode does the reverse through RSAShortEncrypt. sign and doCheck make and check
 * SHA1WithRSA signatures from Base64 PKCS#8 and X.509 keys, and verify checks MD5withRSA over raw
 * bytes through getPublicKey. Every method except verify and getPublicKey logs its failures and
 * returns null or false instead of throwing.
 */
package com.fennolor.sdk.util;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class RSAUtil {

	private static final String TAG = "UnionRSAUtil";

	/**
	 * params holds alternating keys and values, and the loop runs params.length / 2 times. With
	 * five elements only pairs (0,1) and (2,3) go into the JSON, and the fifth is ignored. A
	 * repeated key keeps its last value because JSONObject.put overwrites it. A null key, empty
	 * params or any exception returns null.
	 */
	public static String RSAEncode(String pubKey, String... params) {
		if (pubKey == null || params == null || params.length == 0) {
			LogUtil.LogE(TAG + "RSAEncode pubKey is null or params size = 0!");
			return null;
		}
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < params.length / 2; i++) {
				json.put(StringUtil.formatString(params[i * 2]), StringUtil.formatString(params[i * 2 + 1]));
			}
			RSAEncrypt crypt = new RSAEncrypt();
			crypt.loadPublicKey(pubKey);
			byte[] encryptInfo = crypt.encryptBlockByPublicKey(json.toString().getBytes("utf-8"));
			return Base64.encode(encryptInfo);
		} catch (Exception e) {
			Log.e("", "", e);
			LogUtil.LogE(TAG + "RSAEncode Exception " , e);
			return null;
		}
	}

	/**
	 * Same steps as the varargs form, with the map entries as the pairs. An empty map returns null
	 * before any key is loaded.
	 */
	public static String RSAEncode(String pubKey, Map<String, String> params) {
		if (pubKey == null || params == null || params.isEmpty()) {
			LogUtil.LogE(TAG + "RSAEncode pubKey is null or params isEmpty!");
			return null;
		}
		try {
			JSONObject json = new JSONObject();
			Iterator<Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				json.put(StringUtil.formatString(entry.getKey()), StringUtil.formatString(entry.getValue()));
			}
			RSAEncrypt crypt = new RSAEncrypt();
			crypt.loadPublicKey(pubKey);
			byte[] encryptInfo = crypt.encryptBlockByPublicKey(json.toString().getBytes("utf-8"));
			return Base64.encode(encryptInfo);
		} catch (Exception e) {
			Log.e("", "", e);
			LogUtil.LogE(TAG + "RSAEncode Exception " , e);
			return null;
		}
	}

	/**
	 * Encrypts the UTF-8 bytes of the string itself, with no JSON wrapping. An empty string is
	 * rejected the same way as null.
	 */
	public static String RSAEncode(String pubKey, String str) {
		if (pubKey == null || str == null || str.equals("")) {
			LogUtil.LogE(TAG + "RSAEncode pubKey is null or params isEmpty!");
			return null;
		}
		try {
			RSAEncrypt crypt = new RSAEncrypt();
			crypt.loadPublicKey(pubKey);
			byte[] encryptInfo = crypt.encryptBlockByPublicKey(str.getBytes("utf-8"));
			return Base64.encode(encryptInfo);
		} catch (Exception e) {
			Log.e("", "", e);
			LogUtil.LogE(TAG + "RSAEncode Exception " , e);
			return null;
		}
	}

	/**
	 * Decodes the Base64 input first, then decrypts it with the public key. The resulting bytes
	 * become text in the platform default charset.
	 */
	public static String RSAShortDecode(String pubKey, String str) {
		if (pubKey == null || str == null || str.equals("")) {
			LogUtil.LogE(TAG + "RSADecode pubKey is null or params isEmpty!");
			return null;
		}
		try {
			RSAShortEncrypt decrypt = new RSAShortEncrypt();
			decrypt.loadPublicKey(pubKey);
			byte[] strBytes = Base64.decode(str);
			byte[] decodeByte = decrypt.decryptBlockByPublicKey(strBytes);
			return new String(decodeByte);
		} catch (Exception e) {
			Log.e("", "", e);
			LogUtil.LogE(TAG + "RSADecode Exception " , e);
			return null;
		}
	}

	/**
	 * A null or empty charset falls back to UTF-8. The bytes of content in that charset are what
	 * get signed, so the checker must use the same charset. privateKeyStr is the Base64 of a
	 * PKCS#8 key. Any failure returns null, including a null content.
	 */
	public static String sign(String content, String privateKeyStr, String charset) {
		if (charset == null || charset.equals("")) {
			charset = "utf-8";
		}
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKeyStr));

			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");

			signature.initSign(priKey);
			signature.update(content.getBytes(charset));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			Log.e("", "", e);
			LogUtil.LogE(TAG + "sign Exception", e);
			return null;
		}
	}

	/**
	 * Checks a SHA1WithRSA signature over the UTF-8 bytes of content, which matches sign when sign
	 * used UTF-8. Any exception, such as bad Base64 or a malformed key, gives false, so false does
	 * not tell a bad signature apart from bad input.
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(publicKey);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));
			return signature.verify(Base64.decode(sign));
		} catch (Exception e) {
			Log.e("", "", e);
			LogUtil.LogE(TAG + "doCheck Exception", e);
			return false;
		}
	}

	/**
	 * Unlike doCheck, this uses MD5withRSA, works on raw bytes and lets exceptions reach the
	 * caller. An empty signature returns false before the key is parsed.
	 */
	public static boolean verify(byte[] data, String publicKey, byte[] sign) throws Exception {
		if (sign.length < 1)
			return false;
		PublicKey pubKey = getPublicKey(publicKey);
		java.security.Signature signature = java.security.Signature.getInstance("MD5withRSA");
		signature.initVerify(pubKey);
		signature.update(data);
		return signature.verify(sign);
	}

	/**
	 * 得到公钥
	 * 
	 * @param key
	 *            密钥字符串（经过base64编码）
	 * @throws Exception
	 */
	public static PublicKey getPublicKey(String key) throws Exception {
		byte[] keyBytes = Base64.decode(key);

		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}

	/**
	 * Appends the current Unix time in whole seconds after a '|'. For example, 12345678 ms gives
	 * 12345, so "pw" becomes "pw|12345". Null or empty input returns an empty string, not null.
	 */
	public static String getPasswordWithTime(String password) {
		if (password == null || password.equals("")) {
			LogUtil.LogE(TAG + " password isEmpty!");
			return "";
		}
		Date date = new Date(System.currentTimeMillis());
		int timestamp = (int) (date.getTime() / 1000);
		return password + "|" + timestamp;
	}
}

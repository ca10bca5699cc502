/*
 * AES-CBC encryption with one key per instance. The key is the 16-byte MD5 of the given string.
 * Cipher puts a fresh random 16-byte IV before the PKCS5-padded ciphertext and Base64-encodes the
 * whole without line breaks; InvCipher reads that same layout back.
 */
package cn.zenvomex.littlesdk.utils;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密, 密钥取key字符串的md5(16字节), 结果为Base64(随机IV + 密文)
 */
public class AES {

	private static final String TRANSFORM = "AES/CBC/PKCS5Padding";
	private SecretKeySpec key;

	public AES(String key) {
		try {
			// An MD5 digest is 16 bytes, so the key is AES-128.
			this.key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	//加密
	public String Cipher(String src) {
		try {
			byte[] iv = new byte[16];
			// A new IV on each call makes the same text encrypt to a different string every time;
			// decryption takes the IV from the first 16 bytes.
			new SecureRandom().nextBytes(iv);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORM);
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(src.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			// Example: 5 bytes of text pad to 16, plus the 16-byte IV gives 32 bytes, which is 44
			// Base64 characters.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	//解密, 无法解密(非本密钥加密的数据)时返回空串, 即视为没有账号
	public String InvCipher(String src) {
		try {
			byte[] in = Base64.decode(src, Base64.NO_WRAP);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(TRANSFORM);
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			// Bad Base64, input shorter than 16 bytes, or a failed padding check under a different
			// key throws here and ends in the catch, which returns "".
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			Log.w("AES", "decrypt failed: " + e);
			return "";
		}
	}
}

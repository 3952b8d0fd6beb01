/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a caller-supplied
 * 16-character key and a fixed IV built into both methods. encrypt returns the ciphertext
 * Base64-encoded twice. decrypt applies a single Base64 decode before the cipher, so it expects
 * once-encoded ciphertext.
 */
package com.talvetra.gamesdk.utils;

import android.annotation.SuppressLint;

import com.talvetra.gamesdk.log.Log4Android;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * <b>功能 </b> AES128加密
 * <p>
 */
@SuppressLint("DefaultLocale") 
public class AesCBCUtils {

   
	
    private static Log4Android log = new Log4Android(AesCBCUtils.class.getSimpleName());
    
	public static final String PUBLIC_KEY = "kdCe2cNg6e0n18dF";
	

	/**
	 * AES128加密内容
	 * 
	 * @param content
	 * @param key
	 * @return
	 * @throws Exception
	 */
	@SuppressLint("TrulyRandom")
	public static String encrypt(String content, String key) throws Exception {
		// check the key
		if (key == null) {
			// A null key, or one that is not exactly 16 characters, is only logged and makes the
			// method return null. Empty content returns an empty string.
			log.w("Key为空null");
		} else if (key.length() != 16) {
			log.w("Key长度不是16位");
		} else {
			if (StringUtils.isEmpty(content)) {
				log.w("加密内容为空");
				return "";
			}
			log.i("加密前内容："+content);

			// Key bytes use the platform default charset here but ASCII in decrypt. A 16-character
			// ASCII key gives 16 bytes, which is an AES-128 key.
			byte[] raw = key.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec	ivParameterSpec = new IvParameterSpec("ZigULaoyNevFdRED".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec,ivParameterSpec);
			byte[] encrypted = cipher.doFinal(content.getBytes());
			log.i("加密后内容："+Base64Utils.encode(Base64Utils.encode(encrypted).getBytes()));
			return Base64Utils.encode(Base64Utils.encode(encrypted).getBytes());
		}

		return null;

	}

	/**
	 * 解密内容
	 * 
	 * @param content
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String content, String key) throws Exception {
		try {
			if (key == null) {
				log.w("Key为空null");
				return null;
			}

			if (key.length() != 16) {
				log.w("Key长度不是16位");
				return null;
			}
			if (StringUtils.isEmpty(content)) {
				log.w("解密内容为空");
				return "";
			}
			byte[] raw = key.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec	ivParameterSpec = new IvParameterSpec("ZigULaoyNevFdRED".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,ivParameterSpec);
			log.i("解密前内容："+content);
			byte[] encrypted1 = Base64Utils.decode(content.getBytes());

			try {
				// A wrong key, a wrong IV or corrupted input fails here on padding. The method
				// then returns null instead of throwing, as it does for any earlier failure.
				byte[] original = cipher.doFinal(encrypted1);
				String originalString = new String(original);
				log.i("解密后内容："+originalString);

				return originalString;
			} catch (Exception e) {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
	}
}

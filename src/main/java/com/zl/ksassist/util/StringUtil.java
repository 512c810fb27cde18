/*
 * Turns text into the hex string of its MD5 digest.
 */
package com.zl.ksassist.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
	/**
	 * The MD5 of the text as lower-case hex.
	 */
	public static String getMd5Password(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// Each byte gives two digits, high nibble first. The masks drop sign extension, so
				// the byte -1 gives ff rather than a negative digit.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Encodes bytes as Base64 text through the platform encoder, on a single line.
 */
package com.cg.android.countdown.util;

/**
 * Base64 text of binary data, such as a compressed screenshot.
 */
public class Base64 {

	/**
	 * Standard alphabet with padding, on one line.
	 */
	public static String encode(byte[] data) {
		// NO_WRAP drops the line breaks the platform encoder otherwise inserts every 76
		// characters.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

package com.bririmex.core.util;

/**
 * Base64 helper; hands on to android.util.Base64
 */
public class Base64
{
	/**
	 * encodes bytes as Base64 text (standard alphabet, padded, no line breaks)
	 * @param data - bytes to encode
	 * @return Base64 text
	 */
	public static String encode(byte[] data)
	{
		// NO_WRAP keeps the text on one line; the DEFAULT flag would add line breaks.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

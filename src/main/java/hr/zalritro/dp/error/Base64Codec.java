package hr.zalritro.dp.error;

import android.util.Base64;

/**
 * Base64 for the activation, push and purchase data. Encoded text has no line breaks, as it also
 * goes into HTTP headers.
 */
public final class Base64Codec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws ApiException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new ApiException(e.getMessage());
		}
	}

	/** An activation code (such as a stored MSISDN) as the engine takes it. */
	public static String encodeActivationCode(byte[] code) {
		return encode(code);
	}
}

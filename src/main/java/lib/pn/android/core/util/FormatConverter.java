package lib.pn.android.core.util;

/**
 * Converts byte arrays to hex strings and back.
 *
 */
public class FormatConverter {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Only static helpers; no instances.
	 */
	private FormatConverter() {

	}

	/**
	 * Return the lower-case hex string of the bytes, two digits a byte
	 */
	public static String bytesToHexString(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);

		for (byte b : data) {
			// A byte is signed, so the shift keeps its sign bits; the mask keeps just the high
			// four bits, so -1 (0xff) gives "ff".
			hex.append(HEX_DIGITS[(b >> 4) & 0x0f]);
			hex.append(HEX_DIGITS[b & 0x0f]);
		}

		return hex.toString();
	}

	/**
	 * Return the bytes of a hex string written by {@link #bytesToHexString(byte[])}
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// An odd-length string drops its last character: "abc" gives one byte.
		byte[] data = new byte[hexString.length() / 2];

		for (int i = 0; i < data.length; i++) {
			// Digit pairs above 7f wrap on the cast, so "ff" parses to 255 and is stored as -1.
			data[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}

		return data;
	}
}

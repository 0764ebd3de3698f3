package cz.i.rep.client.cryptoutils;

/**
 * Base64 (RFC 2045 abeceda, s doplnenim '=', bez zalomeni radku) pro hashe hesel,
 * obalek a hlavicku proxy.
 */
public class Base64 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] data) {
		StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = (i + 1 < data.length) ? data[i + 1] & 0xff : 0;
			int b2 = (i + 2 < data.length) ? data[i + 2] & 0xff : 0;
			sb.append(ALPHABET[b0 >> 2]);
			sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
			sb.append((i + 1 < data.length) ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
			sb.append((i + 2 < data.length) ? ALPHABET[b2 & 0x3f] : '=');
		}
		return sb.toString();
	}

	/** znaky mimo abecedu (napr. konce radku) se preskakuji */
	public static byte[] decode(String text) {
		byte[] out = new byte[text.length() * 3 / 4];
		int len = 0;
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '=') break;
			int v = indexOf(c);
			if (v < 0) continue;
			bits = (bits << 6) | v;
			count++;
			if (count == 4) {
				out[len++] = (byte)(bits >> 16);
				out[len++] = (byte)(bits >> 8);
				out[len++] = (byte)bits;
				bits = 0;
				count = 0;
			}
		}
		if (count == 2) {
			out[len++] = (byte)(bits >> 4);
		} else if (count == 3) {
			out[len++] = (byte)(bits >> 10);
			out[len++] = (byte)(bits >> 2);
		}
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}

	private static int indexOf(char c) {
		if (c >= 'A' && c <= 'Z') return c - 'A';
		if (c >= 'a' && c <= 'z') return c - 'a' + 26;
		if (c >= '0' && c <= '9') return c - '0' + 52;
		if (c == '+') return 62;
		if (c == '/') return 63;
		return -1;
	}
}

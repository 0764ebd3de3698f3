/*
 * Two static calls into the JDK's encoders, so both directions use the same alphabet and padding;
 * decode throws IllegalArgumentException on malformed input.
 */
package cz.i.rep.client.cryptoutils;

/**
 * Base64 (RFC 2045 abeceda, s doplnenim '=', bez zalomeni radku) pro hashe hesel,
 * obalek a hlavicku proxy; praci dela java.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** znaky mimo abecedu (napr. konce radku) se preskakuji */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}

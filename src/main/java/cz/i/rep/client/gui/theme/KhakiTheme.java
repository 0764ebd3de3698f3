/*
 * Supplies a Metal theme named "Khaki" by passing six RGB colors to ColorMetalTheme.
 */
package cz.i.rep.client.gui.theme;

/**
 * Barevne schema vzhledu Metal "Khaki".
 */
public class KhakiTheme extends ColorMetalTheme {
	public KhakiTheme() {
		super("Khaki", 0x6B5E3A, 0xA3936A, 0xD1C49E, 0x7A7157, 0xABA38A, 0xDDD8C6);
	}
}

/*
 * Supplies a Metal theme named "Aqua" by passing six RGB colors to ColorMetalTheme.
 */
package cz.i.rep.client.gui.theme;

/**
 * Barevne schema vzhledu Metal "Aqua".
 */
public class AquaTheme extends ColorMetalTheme {
	public AquaTheme() {
		super("Aqua", 0x4A7FA6, 0x82AFCF, 0xB4D7EE, 0x5A7384, 0x9BB1C0, 0xD4E3EC);
	}
}

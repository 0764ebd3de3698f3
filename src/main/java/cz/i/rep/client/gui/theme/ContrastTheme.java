/*
 * Supplies a Metal theme named "Contrast" by passing six RGB colors to ColorMetalTheme.
 */
package cz.i.rep.client.gui.theme;

/**
 * Barevne schema vzhledu Metal "Contrast".
 */
public class ContrastTheme extends ColorMetalTheme {
	public ContrastTheme() {
		super("Contrast", 0x000000, 0x2B2B6B, 0x9999CC, 0x000000, 0x666666, 0xFFFFFF);
	}
}

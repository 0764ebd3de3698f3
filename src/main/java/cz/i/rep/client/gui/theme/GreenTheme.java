/*
 * Supplies a Metal theme named "Green" by passing six RGB colors to ColorMetalTheme.
 */
package cz.i.rep.client.gui.theme;

/**
 * Barevne schema vzhledu Metal "Green".
 */
public class GreenTheme extends ColorMetalTheme {
	public GreenTheme() {
		super("Green", 0x3F6B3A, 0x73A368, 0xA9D29F, 0x5C6B58, 0x99AA94, 0xD0DCCB);
	}
}

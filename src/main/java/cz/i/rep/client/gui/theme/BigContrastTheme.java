/*
 * Keeps the Contrast colors but takes its own name and replaces Metal's text fonts with larger
 * Dialog fonts: bold 16 for controls, menus and window titles, plain 16 for system and user text,
 * and plain 14 for sub text.
 */
package cz.i.rep.client.gui.theme;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

/**
 * Vysoky kontrast s vetsim pismem.
 */
public class BigContrastTheme extends ContrastTheme {
	private final FontUIResource controlFont = new FontUIResource("Dialog", Font.BOLD, 16);
	private final FontUIResource systemFont = new FontUIResource("Dialog", Font.PLAIN, 16);
	private final FontUIResource smallFont = new FontUIResource("Dialog", Font.PLAIN, 14);

	public String getName() { return "BigContrast"; }

	public FontUIResource getControlTextFont() { return controlFont; }
	public FontUIResource getMenuTextFont() { return controlFont; }
	public FontUIResource getSystemTextFont() { return systemFont; }
	public FontUIResource getUserTextFont() { return systemFont; }
	public FontUIResource getWindowTitleFont() { return controlFont; }
	public FontUIResource getSubTextFont() { return smallFont; }
}

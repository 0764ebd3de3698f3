package cz.i.rep.client.gui.theme;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Barevne schema vzhledu Metal "Contrast".
 */
public class ContrastTheme extends DefaultMetalTheme {
	private final ColorUIResource primary1 = new ColorUIResource(0x000000);
	private final ColorUIResource primary2 = new ColorUIResource(0x2B2B6B);
	private final ColorUIResource primary3 = new ColorUIResource(0x9999CC);
	private final ColorUIResource secondary1 = new ColorUIResource(0x000000);
	private final ColorUIResource secondary2 = new ColorUIResource(0x666666);
	private final ColorUIResource secondary3 = new ColorUIResource(0xFFFFFF);

	public String getName() { return "Contrast"; }

	protected ColorUIResource getPrimary1() { return primary1; }
	protected ColorUIResource getPrimary2() { return primary2; }
	protected ColorUIResource getPrimary3() { return primary3; }
	protected ColorUIResource getSecondary1() { return secondary1; }
	protected ColorUIResource getSecondary2() { return secondary2; }
	protected ColorUIResource getSecondary3() { return secondary3; }
}

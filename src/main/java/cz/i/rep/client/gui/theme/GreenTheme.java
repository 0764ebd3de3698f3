package cz.i.rep.client.gui.theme;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Barevne schema vzhledu Metal "Green".
 */
public class GreenTheme extends DefaultMetalTheme {
	private final ColorUIResource primary1 = new ColorUIResource(0x3F6B3A);
	private final ColorUIResource primary2 = new ColorUIResource(0x73A368);
	private final ColorUIResource primary3 = new ColorUIResource(0xA9D29F);
	private final ColorUIResource secondary1 = new ColorUIResource(0x5C6B58);
	private final ColorUIResource secondary2 = new ColorUIResource(0x99AA94);
	private final ColorUIResource secondary3 = new ColorUIResource(0xD0DCCB);

	public String getName() { return "Green"; }

	protected ColorUIResource getPrimary1() { return primary1; }
	protected ColorUIResource getPrimary2() { return primary2; }
	protected ColorUIResource getPrimary3() { return primary3; }
	protected ColorUIResource getSecondary1() { return secondary1; }
	protected ColorUIResource getSecondary2() { return secondary2; }
	protected ColorUIResource getSecondary3() { return secondary3; }
}

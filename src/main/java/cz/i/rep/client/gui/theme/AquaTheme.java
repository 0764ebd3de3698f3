package cz.i.rep.client.gui.theme;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Barevne schema vzhledu Metal "Aqua".
 */
public class AquaTheme extends DefaultMetalTheme {
	private final ColorUIResource primary1 = new ColorUIResource(0x4A7FA6);
	private final ColorUIResource primary2 = new ColorUIResource(0x82AFCF);
	private final ColorUIResource primary3 = new ColorUIResource(0xB4D7EE);
	private final ColorUIResource secondary1 = new ColorUIResource(0x5A7384);
	private final ColorUIResource secondary2 = new ColorUIResource(0x9BB1C0);
	private final ColorUIResource secondary3 = new ColorUIResource(0xD4E3EC);

	public String getName() { return "Aqua"; }

	protected ColorUIResource getPrimary1() { return primary1; }
	protected ColorUIResource getPrimary2() { return primary2; }
	protected ColorUIResource getPrimary3() { return primary3; }
	protected ColorUIResource getSecondary1() { return secondary1; }
	protected ColorUIResource getSecondary2() { return secondary2; }
	protected ColorUIResource getSecondary3() { return secondary3; }
}

package cz.i.rep.client.gui.theme;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Barevne schema vzhledu Metal "Khaki".
 */
public class KhakiTheme extends DefaultMetalTheme {
	private final ColorUIResource primary1 = new ColorUIResource(0x6B5E3A);
	private final ColorUIResource primary2 = new ColorUIResource(0xA3936A);
	private final ColorUIResource primary3 = new ColorUIResource(0xD1C49E);
	private final ColorUIResource secondary1 = new ColorUIResource(0x7A7157);
	private final ColorUIResource secondary2 = new ColorUIResource(0xABA38A);
	private final ColorUIResource secondary3 = new ColorUIResource(0xDDD8C6);

	public String getName() { return "Khaki"; }

	protected ColorUIResource getPrimary1() { return primary1; }
	protected ColorUIResource getPrimary2() { return primary2; }
	protected ColorUIResource getPrimary3() { return primary3; }
	protected ColorUIResource getSecondary1() { return secondary1; }
	protected ColorUIResource getSecondary2() { return secondary2; }
	protected ColorUIResource getSecondary3() { return secondary3; }
}

/*
 * Serves as the base for fixed-color Metal themes. A subclass passes a name and six packed
 * 0xRRGGBB integers, which become the primary and secondary colors that DefaultMetalTheme reads
 * through the protected getters.
 */
package cz.i.rep.client.gui.theme;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Barevne schema vzhledu Metal: jmeno a sest zakladnich barev.
 */
public class ColorMetalTheme extends DefaultMetalTheme {
	private final String name;
	private final ColorUIResource primary1, primary2, primary3, secondary1, secondary2, secondary3;

	protected ColorMetalTheme(String name, int p1, int p2, int p3, int s1, int s2, int s3) {
		this.name = name;
		// Each int is read as opaque RGB, so any bits above the low 24 are ignored. The
		// ColorUIResource type lets a look-and-feel change tell these colors apart from colors set
		// directly on components.
		primary1 = new ColorUIResource(p1);
		primary2 = new ColorUIResource(p2);
		primary3 = new ColorUIResource(p3);
		secondary1 = new ColorUIResource(s1);
		secondary2 = new ColorUIResource(s2);
		secondary3 = new ColorUIResource(s3);
	}

	public String getName() { return name; }

	protected ColorUIResource getPrimary1() { return primary1; }
	protected ColorUIResource getPrimary2() { return primary2; }
	protected ColorUIResource getPrimary3() { return primary3; }
	protected ColorUIResource getSecondary1() { return secondary1; }
	protected ColorUIResource getSecondary2() { return secondary2; }
	protected ColorUIResource getSecondary3() { return secondary3; }
}

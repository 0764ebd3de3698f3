/*
 * Paints the image at its own size at the top-left corner, over the normal panel background; a
 * panel larger than the image shows background around it.
 */
package cz.i.rep.client.gui;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel s obrazkem na pozadi; komponenty dialogu lezi na nem.
 */
public class ImagePanel extends JPanel {
	private final ImageIcon image;

	public ImagePanel(ImageIcon image) {
		this.image = image;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image.getImage(), 0, 0, this);
	}
}

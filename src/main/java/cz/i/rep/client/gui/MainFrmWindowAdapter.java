/*
 * Window listener that ends the application through the main frame's cEndApp when the user closes
 * its window.
 */
package cz.i.rep.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//
// closing the window ends the application
//
class MainFrmWindowAdapter extends WindowAdapter {
	private final MainFrm mainFrm;

	MainFrmWindowAdapter(MainFrm mainFrm) {
		this.mainFrm = mainFrm;
	}

	public void windowClosing(WindowEvent e) {
		mainFrm.cEndApp();
	}
}

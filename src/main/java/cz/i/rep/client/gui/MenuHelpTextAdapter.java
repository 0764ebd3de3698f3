/*
 * Shows a menu item's help text as the main menu's status message while the item is armed, and
 * clears the message once it is disarmed. The constructor registers the listener on the item
 * itself.
 */
package cz.i.rep.client.gui;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MenuHelpTextAdapter implements ChangeListener {

	private JMenuItem menuItem = null;
	private String helpText = null;
	private MainFrmMenu mainFrmMenu = null;

	public MenuHelpTextAdapter(JMenuItem menuItem_, String helpText_, MainFrmMenu mainFrmMenu_) {
		menuItem = menuItem_;
		helpText = helpText_;
		mainFrmMenu = mainFrmMenu_;
		menuItem.addChangeListener(this);
	}

	public void stateChanged(ChangeEvent evt) {
		if(menuItem.isArmed()) {
			mainFrmMenu.setMessageText(helpText);
		}
		else {
			mainFrmMenu.clearMessageText();
		}
	}

}

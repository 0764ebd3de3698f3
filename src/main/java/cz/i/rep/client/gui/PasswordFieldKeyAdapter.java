/*
 * Forwards each key press in the password dialog's field to PasswordOnlyDlg, which submits the
 * dialog on Enter.
 */
package cz.i.rep.client.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PasswordFieldKeyAdapter extends KeyAdapter {
	private final PasswordOnlyDlg passwordOnlyDlg;
	PasswordFieldKeyAdapter(PasswordOnlyDlg passwordOnlyDlg) {
		this.passwordOnlyDlg = passwordOnlyDlg;
	}
	public void keyPressed(KeyEvent e) {
		passwordOnlyDlg.userPasswordTF_keyPressed(e); 
	}
}

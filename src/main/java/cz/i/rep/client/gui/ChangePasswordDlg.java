/*
 * Modal dialog for changing the user's password, guarded by re-entry of the current one. The
 * constructor first shows a PasswordOnlyDlg, hashes what was typed with
 * AccessManager.getHashBase64Encoded, and compares the result with the stored hash it was given.
 * Only on a match does it build its own two-field form and show it. Because the dialog is modal,
 * the constructor returns only after the user finishes. The caller then reads getNewPassword.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Dialog pro zmenu hesla uzivatele
 */

public class ChangePasswordDlg extends JDialog 
{
	/**
	 * Base64-encoded hash of the current password, compared against the hash of the re-entered
	 * one. newPassword stays null until OK accepts a valid entry.
	 */
	String passwordHash;
	String newPassword = null;

	ImagePanel jPanel1 = new ImagePanel(Icons.loginBG);
	JPasswordField passwordTF = new JPasswordField();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel1 = new JLabel();
	JPasswordField passwordTF2 = new JPasswordField();
	JButton okButt = new JButton();
	JButton cancelButt = new JButton();
	JPanel jPanel2 = new JPanel();

	/**
	 * Nejprve overi stavajici heslo, pak zobrazi dialog pro zadani noveho.
	 */
	ChangePasswordDlg(JDialog parent, String passwordHash) {
		super(parent, GuiUtils.getString("WT_CHANGEPASSW"), true);
		this.passwordHash = passwordHash;
		
		PasswordOnlyDlg passwDlg = new PasswordOnlyDlg(this);
		passwDlg.setVisible(true);
		
		// A null result from the verification dialog is treated as cancellation: the form is never
		// built or shown, and getNewPassword returns null.
		if (passwDlg.getUserPassword() == null){
			return;
		}

		try {
			String newPasswHash = AccessManager.getHashBase64Encoded(
					passwDlg.getUserPassword());
			
			// A mismatch, or any exception raised while hashing, shows a message and returns
			// without opening the form.
			if (!newPasswHash.equals(passwordHash)){
				GuiUtils.message(this, GuiUtils.getString("MSG_USERMANAGDLG_PASSWNOTCONFIRMED"));
				return;
			}
		}
		catch (Exception ex){
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_USERMANAGDLG_PASSWNOTVALID"));
			return;
		}
			
		// The form is built only after verification. setVisible then blocks, because the dialog is
		// modal, until OK or Cancel closes it.
		jbInit();
		jbInitRest();
		
		setVisible(true);
	}
	

	void jbInitRest() {
		// The size is fixed before centering so the centering uses the final size; resizing is off
		// because the fields use absolute bounds.
		setSize(270, 190);
		setResizable(false);

		GuiUtils.centerOnScreen(this);
		GuiUtils.addESCButtonEvent(this);
	}

	private void jbInit() {
		addWindowListener(new java.awt.event.WindowAdapter() {
			// When the window opens, focus goes to the first password field and the dialog is
			// brought in front of its owner.
			public void windowOpened(WindowEvent e) {
				passwordTF.requestFocus();
				toFront();
			}
		});
		jPanel1.setPreferredSize(new Dimension(1, 1));
		jPanel1.setLayout(null);
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		jPanel1.setMaximumSize(new Dimension(3000, 3000));
		jPanel1.setMinimumSize(new Dimension(1, 1));
		passwordTF.setText("");
		passwordTF.setBounds(new Rectangle(14, 41, 187, 21));
		jLabel1.setText(GuiUtils.getString("TX_USERINFODLG_PASSW"));
		jLabel1.setBounds(new Rectangle(14, 14, 141, 19));
		jLabel2.setText(GuiUtils.getString("TX_USERINFODLG_PASSW2"));
		jLabel2.setBounds(new Rectangle(14, 70, 236, 19));
		passwordTF2.setText("");
		passwordTF2.setBounds(new Rectangle(14, 97, 188, 21));
		okButt.setEnabled(true);
		okButt.setText(GuiUtils.getString("BT_OK"));
		okButt.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				okButt_actionPerformed(e);
			}
		});
		cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
		cancelButt.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cancelButt_actionPerformed(e);
			}
		});
		jPanel2.setPreferredSize(new Dimension(300, 39));
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setMaximumSize(new Dimension(3000, 3000));
		jPanel2.setMinimumSize(new Dimension(140, 30));
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel1, null);
		jPanel1.add(passwordTF, null);
		jPanel1.add(passwordTF2, null);
		jPanel1.add(jLabel2, null);
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		jPanel2.add(cancelButt, null);
	}


	/**
	 * Returns null unless OK closed the dialog with two matching passwords of at least six
	 * characters.
	 */
	String getNewPassword() {
		return newPassword;
	}

	void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	void okButt_actionPerformed(ActionEvent e) {
		String password = new String(passwordTF.getPassword());
		// The length is checked before the match. "abcde" is rejected even if both fields agree,
		// while "abcdef" is accepted only when the second field is identical. Either failure
		// leaves the dialog open for correction.
		if (password.length() < 6) {
			GuiUtils.message(this, GuiUtils
					.getString("MSG_INSTALLWIZDLG_LOGINGREATER"));
			return;
		}

		if (password.equals(new String(passwordTF2.getPassword()))) {
			newPassword = password;
			setVisible(false);
			dispose();

		} else {
			GuiUtils.message(this, GuiUtils
					.getString("MSG_CHANGEPASSW_PASSWSDONTMATCH"));
		}
	}
}

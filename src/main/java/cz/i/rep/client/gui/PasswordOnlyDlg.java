/*
 * Modal dialog that asks for a single password. The constructor flag chooses a login or a
 * confirmation title and changes nothing else. OK, or Enter in the field, stores the typed
 * password and hides the dialog. Cancel, or closing the window, leaves the stored value as it was,
 * so a caller reading getUserPassword on a fresh dialog gets null if nothing was accepted.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

public class PasswordOnlyDlg extends JDialog {
	JPanel panel1 = new JPanel();
	ImagePanel jPanel1 = new ImagePanel(Icons.loginBG);
	JPanel jPanel2 = new JPanel();
	JButton okButt = new JButton();
	JButton cancelButt = new JButton();
	JLabel jLabel2 = new JLabel();
	JPasswordField userPasswordTF = new JPasswordField();
	BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * Stays null until OK is accepted with a non-empty password; neither Cancel nor closing the
	 * window resets it.
	 */
	String userPassword = null;

	public PasswordOnlyDlg(JFrame parentFrm, boolean bLogin_OrConfirm) {
		super(parentFrm, (bLogin_OrConfirm ? GuiUtils.getString("WT_LOGIN_DLG") : GuiUtils.getString("WT_LOGIN_CONFIRM_DLG")), true);
		try {
			jbInit();
			jbInitRest();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Variant for an owning dialog; it always uses the login title.
	 */
	public PasswordOnlyDlg(JDialog parentFrm) {
		super(parentFrm, GuiUtils.getString("WT_LOGIN_DLG"), true);
		try {
			jbInit();
			jbInitRest();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs after jbInit; the dialog gets a fixed 280 by 190 size before it is centred and cannot
	 * be resized.
	 */
	void jbInitRest() {
		setSize(280, 190);
		setResizable(false);
		GuiUtils.centerOnScreen(this);
		GuiUtils.addESCButtonEvent(this);
	}

	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		// Closing by the window control disposes the dialog without touching userPassword, just as
		// Cancel leaves it unchanged.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		// With a null layout, the label and the password field are placed only by the setBounds
		// calls below.
		jPanel1.setLayout(null);
		okButt.setText(GuiUtils.getString("BT_OK"));
		okButt.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButt_actionPerformed(e);
				}
			});
		cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
		cancelButt.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButt_actionPerformed(e);
				}
			});
		jLabel2.setFont(new Font("Lucida Grande", Font.PLAIN, 12));
		jLabel2.setText(GuiUtils.getString("TX_PASSWONLYDLG_CONFIRM"));
		jLabel2.setBounds(new Rectangle(8, 28, 271, 17));
		userPasswordTF.setBounds(new Rectangle(36, 60, 194, 21));
		userPasswordTF.setRequestFocusEnabled(true);
		// Routes key presses through PasswordFieldKeyAdapter so that Enter in the field acts like
		// the OK button.
		userPasswordTF.addKeyListener(new PasswordFieldKeyAdapter(this));
		
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel2, null);
		jPanel1.add(userPasswordTF, null);
		jPanel2.add(okButt, null);
		jPanel2.add(cancelButt, null);
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		getContentPane().add(panel1, BorderLayout.CENTER);
	}
	
	void okButt_actionPerformed(ActionEvent e) {
		// An empty field is ignored and the dialog stays open, so an accepted password is never
		// empty.
		if (userPasswordTF.getPassword().length == 0) return;
		userPassword = new String(userPasswordTF.getPassword());
		// Hiding the modal dialog returns control to the code that showed it, which can then read
		// getUserPassword.
		setVisible(false);
	}
	
	void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
	}
	
	void userPasswordTF_keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// The event is passed as null because okButt_actionPerformed never reads its argument.
			okButt_actionPerformed(null);
		}
	}
	
	public String getUserPassword() {
		return userPassword;
	}
	
}

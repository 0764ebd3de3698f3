/*
 * Supplies credentials to java.net.Authenticator by showing a modal Swing dialog with a login
 * field and a password field each time the platform asks for them. getPasswordAuthentication
 * builds the dialog afresh and blocks on setVisible until OK, Enter, Cancel or the close button
 * hides and disposes it. It then reads the two fields into the returned PasswordAuthentication.
 * Cancel and closing clear both fields first, so they yield an empty login and an empty password
 * rather than null.
 */
package cz.i.rep.client.ssl;

import cz.i.rep.client.gui.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class MyAuthenticator extends Authenticator {

  /**
   * Shared by every instance; while it is still null the dialog is created without an owner frame.
   */
  private static Frame parentFrm = null;
  
  static void setParentFrm(Frame frm) { parentFrm = frm; }

  /**
   * dlg, userLoginTF and userPasswordTF are replaced on each request and read by the button and
   * key handlers, so those handlers always act on the dialog that is currently open.
   */
  JDialog dlg=null;
  JTextField userLoginTF = null;
  private JPasswordField userPasswordTF  = null;

  protected PasswordAuthentication getPasswordAuthentication() {
    dlg = new JDialog(parentFrm, GuiUtils.getString("WT_PROXY_AUTHENTICATION"), true);
    dlg.setSize(310, 165);
    dlg.setResizable(false);
    GuiUtils.centerOnScreen(dlg);
    // Focus is requested only once the window has opened, so the caret starts in the login field.
    dlg.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        userLoginTF.requestFocus();
        dlg.toFront();
      }
    });
    dlg.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
          cancelButt_actionPerformed(null);

      }
    });


    JPanel panel1 = new JPanel();

    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton okButt = new JButton();
    JButton cancelButt = new JButton();
    userLoginTF = new JTextField();
    userPasswordTF  = new JPasswordField();
    userLoginTF.addKeyListener(new KeyAdapter() {
	  public void keyPressed(KeyEvent e) {
		textField_keyPressed(e);
	  }
	});
    userPasswordTF.addKeyListener(new KeyAdapter() {
		  public void keyPressed(KeyEvent e) {
			  textField_keyPressed(e);
		  }
		});
    JLabel jLabel0 = new JLabel("<html>"+GuiUtils.getString("TX_MYAUTHENTICATOR_PROXYSERVERAUTH")+"</html>");

    jLabel0.setBounds(new Rectangle(20, 10, 290, 21));
    JLabel jLabel1 = new JLabel(GuiUtils.getString("TX_MYAUTHENTICATOR_PROXYLOGIN"));
    jLabel1.setBounds(new Rectangle(20, 40, 124, 21));
    JLabel jLabel2 = new JLabel(GuiUtils.getString("TX_MYAUTHENTICATOR_PROXYPASSW"));
    jLabel2.setBounds(new Rectangle(20, 70, 124, 21));

    // With no layout manager, the labels and fields below are placed only by their setBounds
    // rectangles inside the fixed 310 by 165 dialog.
    jPanel1.setLayout(null);


    okButt.setText(GuiUtils.getString("BT_OK"));
    okButt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          okButt_actionPerformed(e);
      }
    });
    cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
    cancelButt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          cancelButt_actionPerformed(e);
      }
    });
    panel1.setLayout(new BorderLayout());

    userLoginTF.setBounds(new Rectangle(146, 40, 140, 21));
    userLoginTF.setRequestFocusEnabled(true);
    userPasswordTF.setBounds(new Rectangle(146, 70, 140, 21));
    userPasswordTF.setRequestFocusEnabled(true);
    panel1.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jLabel0, null);
    jPanel1.add(jLabel1, null);
    jPanel1.add(userLoginTF, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(userPasswordTF, null);

    jPanel2.add(okButt, null);
    jPanel2.add(cancelButt, null);

    dlg.getContentPane().add(jPanel2, BorderLayout.SOUTH);

    dlg.getContentPane().add(panel1, BorderLayout.CENTER);

    // The dialog is modal, so this call returns only after one of the handlers hides it, and the
    // fields are read only after that.
    dlg.setVisible(true);

    return new PasswordAuthentication(userLoginTF.getText(), userPasswordTF.getPassword());
  }


  void textField_keyPressed(KeyEvent e) {
	// Key code 10 is Enter, so pressing Enter in either field acts like OK and keeps the typed
	// values.
	if (e.getKeyCode() == 10) okButt_actionPerformed(null);
  }


  void okButt_actionPerformed(ActionEvent e) {
      dlg.setVisible(false);
      dlg.dispose();
  }


  void cancelButt_actionPerformed(ActionEvent e) {
      // Clearing before hiding makes the blocked caller return an empty login and password for a
      // cancelled prompt.
      userLoginTF.setText("");
      userPasswordTF.setText("");
      dlg.setVisible(false);
      dlg.dispose();
  }
}

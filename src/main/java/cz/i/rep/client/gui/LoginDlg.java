/*
 * Modal login dialog that collects a user name and password and returns them through two getters.
 * jbInit builds the layout and wires the OK and cancel buttons, and Enter in either field, to two
 * handlers. OK accepts only a non-blank name, stores both values and disposes the dialog; cancel
 * disposes it and leaves both values null. Because the dialog is modal, a caller's
 * setVisible(true) blocks until one of these happens, and a null getUserName afterwards means no
 * login was given.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDlg extends JDialog
{
    JPanel panel1 = new JPanel();
    MainFrm parentFrm = null;
    ImagePanel jPanel1 = new ImagePanel(Icons.loginBG);
    JPanel jPanel2 = new JPanel();
    JButton okButt = new JButton();
    JButton cancelButt = new JButton();
    JLabel jLabel1 = new JLabel();
    JTextField userNameTF = new JTextField();
    JLabel jLabel2 = new JLabel();
    JPasswordField userPasswordTF = new JPasswordField();
    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Both stay null until OK succeeds, so cancelling or closing the window leaves them null.
     */
    String userName = null;
    String userPassword = null;
    public LoginDlg(MainFrm parentFrm)
    {
        super(parentFrm, GuiUtils.getString("WT_LOGIN_DLG"), true);
        this.parentFrm = parentFrm;
        // Any exception while building the dialog is only printed, so the constructor still
        // returns a dialog that may be incomplete.
        try
        {
            jbInit();
            setSize(280,200);
            setResizable(false);
            GuiUtils.centerOnScreen(this);
            GuiUtils.addESCButtonEvent(this);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    void jbInit() throws Exception {
        this.addWindowListener(new WindowAdapter() {

            public void windowOpened(WindowEvent e) {
                userNameTF.requestFocus();
            }
        });
        panel1.setLayout(borderLayout1);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new Dimension(10, 40));
        jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
        // Null layout: the labels and fields below are placed by absolute setBounds rectangles, in
        // pixels inside the background panel.
        jPanel1.setLayout(null);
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
        jLabel1.setText(GuiUtils.getString("TX_LOGIN_USERNAME"));
        jLabel1.setBounds(new Rectangle(47, 13, 186, 17));
        userNameTF.setBounds(new Rectangle(47, 35, 194, 21));
        userNameTF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                userNameTF_keyPressed(e);
            }
        });
        jLabel2.setText(GuiUtils.getString("TX_LOGIN_USERPASSWORD"));
        jLabel2.setBounds(new Rectangle(47, 64, 177, 17));
        userPasswordTF.setBounds(new Rectangle(47, 86, 194, 21));
        userPasswordTF.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                userPasswordTF_keyPressed(e);
            }
        });
        panel1.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(userNameTF, null);
        jPanel1.add(jLabel1, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(userPasswordTF, null);
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(okButt, null);
        jPanel2.add(cancelButt, null);
        this.getContentPane().add(panel1, BorderLayout.CENTER);
    }
    void okButt_actionPerformed(ActionEvent e) {
        // A name that is empty or only spaces is ignored and the dialog stays open; for example, "
        // " trims to length 0. The password may be empty.
        if (userNameTF.getText().trim().length() == 0)
            return;

        // The name is stored untrimmed, so leading or trailing spaces reach the caller.
        userName = userNameTF.getText();
        userPassword = new String(userPasswordTF.getPassword());
        setVisible(false);
        dispose();
    }

    void cancelButt_actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Enter acts like OK. Passing null is fine because okButt_actionPerformed never reads its
     * event.
     */
    void userNameTF_keyPressed(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            okButt_actionPerformed(null);
    }

    void userPasswordTF_keyPressed(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            okButt_actionPerformed(null);
    }
    public String getUserName()
    {
        return userName;

    }
    public String getUserPassword()
    {
        return userPassword;

    }
}

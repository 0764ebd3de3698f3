/*
 * Shows a modal dialog that asks for a folder name under a given parent folder, either to create a
 * folder or to rename one. Each constructor stores its arguments before building the widgets,
 * because jbInit copies the parent folder and current name into the label and text field. OK trims
 * the entered text, keeps it in currentFolder2 and closes the dialog, while Cancel closes it and
 * leaves currentFolder2 null. Because the dialog is modal, a caller can show it and then read
 * getFolderName once it closes.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ContactFolderDlg extends JDialog{
  /**
   * Chooses the caption of the first label in jbInit; any other value leaves that label without
   * text.
   */
  static final int TYPE_FOLDER_NEW=1;
  static final int TYPE_FOLDER_RENAME=2;
  
  JPanel panel1 = new JPanel();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton okButt = new JButton();
  JButton cancelButt = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  Component parentFrm = null;
  ContactInfo contactInfo = null;
  JLabel jLabel1 = new JLabel();
  JLabel parentFolderLabel = new JLabel();
  JLabel jLabel2 = new JLabel();
  JTextField folderNameTF = new JTextField();
  
  /**
   * Name to prefill; null leaves the text field empty.
   */
  String currentFolder=null;
  /**
   * Result of the dialog; it stays null unless OK passes validation.
   */
  String currentFolder2=null;
  String parentFolder=null;
  
  int type=TYPE_FOLDER_NEW;

  public ContactFolderDlg(JDialog parentFrm, String parentFolder, String currentFolder, int type) {
    super(parentFrm,GuiUtils.getString("WT_CONTACT_FOLDER_DLG"), true);
    this.parentFrm = parentFrm;
    this.currentFolder = currentFolder;
    this.parentFolder = parentFolder;
    this.type=type;
    // A failure while building the widgets is only printed, so the dialog is still created,
    // possibly without its size, centering or some components.
    try {
      jbInit();
      jbInitRest();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public ContactFolderDlg(JFrame parentFrm, String parentFolder,String currentFolder, int type) {
    super(parentFrm,GuiUtils.getString("WT_CONTACT_FOLDER_DLG"), true);
    this.parentFrm = parentFrm;
    this.currentFolder = currentFolder;
    this.parentFolder = parentFolder;
    this.type=type;
    try {
      jbInit();
      jbInitRest();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  void jbInitRest() throws Exception{
    // The fixed 310 by 170 size matches the absolute bounds set in jbInit: for example, the text
    // field starts at x 12 and is 286 wide, so it ends at 298, inside the 310 width.
    setSize(310,170);
    setResizable(false);
    GuiUtils.centerOnScreen(this);
    GuiUtils.addESCButtonEvent(this);
  }
  void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setPreferredSize(new Dimension(10, 40));
    jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
    // With no layout manager, each child is placed only by its setBounds call below.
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
    jLabel1.setBounds(new Rectangle(12, 10, 125, 17));
    parentFolderLabel.setBorder(BorderFactory.createLoweredBevelBorder());
    parentFolderLabel.setBounds(new Rectangle(12, 32, 286, 17));
    jLabel2.setBounds(new Rectangle(12, 53, 78, 17));
    folderNameTF.setBounds(new Rectangle(12, 75, 286, 21));
    panel1.add(jPanel1, java.awt.BorderLayout.CENTER);
    jPanel1.add(jLabel1, null);
    jPanel1.add(parentFolderLabel, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(folderNameTF, null);
    panel1.add(jPanel2, java.awt.BorderLayout.SOUTH);
    jPanel2.add(okButt, null);
    jPanel2.add(cancelButt, null);
    
    parentFolderLabel.setText(parentFolder);
    folderNameTF.setText(currentFolder);
    if (type==ContactFolderDlg.TYPE_FOLDER_NEW){
      jLabel1.setText(GuiUtils.getString("TX_CONTACTFOLDERDLG_PARENTFOLDER"));
    }else{
      if (type==ContactFolderDlg.TYPE_FOLDER_RENAME){
        jLabel1.setText(GuiUtils.getString("TX_CONTACTFOLDERDLG_ORIGNAME"));
      }
    }
    jLabel2.setText(GuiUtils.getString("TX_CONTACTFOLDERDLG_NAME"));
    getContentPane().add(panel1, BorderLayout.CENTER);
  }


  /**
   * A name of only spaces trims to length 0, so a message is shown and the dialog stays open; "
   * Work " is stored as "Work".
   */
  void okButt_actionPerformed(ActionEvent e) {
    //check, save, exit
    if (folderNameTF.getText().trim().length()==0){
      GuiUtils.message(this, GuiUtils.getString("MSG_CONTACTFOLDERDLG_NONAMEENTERED"));
      return;
    }
    currentFolder2=folderNameTF.getText().trim();
    setVisible(false);
    dispose();
  }
  /**
   * Leaves currentFolder2 as it is, so getFolderName returns null after a cancel.
   */
  void cancelButt_actionPerformed(ActionEvent e) {
    setVisible(false);
    dispose();
  }
  public String getFolderName(){
    return currentFolder2;
  }
}

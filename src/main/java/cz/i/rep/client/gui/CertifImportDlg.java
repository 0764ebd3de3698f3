/*
 * A modal, five-page wizard that collects what a caller needs to import either certificate files
 * or a PKCS12 key pair. A CardLayout shows one page per level. Next checks the current page
 * through fetchValues, then nextButt_actionPerformed moves levelIndex, and setLevelTitle switches
 * the card and the button states. Both paths first confirm the repository box password against the
 * logged user's stored hash. Finish copies the PKCS12 path and password into fields and clears the
 * cancel flag, so once the modal call returns, the caller checks getIsCanceled and then reads
 * either getCertifFilePaths or getPKCS12FilePath and getPassphrase.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements wizard for certificate importing. User
 * can import certificate as PKCS12 file or certificate (with chain)
 * into repository.
 */
public class CertifImportDlg extends javax.swing.JDialog implements ListSelectionListener{
  /**
   * Static, so the last folder chosen in any instance of this dialog is reused by the next one;
   * while it is null, JFileChooser opens in its default directory.
   */
  private static File currentFolder = null; // current folder in the file chooser.

  /**
   * Page identifiers held in levelIndex; their numbers are not the visiting order, which goes 1,
   * then 5, then 2 for certificates, or 4 and then 3 for PKCS12.
   */
  final static int LEVEL_SELECT_IMPORT = 1;
  final static int LEVEL_IMPORT_CHAIN = 2;
  final static int LEVEL_PCKS12_PASSWORD = 3;
  final static int LEVEL_IMPORT_PKCS12 = 4;
  final static int LEVEL_REPBOX_PASSWORD = 5;

  JPanel panel1 = new JPanel();
  JPanel selectImportTypePanel = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton nextButt = new JButton();
  JButton cancelButt = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JFileChooser aJFileChooser = null;
  JDialog parentFrm = null;
  JRadioButton importCertRadio = new JRadioButton();
  JRadioButton importPKCS12Radio = new JRadioButton();
  JPanel cardPanel = new JPanel();
  CardLayout cardLayout1 = new CardLayout();
  JPanel importChainPanel = new JPanel();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JList certFilesList = new JList();
  JButton addCertFileButt = new JButton();
  JButton removeCertButt = new JButton();
  JPanel enterRepBoxPassPanel = new JPanel();
  JLabel jLabel5 = new JLabel();
  JPasswordField repBoxPasswordTF = new JPasswordField();
  JPanel enterPKCS12PassPanel = new JPanel();
  JLabel jLabel6 = new JLabel();
  JLabel jLabel7 = new JLabel();
  JPasswordField pkcs12PasswordTF = new JPasswordField();
  JButton finishButt = new JButton();
  JPanel importPCKS12Panel = new JPanel();
  JLabel jLabel8 = new JLabel();
  JTextField pkcs12FilePathTF = new JTextField();
  JButton selPCKS12FilePath = new JButton();
  /**
   * Only nextButt_actionPerformed changes this, and setLevelTitle must run after each change to
   * show the matching card.
   */
  int levelIndex = LEVEL_SELECT_IMPORT;
  String pkcs12FilePath = null;
  String passphrase = null;
  /**
   * Set from the certificate radio when Next leaves the first page; that radio starts selected, so
   * this becomes true unless the user picks PKCS12.
   */
  boolean bInsertCerts=false;
  /**
   * Backing list of absolute paths shown in certFilesList; the JList is refilled from it after
   * every add or remove, so both keep the same order for removal by index.
   */
  ArrayList allCertFilePathsArr = new ArrayList();
  /**
   * Stays true unless finishAll runs, so closing the dialog any way other than Finish reports
   * cancellation.
   */
  boolean bCanceled=true;

  /**
   * Initializes dialog.
   * @param parentFrm parent form.
   */
  public CertifImportDlg(JDialog parentFrm) {
    // The true flag makes the dialog modal, so showing it blocks the caller until Finish or Cancel
    // disposes it.
    super(parentFrm, GuiUtils.getString("WT_CERTIF_IMPORT_DLG"), true);
    this.parentFrm = parentFrm;
    try {
      jbInit();
      setSize(400,350);
      setResizable(false);
      GuiUtils.centerOnScreen(this);
      GuiUtils.addESCButtonEvent(this);
    }
    catch(Exception ex) {
      // A failure while building the components is only printed; the dialog is still created,
      // possibly without its size or centering.
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setPreferredSize(new Dimension(10, 40));
    selectImportTypePanel.setBorder(BorderFactory.createRaisedBevelBorder());
    // Each page uses a null layout, so every child needs the explicit bounds set below.
    selectImportTypePanel.setLayout(null);
    nextButt.setText(GuiUtils.getString("BT_CERTIMPORT_NEXT"));
    nextButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        nextButt_actionPerformed(e);
      }
    });
    cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
    cancelButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButt_actionPerformed(e);
      }
    });
    importCertRadio.setText(GuiUtils.getString("BT_CERTIMPORT_ENDCERT"));
    importCertRadio.setToolTipText("");
    importCertRadio.setBounds(new Rectangle(26, 38, 347, 25));
    importPKCS12Radio.setText(GuiUtils.getString("BT_CERTIMPORT_CERTKEYSPAIR"));
    importPKCS12Radio.setBounds(new Rectangle(26, 66, 328, 25));
    cardPanel.setLayout(cardLayout1);
    jLabel1.setText(GuiUtils.getString("MSG_CERTIMPORT_CHOOSEIMPORTTYPE"));
    jLabel1.setBounds(new Rectangle(12, 12, 340, 17));
    importChainPanel.setLayout(null);
    importChainPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    jLabel2.setText(GuiUtils.getString("TX_CERTIMPORT_ADDENDCERT"));
    jLabel2.setBounds(new Rectangle(14, 18, 357, 17));
    jScrollPane1.setBounds(new Rectangle(14, 106, 261, 38));
    addCertFileButt.setText(GuiUtils.getString("BT_CERTIMPORT_ADD"));
    addCertFileButt.setBounds(new Rectangle(291, 106, 84, 27));
    addCertFileButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addCertFileButt_actionPerformed(e);
      }
    });
    // Remove stays disabled until valueChanged sees a selected list row.
    removeCertButt.setEnabled(false);
    removeCertButt.setText(GuiUtils.getString("BT_CERTIMPORT_REMOVE"));
    removeCertButt.setBounds(new Rectangle(291, 142, 84, 27));
    removeCertButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeCertButt_actionPerformed(e);
      }
    });
    enterRepBoxPassPanel.setLayout(null);
    enterRepBoxPassPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    jLabel5.setText(GuiUtils.getString("TX_CERTIMPORT_CONFIRMBOXPASSW"));
    jLabel5.setBounds(new Rectangle(12, 12, 312, 17));
    repBoxPasswordTF.setBounds(new Rectangle(16, 37, 149, 21));
    jLabel6.setText(GuiUtils.getString("BT_CERTIMPORT_CONFIRMPKCS12PASSW"));
    jLabel6.setBounds(new Rectangle(12, 12, 359, 17));
    enterPKCS12PassPanel.setLayout(null);
    enterPKCS12PassPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    jLabel7.setText(GuiUtils.getString("BT_CERTIMPORT_CONFIRMPKCS12PASSW2"));
    jLabel7.setBounds(new Rectangle(12, 35, 295, 17));
    pkcs12PasswordTF.setBounds(new Rectangle(12, 65, 149, 21));
    // Finish starts disabled; it is turned on by adding a certificate file, by valueChanged, or by
    // reaching the PKCS12 password page.
    finishButt.setEnabled(false);
    finishButt.setText(GuiUtils.getString("BT_CERTIMPORT_FINISH"));
    finishButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        finishButt_actionPerformed(e);
      }
    });
    importPCKS12Panel.setLayout(null);
    importPCKS12Panel.setBorder(BorderFactory.createRaisedBevelBorder());
    jLabel8.setText(GuiUtils.getString("TX_CERTIMPORT_CONFIRMPKCS12PASSW"));
    jLabel8.setBounds(new Rectangle(12, 12, 331, 17));
    pkcs12FilePathTF.setBounds(new Rectangle(12, 40, 275, 21));
    selPCKS12FilePath.setText(GuiUtils.getString("BT_3DOTS"));
    selPCKS12FilePath.setBounds(new Rectangle(302, 37, 48, 27));
    selPCKS12FilePath.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selPCKS12FilePath_actionPerformed(e);
      }
    });
    selectImportTypePanel.add(jLabel1, null);
    selectImportTypePanel.add(importCertRadio, null);
    selectImportTypePanel.add(importPKCS12Radio, null);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(nextButt, null);
    jPanel2.add(finishButt, null);
    jPanel2.add(cancelButt, null);
    panel1.add(cardPanel, BorderLayout.CENTER);
    // These card names must match the strings setLevelTitle passes to CardLayout.show, otherwise a
    // switch leaves the current card showing.
    cardPanel.add(selectImportTypePanel, "SELECT_IMPORT");
    cardPanel.add(importChainPanel, "IMPORT_CHAIN");
    importChainPanel.add(jScrollPane1, null);
    importChainPanel.add(jLabel2, null);
    importChainPanel.add(addCertFileButt, null);
    importChainPanel.add(removeCertButt, null);
    cardPanel.add(enterRepBoxPassPanel, "REPBOX_PASSWORD");
    enterRepBoxPassPanel.add(jLabel5, null);
    enterRepBoxPassPanel.add(repBoxPasswordTF, null);
    cardPanel.add(enterPKCS12PassPanel, "PCKS12_PASSWORD");
    enterPKCS12PassPanel.add(jLabel6, null);
    enterPKCS12PassPanel.add(jLabel7, null);
    enterPKCS12PassPanel.add(pkcs12PasswordTF, null);
    cardPanel.add(importPCKS12Panel, "IMPORT_PKCS12");
    importPCKS12Panel.add(jLabel8, null);
    importPCKS12Panel.add(pkcs12FilePathTF, null);
    importPCKS12Panel.add(selPCKS12FilePath, null);
    jScrollPane1.getViewport().add(certFilesList, null);
    // The dialog itself handles list selection changes to toggle Add, Remove, Finish and Next.
    certFilesList.addListSelectionListener(this);
    // Grouping makes the two radios exclusive, and the default selection below means one import
    // type is always chosen.
    ButtonGroup aButtonGroup = new ButtonGroup();
    aButtonGroup.add(importCertRadio);
    aButtonGroup.add(importPKCS12Radio);
    importCertRadio.setSelected(true);
    // levelIndex starts at LEVEL_SELECT_IMPORT, so this shows the import-type page first.
    setLevelTitle();
    getContentPane().add(panel1, BorderLayout.CENTER);
  }

  /************************* public methods *********************************************/
  /**
   * Returns password.
   * @return password of the PKCS12 file.
   */
  public String getPassphrase() {
    // Null until Finish runs finishAll; after a certificate import it holds whatever the unused
    // PKCS12 password field contained, normally an empty string.
    return passphrase;
  }

  /**
   * Returns PKCS12 file path.
   * @return PKCS12 file path selected by the user.
   */
  public String getPKCS12FilePath() {
    return pkcs12FilePath;
  }

  /**
   * Cancels this dialog.
   */
  void cancelButt_actionPerformed(ActionEvent e) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Returns array with paths to certificate files in case that user
   * desided to import certificates (not PKCS12).
   * @return Array with paths to certificate files in case that user
   * desided to import certificates (not PKCS12).
   */
  public String[] getCertifFilePaths() {
    // Copies the list into a new array of matching size; the array is empty when no file was
    // added, as after a PKCS12 import.
    String[] strArr = new String[allCertFilePathsArr.size()];
    allCertFilePathsArr.toArray(strArr);
    return strArr;
  }

  /**
   * Returns if certificate(s) or PKCS12 should be imported.
   * @return if certificate(s) or PKCS12 should be imported?
   * Returns TRUE in case user wants to import certificate(s).
   * Returns FALSE in case user wants to import PKCS12.
   */
  public boolean getInsertCertificates() {
    return bInsertCerts;
  }

  /**
   * Opens file chooser dialog.
   * @return selected file, or null if the dialog was not approved.
   */
  private File getSelectedFile() {
    // The chooser and its certificate filter are built once and reused for every later selection
    // in this dialog.
    if(aJFileChooser==null) {
      aJFileChooser = new JFileChooser();
      aJFileChooser.setFileFilter(new CertifFileFilter(this));
    }
    aJFileChooser.setCurrentDirectory(currentFolder);
    // The radio sets the title; it cannot change after the first page, so the title matches the
    // kind of file being chosen.
    if(importCertRadio.isSelected()) {
      aJFileChooser.setDialogTitle(GuiUtils.getString("WT_CERTIMPORT_CERTFILE"));
    }
    else {
      aJFileChooser.setDialogTitle(GuiUtils.getString("WT_CERTIMPORT_PKCS12FILE"));
    }

    int returnVal = aJFileChooser.showOpenDialog(this);
    // If the user cancels, currentFolder is left unchanged and null is returned, and both callers
    // then do nothing.
    if(returnVal!=JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File selFile = aJFileChooser.getSelectedFile();
    // Remembers the parent folder so the next chooser opens in the same place.
    currentFolder = selFile.getParentFile();
    return selFile;
  }


  /**
   * Adds certificate file to the certificate list to be imported.
   */
  void addCertFileButt_actionPerformed(ActionEvent e) {
    File selFile = getSelectedFile();
    if(selFile==null) {
      return;
    }
    allCertFilePathsArr.add(selFile.getAbsolutePath());
    certFilesList.setListData(allCertFilePathsArr.toArray());
    // Add is disabled after each addition and re-enabled by valueChanged only when the list shows
    // no rows.
    addCertFileButt.setEnabled(false);
    // Finish is enabled here directly because adding a file does not change the selection and so
    // may not reach valueChanged.
    finishButt.setEnabled(true);
  }

  /**
   * Removes selected certificate file from the certificate list.
   */
  void removeCertButt_actionPerformed(ActionEvent e) {
    int selIndex = certFilesList.getSelectedIndex();
    // -1 means no row is selected, so nothing is removed.
    if(selIndex==-1) {
      return;
    }
    // Removing by position works because allCertFilePathsArr and the JList hold the same order.
    allCertFilePathsArr.remove(selIndex);
    certFilesList.setListData(allCertFilePathsArr.toArray());
  }


  /**
   * User selects PKCS12 file.
   */
  void selPCKS12FilePath_actionPerformed(ActionEvent e) {
    File selFile = getSelectedFile();
    if(selFile==null) {
      return;
    }
    // Only the text field is set; the user may also type the path there, and finishAll copies the
    // field's text.
    pkcs12FilePathTF.setText(selFile.getAbsolutePath());
  }

  /**
   * Shows the page belonging to the current level index.
   */
  void setLevelTitle() {
    // Besides switching the card, two pages set buttons: the certificate page disables Next
    // because Finish ends that path, and the PKCS12 password page enables Finish and disables Next
    // as the last step; other pages leave the buttons as they were.
    CardLayout cl = (CardLayout)cardPanel.getLayout();
    switch (levelIndex) {
      case LEVEL_SELECT_IMPORT:
        cl.show(cardPanel, "SELECT_IMPORT");
        break;
      case LEVEL_IMPORT_CHAIN:
        cl.show(cardPanel, "IMPORT_CHAIN");
        nextButt.setEnabled(false);
        break;
      case LEVEL_PCKS12_PASSWORD:
        cl.show(cardPanel, "PCKS12_PASSWORD");
        finishButt.setEnabled(true);
        nextButt.setEnabled(false);
        break;
      case LEVEL_IMPORT_PKCS12:
        cl.show(cardPanel, "IMPORT_PKCS12");
        break;
      case LEVEL_REPBOX_PASSWORD:
        cl.show(cardPanel, "REPBOX_PASSWORD");
        break;
    }
  }

  /**
   * Fetches values from the dialog and checks
   * if all required fields are filled.
   * @return true if the values of the current level are valid.
   */
  boolean fetchValues() {
    // Checks only the current page; on failure it shows a message and returns false, which keeps
    // both callers on that page.
    switch(levelIndex) {
      case LEVEL_SELECT_IMPORT:
        // The first page is the only one that stores a value instead of checking one.
        bInsertCerts = importCertRadio.isSelected();
        return true;
      case LEVEL_IMPORT_CHAIN:
        if(allCertFilePathsArr.isEmpty()) {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTIMPORT_NOCERTCHOSEN"));
          return false;
        }
        return true;
      case LEVEL_PCKS12_PASSWORD:
        if (pkcs12PasswordTF.getPassword().length == 0) {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTIMPORT_NOPKCS12PASSW"));
          return false;
        }
        return true;
      case LEVEL_IMPORT_PKCS12:
        // The text is trimmed, so a path made only of spaces counts as empty.
        if(pkcs12FilePathTF.getText().trim().length()==0) {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTIMPORT_NOPKCS12"));
          return false;
        }
        return true;
      case LEVEL_REPBOX_PASSWORD:
        if (repBoxPasswordTF.getPassword().length == 0) {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTIMPORT_BOXPASSWNOTCONFIRMED"));
          return false;
        }
        try {
          // The typed box password is hashed with AccessManager's Base64 hash and compared with
          // the logged user's stored hash; a typing error gives a different hash, which shows the
          // bad-password message and puts focus back on the field.
          String passHash = AccessManager.getInstance().getLoggedUser().passwordHash;
          String passHash2 = AccessManager.getHashBase64Encoded(new String(repBoxPasswordTF.getPassword()));
          if (passHash.equals(passHash2)) {
            return true;
          }
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTIMPORT_BADBOXPASSW"));
          repBoxPasswordTF.requestFocus();
          return false;
        }
        catch (Exception ex) {
          // Any exception while reading the logged user or hashing the password is reported, and
          // the wizard stays on this page.
          GuiUtils.error(this, ex, GuiUtils.getString("MSG_CERTIMPORT_PASSWNOTUSABLE"));
          return false;
        }
    }
    // Reached only when levelIndex is none of the five constants.
    return false;
  }

  /**
   * Finishes whole process of certificate import.
   */
  void finishButt_actionPerformed(ActionEvent e) {
    // Only the PKCS12 password page is checked here; on the certificate page, Finish depends on
    // the button state set by addCertFileButt_actionPerformed and valueChanged.
    if(levelIndex==LEVEL_PCKS12_PASSWORD) {
      if(!fetchValues()) {
        return;
      }
    }
    // finishAll must run before dispose so the getters hold the results when the modal call
    // returns.
    finishAll();
    setVisible(false);
    dispose();
  }

  /**
   * Goes to next step in the import process.
   */
  void nextButt_actionPerformed(ActionEvent e) {
    if(!fetchValues())
      return;
    // The first page goes to the box password page, which branches on bInsertCerts to the
    // certificate or PKCS12 file page, and the PKCS12 file page goes to its password page; the two
    // final pages have no case because Next is disabled there.
    switch(levelIndex) {
      case LEVEL_SELECT_IMPORT:
        levelIndex = LEVEL_REPBOX_PASSWORD;
        break;
      case LEVEL_IMPORT_PKCS12:
        levelIndex = LEVEL_PCKS12_PASSWORD;
        break;
      case LEVEL_REPBOX_PASSWORD:
        if(bInsertCerts) {
          levelIndex = LEVEL_IMPORT_CHAIN;
        }
        else {
          levelIndex = LEVEL_IMPORT_PKCS12;
        }
        break;
    }
    setLevelTitle();
  }

  /**
   * Finished whole import process.
   */
  void finishAll() {
    // Both PKCS12 values are read even for a certificate import; the path is taken without
    // trimming, and the password's char array is turned into a String.
    pkcs12FilePath = pkcs12FilePathTF.getText();
    passphrase = new String(pkcs12PasswordTF.getPassword());
    bCanceled = false;
  }

  /**
   * True unless Finish completed; check this before reading the other results.
   */
  public boolean getIsCanceled() {
    return bCanceled;
  }

  /*********************** implementing ListSelectionListener *********************/
  /**
   * Called when certificate list selection is changed.
   */
  public void valueChanged(ListSelectionEvent e) {
    // Ignores the intermediate events fired while a selection is still changing and reacts only to
    // the final state.
    if(e.getValueIsAdjusting())
      return;
    // getLastVisibleIndex is -1 when the list shows no rows, so Add comes back only for an empty
    // list; while any row is shown, Add is off, Finish is on and Next is off.
    if(certFilesList.getLastVisibleIndex()==-1) {
      addCertFileButt.setEnabled(true);
    }
    else {
      addCertFileButt.setEnabled(false);
      finishButt.setEnabled(true);
      nextButt.setEnabled(false);
    }
    // This runs after the block above, so an empty selection turns Finish off even when rows
    // exist; Remove follows whether a row is selected.
    if(certFilesList.isSelectionEmpty()) {
      removeCertButt.setEnabled(false);
      finishButt.setEnabled(false);
    }
    else {
      removeCertButt.setEnabled(true);
    }
  }
}

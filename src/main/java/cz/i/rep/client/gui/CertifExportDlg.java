/*
 * Runs a modal, card-based wizard that collects settings for exporting a certificate, either alone
 * as a DER file or with its chain as a password-protected PKCS#12 file. Next validates the current
 * step through fetchValues, advances levelIndex, and lets setLevelTitle show the matching card and
 * switch the buttons. The DER path goes type, file; the PKCS#12 path goes type, logged-in user's
 * password, file, PKCS#12 password. Finish validates the shown step, then finishAll stores type,
 * path and passphrase and clears bCanceled before the dialog is disposed.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CertifExportDlg extends JDialog
  {
  /**
   * Static, so every instance of the dialog opens the chooser in the folder of the last file
   * chosen; while null, JFileChooser uses its default directory.
   */
  private static File currentFolder = null;

  /**
   * Wizard steps held in levelIndex; the numbers are only compared, and the order of steps is set
   * in nextButt_actionPerformed.
   */
  static final int LEVEL_SELECT_EXPORT     = 1;
  static final int LEVEL_PCKS12_PASSWORD   = 2;
  static final int LEVEL_EXPORT_PKCS12_CERT = 3;
  static final int LEVEL_REPBOX_PASSWORD   = 4;

  /**
   * Has no card, so setLevelTitle leaves the current card shown when levelIndex reaches it.
   */
  static final int LEVEL_EXPORT_FINISH     = 5;

  /**
   * Values returned by getExportType, set by finishAll from the selected radio button.
   */
  public static final int EXPORT_TYPE_DER                   = 1;
  public static final int EXPORT_TYPE_PKCS12_SELECTED       = 2;
  public static final int EXPORT_TYPE_PKCS12_SELECTED_CHAIN = 3;

  JPanel panel1 = new JPanel();
  JPanel selectExportTypePanel = new JPanel();

  JPanel jPanel2 = new JPanel();
  JButton nextButt = new JButton();
  JButton cancelButt = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel cardPanel = new JPanel();
  CardLayout cardLayout1 = new CardLayout();

  JLabel jLabel1 = new JLabel();

  JPanel enterRepBoxPassPanel = new JPanel();
  JLabel jLabel5 = new JLabel();
  JPasswordField repBoxPasswordTF = new JPasswordField();

  JPanel enterPKCS12PassPanel = new JPanel();
  JLabel jLabel6 = new JLabel();
  JPasswordField pkcs12PasswordTF = new JPasswordField();

  JButton finishButt = new JButton();
  JPanel exportPCKS12CertPanel = new JPanel();
  JLabel certOrPKCS12Label = new JLabel();
  JTextField pkcs12FilePathTF = new JTextField();
  JButton selPCKS12FilePath = new JButton();
  JRadioButton exportPrivPublicKeyCertChainPKCS12Radio = new JRadioButton();
  JLabel jLabel2 = new JLabel();
  JPasswordField pkcs12Password2TF = new JPasswordField();

  JRadioButton exportCertRadio = new JRadioButton();

  JFileChooser aJFileChooser = null;

  JDialog parentFrm = null;
  int levelIndex = LEVEL_SELECT_EXPORT;

  /**
   * These keep their defaults until finishAll runs, so after a cancel the getters report DER, a
   * null path and a null passphrase.
   */
  int exportType = EXPORT_TYPE_DER;
  String pkcs12FilePath = null;
  String passphrase = null;

  /**
   * Captured when leaving the first step; picks the branch of the wizard and which buttons the
   * file step enables.
   */
  boolean bExportCertAsDer = false;

  /**
   * Only finishAll clears this; Cancel or closing the window leave it true.
   */
  boolean bCanceled = true;

  public CertifExportDlg(JDialog aParentFrm)
    {
    // Modal, so showing the dialog blocks the caller until it is hidden.
    super(aParentFrm, GuiUtils.getString("WT_CERTIF_EXPORT_DLG"), true);

    parentFrm = aParentFrm;

    // An exception while building the components is only printed; the dialog is still created with
    // whatever was laid out.
    try
      {
      jbInit();

      setSize(400, 350);
      setResizable(false);
      GuiUtils.centerOnScreen(this);
      GuiUtils.addESCButtonEvent(this);
      }
    catch(Exception ex)
      {
      ex.printStackTrace();
      }
    }
  /**
   * Lays out four cards with absolute positions inside a CardLayout panel, each added under the
   * name setLevelTitle shows, with Next, Finish and Cancel below; Finish starts disabled and only
   * setLevelTitle enables it.
   */
  void jbInit()
    throws Exception
    {
    panel1.setLayout(borderLayout1);

    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setPreferredSize(new Dimension(10, 40));

    selectExportTypePanel.setBorder(BorderFactory.createRaisedBevelBorder());
    selectExportTypePanel.setLayout(null);

    nextButt.setText(GuiUtils.getString("BT_CERTEXPORTDLG_NEXT"));
    nextButt.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){nextButt_actionPerformed(e); } });
    cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
    cancelButt.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){cancelButt_actionPerformed(e); } });
    exportCertRadio.setText(GuiUtils.getString("BT_CERTEXPORTDLG_SELECTEDCERT"));
    exportCertRadio.setBounds(new Rectangle(16, 39, 330, 25));
    cardPanel.setLayout(cardLayout1);

    jLabel1.setText(GuiUtils.getString("MSG_CERTEXPORTDLG_CHOOSEEXPORTYPE"));
    jLabel1.setBounds(new Rectangle(12, 12, 279, 17));
    enterRepBoxPassPanel.setLayout(null);
    enterRepBoxPassPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    jLabel5.setText(GuiUtils.getString("MSG_CERTEXPORTDLG_CONFIRMPASSW"));
    jLabel5.setBounds(new Rectangle(12, 12, 312, 17));
    repBoxPasswordTF.setBounds(new Rectangle(16, 37, 149, 21));
    jLabel6.setText(GuiUtils.getString("MSG_CERTEXPORTDLG_CHOOSENEWPKCS12PASSW"));
    jLabel6.setBounds(new Rectangle(12, 12, 385, 17));
    enterPKCS12PassPanel.setLayout(null);
    enterPKCS12PassPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    pkcs12PasswordTF.setBounds(new Rectangle(12, 41, 149, 21));
    finishButt.setEnabled(false);
    finishButt.setText(GuiUtils.getString("BT_CERTEXPORTDLG_FINISH"));
    finishButt.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){finishButt_actionPerformed(e); } });
    exportPCKS12CertPanel.setLayout(null);
    exportPCKS12CertPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    certOrPKCS12Label.setBounds(new Rectangle(12, 12, 331, 17));
    pkcs12FilePathTF.setBounds(new Rectangle(12, 40, 275, 21));
    selPCKS12FilePath.setText(GuiUtils.getString("BT_3DOTS"));
    selPCKS12FilePath.setBounds(new Rectangle(302, 37, 48, 27));
    selPCKS12FilePath.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e){selPCKS12FilePath_actionPerformed(e); } });
    exportPrivPublicKeyCertChainPKCS12Radio.setText(GuiUtils.getString("TX_CERTEXPORTDLG_SELECTEDCERTWITHCHAIN"));
    exportPrivPublicKeyCertChainPKCS12Radio.setBounds(new Rectangle(16, 72, 371, 25));
    jLabel2.setText(GuiUtils.getString("TX_CERTEXPORTDLG_CONFIRMPASSW"));
    jLabel2.setBounds(new Rectangle(12, 77, 261, 17));
    pkcs12Password2TF.setBounds(new Rectangle(12, 103, 149, 21));
    selectExportTypePanel.add(jLabel1, null);
    selectExportTypePanel.add(exportCertRadio, null);
    selectExportTypePanel.add(exportPrivPublicKeyCertChainPKCS12Radio, null);
    panel1.add(jPanel2,  BorderLayout.SOUTH);
    jPanel2.add(nextButt, null);
    jPanel2.add(finishButt, null);
    jPanel2.add(cancelButt, null);
    panel1.add(cardPanel, BorderLayout.CENTER);
    cardPanel.add(selectExportTypePanel, "SELECT_EXPORT");
    cardPanel.add(enterRepBoxPassPanel, "REPBOX_PASSWORD");
    enterRepBoxPassPanel.add(jLabel5, null);
    enterRepBoxPassPanel.add(repBoxPasswordTF, null);
    cardPanel.add(enterPKCS12PassPanel, "PCKS12_PASSWORD");
    enterPKCS12PassPanel.add(jLabel6, null);
    enterPKCS12PassPanel.add(pkcs12PasswordTF, null);
    enterPKCS12PassPanel.add(jLabel2, null);
    enterPKCS12PassPanel.add(pkcs12Password2TF, null);
    cardPanel.add(exportPCKS12CertPanel, "EXPORT_PKCS12_CERT");
    exportPCKS12CertPanel.add(certOrPKCS12Label, null);
    exportPCKS12CertPanel.add(pkcs12FilePathTF, null);
    exportPCKS12CertPanel.add(selPCKS12FilePath, null);

    // Grouping makes the choice exclusive, so exportCertRadio.isSelected() alone tells a DER
    // export from a PKCS#12 one, here and in the file filter.
    ButtonGroup aButtonGroup = new ButtonGroup();
    aButtonGroup.add(exportCertRadio);
    aButtonGroup.add(exportPrivPublicKeyCertChainPKCS12Radio);
    exportCertRadio.setSelected(true);

    this.setLevelTitle();
    getContentPane().add(panel1, BorderLayout.CENTER);
    }

  public String getPassphrase()
    {
    return passphrase;
    }

  public String getPKCS12OrCertFilePath()
    {
    return pkcs12FilePath;
    }

  void cancelButt_actionPerformed(ActionEvent e)
    {
    this.setVisible(false);
    this.dispose();
    }

  public int getExportType()
    {
    return exportType;
    }

  /**
   * Shows a save dialog and returns the chosen file, or null when the user does not approve or
   * nothing is selected. The chooser is built once and reused, with a filter that reads this
   * dialog's radio buttons.
   */
  private File getSelectedFile()
    {
    if (aJFileChooser == null)
      {
      aJFileChooser = new JFileChooser();
      aJFileChooser.setFileFilter(new CertifFileFilter(this));
      }

    aJFileChooser.setCurrentDirectory(currentFolder);
    if (exportCertRadio.isSelected())
      aJFileChooser.setDialogTitle(GuiUtils.getString("WT_CERTEXPORTDLG_CERT"));
    else
      aJFileChooser.setDialogTitle(GuiUtils.getString("WT_CERTEXPORTDLG_PKSC12"));

    int returnVal = aJFileChooser.showSaveDialog(this);
    if(returnVal != JFileChooser.APPROVE_OPTION)
      return null;

    File selFile = aJFileChooser.getSelectedFile();
    if (selFile == null)
      return null;

    // Adds .crt or .p12 only when the whole absolute path has no dot: "/home/u/key" becomes
    // "/home/u/key.p12", but "/home/u/my.dir/key" is left as is. finishAll appends the extension
    // again if it is still missing.
    if (selFile.getAbsolutePath().indexOf(".") == -1)
      {
      if (exportCertRadio.isSelected())
        selFile = new File(selFile.getAbsolutePath().concat(".crt"));
      else
        selFile = new File(selFile.getAbsolutePath().concat(".p12"));
      }

    // Remembered for the next chooser, also in later dialogs.
    currentFolder = selFile.getParentFile();

    return selFile;
    }

  void selPCKS12FilePath_actionPerformed(ActionEvent e)
    {
    File selFile = getSelectedFile();
    if (selFile == null)
      return;
    pkcs12FilePathTF.setText(selFile.getAbsolutePath());
    }

  /**
   * Shows the card for levelIndex. Buttons are only switched toward Finish: the PKCS#12 password
   * step and the DER file step enable Finish and disable Next, and nothing re-enables Next.
   */
  void setLevelTitle()
    {
    CardLayout cl = (CardLayout)(cardPanel.getLayout());

    switch(levelIndex)
      {
      case LEVEL_SELECT_EXPORT:
        cl.show(cardPanel, "SELECT_EXPORT");
	      break;
      case LEVEL_PCKS12_PASSWORD:
        cl.show(cardPanel, "PCKS12_PASSWORD");
        finishButt.setEnabled(true);
        nextButt.setEnabled(false);
	      break;

      case LEVEL_EXPORT_PKCS12_CERT:
        cl.show(cardPanel, "EXPORT_PKCS12_CERT");
        if (bExportCertAsDer)
          {
          finishButt.setEnabled(true);
          nextButt.setEnabled(false);
          }

        break;
      case LEVEL_REPBOX_PASSWORD:
        cl.show(cardPanel, "REPBOX_PASSWORD");
        break;
      }
    }

  /**
   * Validates and reads the inputs of the current step. It shows a message and returns false when
   * the user must stay on that step. Both Next and Finish call it before acting.
   */
  boolean fetchValues()
    {
    switch(levelIndex)
      {
      case LEVEL_SELECT_EXPORT:
        bExportCertAsDer = exportCertRadio.isSelected();
        return true;
      case LEVEL_PCKS12_PASSWORD:
        // Checks run in the order empty, mismatch, length, so "abcd" typed twice is rejected only
        // as too short, while a matching five-character password passes.
        if (pkcs12PasswordTF.getPassword().length == 0)
          {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTEXPORTDLG_PASSWNOTENTERED"));
          return false;
          }
        if (!new String(pkcs12PasswordTF.getPassword()).equals(new String(pkcs12Password2TF.getPassword())))
          {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTEXPORTDLG_PASSWNOTCONFIRMED"));
          return false;
          }
        if (pkcs12PasswordTF.getPassword().length < 5)
          {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTEXPORTDLG_PASSWTOOSHORT"));
          return false;
          }
        return true;
      case LEVEL_EXPORT_PKCS12_CERT:
        if (pkcs12FilePathTF.getText().trim().length() == 0)
          {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTEXPORTDLG_OUTCERTFILENOTCHOSEN"));
          return false;
          }
        return true;
      case LEVEL_REPBOX_PASSWORD:
        if (repBoxPasswordTF.getPassword().length == 0)
          {
          GuiUtils.message(this, GuiUtils.getString("MSG_CERTEXPORTDLG_BOXPASSWNOTCONFIRMED"));
          return false;
          }

        try
          {
          // Accepts only when the Base64 hash of the typed password equals the stored hash of the
          // logged-in user; any exception while getting the user or hashing is reported and keeps
          // the step.
          final String passHash = AccessManager.getInstance().getLoggedUser().passwordHash;
          final String passHash2 = AccessManager.getHashBase64Encoded(new String(repBoxPasswordTF.getPassword()));

          if (passHash.equals(passHash2))
            return true;

          GuiUtils.message(this, GuiUtils.getString("MSG_CERTEXPORTDLG_BADBOXPASSW"));
          repBoxPasswordTF.requestFocus();
          return false;
          }
        catch(Exception ex)
          {
          GuiUtils.error(this, ex, GuiUtils.getString("MSG_CERTEXPORTDLG_CANTUSEPASSW"));
          return false;
          }
      default:
        return false;
      }
    }

  /**
   * Validates only the step currently shown; earlier steps count as checked because Next accepted
   * them.
   */
  void finishButt_actionPerformed(ActionEvent e)
    {
    if (!fetchValues())
      return;

    finishAll();
    this.setVisible(false);
    dispose();
    }

  /**
   * Moves levelIndex only after fetchValues accepts the step, then lets setLevelTitle show the new
   * card.
   */
  void nextButt_actionPerformed(ActionEvent e)
    {
    if (!fetchValues())
	    return;

    switch(levelIndex)
      {
      case LEVEL_SELECT_EXPORT:
        if (bExportCertAsDer)
          {
	  levelIndex = LEVEL_EXPORT_PKCS12_CERT;
	  // The file card is shared by both paths; only this label text differs.
	  certOrPKCS12Label.setText(GuiUtils.getString("MSG_CERTEXPORTDLG_CHOOSEOUTDERFILE"));
          }
        else
          levelIndex = LEVEL_REPBOX_PASSWORD;
        break;
      case LEVEL_PCKS12_PASSWORD:
        levelIndex = LEVEL_EXPORT_FINISH;
        break;
      case LEVEL_EXPORT_PKCS12_CERT:
        if (bExportCertAsDer)
          levelIndex = LEVEL_EXPORT_FINISH;
        else
          levelIndex = LEVEL_PCKS12_PASSWORD;
        break;
      case LEVEL_REPBOX_PASSWORD:
        levelIndex = LEVEL_EXPORT_PKCS12_CERT;
	certOrPKCS12Label.setText(GuiUtils.getString("MSG_CERTEXPORTDLG_CHOOSEOUTPKCS12FILE"));
        break;
      }
    setLevelTitle();
    }

  /**
   * Stores the results read by the public getters and marks the dialog as not canceled. A missing
   * extension is appended: "cert" becomes "cert.crt" for a DER export, and "cert.p12" chosen for
   * DER becomes "cert.p12.crt".
   */
  void finishAll()
    {
    if (exportCertRadio.isSelected())
      exportType = EXPORT_TYPE_DER;
    else
    if (exportPrivPublicKeyCertChainPKCS12Radio.isSelected())
      exportType = EXPORT_TYPE_PKCS12_SELECTED_CHAIN;

      // Runs for both radio choices despite its indentation.
      pkcs12FilePath = pkcs12FilePathTF.getText();

    if (exportCertRadio.isSelected() && !pkcs12FilePath.endsWith(".crt"))
      pkcs12FilePath = pkcs12FilePath + ".crt";
    if (!exportCertRadio.isSelected() && !pkcs12FilePath.endsWith(".p12"))
      pkcs12FilePath = pkcs12FilePath + ".p12";
    // Read for DER exports too, where the PKCS#12 password card is never shown.
    passphrase = new String(pkcs12PasswordTF.getPassword());
    bCanceled = false;
    }

  public boolean getIsCanceled()
    {
    return bCanceled;
    }
  }

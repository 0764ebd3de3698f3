/*
 * Modal dialog that shows one contact record in three tabs: a read-only summary, editable text
 * fields and a table with the record's certificate. The constructors build the widgets with
 * jbInit, then size and center the window with jbInitRest. initValues pushes the record into the
 * summary labels, and optionally the text fields, then refreshes the certificate table.
 * fetchStateValues copies the field text back into the record and rejects a blank box name. Tab
 * switches and OK both run fetchStateValues, but only OK publishes the record through
 * getRepAddressCln. The update button replaces the record with one fetched over SOAP.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.cryptoutils.CertUtils;
import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.common.RepAddress;
import cz.i.rep.common.RepAddressCln;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for dispaying and editing contact information
 */
public class ContactDlg
  extends JDialog
  implements MouseListener, ListSelectionListener, ChangeListener
{
  JPanel panel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton okButt = new JButton();
  JButton cancelButt = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel summaryPanel = null;
  JPanel personalPanel = new JPanel();
  JPanel digitalIDPanel = new JPanel();
  JLabel repNameLabel = new JLabel();
  JLabel displayedNameLabel = new JLabel();
  JLabel companyNameLabel = new JLabel();
  JLabel contactNameLabel = new JLabel();
  JLabel contactPhoneLabel = new JLabel();
  JLabel contactEmailLabel = new JLabel();
  JLabel commentLabel = new JLabel();
  JLabel icoLabel = new JLabel();
  JTextField contactNameTF = new JTextField();
  JTextField displayedNameTF = new JTextField();
  JTextField phoneMobileTF = new JTextField();
  JTextField phoneCompanyTF = new JTextField();
  JTextField companyNameTF = new JTextField();
  JTextField repNameTF = new JTextField();
  JTextArea commentTA = new JTextArea();
  JTextField contactEmailTF = new JTextField();
  JLabel jLabel4 = new JLabel();
  JTextField icoTF = new JTextField();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel7 = new JLabel();
  JLabel jLabel8 = new JLabel();
  JLabel jLabel9 = new JLabel();
  JLabel jLabel11 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JPanel jPanel4 = new JPanel();
  JTable certifTable = new JTable();
  JButton editButt = new JButton();
  Border border1;
  TitledBorder titledBorder1;
  JButton exportButt = new JButton();
  JFrame parentFrm = null;
  JDialog parentDlg = null;
  /**
   * Working record that fields and labels are read from and written to; the JFrame constructor
   * stores a copy, the JDialog constructor stores the caller's object itself, so text written on
   * tab switches reaches that object even if the dialog is then cancelled.
   */
  RepAddressCln repAddressCln = null;
  /**
   * Result handed out by getRepAddressCln; assigned only in okButt_actionPerformed after
   * validation passes, so it stays null after Cancel.
   */
  RepAddressCln repAddressCln2 = null;
  /**
   * Holds zero or one CertifInfo row, filled by updateCertifTable from the record's certificate
   * bytes.
   */
  final CertifTableModel certifTableModel = new CertifTableModel(false);
  /**
   * Created lazily on the first export and then reused, so later exports open in the directory
   * chosen last time.
   */
  JFileChooser aJFileChooser = null;
  JButton updateButt = new JButton();

  /**
   * A null record starts an empty new one; otherwise a copy is edited and the caller's object is
   * untouched. Setup exceptions are only printed, leaving a partly built dialog.
   */
  public ContactDlg(JFrame parentFrm, RepAddressCln repAddressCln)
  {
    super(parentFrm, GuiUtils.getString("WT_CONTACT_INFO_DLG"), true);
    this.parentFrm = parentFrm;
    if (repAddressCln == null) {
      this.repAddressCln = new RepAddressCln();
    } else {
      this.repAddressCln = repAddressCln.getCopy();
    }
    try {
      jbInit();
      jbInitRest();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Unlike the JFrame variant, the record is not copied; if it is null, initValues and
   * fetchStateValues return at once, so OK never closes the dialog and only Cancel does.
   */
  public ContactDlg(JDialog parentDlg, RepAddressCln repAddressCln)
  {
    super(parentDlg, GuiUtils.getString("WT_CONTACT_INFO_DLG"), true);
    this.parentDlg = parentDlg;
    this.repAddressCln = repAddressCln;
    try {
      jbInit();
      jbInitRest();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * The size is fixed and resizing is off because the personal and certificate tabs use absolute
   * bounds; this must run after jbInit so centering uses the final size.
   */
  void jbInitRest()
  {
    setSize(650, 380);
    setResizable(false);
    GuiUtils.centerOnScreen(this);
    GuiUtils.addESCButtonEvent(this);
  }

  //Component initialization
  void jbInit() throws Exception
  {
    border1 = new EtchedBorder(0, Color.white,new Color(134, 134, 134));
    titledBorder1 = new TitledBorder(border1, "Certifikáty příjemce");
    panel1.setLayout(borderLayout1);
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setPreferredSize(new Dimension(10, 40));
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
    summaryPanel = buildSummaryPanel();
    // With a null layout every child is placed only by the setBounds rectangles below; moving or
    // widening a field means editing its coordinates and those of its neighbours.
    personalPanel.setLayout(null);
    digitalIDPanel.setLayout(null);
    jLabel1.setText(GuiUtils.getString("TX_CONTACTDLG_CONTACTPERSON"));
    jLabel1.setBounds(new Rectangle(288, 64, 172, 17));
    contactNameTF.setBounds(new Rectangle(288, 85, 179, 21));
    jLabel3.setText(GuiUtils.getString("TX_CONTACTDLG_DISPLAYNAME"));
    jLabel3.setBounds(new Rectangle(323, 11, 114, 17));
    displayedNameTF.setBounds(new Rectangle(321, 33, 304, 21));
    jLabel5.setText(GuiUtils.getString("TX_CONTACTDLG_GSM"));
    jLabel5.setBounds(new Rectangle(480, 115, 137, 17));
    phoneMobileTF.setBounds(new Rectangle(480, 135, 145, 21));
    jLabel7.setText(GuiUtils.getString("TX_CONTACTDLG_TEL"));
    jLabel7.setBounds(new Rectangle(480, 64, 121, 17));
    phoneCompanyTF.setBounds(new Rectangle(482, 85, 143, 21));
    jLabel8.setText(GuiUtils.getString("TX_CONTACTDLG_COMPANY"));
    jLabel8.setBounds(new Rectangle(6, 64, 144, 17));
    companyNameTF.setBounds(new Rectangle(6, 85, 273, 21));
    jLabel9.setText(GuiUtils.getString("TX_CONTACTDLG_BOX"));
    jLabel9.setBounds(new Rectangle(6, 11, 122, 17));
    repNameTF.setBounds(new Rectangle(6, 33, 304, 21));
    repNameTF.setEditable(false);
    jLabel11.setText(GuiUtils.getString("TX_CONTACTDLG_COMMENT"));
    jLabel11.setBounds(new Rectangle(6, 167, 96, 17));
    jScrollPane1.setBounds(new Rectangle(6, 186, 619, 95));
    jLabel2.setText(GuiUtils.getString("TX_CONTACTDLG_EMAIL"));
    jLabel2.setBounds(new Rectangle(167, 115, 112, 17));
    contactEmailTF.setBounds(new Rectangle(167, 135, 300, 21));
    jScrollPane2.setBounds(new Rectangle(16, 28, 459, 83));
    jPanel4.setBorder(titledBorder1);
    jPanel4.setBounds(new Rectangle(11, 12, 617, 131));
    jPanel4.setLayout(null);
    editButt.setText(GuiUtils.getString("BT_CONTACTDLG_EDIT"));
    editButt.setBounds(new Rectangle(489, 30, 106, 27));
    editButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editButt_actionPerformed(e);
      }
    });
    jLabel4.setText(GuiUtils.getString("TX_CONTACTDLG_COMPANYID"));
    jLabel4.setBounds(new Rectangle(6, 115, 133, 17));
    icoTF.setBounds(new Rectangle(6, 135, 151, 21));
    exportButt.setEnabled(false);
    exportButt.setText(GuiUtils.getString("BT_CONTACTDLG_EXPORT"));
    exportButt.setBounds(new Rectangle(489, 64, 106, 27));
    exportButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportButt_actionPerformed(e);
      }
    });
    updateButt.setText(GuiUtils.getString("BT_CONTACTDLG_UPDATECERT"));
    // Read once at construction; the button does not follow later changes of that REPClient
    // setting.
    updateButt.setEnabled(REPClient.getInstance().getUpdateCenterAfterLogin());
    updateButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateButt_actionPerformed(e);
      }
    });
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(okButt, null);
    jPanel2.add(cancelButt, null);
    jPanel2.add(updateButt, null);
    panel1.add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(summaryPanel, GuiUtils.getString("TX_CONTACTDLG_SUMMARYTAB"));
    jTabbedPane1.add(personalPanel,GuiUtils.getString("TX_CONTACTDLG_BOXTAB"));
    jTabbedPane1.add(digitalIDPanel,GuiUtils.getString("TX_CONTACTDLG_CERTIFSTAB"));
    digitalIDPanel.add(jPanel4, null);
    jPanel4.add(jScrollPane2, null);
    jPanel4.add(editButt, null);
    jPanel4.add(exportButt, null);
    jScrollPane2.getViewport().add(certifTable, null);
    personalPanel.add(repNameTF, null);
    personalPanel.add(jLabel9, null);
    personalPanel.add(jLabel11, null);
    personalPanel.add(jScrollPane1, null);
    jScrollPane1.getViewport().add(commentTA, null);
    personalPanel.add(companyNameTF, null);
    personalPanel.add(jLabel8, null);
    personalPanel.add(jLabel4, null);
    personalPanel.add(icoTF, null);
    personalPanel.add(jLabel1, null);
    personalPanel.add(contactNameTF, null);
    personalPanel.add(jLabel5, null);
    personalPanel.add(phoneMobileTF, null);
    personalPanel.add(contactEmailTF, null);
    personalPanel.add(jLabel7, null);
    personalPanel.add(jLabel3, null);
    personalPanel.add(displayedNameTF, null);
    personalPanel.add(phoneCompanyTF, null);
    personalPanel.add(jLabel2, null);
    // The editable tab is selected before this dialog becomes the change listener, so this initial
    // switch does not run fetchStateValues on still-empty fields.
    jTabbedPane1.setSelectedIndex(1);
    jTabbedPane1.addChangeListener(this);
    // Edit and export become usable only through valueChanged once a certificate row is selected.
    editButt.setEnabled(false);
    // Fills both labels and text fields and loads the table model; createCertifTable runs
    // afterwards, so the table is attached to a model that already holds its row.
    initValues(true);
    this.getContentPane().add(panel1, BorderLayout.CENTER);
    createCertifTable();
  }

  /**
   * Builds the summary tab with LabeledPairLayout, adding bold caption labels with the "label"
   * constraint, each followed by the matching shared label field with "field". initValues later
   * sets those shared fields' text.
   */
  JPanel buildSummaryPanel()
  {
    JPanel p = new JPanel();
    p.setLayout(new LabeledPairLayout());
    p.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    JLabel repNameLabelD = new JLabel(GuiUtils.getString("TX_CONTACTDLG_SUMMARY_BOX"),SwingConstants.RIGHT);
    JLabel displayedNameLabelD = new JLabel(GuiUtils.getString("TX_CONTACTDLG_SUMMARY_DISPLAY"),SwingConstants.RIGHT);
    JLabel companyNameLabelD = new JLabel(GuiUtils.getString("TX_CONTACTDLG_SUMMARY_COMPANY"),SwingConstants.RIGHT);
    JLabel contactNameLabelD = new JLabel(GuiUtils.getString("TX_CONTACTDLG_SUMMARY_CONTACTPERSON"),SwingConstants.RIGHT);
    JLabel contactPhoneLabelD = new JLabel(GuiUtils.getString("TX_CONTACTDLG_SUMMARY_TEL"),SwingConstants.RIGHT);
    JLabel contactEmailLabelD = new JLabel(GuiUtils.getString("TX_CONTACTDLG_SUMMARY_EMAIL"),SwingConstants.RIGHT);
    JLabel commentLabelD = new JLabel(GuiUtils.getString("TX_CONTACTDLG_SUMMARY_COMMENT"),SwingConstants.RIGHT);
    JLabel icoLabelD = new JLabel(GuiUtils.getString("TX_CONTACTDLG_SUMMARY_COMPANYID"),SwingConstants.RIGHT);

    // One bold font, derived from the first caption, is shared by all captions.
    Font f = repNameLabelD.getFont().deriveFont(Font.BOLD);
    repNameLabelD.setFont(f);
    displayedNameLabelD.setFont(f);
    companyNameLabelD.setFont(f);
    contactNameLabelD.setFont(f);
    contactPhoneLabelD.setFont(f);
    contactEmailLabelD.setFont(f);
    commentLabelD.setFont(f);
    icoLabelD.setFont(f);

    p.add(repNameLabelD,"label");
    p.add(repNameLabel,"field");
    p.add(displayedNameLabelD,"label");
    p.add(displayedNameLabel,"field");
    p.add(companyNameLabelD,"label");
    p.add(companyNameLabel,"field");
    p.add(contactNameLabelD,"label");
    p.add(contactNameLabel,"field");
    p.add(contactPhoneLabelD,"label");
    p.add(contactPhoneLabel,"field");
    p.add(contactEmailLabelD,"label");
    p.add(contactEmailLabel,"field");
    p.add(commentLabelD,"label");
    p.add(commentLabel,"field");
    p.add(icoLabelD,"label");
    p.add(icoLabel,"field");

    return p;
  }

  /**
   * A blank box name makes fetchStateValues show a message and return false, so the dialog stays
   * open and no result is published.
   */
  void okButt_actionPerformed(ActionEvent e)
  {
    if(!fetchStateValues()) return;
    repAddressCln2 = repAddressCln;
    setVisible( false);
    dispose();
  }

  void cancelButt_actionPerformed(ActionEvent e)
  {
    setVisible(false);
    dispose();
  }

// ********************** mouse listeners *****************************
  public void mouseClicked(MouseEvent e)
  {
    // Only a left-button double-click is handled; single clicks just change the selection.
    if(e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e)) return;
    if(e.getSource() == certifTable)
    {
      // Selects the clicked row so editButt_actionPerformed opens the details of that row, not of
      // an earlier selection.
      int row = certifTable.rowAtPoint(e.getPoint());
      certifTable.setRowSelectionInterval(row, row);
      editButt_actionPerformed(null);
      return;
    }
  }
  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  public void valueChanged(ListSelectionEvent e)
  {
    // Intermediate events while the user is still dragging the selection are skipped; only the
    // final state toggles the buttons.
    if(e.getValueIsAdjusting()) return;
    ListSelectionModel lsm = (ListSelectionModel)e.getSource();

    if(lsm == certifTable.getSelectionModel())
    {
      if(lsm.isSelectionEmpty())
      {
        editButt.setEnabled(false);
        exportButt.setEnabled(false);
      }
      else
      {
        editButt.setEnabled(true);
        exportButt.setEnabled(true);
      }
    }
  }

  /**
   * Installs the model and table setup first, then the selection and mouse listeners. Single
   * selection matches the edit and export actions, which act on one row.
   */
  void createCertifTable()
  {
    GuiUtils.setJTable(certifTable, certifTableModel);
    certifTableModel.setupTable(certifTable);
    certifTable.getSelectionModel().addListSelectionListener(this);
    certifTable.addMouseListener(this);
    certifTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

  }

  /**
   * Null unless the dialog was closed with OK after passing validation.
   */
  public RepAddressCln getRepAddressCln()
  {
    return repAddressCln2;
  }

  /**
   * Every tab switch first copies the fields into the record. On failure it forces the editable
   * tab back. On success it refreshes only the summary labels and table, so text still being typed
   * in the fields is not overwritten.
   */
  public void stateChanged(ChangeEvent e)
  {
    if(e.getSource() != jTabbedPane1) return;
    if(!fetchStateValues()) jTabbedPane1.setSelectedIndex(1);
    else initValues(false);
  }

  /**
   * All setters run before the check, so the record already holds the edited text even when false
   * is returned. The check uses trimmed text, but the stored values keep their spaces. A blank
   * display name is replaced by the box name, e.g. box "box1" with display "  " stores display
   * "box1".
   */
  boolean fetchStateValues()
  {
    if(repAddressCln == null) return false;
    repAddressCln.setRepName(repNameTF.getText());
    repAddressCln.setDisplayedName(displayedNameTF.getText());
    repAddressCln.setCompanyName(companyNameTF.getText());
    repAddressCln.setContactName(contactNameTF.getText());
    repAddressCln.setContactGSM(phoneMobileTF.getText());
    repAddressCln.setContactPhone(phoneCompanyTF.getText());
    repAddressCln.setContactEmail(contactEmailTF.getText());
    repAddressCln.setComment(commentTA.getText());
    repAddressCln.setIco(icoTF.getText());
    if(repAddressCln.getRepName().trim().length() == 0)
    {
      GuiUtils.message(this, GuiUtils.getString("MSG_CONTACTDLG_EMPTYREPADDRESS"));
      return false;
    }

    if(repAddressCln.getDisplayedName().trim().length() == 0)
    {
      repAddressCln.setDisplayedName(repAddressCln.getRepName());
    }

    return true;
  }
  
  
  
  /**
   * With bInitTF true, the text fields are overwritten from the record as well, discarding unsaved
   * typing; false refreshes only the summary labels. Both paths end by rebuilding the certificate
   * table.
   */
  void initValues(boolean bInitTF)
  {
    if(repAddressCln == null) return;
    repNameLabel.setText(repAddressCln.getRepName());
    displayedNameLabel.setText(repAddressCln.getDisplayedName());
    companyNameLabel.setText(repAddressCln.getCompanyName());
    contactNameLabel.setText(repAddressCln.getContactName());
    contactPhoneLabel.setText(repAddressCln.getContactPhone());
    contactEmailLabel.setText(repAddressCln.getContactEmail());
    // Reads the comment field directly, unlike the getter used for the text area below.
    commentLabel.setText(repAddressCln.comment);
    icoLabel.setText(repAddressCln.getIco());
    if(bInitTF)
    {
      repNameTF.setText(repAddressCln.getRepName());
      displayedNameTF.setText(repAddressCln.getDisplayedName());
      companyNameTF.setText(repAddressCln.getCompanyName());
      contactNameTF.setText(repAddressCln.getContactName());
      phoneMobileTF.setText(repAddressCln.getContactGSM());
      phoneCompanyTF.setText(repAddressCln.getContactPhone());
      contactEmailTF.setText(repAddressCln.getContactEmail());
      commentTA.setText(repAddressCln.getComment());
      icoTF.setText(repAddressCln.getIco());
    }
    updateCertifTable();
  }

  /**
   * Empties the table when there is no record or no certificate; otherwise it parses the bytes
   * with CertUtils into a single row. A parse error is reported and leaves the table's previous
   * content in place.
   */
  private void updateCertifTable()
  {
    if(repAddressCln == null || repAddressCln.getCertificate() == null)
    {
      certifTableModel.removeData();
      return;
    }
    CertInfo aCertInfo = null;
    try
    {
      aCertInfo = new CertUtils().getCertInfo(repAddressCln.getCertificate());
      CertifInfo aCertifInfo = new CertifInfo(aCertInfo);
      // The raw bytes are kept in the row so export can write them unchanged.
      aCertifInfo.certBytes = repAddressCln.getCertificate();
      ArrayList arr = new ArrayList();
      arr.add(aCertifInfo);
      certifTableModel.setData(arr);
    }
    catch(Exception ex)
    {
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTDLG_CANTSHOWCERT"));
    }
  }
  
  /**
   * Called by the button and by a double-click (with a null event); does nothing without a
   * selected row, otherwise opens CertifInfoDlg with that row's data.
   */
  void editButt_actionPerformed(ActionEvent e)
  {
    int selRow = certifTable.getSelectedRow();
    if(selRow == -1) return;
    CertifInfoDlg dlg = new CertifInfoDlg(this);
    dlg.setData((CertifInfo)certifTableModel.get(selRow));
    dlg.setVisible(true);
  }
  
  /**
   * Writes the selected row's raw certificate bytes through AccessManager. A cancelled chooser
   * ends quietly, and a save failure is reported in an error message.
   */
  void exportButt_actionPerformed(ActionEvent e)
  {
    int selRow = certifTable.getSelectedRow();
    if(selRow == -1) return;
    File selFile = getSelectedFile();
    if(selFile == null) return;
    
    try
    {
      CertifInfo aCertifInfo = (CertifInfo)certifTableModel.get(selRow);
      AccessManager.saveCertBytes(aCertifInfo.certBytes, selFile);
    }
    catch(Exception ex)
    {
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTDLG_CANTSAVECHOSENCERT"));
    }
    
  }

  /**
   * Returns null when the save dialog is not approved. ".crt" is appended only when the whole
   * absolute path has no dot, so "/home/u/cert" becomes "/home/u/cert.crt", while "/home/u.b/cert"
   * is returned as it is.
   */
  private File getSelectedFile()
  {
    if(aJFileChooser == null)
    {
      aJFileChooser = new JFileChooser();
      aJFileChooser.setFileFilter(new CertFileFilter(this));
    }
    aJFileChooser.setDialogTitle(GuiUtils.getString("WT_CONTACTDLG_CERT"));
    int returnVal = aJFileChooser.showSaveDialog(this);
    if(returnVal != JFileChooser.APPROVE_OPTION) return null;
    File selFile = aJFileChooser.getSelectedFile();
    if(selFile == null) return null;
    if(selFile.getAbsolutePath().indexOf(".") == -1)
    {
      selFile = new File(selFile.getAbsolutePath().concat(".crt"));
    }
    return selFile;
  }
  
  /**
   * Runs only after the user answers OK. The lookup uses the box name stored in the record, not
   * unsaved text in the field.
   */
  void updateButt_actionPerformed(ActionEvent e)
  {
    if(GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_CONTACTDLG_MAKEUPDATE")) != JOptionPane.OK_OPTION)
    {
      return;
    }
    
    try
    {
      showWaitCursor();
      REPClient.getInstance().initProxyServer();
      RepAddress aRepAddress = SOAPDataProvider.getRepAddress(repAddressCln.getRepName());
      // The server record replaces the working one, so a record passed in by the JDialog
      // constructor is no longer the object being edited. The local id, directory id, comment and
      // display name are carried over because they come from the previous record, not from the
      // server.
      RepAddressCln aRepAddressCln = repAddressCln;
      repAddressCln = new RepAddressCln(aRepAddress);
      
      repAddressCln.setId(aRepAddressCln.getId());
      repAddressCln.idRepDir = aRepAddressCln.idRepDir;
      repAddressCln.setComment(aRepAddressCln.getComment());
      repAddressCln.setDisplayedName(aRepAddressCln.getDisplayedName());

      // Overwrites the text fields with the fetched values, discarding any unsaved edits.
      initValues(true);
      updateCertifTable();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTDLG_CANTUPDATECONTACT"));
    }
    finally
    {
      // The default cursor comes back even when the proxy setup or fetch throws.
      endWaitCursor();
    }
  }
  
  /**
   * Public so callers can mark long work on this dialog; endWaitCursor must follow to restore the
   * default cursor.
   */
  public void showWaitCursor()
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  
  public void endWaitCursor()
  {
    setCursor(Cursor.getDefaultCursor());
  }

}

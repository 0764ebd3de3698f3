/*
 * Shows one opened repository message in its own window, with a header panel (sender, signer,
 * stamp, date, recipient, subject, attachments) above the message body. Parcels whose envelope
 * repType is not "R" are rendered from the message's zipped file by a markup display panel; "R"
 * parcels show their plain text in a read-only text area with a font bar. Toolbar and menu
 * commands either go to the parent MainFrm or act on the message here: move, delete, save as text,
 * store the sender's address. The bActionStarted flag gates event handling and closing, and
 * closing deletes the zipped file. The static showAttachments and setStatusBar helpers take the
 * panel, field and message as arguments, so they can be called without an instance.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.FileUtils;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.gui.theme.UISwitchListener;
import cz.i.rep.client.gui.xml.HTMLDisplayPanel;
import cz.i.rep.client.gui.xml.MLDisplayPanel;
import cz.i.rep.client.gui.xml.XMLDisplayPanel;
import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 *
 * Otevřená dokument s mailem
 *
 */
public class MailDocOpenFrm extends JFrame implements ActionListener, MouseListener {

  /**
   * Static, so it is shared by every window of this class. Each new window opens 20 pixels further
   * down and right, giving 20, 40, 60 and 80; once the value reaches 100 it wraps back to 20.
   */
  private static int xOpenWinPosition = 20;

  /**
   * Closing is routed here because jbInit turns off the default close operation, so the close
   * button always goes through cEndApp and its flag check and cleanup.
   */
  final WindowAdapter windowListener = new WindowAdapter() {
    public void windowClosing(WindowEvent e) {
      cEndApp();
    }
  };

  /**
   * Owner window, used for sizing, for the shared font preference and folder tree, and as the
   * target of most forwarded commands.
   */
  MainFrm parentFrm = null;

  MainFrmMenu frmMenu = null;
  MainFrmToolbar toolbarPanel = null;
  MailStatusPanel statusBarPanel = new MailStatusPanel(this);

  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Gates actionPerformed and cEndApp. It starts true and is toggled by stopAction and
   * startAction. While it is false, the font combos and the signature and attachment fields ignore
   * Enter, and the window refuses to close; double-clicks in mouseClicked are not gated.
   */
  boolean bActionStarted = true;
  /**
   * This first call runs during field initialization, before the constructor stores
   * mailMessageInfo, so it builds an empty panel. The text field initializers further down then
   * reset toTF and the others to null, which is why jbInit builds the panel again.
   */
  JPanel fromToSubjectPanel = buildAddressPanel();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JComboBox fontNameCB = new JComboBox();
  JPanel fontPanel = new JPanel();
  JComboBox fontSizeCB = new JComboBox();
  AutoWrapJTextArea mailTextTA = new AutoWrapJTextArea(76);
  /**
   * Assigned only for parcels whose repType is not "R"; otherwise it stays null.
   */
  MLDisplayPanel aMLDisplayPanel = null;
  JTextField toTF = null;
  JTextField signedTF = null;
  JTextField stampTF = null;
  JTextField fromTF = null;
  JTextField timeTF = null;
  JTextField subjectTF = null;
  /**
   * Created only when the message has attachments, so it can be null; showAttachments checks for
   * that.
   */
  JTextField attachmentTF = null;

  MailMessageInfo mailMessageInfo = null;
  FolderInfo folderInfo = null;

  /**
   * Created on the first save and then reused, so its filter and last directory persist for this
   * window.
   */
  JFileChooser aJFileChooser = null;
  /**
   * Folder of the last chosen save file. It is null at first, which JFileChooser treats as the
   * user's default directory.
   */
  File currentFolder = null;

  public MailDocOpenFrm(MainFrm parentFrm, MailMessageInfo mailMessageInfo, FolderInfo folderInfo) {
    this.parentFrm = parentFrm;
    this.mailMessageInfo = mailMessageInfo;
    this.folderInfo = folderInfo;
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

//Component initialization
  private void jbInit() throws Exception {
    // Rebuilt now that mailMessageInfo is set, so the header fields hold the message's values and
    // are the ones stored in the fields.
    fromToSubjectPanel = buildAddressPanel();
    this.addWindowListener(windowListener);
    if (mailMessageInfo != null) {
      setTitle(mailMessageInfo.parcelCln.envelope.subj);
      mailTextTA.setText(mailMessageInfo.parcelCln.mailMessage);
    } else {
      setTitle(GuiUtils.getString("WT_MAILDOCOPEN_NOSUBJECT"));
    }
    setIconImage(Icons.repIconOpen.getImage());
    Toolkit.getDefaultToolkit().getScreenSize();
    // The window is 100 pixels narrower and shorter than the parent; for example, a 1024x768
    // parent gives 924x668.
    this.setSize(parentFrm.getWidth() - 100, parentFrm.getHeight() - 100);
    this.setLocation(xOpenWinPosition, xOpenWinPosition);
    xOpenWinPosition = xOpenWinPosition + 20;
    if (xOpenWinPosition == 100) {
      xOpenWinPosition = 20;
    }
    toolbarPanel = new MainFrmToolbar(this);
    frmMenu = new MainFrmMenu(this);
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    jPanel1.setPreferredSize(new Dimension(10, 180));
    jPanel1.setLayout(borderLayout1);
    jPanel2.setLayout(borderLayout2);
    statusBarPanel.setBorder(BorderFactory.createEtchedBorder());
    statusBarPanel.setPreferredSize(new Dimension(10, 25));
    mailTextTA.setLineWrap(true);
    mailTextTA.setWrapStyleWord(true);
    jPanel3.setLayout(borderLayout3);
    fontNameCB.setBounds(new Rectangle(5, 5, 173, 21));
    fontNameCB.setSelectedItem(parentFrm.getMailTextFontName());
    fontPanel.setBorder(BorderFactory.createEtchedBorder());
    fontPanel.setPreferredSize(new Dimension(10, 30));
    // A null layout keeps the two combos at the fixed bounds set here: the name combo at x 5 with
    // width 173, and the size combo at x 188 with width 55.
    fontPanel.setLayout(null);
    fontSizeCB.setBounds(new Rectangle(188, 5, 55, 21));
    fontSizeCB.setSelectedItem(Integer.toString(parentFrm.getMailTextFontSize()));
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(toolbarPanel, BorderLayout.NORTH);
    jPanel1.add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(fromToSubjectPanel, BorderLayout.NORTH);

    fontPanel.add(fontNameCB, null);
    fontPanel.add(fontSizeCB, null);
    jScrollPane1.getViewport().add(mailTextTA, null);
    mailTextTA.setEditable(false);
    jPanel3.add(jScrollPane1, BorderLayout.CENTER);
    jPanel3.add(fontPanel, BorderLayout.NORTH);

    // A null repType also takes this branch. Here the text area set above is not added; the markup
    // panel fills the centre instead.
    if ( ! (mailMessageInfo.getParcelCln().envelope.repType != null && mailMessageInfo.getParcelCln().envelope.repType.equals("R"))  ) {
      toolbarPanel.updateControls_MailDocOpenFrm(null);
      frmMenu.updateControls_MailDocOpenFrm(null);

      // Only the exact value "xml" picks the XML panel; any other value falls back to the HTML
      // panel.
      if (REPClient.getInstance().getSystemParcelViewType().equals("xml")) {
        aMLDisplayPanel = new XMLDisplayPanel(this);
      } else {
        aMLDisplayPanel = new HTMLDisplayPanel(this);
      }

      jPanel2.add(aMLDisplayPanel, BorderLayout.CENTER);
      aMLDisplayPanel.setXML(mailMessageInfo.getZippedFile());
      // The extracted plain text replaces the parcel's mailMessage, so saving, printing, replying
      // and forwarding later use this text. The HTML text is copied only when the view type is
      // exactly "html".
      mailMessageInfo.getParcelCln().mailMessage = aMLDisplayPanel.getPlainTextMsg();
       if (REPClient.getInstance().getSystemParcelViewType().equals("html")) {
       mailMessageInfo.getParcelCln().htmlMailMessage = aMLDisplayPanel.getHTMLText();
       }
    } else {

      int fType = folderInfo.getType();

      // For "R" parcels in the to-send, trash, drafts or templates folders, the controls get null,
      // the same as non-"R" parcels; in any other folder they get "R".
      if ( (fType == FolderInfo.TOSEND) || (fType == FolderInfo.TRASH) ||
          (fType == FolderInfo.DRAFTS) || (fType == FolderInfo.TEMPLATES)) {
        toolbarPanel.updateControls_MailDocOpenFrm(null);
        frmMenu.updateControls_MailDocOpenFrm(null);
      } else {
        toolbarPanel.updateControls_MailDocOpenFrm("R");
        frmMenu.updateControls_MailDocOpenFrm("R");
      }

      jPanel2.add(jPanel3, BorderLayout.CENTER);
    }

    jPanel1.add(statusBarPanel, BorderLayout.SOUTH);

    String[] fontNames = MainFrmToolbar.getAllFontNames();
    for (int i = 0; i < fontNames.length; i++) {
      fontNameCB.addItem(fontNames[i]);
    }
    String[] fontSizes = MainFrmToolbar.fontSizes;
    for (int i = 0; i < fontSizes.length; i++) {
      fontSizeCB.addItem(fontSizes[i]);
    }
    // The combos were still empty when a selection was first tried above, so the stored name and
    // size are selected again now that the combos hold items. The listeners are added only after
    // this, so these selections do not reach actionPerformed and write back to the parent.
    fontSizeCB.setSelectedItem(Integer.toString(parentFrm.getMailTextFontSize()));
    fontNameCB.setSelectedItem(parentFrm.getMailTextFontName());
    fontNameCB.addActionListener(this);
    fontSizeCB.addActionListener(this);

    // Runs last because it needs the text area, the attachment field and the status bar, all built
    // above.
    setMailTextFont();
    showAttachments();
    UIManager.addPropertyChangeListener(new UISwitchListener(getRootPane()));
  }

  public void cEndApp() {
    // While actions are stopped, closing is refused and the window stays open.
    if ( bActionStarted == false)
      return;
    // The zipped file is deleted when this window closes. cMoveMessage and cDeleteMessage also
    // close through here after they succeed.
    if (mailMessageInfo != null && mailMessageInfo.getZippedFile() != null) {
      System.out.println("deleting zip file...");
      FileUtils.deleteFile(mailMessageInfo.getZippedFile());
    }
    parentFrm.clearMessageText();
    setVisible(false);
    dispose();
  }

  /**
   * Builds read-only, borderless fields in labeled rows, in the order sender, date, recipient,
   * subject and attachments. The sender row also carries the signer and stamp fields when the
   * parcel has them. Values are filled only when mailMessageInfo is set.
   */
  private JPanel buildAddressPanel() {
    JPanel p = new JPanel();
    p.setLayout(new LabeledPairLayout());
    p.setBorder(BorderFactory.createEtchedBorder());
    toTF = new JTextField();
    fromTF = new JTextField();
    signedTF = new JTextField();
    stampTF = new JTextField();
    timeTF = new JTextField();
    subjectTF = new JTextField();
    toTF.setBorder(null);
    toTF.setEditable(false);
    fromTF.setBorder(null);
    fromTF.setEditable(false);
    signedTF.setBorder(null);
    signedTF.setEditable(false);
    stampTF.setBorder(null);
    stampTF.setEditable(false);
    timeTF.setBorder(null);
    timeTF.setEditable(false);
    subjectTF.setBorder(null);
    subjectTF.setEditable(false);
    JLabel toDescrip = new JLabel(GuiUtils.getString("TX_MAILDOCOPEN_TO"), SwingConstants.RIGHT);
    JLabel fromLabelDescrip = new JLabel(GuiUtils.getString("TX_MAILDOCOPEN_FROM"), SwingConstants.RIGHT);
    JLabel signedDescrip = new JLabel(GuiUtils.getString("TX_MAILDOCOPEN_SIGNED"));
    JLabel stampDescrip = new JLabel(GuiUtils.getString("TX_MAILDOCOPEN_STAMP"));
    JLabel timeLabelDescrip = new JLabel(GuiUtils.getString("TX_MAILDOCOPEN_DATE"), SwingConstants.RIGHT);
    JLabel subjectLabelDescrip = new JLabel(GuiUtils.getString("TX_MAILDOCOPEN_SUBJECT"), SwingConstants.RIGHT);
    // Only the row labels are bold, including the attachment label further down; the signed and
    // stamp labels keep the default font.
    Font f = toDescrip.getFont().deriveFont(Font.BOLD);
    toDescrip.setFont(f);
    fromLabelDescrip.setFont(f);
    timeLabelDescrip.setFont(f);
    subjectLabelDescrip.setFont(f);

    JPanel fromPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    fromPanel.add(fromTF);

    if (mailMessageInfo != null) {
      toTF.setText(mailMessageInfo.parcelCln.envelope.rpTo);
      fromTF.setText(mailMessageInfo.parcelCln.envelope.rpFrom);

      String contentSigner = mailMessageInfo.parcelCln.contentSigner;
      String contentSignerCN = "";
      // The signer text is split on commas, and the first part starting with "cn=" in any letter
      // case supplies the name. For example, "CN=Example Name, O=Org" gives "Example Name". If
      // there is no such part, the name is empty and the field starts with ", ".
      if (contentSigner != null) {
        // make overal tokenizer
        StringTokenizer outerTokenizer;
        outerTokenizer = new StringTokenizer(contentSigner, ",");
        String token = new String();
        while (outerTokenizer.hasMoreTokens()) {
          token = outerTokenizer.nextToken().trim();
          if (token.toLowerCase().startsWith("cn=")) {
            contentSignerCN = token.substring(3).trim();
            break;
          }
        }
        signedTF.setText(contentSignerCN + ", " + TimeFormat.getTSStringLong(mailMessageInfo.parcelCln.contentSignDate));
        signedTF.setToolTipText(GuiUtils.getString("TIP_MAILDOCOPEN_SHOWCERTIFICATE"));
        // Enter in the field reaches actionPerformed and a double-click reaches mouseClicked; both
        // open the certificate dialog.
        signedTF.addActionListener(this);
        signedTF.addMouseListener(this);

        fromPanel.add(new JLabel("  "));
        fromPanel.add(signedDescrip);
        fromPanel.add(new JLabel(" "));
        fromPanel.add(signedTF);
      }

      String stampCn = mailMessageInfo.parcelCln.stampCn;
      // Stamp details are added to the sender row only when the parcel has a stamp name.
      if (stampCn != null) {
        stampTF.setText(stampCn.trim() + ", " + TimeFormat.getTSStringLong(mailMessageInfo.parcelCln.stampDate));
        fromPanel.add(new JLabel("  "));
        fromPanel.add(stampDescrip);
        fromPanel.add(new JLabel(" "));
        fromPanel.add(stampTF);
      }
      timeTF.setText(TimeFormat.getTSStringLong(mailMessageInfo.parcelCln.envelope.dispatchDate));
      subjectTF.setText(mailMessageInfo.parcelCln.envelope.subj);
    }
    p.add(fromLabelDescrip, "label");
    p.add(fromPanel, "field");
    p.add(timeLabelDescrip, "label");
    p.add(timeTF, "field");
    p.add(toDescrip, "label");
    p.add(toTF, "field");
    p.add(subjectLabelDescrip, "label");
    p.add(subjectTF, "field");
    // The attachment row appears only for a non-empty list; with no attachments, attachmentTF
    // stays null.
    if (mailMessageInfo != null && !mailMessageInfo.getAttachmentInfoArr().isEmpty()) {
      JLabel attachmentLabelDescrip = new JLabel(GuiUtils.getString("TX_MAILDOCOPEN_ATTACHM"), SwingConstants.RIGHT);
      attachmentLabelDescrip.setFont(f);
      attachmentTF = new JTextField();
      attachmentTF.setEditable(false);
      attachmentTF.setBorder(null);
      attachmentTF.setForeground(Color.darkGray);
      attachmentTF.addActionListener(this);
      attachmentTF.addMouseListener(this);
      p.add(attachmentLabelDescrip, "label");
      p.add(attachmentTF, "field");
    }
    return p;
  }

  /**
   * povoli zpracovani akci
   */
  public void startAction() {
    bActionStarted = true;
  }

  /**
   * zakaze zpracovani akci
   */
  public void stopAction() {
    bActionStarted = false;
  }

  public void actionPerformed(ActionEvent e) {
    if (bActionStarted == false)
      return;
    if (e.getSource() == fontNameCB) {
      String fn = (String) fontNameCB.getSelectedItem();
      // Both font handlers read both combos, because the parent stores name and size together. The
      // size is parsed from the combo's string, and Integer.parseInt throws on a non-numeric item.
      int fSize = Integer.parseInt((String) fontSizeCB.getSelectedItem());
      if (fn != null) {
        // With no name selected, the parent keeps its previous values, and setMailTextFont still
        // rebuilds the font from them.
        parentFrm.setMailTextFontNameSize(fn, fSize);
      }
      setMailTextFont();
      return;
    } else if (e.getSource() == fontSizeCB) {
      String fn = (String) fontNameCB.getSelectedItem();
      int fSize = Integer.parseInt((String) fontSizeCB.getSelectedItem());
      if (fn != null) {
        parentFrm.setMailTextFontNameSize(fn, fSize);
      }
      setMailTextFont();
      return;
    } else if (e.getSource() == signedTF) {
      showCertificate();
      return;
    } else if (e.getSource() == attachmentTF) {
      cShowAttachments();
      return;
    }
  }

  void setMailTextFont() {
    // The font is read back from the parent rather than from the combos, so the text area shows
    // whatever the parent stored.
    Font newFont = new Font(parentFrm.getMailTextFontName(), Font.PLAIN, parentFrm.getMailTextFontSize());
    mailTextTA.setFont(newFont);
    /*
     * hack: wordwrap vypnu a zase zapnu, aby se po zmene fontName/Size znovu uplatnil
     */
    mailTextTA.setLineWrap(false);
    mailTextTA.setLineWrap(true);
  }

  /**
   * nastavi text stavoveho radku
   *
   * @param nAttachments int - pocet priloh
   * @param isRegular boolean - true: jedna se o dopis, false: jedna se o uredni doruceni
   */
  public static final void setStatusBar(MailStatusPanel aMailStatusPanel, int nAttachments, long totalFLength, boolean isRegular) {
    // The text depends on the count. At 0, only a regular parcel gets the "no attachments" text;
    // otherwise the text stays empty. At 1 there is a fixed text. From 2 to 4 the number is
    // followed by one message, and from 5 up by another.
    StringBuffer buff = new StringBuffer();
    if (nAttachments == 0) {
      if (isRegular)
        buff.append(GuiUtils.getString("TX_MAILDOCOPEN_NOATTACHM"));
    } else {
      if (nAttachments == 1) {
        buff.append(GuiUtils.getString("TX_MAILDOCOPEN_1ATTACHM"));
      } else {
        if ( (nAttachments > 1) && (nAttachments < 5)) {
          buff.append(nAttachments);
          buff.append(GuiUtils.getString("TX_MAILDOCOPEN_ATTACHMENTS"));
        } else {
          buff.append(nAttachments);
          buff.append(GuiUtils.getString("TX_MAILDOCOPEN_XATTACHMENTS"));
        }
      }
    }
    // The size suffix is added only when there are attachments. For example, 3 attachments give
    // "3", the 2-to-4 text, then " (", the size string of the total, and ")".
    if (nAttachments > 0) {
      buff.append(" (").append(AttachmentInfo.getFileSizeString(totalFLength)).append(")");
    }
    aMailStatusPanel.setInfoText(buff.toString());
  }

  void cShowAttachments() {
    if (mailMessageInfo == null)
      return;
    // The dialog receives the current list. A non-null selection returned from it replaces that
    // list, and null leaves the list as it was.
    AttachmentDlg dlg = new AttachmentDlg(this, true, mailMessageInfo.getAttachmentInfoArr());
    dlg.setVisible(true);
    if (dlg.getSelectedAttachmentInfoArr() != null) {
      mailMessageInfo.setAttachmentInfoArr(dlg.getSelectedAttachmentInfoArr());
    }
  }

  public void cReplyMail() {
    parentFrm.cReplyMail(mailMessageInfo);
  }

  public void cReplyAllMail() {
    parentFrm.cReplyAllMail(mailMessageInfo);
  }

  public void cForwardMail() {
    parentFrm.cForwardMail(mailMessageInfo);
  }

  public void cForwardEmail() {
    cForwardEmail(mailMessageInfo);
  }

  /**
   * opena okno na poslani mailu
   *
   * @param aMailMessageInfo MailMessageInfo
   */
  public void cForwardEmail(MailMessageInfo aMailMessageInfo) {
    EmailDocFrm anEmailDocFrm = new EmailDocFrm(parentFrm, aMailMessageInfo);
    anEmailDocFrm.setVisible(true);
  }

  public void cStoreAddress() {
    try {
      // The sender's address is looked up through SOAP from the rpFrom string. It is added only
      // when the directory has no entry with the same rep name, so repeated calls add no
      // duplicate. Any failure, including the lookup, is shown in an error dialog.
      RepAddressCln aRepAddressCln = new RepAddressCln(
          SOAPDataProvider.getRepAddress(mailMessageInfo.getParcelCln().envelope.rpFrom));
      RepDir aRepDir = RepDir.getInstance();
      if (RepDir.getRepAddressCln(aRepAddressCln.getRepName()) == null) {
        aRepDir.id = null;
        aRepDir.addAddress(aRepAddressCln);
        parentFrm.updateContactList();
      }
    } catch (Exception ex) {
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTIMPORTDLG_CANTLOADCONTACT"));
    }
  }

  public void cPrint() {
    parentFrm.cPrint(mailMessageInfo);
  }

  public void cNewMail() {
    parentFrm.cNewMail();
  }

  public void cShowContacts() {
    parentFrm.cShowContacts();
  }

  /**
   * nastavi dany text do stavoveho radku
   *
   * @param str String
   */
  public void setMessageText(String str) {
    statusBarPanel.setMessageText(str);
  }

  /**
   * vycisti stavovy radek
   */
  public void clearMessageText() {
    statusBarPanel.clearMessageText();
  }

  /**
   * presune zpravu
   */
  public void cMoveMessage() {
    // The dialog gets the current folder; if no target folder is selected, the move is abandoned.
    FolderOrganizerDlg dlg = new FolderOrganizerDlg(
        this, parentFrm.folderRootNode, FolderOrganizerDlg.TYPE_MESSAGE_TO_FOLDER_MOVE, folderInfo);
    dlg.setVisible(true);
    if (dlg.getSelectedFolderInfo() == null)
      return;
    ArrayList arr = new ArrayList(1);
    arr.add(mailMessageInfo.getParcelCln());
    try {
      // Here a FolderCln holding only the chosen folder's id serves as the move target.
      FolderCln aFolderCln = new FolderCln();
      aFolderCln.id = dlg.getSelectedFolderInfo().id;
      aFolderCln.moveTo(arr);
    } catch (DBException ex) {
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAILDOCOPEN_CANTMOVEFOLDER"));
      return;
    }
    parentFrm.updateMailMessageList();
    cEndApp();

  }

  /**
   * zrusi zpravu
   */
  public final void cDeleteMessage() {
    String msg = null;
    // In the trash folder the message is removed for good; anywhere else it is moved to the
    // default trash folder, and the confirmation text is chosen to match.
    if (folderInfo.getType() == FolderInfo.TRASH) {
      msg = GuiUtils.getString("MSG_MAILDOCOPEN_REMOVETHISMSG");
    } else {
      msg = GuiUtils.getString("MSG_MAILDOCOPEN_MOVETHISMSG");
    }
    // Only answer 0 proceeds; any other answer leaves the message where it is.
    if (GuiUtils.showQuestionWithCancel(this, msg) != 0)
      return;
    try {
      if (folderInfo.getType() == FolderInfo.TRASH) {
        // smazat z DB
        FolderCln.deleteParcel(mailMessageInfo.getParcelCln());
      } else {
        // presunout do kose
        FolderCln aTrashFolderCln = MailBoxCln.getDefaultFolderTrash();
        ArrayList parcelArr = new ArrayList(1);
        parcelArr.add(mailMessageInfo.getParcelCln());
        aTrashFolderCln.moveTo(parcelArr);
      }
    } catch (DBException ex) {
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAILDOCOPEN_CANTREMOVEMSG"));
      return;
    }
    parentFrm.updateMailMessageList();
    cEndApp();
  }

  /**
   * ulozi dopis
   */
  public void cSaveLetter() {
    File selFile = getSelectedFileForLetter();
    if (selFile == null)
      return;
    // An existing file is overwritten only after confirmation; a No or Cancel answer keeps it.
    if (selFile.exists()) {
      int retVal = GuiUtils.showQuestionWithCancel(this,
                                                   GuiUtils.getString("MSG_MAILDOCOPEN_FILEEXISTS"));
      if ( (retVal == JOptionPane.NO_OPTION) || (retVal == JOptionPane.CANCEL_OPTION)) {
        return;
      }
    }
    try {
      // OutputStreamWriter without a charset uses the platform default encoding. When mailMessage
      // is null, the file is still created, empty.
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(selFile)));
      if (mailMessageInfo.getParcelCln().mailMessage != null) {
        bw.write(mailMessageInfo.getParcelCln().mailMessage);
      }
      bw.close();
    } catch (Exception ex) {
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAILDOCOPEN_CANTSAVELETTER"));
    }
  }

  /**
   * vrati vybrany soubor pro uloz dopis
   *
   * @return File
   */
  private File getSelectedFileForLetter() {
    if (aJFileChooser == null) {
      aJFileChooser = new JFileChooser();
      aJFileChooser.setFileFilter(new FileFilter() {
        public boolean accept(File f) {
          // Directories and files whose names end in ".txt" (case-sensitive) pass the filter, so
          // the user can still browse folders. No extension is added to the chosen name.
          if (f.isFile() && (f.getName().endsWith(".txt") == false)) {
            return false;
          } else {
            return true;
          }
        }

        public String getDescription() {
          return GuiUtils.getString("TX_MAILDOCOPEN_TXTFILESFILTER");
        }
      });
    }
    aJFileChooser.setCurrentDirectory(currentFolder);
    aJFileChooser.setDialogTitle(GuiUtils.getString("WT_MAILDOCOPEN_TXTFILES"));

    int returnVal = aJFileChooser.showSaveDialog(this);
    if (returnVal != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File selFile = aJFileChooser.getSelectedFile();
    // The parent folder is remembered, so the next save starts there.
    currentFolder = selFile.getParentFile();
    return selFile;
  }

  private void showAttachments() {
    showAttachments(statusBarPanel, attachmentTF, mailMessageInfo);
  }

  /**
   * nastavi status bar a text seznamu souboru pro prilohy: jmeno (velikost)
   */
  public final static void showAttachments(MailStatusPanel aMailStatusPanel, JTextField aJTextField, MailMessageInfo aMailMessageInfo) {
    StringBuffer buff = new StringBuffer();
    AttachmentInfo ai = null;
    // Each attachment adds "name (size)", with ", " between entries and none after the last. For
    // example, two files give "a.pdf (size), b.txt (size)". File lengths are summed for the status
    // bar.
    ArrayList attArr = aMailMessageInfo.getAttachmentInfoArr();
    long totalFLength = 0;
    for (int i = 0; i < attArr.size(); i++) {
      ai = (AttachmentInfo) attArr.get(i);
      buff.append(ai.fileName);
      buff.append(" (");
      buff.append(AttachmentInfo.getFileSizeString(ai.fileLength));
      buff.append(")");
      totalFLength = totalFLength + ai.fileLength;
      if (i != attArr.size() - 1) {
        buff.append(", ");
      }
    }
    if (aJTextField != null) {
      aJTextField.setText(buff.toString());
    }
    // True only for a non-null repType equal to "R"; setStatusBar uses it to decide whether a zero
    // count shows any text.
    boolean isRegular =
        ( (aMailMessageInfo.getParcelCln().envelope.repType != null) &&
         (aMailMessageInfo.getParcelCln().envelope.repType.equals("R")));
    setStatusBar(aMailStatusPanel, attArr.size(), totalFLength, isRegular);
  }

  public void mouseClicked(MouseEvent e) {
    // Only double-clicks act; single clicks and the other mouse events are ignored.
    if (e.getSource() == signedTF && e.getClickCount() == 2) {
      showCertificate();
      return;
    } else if (e.getSource() == attachmentTF && e.getClickCount() == 2) {
      cShowAttachments();
      return;
    }
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  void showCertificate() {
    CertifInfoDlg dlg = new CertifInfoDlg(this);
    // The certificate data is built from the parcel's crt each time the dialog opens.
    dlg.setData(new CertifInfo(mailMessageInfo.parcelCln.crt));
    dlg.setVisible(true);
  }
}

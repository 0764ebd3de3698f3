/*
 * Provides the Swing window for writing one mail parcel: a new one, a reply, a reply to all, a
 * forward or a resend. The constructor builds the widgets, then fills them from an optional
 * template parcel, then merges any recipients passed in, and finally shows the recipient names.
 * Two pieces of state tie the methods together: contactInfoArr holds the chosen recipients, and
 * mailMessageInfo holds the parcel being built. Every send, save and print action first calls
 * fetchValues, which copies the widget contents and delivery settings into that parcel. Closing
 * always goes through cEndApp, which can keep the window open while unsaved text remains, and
 * unlocks the source parcel.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.gui.theme.UISwitchListener;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;
import cz.i.rep.common.UsrCln;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Frame for one opened document and methods for manipulating with document
 */
public class MailDocFrm extends javax.swing.JFrame implements ActionListener {
    // Create A New Document
    public static final int MAILDOC_NEW = 1;

    // Reply On A Document
    public static final int MAILDOC_REPLY = 2;

    // Reply To All From A Document
    public static final int MAILDOC_REPLYALL = 3;

    // Forward A Document
    public static final int MAILDOC_FORWARD = 4;

    // Resend A Document
    public static final int MAILDOC_RESEND = 5;

    /**
     * Registered in jbInit together with DO_NOTHING_ON_CLOSE, so the close button reaches cEndApp
     * instead of disposing the frame directly.
     */
    final WindowAdapter windowListener = new MailDocWindowListener(this);
    MainFrm parentFrm = null; // Reference To MainFrm

    MainFrmMenu frmMenu = null; // Frame Menu *
    MainFrmToolbar toolbarPanel = null; // Frame Toolbar *
    MailStatusPanel statusBarPanel = new MailStatusPanel(this);
    javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Starts true; when stopAction clears it, both actionPerformed and cEndApp return without
     * doing anything.
     */
    boolean bActionStarted = true;
    /**
     * This panel is built again in jbInit, because the explicit null initializers of toButt,
     * toField, subField and attachmentTF below run after this line and clear the references it
     * set.
     */
    javax.swing.JPanel fromToSubjectPanel = buildAddressPanel(); // Address Panel
    javax.swing.JPanel jPanel2 = new javax.swing.JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    javax.swing.JPanel jPanel3 = new javax.swing.JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    AutoWrapJTextArea mailTextTA = new AutoWrapJTextArea(76); // Mail Text Edit Area
    javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
    javax.swing.JComboBox fontNameCB = new javax.swing.JComboBox(); // Combo Box For Font Name
    javax.swing.JPanel fontPanel = new javax.swing.JPanel();
    javax.swing.JComboBox fontSizeCB = new javax.swing.JComboBox(); // Combo Box For Font Size

    // USER NAMES FOR SENDING MESSAGE
    javax.swing.JButton toButt = null;
    javax.swing.JTextField toField = null;
    javax.swing.JTextField subField = null;
    javax.swing.JTextField attachmentTF = null;

    // HEADER INFORMATION FOR SENDING MESSAGE OR SAVING TEMPLATE
    MailMessageInfo mailMessageInfo = new MailMessageInfo(new ParcelCln());
    int type = MAILDOC_NEW; // Document Type

    /* IF YES REQUIRE THE DELIVERY RECEIPT IS SET */
    boolean bMakeDeliveryReceipt = true;
    /**
     * Null means no deferenceDate entry is written into the params.
     */
    Date deliveryDate = null;
    /**
     * -1 means not set; fetchValues turns it into 15 days and keeps that value.
     */
    int expirationDays = -1;

    /**
     * Set after a successful send or save so that testDocChanged no longer asks about unsaved
     * data.
     */
    boolean bParcelSent_Saved = false;

    // RUNTIME TEMPORARY CONTACT INFORMATION FOR SENDING MESSAGE (Initialize Only Once !!)
    final ArrayList contactInfoArr = new ArrayList();


    //Construct the application
    public MailDocFrm(MainFrm parentFrm) {
        // Passes a null template through the three-argument constructor.
        this(parentFrm, null, MAILDOC_NEW);
    }

    public MailDocFrm(MainFrm parentFrm, ArrayList contactInfoArr) {
        this(parentFrm, contactInfoArr, MAILDOC_NEW, null);
    }

    public MailDocFrm(MainFrm parentFrm, ArrayList contactInfoArr, int type) {
        this(parentFrm, contactInfoArr, type, null);
    }

    /**
     * The order matters: jbInit must create the toolbar, menu and address fields that
     * setTemplateMail touches; template recipients are added before the caller's contacts, and
     * setupRecipients runs last to show both. Any exception is only printed, and the rest of the
     * setup is skipped.
     */
    public MailDocFrm(MainFrm parentFrm, ArrayList contactInfoArr, int type, MailMessageInfo templateMailMessageInfo) {
        this.parentFrm = parentFrm;
        this.type = type;
        try {
            jbInit();
            if (templateMailMessageInfo != null) {
                setTemplateMail(templateMailMessageInfo);
            }
            if (contactInfoArr != null) {
                addContactInfo(contactInfoArr);
            }
            setupRecipients();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GUI initialization method
     *
     * @throws Exception Couldn't initialize Images
     */
    private void jbInit() throws Exception {
        // Rebuilds the address panel so toButt, toField, subField and attachmentTF point at live
        // components; the field initializers had reset them to null.
        fromToSubjectPanel = buildAddressPanel();
        addWindowListener(windowListener);

        toField.setEditable(false);
        if (type != MAILDOC_RESEND) {
            // A resend gets its title later from the source parcel's subject in setTemplateMail.
            setTitle(GuiUtils.getString("WT_NEWMAIL"));
        }
        setIconImage(Icons.repIconNew.getImage());

        Toolkit.getDefaultToolkit().getScreenSize();
        // Makes the frame 20 pixels narrower and 20 pixels shorter than the main window, then
        // centres it on that window.
        setSize(parentFrm.getWidth() - 20, parentFrm.getHeight() - 20);
        GuiUtils.centerOnParent(parentFrm, this);

        toolbarPanel = new MainFrmToolbar(this);
        frmMenu = new MainFrmMenu(this);

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        jPanel1.setPreferredSize(new Dimension(10, 180));
        jPanel1.setLayout(borderLayout1);
        jPanel2.setLayout(borderLayout2);
        jPanel3.setLayout(borderLayout3);

        mailTextTA.setLineWrap(true);
        mailTextTA.setWrapStyleWord(true);
        fontNameCB.setBounds(new Rectangle(5, 5, 173, 21));
        fontNameCB.setSelectedItem(parentFrm.getMailTextFontName());

        fontPanel.setBorder(BorderFactory.createEtchedBorder());
        fontPanel.setPreferredSize(new Dimension(10, 30));
        // With no layout manager, the fixed bounds given to the two combos decide where they
        // appear.
        fontPanel.setLayout(null);
        fontSizeCB.setBounds(new Rectangle(188, 5, 55, 21));
        fontSizeCB.setSelectedItem(Integer.toString(parentFrm.getMailTextFontSize()));
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel1.add(toolbarPanel, BorderLayout.NORTH);
        jPanel1.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(fromToSubjectPanel, BorderLayout.NORTH);
        jPanel2.add(jPanel3, BorderLayout.CENTER);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        jPanel3.add(fontPanel, BorderLayout.NORTH);
        fontPanel.add(fontNameCB, null);
        fontPanel.add(fontSizeCB, null);
        jScrollPane1.getViewport().add(mailTextTA, null);
        jPanel1.add(statusBarPanel, BorderLayout.SOUTH);

        // Fill all font names in toolbar font name combobox
        String[] allFontNames = MainFrmToolbar.getAllFontNames();
        for (int i = 0; i < allFontNames.length; i++) {
            fontNameCB.addItem(allFontNames[i]);
        }

        // Fill all font sizes in toolbar font size combobox
        String[] fontSizes = MainFrmToolbar.fontSizes;
        for (int i = 0; i < fontSizes.length; i++) {
            fontSizeCB.addItem(fontSizes[i]);
        }

        // The selection is made again here because the combos were empty at the earlier
        // setSelectedItem calls, and an empty non-editable JComboBox selects nothing.
        fontSizeCB.setSelectedItem(Integer.toString(parentFrm.getMailTextFontSize()));
        fontNameCB.setSelectedItem(parentFrm.getMailTextFontName());
        // Listeners are attached only after the initial selection, so filling the combos does not
        // fire actionPerformed and write the font back to parentFrm.
        fontNameCB.addActionListener(this);
        fontSizeCB.addActionListener(this);

        setMailTextFont();
        UIManager.addPropertyChangeListener(new UISwitchListener(this.getRootPane()));
    }

    /**
     * Closes the frame
     */
    public void cEndApp() {
        cEndApp(false);
    }

    /**
     * Closes the frame, unlocking the source parcel
     */
    public void cEndApp(boolean bForceClose) {
        // While actions are stopped, closing is refused as well.
        if (bActionStarted == false) {
            return;
        }
        if (!bForceClose) {
            // testDocChanged returns true when the user chose to keep editing unsaved content.
            if (testDocChanged()) {
                return;
            }
        }
        try {
            // A locked source parcel is unlocked before disposal; if unlocking fails, the error is
            // shown and the frame stays open.
            if (mailMessageInfo != null && mailMessageInfo.getSourceParcel() != null && mailMessageInfo.getSourceParcel().isLocked()) {
                mailMessageInfo.getSourceParcel().unlock();
            }
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("TX_MAILDOC_CANTUNLOCKPARCEL"));
            return;

        }
        this.setVisible(false);
        dispose();
    }

    /**
     * Copies settings, subject, text, attachments and recipients from a stored parcel, depending
     * on type. For example, params "deliveryReceipt=false;expirationPeriod=30" clear
     * bMakeDeliveryReceipt and set expirationDays to 30.
     */
    private void setTemplateMail(MailMessageInfo templateMailMessageInfo) {
        // SET FROM AND SUBJECT ARE THESE ONLY FROM TEMPLATE
        String subject = null;

        MailMessageInfo tmm = templateMailMessageInfo;
        StringTokenizer tokenizer = new StringTokenizer(tmm.getParcelCln().envelope.params, ";");
        mailMessageInfo.setSourceParcel(tmm.getParcelCln());
        while (tokenizer.hasMoreTokens()) {
            // param := name=value
            String param = tokenizer.nextToken();
            int eqIndex = param.indexOf("=");
            // A token with no '=' or with an empty name is skipped.
            if (eqIndex > 0) {
                String paramName = param.substring(0, eqIndex);
                String paramValue = param.substring(eqIndex + 1);
                if (paramName.equals("deliveryReceipt")) {
                    bMakeDeliveryReceipt = Boolean.valueOf(paramValue).booleanValue();
                } else if (paramName.equals("expirationPeriod")) {
                    // A non-numeric value throws NumberFormatException, which ends up in the
                    // constructor's catch block.
                    expirationDays = Integer.valueOf(paramValue).intValue();
                } else if (paramName.equals("deferenceDate")) {
                    deliveryDate = TimeFormat.parseDate(paramValue);
                }
            }
        }

        if ((tmm != null) && (tmm.getParcelCln() != null)) {
            subject = tmm.getParcelCln().envelope.subj;
        }
        if (subject == null) {
            subject = "";
        }
        switch (type) {
            case MAILDOC_REPLY:
            case MAILDOC_REPLYALL:
                // Add a "Re" before the subject if there isn't
                if (!subject.startsWith(GuiUtils.getString("TX_MAILDOC_RE"))) {
                    subject = GuiUtils.getString("TX_MAILDOC_RE2").concat(subject);
                }
                // Clears the forwarded signed content on the template's parcel, so a reply does
                // not carry it.
                tmm.getParcelCln().signedContentFileForForward = null;
                break;
            case MAILDOC_FORWARD:
                // Add a "Fw" before the subject if there isn't
                if (!subject.startsWith(GuiUtils.getString("TX_MAILDOC_FW"))) {
                    // The forwarded subject becomes the forward marker, a space, the source repID,
                    // a space, then the old subject.
                    subject =
                    // Text FW:[XX-yyyy-ZZ]
                    GuiUtils.getString("TX_MAILDOC_FW").concat(
                    // REP ID [XX-yyyy-ZZ]
                        new StringBuffer().append(" ").append(tmm.getParcelCln().envelope.repID).append(" ").append(subject).toString());
                }
                // Carries the signed content of the source parcel into the new parcel.
                mailMessageInfo.getParcelCln().signedContentFileForForward = tmm.getParcelCln().signedContentFileForForward;
                
                // Update toolbar controls
                toolbarPanel.updateControls_MailDocFrm("FORWARD");
                try {
                    if (tmm != null) {
                        // If extracting the attachments fails, an error is shown but forwarding
                        // setup continues.
                        tmm.addUnzippedAttachments();
                    }
                } catch (Exception ex) {
                    GuiUtils.error(parentFrm, ex, GuiUtils.getString("MSG_MAILDOC_CANTCREATECOPY"));
                }

                break;
            case MAILDOC_RESEND:
                // The template object becomes the parcel being sent, and its recipients, subject
                // and text are locked against editing.
                mailMessageInfo = tmm;
                // Update toolbar and menu controls
                toolbarPanel.updateControls_MailDocFrm("RESEND");
                frmMenu.updateControls_MailDocFrm("RESEND");

                toButt.setEnabled(false);
                subField.setEditable(false);
                mailTextTA.setEditable(false);

                // Title is subject of the resent parcel
                setTitle(subject);
                break;
            default:
                break;
        }

        if (tmm != null) {
            if ((type == MAILDOC_REPLY) || (type == MAILDOC_REPLYALL)) {
              // Reply types use the template's reply text; forward and resend use the stored
              // mailMessage; all other types use txtMessage and also copy the attachments.
              mailTextTA.setText(tmm.getReplayMailMessageText());
            } else if (type == MAILDOC_FORWARD) {
                mailTextTA.setText(tmm.getParcelCln().mailMessage);
                if (!tmm.getAttachmentInfoArr().isEmpty()) {
                    mailMessageInfo.getAttachmentInfoArr().addAll(tmm.getAttachmentInfoArr());
                }
                // Can't modify text and subject
                mailTextTA.setEditable(false);
                subField.setEditable(false);
            } else if (type == MAILDOC_RESEND) {
                mailTextTA.setText(tmm.getParcelCln().mailMessage);
            } else {
                mailTextTA.setText(tmm.getParcelCln().txtMessage);
                if (!tmm.getAttachmentInfoArr().isEmpty()) {
                    mailMessageInfo.getAttachmentInfoArr().addAll(tmm.getAttachmentInfoArr());
                }
            }
            // For a forward, parseRecipients adds nobody, so only the contacts given to the
            // constructor remain.
            parseRecipients(tmm);
            MailDocOpenFrm.showAttachments(statusBarPanel, attachmentTF, mailMessageInfo);
        }
        subField.setText(subject);
    }

    /**
     * Create To: -- combo button and subject address label and JTextField
     *
     * @return panel containing address components
     */
    private JPanel buildAddressPanel() {
        // LabeledPairLayout pairs each "label" component with the "field" added after it: To
        // button with recipient names, subject label with subject, attachment label with a
        // read-only, borderless attachment list.
        JPanel p = new JPanel();
        p.setLayout(new LabeledPairLayout());
        toButt = new JButton(GuiUtils.getString("TX_MAILDOC_TO"));
        toButt.setFocusPainted(false);
        toButt.setBackground(GuiUtils.BUTTON_BACKGROUND);
        // Clicking the To button opens the contact picker through actionPerformed.
        toButt.addActionListener(this);

        toField = new JTextField(25);
        p.add(toButt, "label");
        p.add(toField, "field");

        JLabel subLabel = new JLabel(GuiUtils.getString("TX_MAILDOC_SUBJECT"), JLabel.RIGHT);
        subField = new JTextField(25);
        p.add(subLabel, "label");
        p.add(subField, "field");

        JLabel attachLabel = new JLabel(GuiUtils.getString("TX_MAILDOC_ATTACHM"), JLabel.RIGHT);
        attachmentTF = new JTextField(25);
        attachmentTF.setBorder(null);
        attachmentTF.setForeground(Color.darkGray);
        attachmentTF.setEditable(false);
        p.add(attachLabel, "label");
        p.add(attachmentTF, "field");
        return p;
    }

    /**
     * Allows actions from combo boxes
     */
    public void startAction() {
        bActionStarted = true;
    }

    /**
     * Prohibits actions from combo boxes
     */
    public void stopAction() {
        bActionStarted = false;
    }

    // Implemented method of ActionListener interface
    public void actionPerformed(ActionEvent e) {
        if (bActionStarted == false) {
            return;
        }
        // Both combo branches read the current name and size, store them in parentFrm when a name
        // is selected, and then apply the font to the text area.
        if (e.getSource() == fontNameCB) {
            String fn = (String) fontNameCB.getSelectedItem();
            int fSize = Integer.parseInt((String) fontSizeCB.getSelectedItem());
            if (fn != null) {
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
        } else if (e.getSource() == toButt) {
            cShowContactsTo();
            return;
        }
    }

    /**
     * Retrieve the mail text font from the parent frame and set it to mailTextTA
     */
    void setMailTextFont() {
        // The font always comes from parentFrm, so the stored setting wins over the combo values
        // when no name was selected.
        Font newFont = new Font(parentFrm.getMailTextFontName(), Font.PLAIN, parentFrm.getMailTextFontSize());
        mailTextTA.setFont(newFont);
        // Switching line wrap off and on again makes the text area recompute its wrapping with the
        // new font's metrics.
        mailTextTA.setLineWrap(false);
        mailTextTA.setLineWrap(true);
    }

    /**
     * Show "To:" contacts dialog box
     */
    void cShowContactsTo() {
        ArrayList contactInfoArr2 = null;

        try {
            contactInfoArr2 = MainFrm.listAllContacts();
            // The dialog receives every known contact plus the current recipients.
            SelectContactsDlg dlg = new SelectContactsDlg(this, contactInfoArr2, this.contactInfoArr);
            dlg.setVisible(true);
            // A null selection leaves the recipients unchanged; otherwise the list is replaced,
            // and addContactInfo drops duplicates in the selection.
            if (dlg.getContactInfoSelected() != null) {
                if (!this.contactInfoArr.isEmpty()) {
                    this.contactInfoArr.clear();
                }
                addContactInfo(dlg.getContactInfoSelected());
            }
        } catch (DBException dbEx) {
            // A database failure returns before the recipient field is refreshed.
            GuiUtils.error(this, dbEx, GuiUtils.getString("TX_MAILDOC_CANTUPDATERECIPLIST"));
            return;
        }
        setupRecipients();
    }

    /**
     * Show AttachmentDlg and retrieve the selected attachments
     */
    void cShowAttachments() {
        AttachmentDlg dlg = new AttachmentDlg(this, false, mailMessageInfo.getAttachmentInfoArr());
        dlg.setVisible(true);
        // A null result keeps the current attachments.
        if (dlg.getSelectedAttachmentInfoArr() == null) {
            return;
        }
        mailMessageInfo.setAttachmentInfoArr(dlg.getSelectedAttachmentInfoArr());

        MailDocOpenFrm.showAttachments(statusBarPanel, attachmentTF, mailMessageInfo);
    }

    /**
     * Show SetupNewMailDlg GUI interface dialog box
     */
    void cSetupNewMail() {
        SetupNewMailDlg dlg = new SetupNewMailDlg(this);
        dlg.setVisible(true);
        // A cancelled dialog keeps the previous receipt, date and expiration values.
        if (dlg.bCanceled()) {
            return;
        }
        bMakeDeliveryReceipt = dlg.getMakeDeliveryReceipt();
        deliveryDate = dlg.getDeliveryDate();
        expirationDays = dlg.getExpirationDays();
    }

    /**
     * Interface implemented method for sending mail *
     */
    void cSendMail() {
        // The checks run in this order: filling and validating the parcel, then password and
        // certificate choice, then the certificate check in MainFrm. The first failure stops
        // sending and leaves the frame open.
        if (!fetchValues(true)) {
            return;
        }
        if (!checkPassphrase()) {
            return;
        }
        if (!parentFrm.checkAllCertificatesExists()) {
            return;
        }
        // The second argument is false only for a resend.
        parentFrm.cSendMail(mailMessageInfo, (type != MAILDOC_RESEND));
        bParcelSent_Saved = true;
        // Because the flag was just set, cEndApp closes without asking about unsaved data.
        cEndApp();
    }

    /** Interface implemented method for saving mail to templates */
    void cSaveMailTemplates() {
        // Templates and drafts skip the recipient and attachment prompts, and they need no
        // password.
        if (!fetchValues(false)) {
            return;
        }
        parentFrm.cSaveMailTemplates(mailMessageInfo);
        bParcelSent_Saved = true;
        cEndApp();
    }

    /**
     * Saves mail to drafts
     */
    void cSaveMailDrafts() {
        if (!fetchValues(false)) {
            return;
        }
        parentFrm.cSaveMailDrafts(mailMessageInfo);
        bParcelSent_Saved = true;
        cEndApp();
    }

    /**
     * Saves mail prepared for sending
     */
    void cSaveMailToSend() {
        if (!fetchValues(true)) {
            return;
        }
        if (!checkPassphrase()) {
            return;
        }
        if (!parentFrm.checkAllCertificatesExists()) {
            return;
        }
        parentFrm.cSaveMailToSend(mailMessageInfo);
        bParcelSent_Saved = true;
        cEndApp();
    }

    /**
     * @return MailMessageInfo from MailFrm
     */
    public MailMessageInfo getMailMessageInfo() {
        return mailMessageInfo;
    }

    /**
     * Fetch and verify all properties from dialog box
     * and initialize recipients from contact information (MailMessageInfo recipientRepAddressArr)
     * @return true if all properties were OK
     */
    private boolean fetchValues(boolean isForSend_OrTemplates) {
        // Writes the widget contents and settings into the parcel, then checks recipients and
        // subject, then rebuilds the recipient list. The envelope is already updated when a later
        // check returns false.
        ParcelCln aParcelCln = mailMessageInfo.parcelCln;
        aParcelCln.mailMessage = mailTextTA.getText();
        aParcelCln.envelope.subj = subField.getText();
        aParcelCln.envelope.rpTo = "";

        if (expirationDays == -1) {
            // Default 15-day expiration period
            expirationDays = 15;
        }


        // With a receipt, the default 15 days, no date and 2 attachments, the result is
        // "accessReceipt=true;deliveryReceipt=true;specialReceipt=false;expirationPeriod=15;numberOfAttachments=2".
        StringBuffer params = new StringBuffer();
        params.append("accessReceipt=true;");
        params.append("deliveryReceipt=");
        if (bMakeDeliveryReceipt) {
            params.append("true;");
        } else {
            params.append("false;");
        }
        // Special receipt is not implemented
        params.append("specialReceipt=");
        params.append("false;");
        params.append("expirationPeriod=");
        params.append(expirationDays);
        if (deliveryDate != null) {
            params.append(";deferenceDate=");
            params.append(TimeFormat.getDateString(deliveryDate));
        }
        if (mailMessageInfo.getAttachmentInfoArr() != null) {
            params.append(";numberOfAttachments=");
            params.append(mailMessageInfo.getAttachmentInfoArr().size());
        }
        aParcelCln.envelope.params = params.toString();
        if (isForSend_OrTemplates && contactInfoArr.isEmpty()) {
            GuiUtils.message(this, GuiUtils.getString("MSG_MAILDOC_RECIPNOTENTERED"));
            return false; // Send Error
        }

        // A blank or whitespace-only subject is allowed only after the user answers Yes; it is
        // then replaced by the no-subject text.
        if (mailMessageInfo.parcelCln.envelope.subj.trim().length() == 0) {
            int retVal = GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_MAILDOC_SUBJECTNOTENTERED"));
            if ((retVal == JOptionPane.NO_OPTION) || (retVal == JOptionPane.CANCEL_OPTION)) {
                return false; // Send Error
            }
            // Initialize The No-Subject String
            mailMessageInfo.parcelCln.envelope.subj = GuiUtils.getString("TX_MAILDOC_NOSUBJECT");
        }
        // Check Attachment

        if (isForSend_OrTemplates && mailMessageInfo.getAttachmentInfoArr().isEmpty()) {
            int retVal = GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_MAILDOC_ATTACHMNOTENTERED"));
            if ((retVal == JOptionPane.NO_OPTION) || (retVal == JOptionPane.CANCEL_OPTION)) {
                return false; // Send Error
            }
        }

        // //
        // Add all recipients from contactInfoArr
        // and DELETE ALL DUPLICITIES FROM recipientRepAddressClnArr !!!
        // //

        if (!mailMessageInfo.getRecipientRepAddressClnArr().isEmpty()) {
            mailMessageInfo.getRecipientRepAddressClnArr().clear();
        }
        RepAddressCln aRepAddressCln = null;
        RepAddressCln aRepAddressCln2 = null;

        try {
            // Collect All Information About Recipients
            for (int i = 0; i < contactInfoArr.size(); i++) {
                ContactInfo aContactInfo = (ContactInfo) contactInfoArr.get(i);
                if (aContactInfo.repAddressCln != null) {
                    mailMessageInfo.getRecipientRepAddressClnArr().add(aContactInfo.repAddressCln);
                } else if (aContactInfo.groupCln != null) {
                    // A group contributes every address it lists, so the same person can arrive
                    // both directly and through a group.
                    mailMessageInfo.getRecipientRepAddressClnArr().addAll(aContactInfo.groupCln.listAddresses());
                }
            }

            // Delete All Duplicities By ID
            for (int i = 0; i < mailMessageInfo.getRecipientRepAddressClnArr().size() - 1; i++) {
                aRepAddressCln = ((RepAddressCln) mailMessageInfo.getRecipientRepAddressClnArr().get(i));
                for (int j = i + 1; j < mailMessageInfo.getRecipientRepAddressClnArr().size(); j++) {
                    aRepAddressCln2 = ((RepAddressCln) mailMessageInfo.getRecipientRepAddressClnArr().get(j));
                    if (aRepAddressCln.getId().intValue() == aRepAddressCln2.getId().intValue()) {
                        mailMessageInfo.getRecipientRepAddressClnArr().remove(j);
                        j--;
                    }
                }
            }
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAILDOC_CANTVERIFYRECIPLIST"));
            return false;
        }

        // Joins the remaining repNames with ';', such as "a;b"; with no recipients rpTo stays
        // empty.
        for (int i = 0; i < mailMessageInfo.getRecipientRepAddressClnArr().size(); i++) {
            aRepAddressCln = ((RepAddressCln) mailMessageInfo.getRecipientRepAddressClnArr().get(i));
            aParcelCln.envelope.rpTo = aParcelCln.envelope.rpTo.concat(aRepAddressCln.getRepName());
            if (i != mailMessageInfo.getRecipientRepAddressClnArr().size() - 1) {
                aParcelCln.envelope.rpTo = aParcelCln.envelope.rpTo.concat(";");
            }
        }

        return true;
    }

    /**
     * Methods for manipulating Mail
     *
     * @see MainFrm
     * @see MailDocFrm
     * @see MailDocOpenFrm
     */
    public void cNewMail() {
        parentFrm.cNewMail();
    }

    public void cPrint() {
        // Printing fills the parcel from the widgets without asking for recipients or attachments.
        if (!fetchValues(false)) {
            return;
        }
        parentFrm.cPrint(mailMessageInfo);
    }

    public void cShowContacts() {
        parentFrm.cShowContacts();
    }

    public void setMessageText(String str) {
        statusBarPanel.setMessageText(str);
    }

    public void clearMessageText() {
        statusBarPanel.clearMessageText();
    }

    /**
     * Update toField (Recipients)
     */
    private void setupRecipients() {
        // Builds the To field text: a group is expanded into its members' displayed names, and
        // every name is separated by ';'. An entry without a group is expected to hold an address.
        StringBuffer buff = new StringBuffer();
        RepAddressCln aRepAddressCln = null;
        ContactInfo aContactInfo = null;
        ArrayList groupRepArr = null;
        for (int i = 0; i < contactInfoArr.size(); i++) {
            aContactInfo = (ContactInfo) contactInfoArr.get(i);
            if (aContactInfo.groupCln != null) {
                try {
                    groupRepArr = aContactInfo.groupCln.listAddresses();
                } catch (DBException dbEx) {
                    // If a group cannot be listed, the To field keeps its previous text.
                    GuiUtils.error(this, dbEx, GuiUtils.getString("MSG_MAILDOC_CANTUPDATEGROUP"));
                    return;
                }
                for (int j = 0; j < groupRepArr.size(); j++) {
                    aRepAddressCln = (RepAddressCln) groupRepArr.get(j);
                    buff.append(aRepAddressCln.getDisplayedName());
                    if (j != groupRepArr.size() - 1) {
                        buff.append(";");
                    }
                }
            } else {
                buff.append(aContactInfo.repAddressCln.getDisplayedName());
            }
            if (i != contactInfoArr.size() - 1) {
                buff.append(";");
            }
        }
        toField.setText(buff.toString());
    }

    /**
     * Adds contacts not yet present to the frame's contactInfoArr
     *
     * @param contactInfoArr Added contactInfoArr that contain recipient
     */
    void addContactInfo(ArrayList contactInfoArr) {
        boolean bContainsContact = false;
        ContactInfo aContactInfo = null;
        ContactInfo aContactInfo2 = null;
        for (int i = 0; i < contactInfoArr.size(); i++) {
            bContainsContact = false;
            aContactInfo = (ContactInfo) contactInfoArr.get(i);
            for (int j = 0; j < this.contactInfoArr.size(); j++) {
                aContactInfo2 = (ContactInfo) this.contactInfoArr.get(j);
                if ((aContactInfo.repAddressCln != null) && (aContactInfo2.repAddressCln != null)) {
                    if (aContactInfo.repAddressCln.getId().intValue() == aContactInfo2.repAddressCln.getId().intValue()) {
                        bContainsContact = true;
                        break;
                    }
                } else if ((aContactInfo.groupCln != null) && (aContactInfo2.groupCln != null)) {
                    if (aContactInfo.groupCln.id.intValue() == aContactInfo2.groupCln.id.intValue()) {
                        bContainsContact = true;
                        break;
                    }
                }
            }
            if (!bContainsContact) {
                this.contactInfoArr.add(aContactInfo);
            }
        }
    }

    /**
     * Confirms the user's password and, if required, lets the user choose the signing certificate
     *
     * @return true if confirmed
     */
    boolean checkPassphrase() {
        // Shows the password dialog again until the entry matches the logged user's decrypted
        // password; a null entry ends with false.
        while (true) {
            PasswordOnlyDlg dlg = new PasswordOnlyDlg(this, false);
            dlg.setVisible(true);
            if (dlg.getUserPassword() == null) {
                return false;
            }
            String passw = AccessManager.getInstance().getLoggedUser().decryptedPassword;
            if (dlg.getUserPassword().equals(passw)) {
                break;
            }
            GuiUtils.message(this, GuiUtils.getString("MSG_MAILDOC_PASSWNOTCONFIRMED"));
        }

        try {
            UsrCln loggedUser = AccessManager.getInstance().getLoggedUser();

            // Only the "SHOW" strategy asks the user to pick a signing certificate; with any other
            // strategy the password check alone returns true.
            if ((loggedUser.certifStrategy != null) && (loggedUser.certifStrategy.equals("SHOW"))) {
                ArrayList certInfoArr = AccessManager.parseUserPCKS12(loggedUser, false);
                ArrayList certifInfoArr = new ArrayList();
                for (int i = 0; i < certInfoArr.size(); i++) {
                    certifInfoArr.add(new CertifInfo((CertInfo) (certInfoArr.get(i))));
                }
                ChooseCertDlg aChooseCertDlg = new ChooseCertDlg(this);
                aChooseCertDlg.setCertifInfo(certifInfoArr);
                aChooseCertDlg.setVisible(true);

                if (aChooseCertDlg.getCertSerialNumber() != null) {
                    // The chosen serial number is stored as a string on mailMessageInfo for
                    // signing.
                    mailMessageInfo.userSignCertSerialNumber = aChooseCertDlg.getCertSerialNumber().toString();
                } else {
                    // No certificate chosen, stop parcel sending
                    return false;
                }
            }
        } catch (Exception ex) {
            // Any failure reading or wrapping the certificates cancels the action.
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAILDOC_CANTOPENCERTS"));
            return false;
        }
        return true;
    }

    /**
     * Retrieve recipient addresses from MailMessageInfo and adds them to contactInfoArr
     * Used for new, reply, reply to all and resend types
     *
     * @param templateMailMessageInfo MailMessageInfo in what are parsed recipients
     */
    private void parseRecipients(MailMessageInfo templateMailMessageInfo) {
        ParcelCln aParcelCln = templateMailMessageInfo.getParcelCln();
        if (aParcelCln == null) {
            return;
        }
        ArrayList recipsArr = new ArrayList();
        String repAddr = null;
        RepAddressCln aRepAddressCln = null;

        try {
            // IF REPLY TO ALL OR NEW DOCUMENT OR RESEND TAKE ALL FROM RECIPIENT LIST
            if ((type == MAILDOC_REPLYALL) || (type == MAILDOC_NEW) || (type == MAILDOC_RESEND)) {
                StringTokenizer tokenizer = new StringTokenizer(aParcelCln.envelope.rpTo, ";");
                while (tokenizer.hasMoreTokens()) {
                    // RepAddress := repAddr1;repAddr2;...|
                    repAddr = tokenizer.nextToken();
                    aRepAddressCln = RepDir.getRepAddressCln(repAddr);
                    if (aRepAddressCln == null) {
                        GuiUtils.message(this,
                            // The Recipient Is Not Local To This Client.
                            GuiUtils.getString("MSG_MAILDOC_RECIPIENTNOTLOCAL").concat(repAddr).concat(GuiUtils.getString("MSG_MAILDOC_RECIPIENTNOTLOCAL2")));
                    } else {
                        recipsArr.add(new ContactInfo(aRepAddressCln));
                    }
                }
            }
            // IF REPLY OR REPLY TO ALL ADD THE ADDRESS FROM FROM LIST
            if ((type == MAILDOC_REPLY) || (type == MAILDOC_REPLYALL)) {
                repAddr = aParcelCln.envelope.rpFrom;
                aRepAddressCln = RepDir.getRepAddressCln(repAddr);
                if (aRepAddressCln == null) {
                    GuiUtils.message(this,
                        // The Recipient Is Not Local To This Client.
                        GuiUtils.getString("MSG_MAILDOC_RECIPIENTNOTLOCAL").concat(repAddr).concat(GuiUtils.getString("MSG_MAILDOC_RECIPIENTNOTLOCAL2")));
                } else {
                    recipsArr.add(new ContactInfo(aRepAddressCln));
                }
            }
            // Add all found addresses into contactInfoArr
            addContactInfo(recipsArr);
            setupRecipients();
        } catch (DBException dbEx) {
            GuiUtils.error(this, dbEx, GuiUtils.getString("MSG_MAILDOC_RECIPIENTNOTVERIFIED"));
        }
    }

    /**
     * Is called before closing the frame
     *
     * @return true if there is unsaved data and the user chose not to close
     */
    private boolean testDocChanged() {
        if (bParcelSent_Saved) {
            return false;
        }
        // Any text, subject or attachment counts as content, including text filled from a
        // template.
        boolean bChanged = (mailTextTA.getText().length() > 0) || (subField.getText().length() > 0) || (!mailMessageInfo.getAttachmentInfoArr().isEmpty());
        if (!bChanged) {
            // NO DATA IN EDIT BOXES
            return false;
        } else {
            // ASK A USER, BEFORE DELETE
            if (GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_MAILDOC_CLOSECHANGED")) == JOptionPane.YES_OPTION) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Collects the path of every attachment file that no longer exists, each followed by "<br>".
     * If any are missing, shows them under the not-found message and force-closes the frame
     * without the unsaved-data question.
     */
    public void checkAttachmentFiles() {
        ArrayList attArr = mailMessageInfo.getAttachmentInfoArr();
        StringBuffer errorMsg = new StringBuffer("");
        for (int i = 0; i < attArr.size(); i++) {
            AttachmentInfo ai = (AttachmentInfo) attArr.get(i);
            File file = new File(ai.filePath);
            if (!file.exists()) {
                errorMsg.append(new StringBuffer().append(ai.filePath).append("<br>").toString());
            }
        }
        if (errorMsg.length() != 0) {
            errorMsg.insert(0, new StringBuffer().append(GuiUtils.getString("MSG_MAILDOC_FILESNOTFOUND")).append("<br>").toString());
            GuiUtils.message(this, errorMsg.toString());
            cEndApp(true);
        }
    }

}

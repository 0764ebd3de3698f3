/*
 * Builds and runs the window for composing an outgoing email whose body, envelope and attachments
 * are taken from a template parcel, with only the note area left for the user to edit. The
 * constructor builds the layout through jbInit and then, when a template is given, copies it into
 * the shared mailMessageInfo through setTemplateMail. Toolbar and button commands later read the
 * fields back into that same object (fetchValues) before sending or printing through the parent
 * frame. Closing runs through cEndApp, which is gated by the bActionStarted flag and by the
 * unsaved-changes prompt in testDocChanged.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.UsrCln;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/** Okno pro odelani nove posty
 */
public class EmailDocFrm extends javax.swing.JFrame implements java.awt.event.ActionListener {

	//	Attributes
	final WindowAdapter windowListener = new WindowAdapter () { public void windowClosing (WindowEvent e) {cEndApp();}};
	//
	MainFrm parentFrm = null;
	/**
	 * Set only when a template is supplied; otherwise it keeps the default false.
	 */
	boolean bIsRegular;
	//
	MainFrmToolbar toolbarPanel = null;
	/**
	 * Created with this frame as owner before the constructor body runs; attachment summaries and
	 * status messages are written into it.
	 */
	MailStatusPanel statusBarPanel = new MailStatusPanel (this);
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * While false, actionPerformed ignores every event and cEndApp refuses to close the window;
	 * stopAction and startAction toggle it.
	 */
	boolean bActionStarted = true;
	/**
	 * jbInit calls buildAddressPanel again and replaces this panel, so toButt, toField, subField
	 * and attachmentTF end up pointing at the components of the panel that is actually shown.
	 */
	JPanel fromToSubjectPanel = buildAddressPanel();
	JPanel jPanel2 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel3 = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	AutoWrapJTextArea mailTextTA = new AutoWrapJTextArea(76);
	AutoWrapJTextArea userNoteTA = new AutoWrapJTextArea(76);
	JScrollPane jScrollPane1 = new JScrollPane();
	JScrollPane jScrollPane2 = new JScrollPane();
	JComboBox fontNameCB = new JComboBox();
	JPanel fontPanel = new JPanel();
	JComboBox fontSizeCB = new JComboBox();
	//
	JButton toButt = null;
	JTextField toField = null;
	JTextField subField = null;
	JTextField attachmentTF = null;
	//
	MailMessageInfo mailMessageInfo = new MailMessageInfo(new ParcelCln());
	boolean bMakeDeliveryReceipt = true;
	java.sql.Date deliveryDate = null; // datum D.R.D.S.
	/**
	 * Set after a successful send so that testDocChanged closes without asking.
	 */
	boolean bParcelSent_Saved = false;	// po ulozeni nebo po poslani neptat na mail doc closing
	//
	final ArrayList contactInfoArr = new ArrayList();
	
	/**
	 * Construct the frame
	 */
	public EmailDocFrm (MainFrm _parentFrm, MailMessageInfo tmplMailMessageInfo) {
		super();
		//	Set parent
		parentFrm = _parentFrm;
		// jbInit must run before setTemplateMail because the template values are written into
		// toField, subField and mailTextTA, which jbInit creates; any exception is only printed,
		// and the frame is still returned.
		try {
			jbInit();
			//	Set up a template mail
			if (tmplMailMessageInfo != null) {
				bIsRegular = tmplMailMessageInfo.getParcelCln().isRegular();
				setTemplateMail (tmplMailMessageInfo);
			}
		} catch(Exception e) {e.printStackTrace();}
	}

	private void jbInit() throws Exception {
		fromToSubjectPanel = buildAddressPanel();
		addWindowListener (windowListener);
		// Recipients cannot be typed; they come only from the default addresses or from the
		// contacts dialog opened by toButt.
		toField.setEditable(false);
		setTitle (GuiUtils.getString("WT_NEWEMAIL"));
		setIconImage (Icons.repIconNew.getImage());
		//
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Sized 180 pixels smaller than the parent in both directions, so parentFrm must not be
		// null here.
		setSize (parentFrm.getWidth() - 180, parentFrm.getHeight() - 180);
		GuiUtils.centerOnParent (parentFrm, this);
		//
		toolbarPanel = new MainFrmToolbar (this);
		setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
		jPanel1.setPreferredSize(new Dimension(10, 180));
		jPanel1.setLayout(borderLayout1);
		jPanel2.setLayout(borderLayout2);
		jPanel3.setLayout(borderLayout3);
		mailTextTA.setLineWrap(true);
		mailTextTA.setWrapStyleWord(true);
		// fontPanel uses a null layout, so these bounds place the two combo boxes directly.
		fontNameCB.setBounds(new Rectangle(5, 5, 173, 21));
		fontNameCB.setSelectedItem(parentFrm.getMailTextFontName());
		fontPanel.setBorder(BorderFactory.createEtchedBorder());
		fontPanel.setPreferredSize(new Dimension(10, 30));
		fontPanel.setLayout(null);
		fontSizeCB.setBounds(new Rectangle(188, 5, 55, 21));
		fontSizeCB.setSelectedItem(Integer.toString(parentFrm.getMailTextFontSize()));
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(toolbarPanel, BorderLayout.NORTH);
		jPanel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(fromToSubjectPanel, BorderLayout.NORTH);
		jPanel2.add(jPanel3,  BorderLayout.CENTER);
		jScrollPane1.getViewport().add(mailTextTA, null);
		jScrollPane2.getViewport().add(userNoteTA, null);
		JLabel labelNote = new JLabel (GuiUtils.getString("TX_EMAILDOCFRM_NOTE"));
		JPanel labelNotePanel = new JPanel (new FlowLayout(FlowLayout.LEFT));
		labelNotePanel.add (labelNote);
		JPanel notePanel = new JPanel (new BorderLayout());
		notePanel.add (labelNotePanel, BorderLayout.NORTH);
		notePanel.add (jScrollPane2, BorderLayout.CENTER);
		JSplitPane jSplitPane1 = new JSplitPane (JSplitPane.VERTICAL_SPLIT, true, jScrollPane1, notePanel);
		// Integer arithmetic gives the body pane two thirds of the parent height minus 400; for a
		// 1000-pixel parent, (1000-400)/3*2 = 400.
		int mainTextPaneHeight = (parentFrm.getHeight() - 400) / 3 * 2;
		jSplitPane1.setDividerLocation (mainTextPaneHeight);
		jPanel3.add(jSplitPane1, BorderLayout.CENTER);
		jPanel3.add(fontPanel, BorderLayout.NORTH);
		fontPanel.add(fontNameCB, null);
		fontPanel.add(fontSizeCB, null);
		jPanel1.add(statusBarPanel, BorderLayout.SOUTH) ;
		//
		String allFontNames[] = MainFrmToolbar.getAllFontNames();
		int i;
		for (i = 0; i < allFontNames.length; i++)
			fontNameCB.addItem (allFontNames[i]);
		String[] fontSizes = MainFrmToolbar.fontSizes;
		for (i = 0; i < fontSizes.length; i++)
			fontSizeCB.addItem(fontSizes[i]);
		// The selections are repeated here because the lists are now filled; they are made before
		// the listeners are attached, so they do not write the font back to the parent.
		fontSizeCB.setSelectedItem(Integer.toString(parentFrm.getMailTextFontSize()));
		fontNameCB.setSelectedItem (parentFrm.getMailTextFontName());
		fontNameCB.addActionListener (this);
		fontSizeCB.addActionListener (this);
		//	Nahodime font po ruce
		setMailTextFont();
		//
		MailDocOpenFrm.showAttachments (statusBarPanel, attachmentTF, mailMessageInfo);	// inicializace attachmentu
		//  Add listener to switch UI
		javax.swing.UIManager.addPropertyChangeListener(new cz.i.rep.client.gui.theme.UISwitchListener(getRootPane()));
	}
	/**
	 * vola se při uzavírání okna
	 */
    public void cEndApp() {
    	// Returning keeps the window open; the window listener and cSendMail both close through
    	// this method.
    	if (!bActionStarted) return;
    	// testDocChanged returns true when the user declines to discard the text, so the window
    	// stays.
    	if (testDocChanged()) return;
		setVisible(false);
		dispose();
    }
    /**
     * format template mail, set fileds from it, also set values fo rnew mail
     * @param templateMailMessageInfo
     */
    private void setTemplateMail (MailMessageInfo templateMailMessageInfo) {
    	String subject = null;
	    MailMessageInfo tmm = templateMailMessageInfo;
    	ParcelCln tmplParcelCln = tmm.getParcelCln();
    	//
    	ParcelCln aParcelCln = mailMessageInfo.getParcelCln();
    	//	Prevezmeme obalku, zpravu, id a slozku ze sablony
    	aParcelCln.envelope = tmplParcelCln.envelope;
    	aParcelCln.mailMessage = tmplParcelCln.mailMessage;
    	aParcelCln.id = tmplParcelCln.id;
    	aParcelCln.folderID = tmplParcelCln.folderID;
    	//
    	subject = tmm.getParcelCln().envelope.subj;
    	if (subject == null) subject = "";
		// Prefixes the sender; a template from "abc" with subject "Report" gives "abc: Report",
		// and a null subject gives "abc: ".
		subject = aParcelCln.envelope.rpFrom + ": " + subject;		
       	subField.setText(subject);
   		//	Nastavime implicitni prijemce
        ArrayList emailsArr = EmailAddressInfo.getDefaultEmailAddresses(this);
        // The emptiness check matters because the join below strips the last two characters; for
        // ["a@x", "b@y"] the buffer "a@x, b@y, " becomes "a@x, b@y".
        if (emailsArr != null && !emailsArr.isEmpty()) {
        	String[] emails = (String[])emailsArr.toArray(new String[0]);
	        mailMessageInfo.emailRecipients = emails;
	        StringBuffer emailsBuff = new StringBuffer();
	        for (int i = 0; i < emailsArr.size(); i++) emailsBuff.append((String)emailsArr.get(i) + ", ");
        	toField.setText(emailsBuff.substring(0, emailsBuff.length() - 2));
        }
    	//	vezmu si zipped file ze sablony
        mailMessageInfo.setZippedFile(tmm.getZippedFile());
        // Shows the template's attachments, not those of mailMessageInfo, which are copied a few
        // lines further on.
        MailDocOpenFrm.showAttachments (statusBarPanel, attachmentTF, tmm);	// inicializace attachmentu
        //
		mailTextTA.setEditable(false);
		subField.setEditable(false);
		//
		if (!tmm.getAttachmentInfoArr().isEmpty()) mailMessageInfo.getAttachmentInfoArr().addAll(tmm.getAttachmentInfoArr());
		//
		mailTextTA.setText(tmplParcelCln.getEmailText());
		mailTextTA.setCaretPosition(0);
	}
	/**
	 * vraci panel prijemce
	 */
	private JPanel buildAddressPanel() {
		// LabeledPairLayout pairs each "label" component with the following "field" component on
		// one row.
		JPanel p = new JPanel();
		p.setLayout (new LabeledPairLayout());
		//
		toButt = new JButton (GuiUtils.getString("TX_MAILDOC_TO"));
		toButt.setFocusPainted(false);
		toButt.setBackground (GuiUtils.BUTTON_BACKGROUND);
		toButt.addActionListener (this);
		// Besides returning the panel, this method assigns the toButt, toField, subField and
		// attachmentTF fields that the rest of the class uses.
		toField = new JTextField(25);
		p.add (toButt, "label");
		p.add (toField, "field");
		//
		JLabel subLabel = new JLabel (GuiUtils.getString("TX_MAILDOC_SUBJECT"), SwingConstants.RIGHT);
		subField = new JTextField (25);
		p.add (subLabel, "label");
		p.add (subField, "field");
		//
		JLabel attachLabel = new JLabel (GuiUtils.getString("TX_MAILDOC_ATTACHM"), SwingConstants.RIGHT);
		attachmentTF = new JTextField (25);
		attachmentTF.setBorder (null);
		attachmentTF.setForeground (Color.darkGray);
		attachmentTF.setEditable (false);
		p.add (attachLabel, "label");
		p.add (attachmentTF, "field");
		return p;
	}
	public void startAction() {
		this.bActionStarted = true;
	}
	public void stopAction() {
		this.bActionStarted = false;
	}
	
	// Funkce volana z buttonu, comboboxu a pod.
	public void actionPerformed (ActionEvent e) {
		if (!bActionStarted) return;
		if (e.getSource() == fontNameCB) {	
			String fn = (String)fontNameCB.getSelectedItem();
			// The size strings come from MainFrmToolbar.fontSizes, so parseInt expects numeric
			// text. Both combo branches do the same work: store the pair in the parent, then apply
			// it.
			int fSize = Integer.parseInt ((String)fontSizeCB.getSelectedItem());
			// The parent frame holds the chosen font; setMailTextFont reads it back from there
			// rather than from the combos.
			if (fn != null) parentFrm.setMailTextFontNameSize (fn, fSize);
			setMailTextFont();
			return;		
		}
		if (e.getSource() == fontSizeCB) {
			String fn = (String)fontNameCB.getSelectedItem();
			int fSize = Integer.parseInt ((String)fontSizeCB.getSelectedItem());
			if (fn != null) parentFrm.setMailTextFontNameSize (fn, fSize);
			setMailTextFont();
			return;	
		}
		if (e.getSource() == this.toButt) {cShowContactsTo(); return;}
    }
	/**
	 * The funkce for setting zvoleny font do textu mailu a poznamky
	 */
	void setMailTextFont() {
		Font newFont = new Font(parentFrm.getMailTextFontName(), java.awt.Font.PLAIN, parentFrm.getMailTextFontSize());
		mailTextTA.setFont(newFont);
		userNoteTA.setFont(newFont);
		// Switching wrapping off and back on makes the property actually change, so the text area
		// rebuilds its wrapped lines with the new font metrics.
		mailTextTA.setLineWrap(false);
		mailTextTA.setLineWrap(true);	
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	 Command handling
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * vola dialog kontaktu s volbou prijemcu
	 */
	void cShowContactsTo() {
		ChooseEmailRecipientsDlg dlg = new ChooseEmailRecipientsDlg(this);
		dlg.setVisible(true);
		// On cancel the previous recipients and field text are left untouched.
		if (dlg.wasCanceled()) return;
        ArrayList emailsArr = dlg.getChoosenEmails();
        String[] emails = (String[])emailsArr.toArray(new String[0]);
        // The chosen addresses replace any earlier recipients in full, including the template
        // defaults.
        mailMessageInfo.emailRecipients = emails;
        StringBuffer emailsBuff = new StringBuffer();
        for (int i = 0; i < emails.length; i++) emailsBuff.append(emails[i] + ", ");
        //
    	toField.setText (emailsBuff.substring(0, emailsBuff.length() - 2));
	}
	/**
	 * vola dialog s prilohou
	 */
	void cShowAttachments() {
		AttachmentDlg dlg = new AttachmentDlg (this, false, mailMessageInfo.getAttachmentInfoArr());
		dlg.setVisible(true);
		// A null selection means the dialog was dismissed, and the attachment list stays as it
		// was.
		if (dlg.getSelectedAttachmentInfoArr() == null) return;
		mailMessageInfo.setAttachmentInfoArr (dlg.getSelectedAttachmentInfoArr());
      	MailDocOpenFrm.showAttachments (statusBarPanel, attachmentTF, mailMessageInfo);	// inicializace attachmentu
	}
	/**
	 * vola se pri odesli mailu
	 */
	void cSendMail() {
		// Sending stops at the first failing step: no recipient, no certificate chosen, an error
		// while reading certificates, or parentFrm.checkAllCertificatesExists returning false.
		if (!fetchValues(true)) return;
		// Nejdriv certifikaty
		try {
			UsrCln loggedUser = AccessManager.getInstance().getLoggedUser();
			// The certificate dialog appears only when the logged user's strategy is exactly
			// "SHOW"; otherwise no signing serial number is set here.
			if (loggedUser.certifStrategy != null && loggedUser.certifStrategy.equals("SHOW")) {
				ArrayList certInfoArr = AccessManager.parseUserPCKS12 (loggedUser, false);
				final ArrayList certifInfoArr = new ArrayList();
				// Each CertInfo from the user's PKCS#12 data is wrapped in a CertifInfo for the
				// chooser dialog.
				for (int i = 0; i < certInfoArr.size(); i++) certifInfoArr.add (new CertifInfo((CertInfo)certInfoArr.get(i)));
				ChooseCertDlg aChooseCertDlg = new ChooseCertDlg(this);
				aChooseCertDlg.setCertifInfo(certifInfoArr);
				aChooseCertDlg.setVisible(true);
				if (aChooseCertDlg.getCertSerialNumber() == null) return;
				mailMessageInfo.userSignCertSerialNumber = aChooseCertDlg.getCertSerialNumber().toString();
			}
		} catch (Exception ex) {
			GuiUtils.error (this, ex, GuiUtils.getString("MSG_MAILDOC_CANTOPENCERTS"));
			return;
		}
		//	Test, jestli existuji vsechny certifikaty
		if(!parentFrm.checkAllCertificatesExists()) return;
		//
		parentFrm.cSendEmail (mailMessageInfo);
		// Set before cEndApp so that closing skips the unsaved-changes question.
		bParcelSent_Saved = true;	// po poslani neptat na mail doc closing
		cEndApp();
	}
	/**
	 * vraci mail pro odesilani
	 */
	public MailMessageInfo getMailMessageInfo() {
		return mailMessageInfo;
	}
    /**
     * prekopiruje hodnoty z pole do datove struktury
     */
    private boolean fetchValues (boolean isForSend_OrTemplates) {
    	ParcelCln aParcelCln = mailMessageInfo.parcelCln;
    	// The stored text is the note, a blank line and then the body; for note "N" and body "B"
    	// it becomes "N\n\nB".
    	aParcelCln.txtMessage = userNoteTA.getText()+"\n\n"+mailTextTA.getText();		
		mailMessageInfo.subject = subField.getText();
		// Only the recipient field is checked. The text and subject are copied even when this
		// check fails.
		if (toField.getText().equals("")) {
			GuiUtils.message(this,GuiUtils.getString ("MSG_MAILDOC_RECIPNOTENTERED"));
            return false;
        }
        return true;
    }
    /**
     * vola se pri vytvoreni noveho mailu
     */
    public void cNewMail() {parentFrm.cNewMail();}
    /**
     * vola se pri tisku mailu
     */
    public void cPrint() {
    	// Printing goes through the same fetch, so it also needs a recipient.
    	if (!fetchValues(false)) return;
		parentFrm.cPrint (mailMessageInfo);
    }
    public void cShowContacts() { parentFrm.cShowContacts(); }	// vola se pri zobrazeni kontaktu direct z toolbaru
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Documents closing
	///////////////////////////////////////////////////////////////////////////////////////////////
    public void setMessageText (String str) {statusBarPanel.setMessageText(str);}
    public void clearMessageText () {statusBarPanel.clearMessageText();}
    /** Fce zjisti, jestli se okno smi zavrit
     * @return - true kdyz se okno nema zavrit
     */
    private boolean testDocChanged () {
    	// Returns true only when there is content and the user answers anything but Yes.
    	if (bParcelSent_Saved) return false;
    	// The note area is not counted. A templated mail always has body text, so it always asks
    	// unless it has been sent.
    	boolean bChanged = mailTextTA.getText().length() > 0 || subField.getText().length() > 0 || !mailMessageInfo.getAttachmentInfoArr().isEmpty();
    	if (!bChanged) return false;
    	if (GuiUtils.showQuestionWithCancel (this, GuiUtils.getString("MSG_MAILDOC_CLOSECHANGED")) == JOptionPane.YES_OPTION) return false;
    	return true;
    }
}

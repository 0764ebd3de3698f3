/*
 * Builds a row of icon buttons for one of four parent windows, picked by which constructor runs,
 * and sends each button click back to a command method on that window. Each constructor stores its
 * parent and calls one layout routine. That routine places buttons at absolute coordinates, moving
 * right by one icon width plus one divider width for each button. Each JButton passed to add is
 * also recorded in a list, and paint walks that list to draw dividers and a tiled background.
 * Update methods enable or disable buttons from login state, folder type, selection count and
 * online state, and startAction/stopAction decide whether clicks are handled at all.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A panel with null layout that is its own ActionListener for all of its buttons. Only the button
 * fields of the variant built by the constructor are filled; the others stay null.
 */
public class MainFrmToolbar extends JPanel implements ActionListener {

	/**
	 * Every button from getToolButton gets this as its preferred size. Under null layout the
	 * setBounds call in each init routine decides the real size.
	 */
	public static final Dimension btDim = new Dimension(70, 50);

	private final static int FIRST_BUTTON_XPOS = 5;

	/**
	 * Font given to every button made by getToolButton.
	 */
	static final Font btFont = new Font("Dialog", Font.PLAIN, 10);

	//cache
	private static String[] allFontNames = null;

	/**
	 * Fifteen point sizes kept as strings, in ascending order from 8 to 72.
	 */
	public static final String[] fontSizes = { "8", "9", "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };

	JButton newButton = null;

	JButton replyButton = null;
	JButton replyAllButton = null;//uz neni pouzito
	JButton forwardButton = null;

	JButton printButton = null;
	JButton deleteButton = null;

	JButton stopSendFetchAllButton = null;
	JButton sendReceiveButton = null;
	JButton updateServerButton = null;
	JButton contactBookButton = null;
	JButton billingButton = null;
	JButton preferencesButton = null;
	JButton onOffLineButton = null;
	JButton helpButton = null;

	JButton sendNewMailButton = null;

	JButton saveMailButton = null;
	JButton attachmentNewMailButton = null;
	JButton preferencesNewMailButton = null;

	JButton newButton_MailDocOpen = null;
	JButton replyButton_MailDocOpen = null;
	JButton replyAllButton_MailDocOpen = null;
	JButton forwardButton_MailDocOpen = null;
	JButton emailButton_MailDocOpen = null;
	JButton printButton_MailDocOpen = null;
	JButton attachmentButton_MailDocOpen = null;

	JSeparator separator = null;

	/**
	 * These defaults are replaced in every init routine by values taken from the icons. For
	 * example, a 70-pixel-wide new icon and a 2-pixel-wide divider icon give btStep 72, the same
	 * as the default.
	 */
	public int btStep = 72;
	public int cbWidth = 70;
	public int cbHeight = 50;

	/**
	 * Exactly one of these four is set, by whichever constructor was used. actionPerformed, paint
	 * and the update methods test or dereference them depending on the button.
	 */
	MainFrm parentFrame = null;
	MailDocFrm parentMailDocFrame = null;
	EmailDocFrm parentEmailDocFrame = null;
	MailDocOpenFrm parentMailDocOpenFrame = null;

	/**
	 * Holds buttons in the order they went through add. paint treats neighbouring entries as
	 * left-to-right neighbours, so the order of adds must match the order of x positions.
	 */
	final ArrayList toolButtons = new ArrayList();
	
	/**
	 * While false, actionPerformed ignores every click. It starts true so the buttons respond as
	 * soon as the panel is built.
	 */
	boolean bActionStarted = true;

	/**
	 * Main-window variant. It builds the full toolbar and then applies the login and folder state
	 * at once. An exception from either step is printed, and the panel keeps whatever was built
	 * before the exception.
	 */
	public MainFrmToolbar(MainFrm parentFrame) {
		this.parentFrame = parentFrame;
		try {
			jbInit();
			// Must run after jbInit because it sets the enabled state of buttons that jbInit
			// creates. It also calls back into parentFrame, which must already be able to answer
			// its folder, selection and online queries.
			updateControlsForFolder_MainFrm();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * No state update follows the build, so all four buttons stay enabled until
	 * updateControls_MailDocFrm is called.
	 */
	public MainFrmToolbar(MailDocFrm parentMailDocFrame) {
		this.parentMailDocFrame = parentMailDocFrame;
		try {
			jbInitMailDoc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public MainFrmToolbar(EmailDocFrm parentEmailDocFrame) {
		this.parentEmailDocFrame = parentEmailDocFrame;
		try {
			jbInitEmailDoc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * As with the mail-doc variant, buttons stay enabled until updateControls_MailDocOpenFrm is
	 * called.
	 */
	public MainFrmToolbar(MailDocOpenFrm parentMailDocOpenFrame) {
		this.parentMailDocOpenFrame = parentMailDocOpenFrame;
		try {
			jbInitMailDocOpen();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The first call fills the static cache from the local GraphicsEnvironment. Later calls return
	 * that same array without asking again.
	 */
	public final static String[] getAllFontNames() {
		if (allFontNames == null) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			allFontNames = ge.getAvailableFontFamilyNames();
		}
		return allFontNames;
	}

	private void jbInit() throws Exception {
		// With no layout manager, button positions come only from setBounds, and the preferred
		// size set at the end is all that enclosing layouts see.
		this.setLayout(null);

		int xpos = FIRST_BUTTON_XPOS;
		// The top inset is the y position of every button, so the row sits just inside any border.
		final int top = getInsets().top;
		cbWidth = Icons.newIcon.getIconWidth();
		cbHeight = Icons.newIcon.getIconHeight();
		// After each button this leaves a gap as wide as the divider icon, and paint draws the
		// divider into that gap.
		btStep = cbWidth + Icons.buttDividerOnIcon.getIconWidth();

		newButton = getToolButton();
		newButton.setIcon(Icons.newIcon);
		newButton.setPressedIcon(Icons.newOnIcon);
		newButton.setDisabledIcon(Icons.newOffIcon);
		newButton.addActionListener(this);
		newButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_NEWPARCE"));
		newButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(newButton);

		xpos += btStep;

		replyButton = getToolButton();
		replyButton.setIcon(Icons.replyIcon);
		replyButton.setPressedIcon(Icons.replyOnIcon);
		replyButton.setDisabledIcon(Icons.replyOffIcon);
		replyButton.addActionListener(this);
		replyButton.setToolTipText("Odpov\u011bd\u011bt");
		replyButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(replyButton);

		xpos += btStep;

		forwardButton = getToolButton();
		forwardButton.setIcon(Icons.forwardIcon);
		forwardButton.setPressedIcon(Icons.forwardOnIcon);
		forwardButton.setDisabledIcon(Icons.forwardOffIcon);
		forwardButton.addActionListener(this);
		forwardButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_FORWARD"));
		forwardButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(forwardButton);

		xpos += btStep;

		printButton = getToolButton();
		printButton.setIcon(Icons.printerIcon);
		printButton.setPressedIcon(Icons.printerOnIcon);
		printButton.setDisabledIcon(Icons.printerOffIcon);
		printButton.addActionListener(this);
		printButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_PRINT"));
		printButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(printButton);

		xpos += btStep;

		deleteButton = getToolButton();
		deleteButton.setIcon(Icons.thrashIcon);
		deleteButton.setPressedIcon(Icons.thrashOnIcon);
		deleteButton.setDisabledIcon(Icons.thrashOffIcon);
		deleteButton.addActionListener(this);
		deleteButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_REMOVE"));
		deleteButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(deleteButton);

		xpos += btStep;

		stopSendFetchAllButton = getToolButton();
		stopSendFetchAllButton.setIcon(Icons.stopActionIcon);
		stopSendFetchAllButton.setPressedIcon(Icons.stopActionOnIcon);
		stopSendFetchAllButton.setDisabledIcon(Icons.stopActionOffIcon);
		stopSendFetchAllButton.addActionListener(this);
		stopSendFetchAllButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_STOPTASKS"));
		stopSendFetchAllButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(stopSendFetchAllButton);

		xpos += btStep;

		sendReceiveButton = getToolButton();
		sendReceiveButton.setIcon(Icons.sendReceiveIcon);
		sendReceiveButton.setPressedIcon(Icons.sendReceiveOnIcon);
		sendReceiveButton.setDisabledIcon(Icons.sendReceiveOffIcon);
		sendReceiveButton.addActionListener(this);
		sendReceiveButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_SENDFETCH"));
		sendReceiveButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(sendReceiveButton);

		xpos += btStep;

		updateServerButton = getToolButton();
		updateServerButton.setIcon(Icons.updateServerIcon);
		updateServerButton.setPressedIcon(Icons.updateServerOnIcon);
		updateServerButton.setDisabledIcon(Icons.updateServerOffIcon);
		updateServerButton.addActionListener(this);
		updateServerButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_UPDATE"));
		updateServerButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(updateServerButton);

		xpos += btStep;

		contactBookButton = getToolButton();
		contactBookButton.setIcon(Icons.addressbookIcon);
		contactBookButton.setPressedIcon(Icons.addressbookOnIcon);
		contactBookButton.setDisabledIcon(Icons.addressbookOffIcon);
		contactBookButton.addActionListener(this);
		contactBookButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_CONTACTORG"));
		contactBookButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(contactBookButton);

		xpos += btStep;

		preferencesButton = getToolButton();
		preferencesButton.setIcon(Icons.preferencesIcon);
		preferencesButton.setPressedIcon(Icons.preferencesOnIcon);
		preferencesButton.setDisabledIcon(Icons.preferencesOffIcon);
		preferencesButton.addActionListener(this);
		preferencesButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_SETUP"));
		preferencesButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(preferencesButton);

		// tlacitko billing se vytvari, ale do toolbaru se nepridava
		billingButton = getToolButton();

		xpos += btStep;

		helpButton = getToolButton();
		helpButton.setIcon(Icons.helpIcon);
		helpButton.setPressedIcon(Icons.helpOnIcon);
		helpButton.setDisabledIcon(Icons.helpOffIcon);
		helpButton.addActionListener(this);
		helpButton.setToolTipText("N\u00e1pov\u011bda");
		helpButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(helpButton);

		xpos += btStep;

		onOffLineButton = getToolButton();
		// Called before the listener and bounds are set. It only needs onOffLineButton to exist
		// and reads parentFrame.isOnline(), so the field must be assigned on the line above.
		updateOnOffLine_MainFrm();
		onOffLineButton.addActionListener(this);
		onOffLineButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_ONOFFLINE"));
		// This button is 22 pixels wider than the others, and the extra 22 is added to xpos just
		// below so the preferred width covers it.
		onOffLineButton.setBounds(xpos, top, cbWidth + 22, cbHeight);
		this.add(onOffLineButton);

		xpos += 22;

		xpos += btStep;

		// The preferred width is the x position after the last step. Twelve buttons give 5 + 12 ×
		// btStep + 22, for example 5 + 864 + 22 = 891 with btStep 72. The height is the icon
		// height plus the top and bottom insets.
		this.setPreferredSize(new Dimension(xpos, cbHeight + getInsets().top + getInsets().bottom));

	}

	/**
	 * Lays out seven buttons for an opened document, each one step further right. This gives a
	 * preferred width of 5 + 7 × btStep, for example 509 with btStep 72.
	 */
	private void jbInitMailDocOpen() throws Exception {
		this.setLayout(null);

		int xpos = FIRST_BUTTON_XPOS;
		final int top = getInsets().top;
		cbWidth = Icons.newIcon.getIconWidth();
		cbHeight = Icons.newIcon.getIconHeight();
		btStep = cbWidth + Icons.buttDividerOnIcon.getIconWidth();

		newButton_MailDocOpen = getToolButton();
		newButton_MailDocOpen.setIcon(Icons.newIcon);
		newButton_MailDocOpen.setPressedIcon(Icons.newOnIcon);
		newButton_MailDocOpen.setDisabledIcon(Icons.newOffIcon);
		newButton_MailDocOpen.addActionListener(this);
		newButton_MailDocOpen.setToolTipText(GuiUtils.getString("TX_MAINTOOL_NEWPARCEL"));
		newButton_MailDocOpen.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(newButton_MailDocOpen);

		xpos += btStep;

		replyButton_MailDocOpen = getToolButton();
		replyButton_MailDocOpen.setIcon(Icons.replyIcon);
		replyButton_MailDocOpen.setPressedIcon(Icons.replyOnIcon);
		replyButton_MailDocOpen.setDisabledIcon(Icons.replyOffIcon);
		replyButton_MailDocOpen.addActionListener(this);
		replyButton_MailDocOpen.setToolTipText("Odpov\u011bd\u011bt");
		replyButton_MailDocOpen.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(replyButton_MailDocOpen);

		xpos += btStep;

		replyAllButton_MailDocOpen = getToolButton();
		replyAllButton_MailDocOpen.setIcon(Icons.replyAllIcon);
		replyAllButton_MailDocOpen.setPressedIcon(Icons.replyAllOnIcon);
		replyAllButton_MailDocOpen.setDisabledIcon(Icons.replyAllOffIcon);
		replyAllButton_MailDocOpen.addActionListener(this);
		replyAllButton_MailDocOpen.setToolTipText(GuiUtils.getString("TX_MAINTOOL_REPLYALL"));
		replyAllButton_MailDocOpen.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(replyAllButton_MailDocOpen);

		xpos += btStep;

		forwardButton_MailDocOpen = getToolButton();
		forwardButton_MailDocOpen.setIcon(Icons.forwardIcon);
		forwardButton_MailDocOpen.setPressedIcon(Icons.forwardOnIcon);
		forwardButton_MailDocOpen.setDisabledIcon(Icons.forwardOffIcon);
		forwardButton_MailDocOpen.addActionListener(this);
		forwardButton_MailDocOpen.setToolTipText(GuiUtils.getString("TX_MAINTOOL_FORWARD"));
		forwardButton_MailDocOpen.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(forwardButton_MailDocOpen);

		xpos += btStep;

		emailButton_MailDocOpen = getToolButton();
		emailButton_MailDocOpen.setIcon(Icons.emailIcon);
		emailButton_MailDocOpen.setPressedIcon(Icons.emailOnIcon);
		emailButton_MailDocOpen.addActionListener(this);
		emailButton_MailDocOpen.setToolTipText(GuiUtils.getString("TX_MAINTOOL_EMAIL"));
		emailButton_MailDocOpen.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(emailButton_MailDocOpen);

		xpos += btStep;

		printButton_MailDocOpen = getToolButton();
		printButton_MailDocOpen.setIcon(Icons.printerIcon);
		printButton_MailDocOpen.setPressedIcon(Icons.printerOnIcon);
		printButton_MailDocOpen.setDisabledIcon(Icons.printerOffIcon);
		printButton_MailDocOpen.addActionListener(this);
		printButton_MailDocOpen.setToolTipText(GuiUtils.getString("TX_MAINTOOL_PRINT"));
		printButton_MailDocOpen.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(printButton_MailDocOpen);

		xpos += btStep;

		attachmentButton_MailDocOpen = getToolButton();
		attachmentButton_MailDocOpen.setIcon(Icons.attachmentIcon);
		attachmentButton_MailDocOpen.setPressedIcon(Icons.attachmentOnIcon);
		attachmentButton_MailDocOpen.setDisabledIcon(Icons.attachmentOffIcon);
		attachmentButton_MailDocOpen.addActionListener(this);
		attachmentButton_MailDocOpen.setToolTipText("P\u0159\u00edlohy");
		attachmentButton_MailDocOpen.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(attachmentButton_MailDocOpen);

		xpos += btStep;

		this.setPreferredSize(new Dimension(xpos, cbHeight + getInsets().top + getInsets().bottom));
	}

	/**
	 * Lays out four buttons for composing a document, giving a preferred width of 5 + 4 × btStep,
	 * for example 293 with btStep 72.
	 */
	private void jbInitMailDoc() throws Exception {
		this.setLayout(null);

		int xpos = FIRST_BUTTON_XPOS;
		final int top = getInsets().top;
		cbWidth = Icons.newIcon.getIconWidth();
		cbHeight = Icons.newIcon.getIconHeight();
		btStep = cbWidth + Icons.buttDividerOnIcon.getIconWidth();

		sendNewMailButton = getToolButton();
		sendNewMailButton.setIcon(Icons.sendIcon);
		sendNewMailButton.setPressedIcon(Icons.sendOnIcon);
		sendNewMailButton.setDisabledIcon(Icons.sendOffIcon);
		sendNewMailButton.addActionListener(this);
		sendNewMailButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_SENDPARCEL"));
		sendNewMailButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(sendNewMailButton);

		xpos += btStep;

		saveMailButton = getToolButton();
		saveMailButton.setIcon(Icons.saveIcon);
		saveMailButton.setPressedIcon(Icons.saveOnIcon);
		saveMailButton.setDisabledIcon(Icons.saveOffIcon);
		saveMailButton.addActionListener(this);
		saveMailButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_SAVETOSEND"));
		saveMailButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(saveMailButton);

		xpos += btStep;

		attachmentNewMailButton = getToolButton();
		attachmentNewMailButton.setIcon(Icons.attachmentIcon);
		attachmentNewMailButton.setPressedIcon(Icons.attachmentOnIcon);
		attachmentNewMailButton.setDisabledIcon(Icons.attachmentOffIcon);
		attachmentNewMailButton.addActionListener(this);
		attachmentNewMailButton.setToolTipText("P\u0159\u00edlohy");
		attachmentNewMailButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(attachmentNewMailButton);

		xpos += btStep;

		preferencesNewMailButton = getToolButton();
		preferencesNewMailButton.setIcon(Icons.preferencesIcon);
		preferencesNewMailButton.setPressedIcon(Icons.preferencesOnIcon);
		preferencesNewMailButton.setDisabledIcon(Icons.preferencesOffIcon);
		preferencesNewMailButton.addActionListener(this);
		preferencesNewMailButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_SETUPNEWMAIL"));
		preferencesNewMailButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(preferencesNewMailButton);

		xpos += btStep;

		this.setPreferredSize(new Dimension(xpos, cbHeight + getInsets().top + getInsets().bottom));

	}

	/**
	 * Builds a single send button and stores it in sendNewMailButton, the same field the mail-doc
	 * variant uses. For that reason actionPerformed has to pick the parent by null checks when
	 * this button is clicked.
	 */
	private void jbInitEmailDoc() throws Exception {
		this.setLayout(null);

		int xpos = FIRST_BUTTON_XPOS;
		final int top = getInsets().top;
		cbWidth = Icons.newIcon.getIconWidth();
		cbHeight = Icons.newIcon.getIconHeight();
		btStep = cbWidth + Icons.buttDividerOnIcon.getIconWidth();

		sendNewMailButton = getToolButton();
		sendNewMailButton.setIcon(Icons.sendEmailIcon);
		sendNewMailButton.setPressedIcon(Icons.sendEmailOnIcon);
		sendNewMailButton.addActionListener(this);
		sendNewMailButton.setToolTipText(GuiUtils.getString("TX_MAINTOOL_SENDPARCEL"));
		sendNewMailButton.setBounds(xpos, top, cbWidth, cbHeight);
		this.add(sendNewMailButton);

		this.setPreferredSize(new Dimension(xpos, cbHeight + getInsets().top + getInsets().bottom));
	}
	
	/**
	 * Lets clicks reach the parent commands again after stopAction.
	 */
	public void startAction(){
		bActionStarted = true;
	}
	
	/**
	 * Makes actionPerformed return at once for every button until startAction is called.
	 */
	public void stopAction(){
		bActionStarted = false;
	}

	/**
	 * Compares the event source by identity with each button field in turn, calls the matching
	 * parent command and returns after the first match. EventObject rejects a null source, so
	 * button fields still null in this variant can never match. Each branch dereferences its
	 * parent without a check, because that button exists only in the variant that set that parent.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if(!bActionStarted) return;
		
		if (e.getSource() == newButton) {
			parentFrame.cNewMail();
			return;
		}
		if (e.getSource() == contactBookButton) {
			parentFrame.cShowContacts();
			return;
		}
		if (e.getSource() == attachmentNewMailButton) {
			parentMailDocFrame.cShowAttachments();
			return;
		}
		// Both the mail-doc and the email-doc variants build this button, so the parent to call is
		// chosen by which one is non-null.
		if (e.getSource() == sendNewMailButton) {
			if (parentMailDocFrame != null) {
				parentMailDocFrame.cSendMail();
			} else if (parentEmailDocFrame != null) {
				parentEmailDocFrame.cSendMail();
			}
			return;
		}
		if (e.getSource() == saveMailButton) {
			parentMailDocFrame.cSaveMailToSend();
			return;
		}
		if (e.getSource() == replyButton) {
			parentFrame.cReplyMail();
			return;
		}
		if (e.getSource() == forwardButton) {
			parentFrame.cForwardMail();
			return;
		}
		if (e.getSource() == newButton_MailDocOpen) {
			parentMailDocOpenFrame.cNewMail();
			return;
		}
		if (e.getSource() == replyButton_MailDocOpen) {
			parentMailDocOpenFrame.cReplyMail();
			return;
		}
		if (e.getSource() == replyAllButton_MailDocOpen) {
			parentMailDocOpenFrame.cReplyAllMail();
			return;
		}
		if (e.getSource() == forwardButton_MailDocOpen) {
			parentMailDocOpenFrame.cForwardMail();
			return;
		}
		if (e.getSource() == emailButton_MailDocOpen) {
			parentMailDocOpenFrame.cForwardEmail();
			return;
		}
		if (e.getSource() == attachmentButton_MailDocOpen) {
			parentMailDocOpenFrame.cShowAttachments();
			return;
		}
		if (e.getSource() == preferencesButton) {
			parentFrame.cSetupClient();
			return;
		}
		if (e.getSource() == preferencesNewMailButton) {
			parentMailDocFrame.cSetupNewMail();
			return;
		}
		if (e.getSource() == billingButton) {
			parentFrame.cShowBilling();
			return;
		}
		if (e.getSource() == printButton_MailDocOpen) {
			parentMailDocOpenFrame.cPrint();
			return;
		}
		if (e.getSource() == printButton) {
			parentFrame.cPrint();
			return;
		}
		if (e.getSource() == deleteButton) {
			parentFrame.cDeleteMessage();
			return;
		}
		if (e.getSource() == stopSendFetchAllButton) {
			parentFrame.cStopSendFetchAll();
			return;
		}
		if (e.getSource() == sendReceiveButton) {
			parentFrame.cSendFetchAll();
			return;
		}
		if (e.getSource() == updateServerButton) {
			// The progress message is set on the parent first, and the update is started after it.
			parentFrame.setMessageText(GuiUtils.getString("TX_MAINFRM_UPDATEINPROGRESS"));
			parentFrame.cUpdateCenter();
			return;
		}
		if (e.getSource() == onOffLineButton) {
			parentFrame.cToggleOnLineOffline();
			return;
		}
	}

	/**
	 * Static factory for the common look: small font, text centred under the icon, and no painted
	 * border or focus ring. Each call returns a new button that is not yet added; the caller sets
	 * its icon, listener and bounds.
	 */
	public static JButton getToolButton() {
		final JButton aButton = new JButton();
		aButton.setFont(btFont);
		aButton.setPreferredSize(btDim);
		aButton.setHorizontalTextPosition(SwingConstants.CENTER);
		aButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		aButton.setBorderPainted(false);
		aButton.setFocusPainted(false);
		return aButton;
	}

	/**
	 * Returns a new vertical separator on each call.
	 */
	public static JSeparator getSeparator() {
		return new JSeparator(SwingConstants.VERTICAL);
	}

	/**
	 * Only the exact, case-sensitive type "R" leaves reply, reply-all, forward and attachments as
	 * they are. Null or any other value, for example "r", disables all four. New, email and print
	 * are never touched, and nothing is re-enabled here.
	 */
	public void updateControls_MailDocOpenFrm(final String repType) {
		if (repType == null || !repType.equals("R")) {
			replyAllButton_MailDocOpen.setEnabled(false);
			replyButton_MailDocOpen.setEnabled(false);
			forwardButton_MailDocOpen.setEnabled(false);
			attachmentButton_MailDocOpen.setEnabled(false);
		}
	}

	/**
	 * "FORWARD" disables attachments. "RESEND" also disables save and mail preferences. A null or other
	 * type changes nothing, and nothing is ever re-enabled here.
	 */
	public void updateControls_MailDocFrm(final String repType) {
		if (repType != null && (repType.equals("FORWARD") || repType.equals("RESEND"))) {
			attachmentNewMailButton.setEnabled(false);
			if (repType.equals("RESEND")) {
				saveMailButton.setEnabled(false);
				preferencesNewMailButton.setEnabled(false);
			}
		}
		// paint picks each divider from the enabled state of its neighbours, so a repaint is
		// needed for the dividers to match the new state.
		this.repaint();
	}

	/**
	 * Disables every main-window button except help, which is switched on, and the online/offline
	 * button, which is left as it is.
	 */
	public void updateControlsForLogout_MainFrm() {
		newButton.setEnabled(false);
		replyButton.setEnabled(false);
		forwardButton.setEnabled(false);
		printButton.setEnabled(false);
		deleteButton.setEnabled(false);
		sendReceiveButton.setEnabled(false);
		contactBookButton.setEnabled(false);
		billingButton.setEnabled(false);
		preferencesButton.setEnabled(false);
		helpButton.setEnabled(true);

		updateServerButton.setEnabled(false);

		stopSendFetchAllButton.setEnabled(false);

	}

	/**
	 * Runs on the main variant only, since it dereferences parentFrame and the main-window
	 * buttons. It should be called again whenever login, folder selection, message selection or
	 * online state changes.
	 */
	public void updateControlsForFolder_MainFrm() {
		// With no logged user it applies the logout state and returns before asking parentFrame
		// for anything.
		if (AccessManager.getInstance().getLoggedUser() == null) {
			updateControlsForLogout_MainFrm();
			return;
		}

		final FolderInfo selectedFolderInfo = parentFrame.getSelectedFolderInfo();
		final ArrayList selMessagesArr = parentFrame.getSelectedMailMessages();
		int nMessagesSelected = 0;
		if (selMessagesArr != null) {
			nMessagesSelected = selMessagesArr.size();
		}

		final boolean bOnline = parentFrame.isOnline();
		// Safe to dereference here because the null user case already returned above.
		final boolean bUserAdmin = AccessManager.getInstance().getLoggedUser().isPrivileged();

		sendReceiveButton.setEnabled(bOnline);
		billingButton.setEnabled(bUserAdmin);

		// typy slozek, ve kterych se s vybranymi zpravami da pracovat
		boolean bCorrectFolder = true;
		// With no folder selected, no message button can be enabled.
		if (selectedFolderInfo == null) {
			bCorrectFolder = false;
		} else {
			switch (selectedFolderInfo.getType()) {
				case FolderInfo.INBOX:
				case FolderInfo.SENT:
				case FolderInfo.TRASH:
				case FolderInfo.TEMPLATES:
				case FolderInfo.DRAFTS:
				case FolderInfo.TOSEND:
					bCorrectFolder = true;
					break;
				case FolderInfo.CENTER_INBOX:
				case FolderInfo.CENTER_SENT:
				case FolderInfo.CENTER:
				case FolderInfo.LOCAL:
				case FolderInfo.ROOT:
					bCorrectFolder = false;
					break;
				// Any folder type not listed keeps bCorrectFolder true, the value it started with.
				default:
					break;
			}
		}
		// -1 is used only when there is no folder, and in that case bCorrectFolder is already
		// false.
		final int fType = selectedFolderInfo != null ? selectedFolderInfo.getType() : -1;
		// Examples: INBOX with two messages selected gives true. TRASH with two gives false, but
		// delete stays on below. CENTER with two, or INBOX with none, gives false for everything.
		final boolean bEnable = bCorrectFolder
				&& nMessagesSelected > 0
				&& fType != FolderInfo.TOSEND
				&& fType != FolderInfo.TRASH
				&& fType != FolderInfo.DRAFTS
				&& fType != FolderInfo.TEMPLATES;

		// zpravy do kterych se da preposilat odpovidat take prip. mazat
		replyButton.setEnabled(bEnable);
		forwardButton.setEnabled(bEnable);
		printButton.setEnabled(bEnable);
		// Delete skips the TOSEND, TRASH, DRAFTS and TEMPLATES exclusions, so it also works in
		// those folders when messages are selected.
		deleteButton.setEnabled(bCorrectFolder && nMessagesSelected > 0);

		// tlacitka co se aktivuji kdykoliv je user logon
		newButton.setEnabled(true);
		contactBookButton.setEnabled(true);

		preferencesButton.setEnabled(true);
		updateServerButton.setEnabled(bOnline);
		sendReceiveButton.setEnabled(bOnline);
		stopSendFetchAllButton.setEnabled(true);//je vzdy aktivni

		// Redraws the dividers, because they depend on the enabled states set above.
		this.repaint();
	}

	/**
	 * Picks the icon from the current online state. The pressed icon is the same as the normal
	 * one, so pressing the button shows no visual change. onOffLineButton exists only in the main
	 * variant, so this must not be called on the others.
	 */
	public void updateOnOffLine_MainFrm() {
		if (parentFrame.isOnline()) {
			onOffLineButton.setIcon(Icons.onlineOptionIcon);
			onOffLineButton.setPressedIcon(Icons.onlineOptionIcon);
		} else {
			onOffLineButton.setIcon(Icons.offlineOptionIcon);
			onOffLineButton.setPressedIcon(Icons.offlineOptionIcon);
		}
	}

	/**
	 * Outside the main variant helpButton is null, and then no help listener is registered.
	 */
	public void registerHelpEvent(final HelpSupport helpSupport) {
		if (helpButton != null) helpSupport.addHelpMenuItemListener(helpButton);
	}

	/**
	 * Children are painted first by super.paint, and then dividers and background are drawn over
	 * the gaps between them. The email variant uses its own background icon for both ends. With an
	 * empty button list nothing extra is drawn. With one button there are no dividers, but both
	 * end strips are painted.
	 */
	public void paint(Graphics g) {
		super.paint(g);

		final int toolbarBG_W = (parentEmailDocFrame != null) ? Icons.emailToolbarBG.getIconWidth() : Icons.toolbarBG.getIconWidth();
		final Insets insets = this.getInsets();
		JButton butt = null;
		JButton buttNext = null;

		for (int i = 0; i < toolButtons.size(); i++) {
			butt = (JButton) toolButtons.get(i);
			if (i == 0) {
				// Tiles from the left inset up to FIRST_BUTTON_XPOS. With a left inset of 0, a
				// single tile at x 0 covers the 5-pixel lead-in whenever the tile is at least 5
				// wide.
				for (int xp = insets.left; xp < FIRST_BUTTON_XPOS; xp += toolbarBG_W) {
					if (parentEmailDocFrame != null) {
						Icons.emailToolbarBG.paintIcon(this, g, xp, insets.top);
					} else {
						Icons.toolbarBG.paintIcon(this, g, xp, insets.top);
					}
				}
			}
			if (i >= 0 && i < toolButtons.size() - 1) {
				buttNext = (JButton) toolButtons.get(i + 1);

				// The "on" divider appears only when both neighbours are enabled. For example, an
				// enabled reply next to a disabled forward gets the "off" divider.
				if (butt.isEnabled() && buttNext.isEnabled()) {
					// The divider starts at the right edge of the button, which is where the gap
					// from btStep begins.
					Icons.buttDividerOnIcon.paintIcon(this, g, butt.getX() + butt.getWidth(), insets.top);
				} else {
					Icons.buttDividerOffIcon.paintIcon(this, g, butt.getX() + butt.getWidth(), insets.top);
				}
			}

			if (i == toolButtons.size() - 1) {
				// Tiles from the end of the last button up to the panel width minus the right
				// inset, so a panel wider than its preferred size has its spare space filled.
				for (int xp = butt.getX() + butt.getWidth(); xp < this.getWidth() - insets.right; xp += toolbarBG_W) {
					if (parentEmailDocFrame != null) {
						Icons.emailToolbarBG.paintIcon(this, g, xp, insets.top);
					} else {
						Icons.toolbarBG.paintIcon(this, g, xp, insets.top);
					}
				}
			}
		}
	}

	/**
	 * Records only JButtons, so separators and other components get no dividers. Only this
	 * single-argument add is overridden; a button added through another add overload is not
	 * recorded and is skipped by paint.
	 */
	public Component add(final Component comp) {
		if (comp instanceof JButton) {
			toolButtons.add(comp);
		}
		return super.add(comp);
	}
}

/*
 * Builds a modal two-tab dialog: one tab holds the account fields and the other lists the
 * certificates in the user's PKCS#12 store. The dialog edits the passed UsrCln object in place.
 * The constructor runs jbInit to lay out the components, then initValues to fill them from usrCln.
 * Each certificate button changes usrCln through CrtManager or AccessManager and then reloads the
 * table from usrCln.certificates through updateCertifTable. For a new user the password must be
 * fixed before the store is touched, so import, certificate request and OK all call
 * fetchNewUserPassword first.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.common.UsrCln;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog of UserManagerDlg to add (bNewUser) or edit a user: full name, login, password,
 * role, validity, certificate strategy, and the user's own certificate store (PKCS#12 under the
 * user's password). getUsrCln() is the user after OK, null otherwise; getCertificates() is the
 * store as the dialog left it, also after Cancel.
 * A new user's password is typed here; an existing user changes it through ChangePasswordDlg,
 * which sets decryptedPasswordNew and leaves the store under the old password for
 * UserManagerDlg to re-key.
 */
public class UserInfoDlg extends JDialog implements ListSelectionListener {
	/** certifStrategy values in the order of strategyCB */
	static final String[] STRATEGIES = {UsrCln.CERT_STATEGY_DATE, UsrCln.CERT_STATEGY_DEFAULT, UsrCln.CERT_STATEGY_SHOW};
	/**
	 * Resource keys for the combo labels, in the same order as STRATEGIES, so a selected combo
	 * index maps straight back to a certifStrategy value.
	 */
	static final String[] STRATEGY_KEYS = {"TX_USERINFODLG_STRATEGY_DATE", "TX_USERINFODLG_STRATEGY_DEFAULT", "TX_USERINFODLG_STRATEGY_SHOW"};

	/**
	 * The user being edited; names, password hash and store are written into this same object,
	 * some of them before OK is pressed.
	 */
	UsrCln usrCln = null;
	/**
	 * Set to usrCln only by a successful OK, so it stays null after Cancel or any other close, and
	 * getUsrCln then returns null.
	 */
	UsrCln usrCln2 = null;
	/**
	 * Count of privileged users as supplied by the caller; a value of 1 or less means the edited
	 * user may be the last privileged one, a case that OK guards.
	 */
	int countPrivileged = 0;
	/**
	 * Decides whether the two password fields or the change-password button appear, and whether
	 * fetchNewUserPassword does any work.
	 */
	boolean bNewUser = false;

	JPanel panel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel userPanel = new JPanel();
	JPanel certPanel = new JPanel();
	JButton okButt = new JButton();
	JButton cancelButt = new JButton();

	JLabel fullNameLabel = new JLabel();
	JTextField fullNameTF = new JTextField();
	JLabel userNameLabel = new JLabel();
	JTextField userNameTF = new JTextField();
	JLabel passwordLabel = new JLabel();
	JPasswordField passwordTF = new JPasswordField();
	JLabel password2Label = new JLabel();
	JPasswordField password2TF = new JPasswordField();
	JButton changePasswButt = new JButton();
	JCheckBox privilegedCheck = new JCheckBox();
	JCheckBox validCheck = new JCheckBox();
	JLabel strategyLabel = new JLabel();
	JComboBox strategyCB = new JComboBox();

	JScrollPane jScrollPane1 = new JScrollPane();
	JTable certifTable = new JTable();
	final CertifTableModel certifTableModel = new CertifTableModel(true);
	JButton editButt = new JButton();
	JButton defaultCertButt = new JButton();
	JButton importButt = new JButton();
	JButton exportButt = new JButton();
	JButton deleteButt = new JButton();
	JButton requestCertButt = new JButton();

	/**
	 * The constructor does not show the dialog, so the caller must call setVisible; because the
	 * dialog is modal, that call blocks until the dialog closes. Any setup exception is only
	 * printed.
	 */
	public UserInfoDlg(JDialog parentFrm, UsrCln usrCln, int countPrivileged, boolean bNewUser) {
		super(parentFrm, GuiUtils.getString("WT_USER_INFO_DLG"), true);
		this.usrCln = usrCln;
		this.countPrivileged = countPrivileged;
		this.bNewUser = bNewUser;
		try {
			// jbInit must run first: initValues sets the combo index and button states on
			// components that jbInit creates and fills.
			jbInit();
			initValues();
			setSize(640, 390);
			setResizable(false);
			GuiUtils.centerOnScreen(this);
			GuiUtils.addESCButtonEvent(this);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses absolute bounds on null layouts throughout, so every component's position and size is
	 * fixed here by hand.
	 */
	void jbInit() throws Exception {
		panel1.setLayout(new BorderLayout());
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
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

		// user tab
		userPanel.setLayout(null);
		fullNameLabel.setText(GuiUtils.getString("TX_USERMANAG_TMOD_NAMESURNAME"));
		fullNameLabel.setBounds(new Rectangle(15, 17, 160, 17));
		fullNameTF.setBounds(new Rectangle(180, 15, 250, 21));
		userNameLabel.setText(GuiUtils.getString("TX_USERMANAG_TMOD_USERNAME"));
		userNameLabel.setBounds(new Rectangle(15, 47, 160, 17));
		userNameTF.setBounds(new Rectangle(180, 45, 250, 21));
		passwordLabel.setText(GuiUtils.getString("TX_USERINFODLG_PASSW"));
		passwordLabel.setBounds(new Rectangle(15, 77, 160, 17));
		passwordTF.setBounds(new Rectangle(180, 75, 250, 21));
		password2Label.setText(GuiUtils.getString("TX_USERINFODLG_PASSW2"));
		password2Label.setBounds(new Rectangle(15, 107, 160, 17));
		password2TF.setBounds(new Rectangle(180, 105, 250, 21));
		changePasswButt.setText(GuiUtils.getString("BT_USERINFODLG_CHANGEPASSW"));
		changePasswButt.setBounds(new Rectangle(180, 75, 180, 27));
		changePasswButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changePasswButt_actionPerformed(e);
			}
		});
		privilegedCheck.setText(GuiUtils.getString("TX_USERMANAG_TMOD_PRIVILEGED"));
		privilegedCheck.setBounds(new Rectangle(15, 140, 300, 25));
		validCheck.setText(GuiUtils.getString("TX_USERINFODLG_VALID"));
		validCheck.setBounds(new Rectangle(15, 170, 300, 25));
		strategyLabel.setText(GuiUtils.getString("TX_USERINFODLG_CERTSTRATEGY"));
		strategyLabel.setBounds(new Rectangle(15, 207, 160, 17));
		strategyCB.setBounds(new Rectangle(180, 205, 250, 21));
		// Items are added in STRATEGIES order, so a combo index is also an index into STRATEGIES.
		for (int i = 0; i < STRATEGIES.length; i++) {
			strategyCB.addItem(GuiUtils.getString(STRATEGY_KEYS[i]));
		}
		userPanel.add(fullNameLabel, null);
		userPanel.add(fullNameTF, null);
		userPanel.add(userNameLabel, null);
		userPanel.add(userNameTF, null);
		// The password fields and the change-password button occupy the same spot, which works
		// because only one of them is ever added.
		if (bNewUser) {
			userPanel.add(passwordLabel, null);
			userPanel.add(passwordTF, null);
			userPanel.add(password2Label, null);
			userPanel.add(password2TF, null);
		}
		else {
			userPanel.add(changePasswButt, null);
		}
		userPanel.add(privilegedCheck, null);
		userPanel.add(validCheck, null);
		userPanel.add(strategyLabel, null);
		userPanel.add(strategyCB, null);

		// certificate tab, as in SetupClientDlg
		certPanel.setLayout(null);
		jScrollPane1.setBounds(new Rectangle(12, 12, 483, 250));
		editButt.setText(GuiUtils.getString("BT_SETUPDLG_EDIT"));
		editButt.setBounds(new Rectangle(503, 12, 106, 27));
		editButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editButt_actionPerformed(e);
			}
		});
		defaultCertButt.setText(GuiUtils.getString("BT_SETUPDLG_DEFAULTCERT"));
		defaultCertButt.setBounds(new Rectangle(503, 47, 106, 27));
		defaultCertButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				defaultCertButt_actionPerformed(e);
			}
		});
		importButt.setText(GuiUtils.getString("BT_SETUPDLG_IMPORTCERT"));
		importButt.setBounds(new Rectangle(503, 83, 106, 27));
		importButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importButt_actionPerformed(e);
			}
		});
		exportButt.setText(GuiUtils.getString("BT_SETUPDLG_EXPORTCERT"));
		exportButt.setBounds(new Rectangle(503, 118, 106, 27));
		exportButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportButt_actionPerformed(e);
			}
		});
		deleteButt.setText(GuiUtils.getString("BT_SETUPDLG_DELETE"));
		deleteButt.setBounds(new Rectangle(503, 154, 106, 27));
		deleteButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteButt_actionPerformed(e);
			}
		});
		requestCertButt.setText(GuiUtils.getString("BT_SETUPDLG_CAREQ"));
		requestCertButt.setBounds(new Rectangle(12, 270, 180, 27));
		requestCertButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				requestCertButt_actionPerformed(e);
			}
		});
		certPanel.add(jScrollPane1, null);
		certPanel.add(editButt, null);
		certPanel.add(defaultCertButt, null);
		certPanel.add(importButt, null);
		certPanel.add(exportButt, null);
		certPanel.add(deleteButt, null);
		certPanel.add(requestCertButt, null);
		jScrollPane1.getViewport().add(certifTable, null);
		GuiUtils.setJTable(certifTable, certifTableModel);
		certifTableModel.setupTable(certifTable);
		// Selection changes go to valueChanged, which enables the certificate buttons.
		certifTable.getSelectionModel().addListSelectionListener(this);
		// Single selection means getSelectedRow and getMinSelectionIndex always name the same row.
		certifTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		jTabbedPane1.add(userPanel, GuiUtils.getString("TX_USERINFODLG_USERTAB"));
		jTabbedPane1.add(certPanel, GuiUtils.getString("TX_SETUPDLG_CERTTAB"));
		panel1.add(jTabbedPane1, BorderLayout.CENTER);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		jPanel2.add(cancelButt, null);
		getContentPane().add(panel1, BorderLayout.CENTER);
	}

	/**
	 * If usrCln.certifStrategy matches none of STRATEGIES, no index is set and the combo keeps its
	 * first item, so pressing OK would then save CERT_STATEGY_DATE.
	 */
	void initValues() {
		fullNameTF.setText(usrCln.fullName);
		userNameTF.setText(usrCln.userName);
		privilegedCheck.setSelected(usrCln.isPrivileged());
		validCheck.setSelected(usrCln.isValid);
		// only a privileged user hands out privileges or locks accounts
		boolean bPrivileged = AccessManager.getInstance().getLoggedUser().isPrivileged();
		privilegedCheck.setEnabled(bPrivileged);
		validCheck.setEnabled(bPrivileged);
		for (int i = 0; i < STRATEGIES.length; i++) {
			if (STRATEGIES[i].equals(usrCln.certifStrategy)) strategyCB.setSelectedIndex(i);
		}
		// No row is selected yet, so the buttons that need a selection start disabled until
		// valueChanged turns them on.
		editButt.setEnabled(false);
		defaultCertButt.setEnabled(false);
		exportButt.setEnabled(false);
		deleteButt.setEnabled(false);
		updateCertifTable();
	}

	public UsrCln getUsrCln() {
		return usrCln2;
	}

	public byte[] getCertificates() {
		return usrCln.certificates;
	}

	/**
	 * Runs its checks in this order: full name, login, last privileged user, then new-user
	 * password. The first check that fails shows a message and keeps the dialog open, and none of
	 * the form values are copied.
	 */
	void okButt_actionPerformed(ActionEvent e) {
		if (fullNameTF.getText().trim().length() < 1) {
			GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_USERNAMENOTEMPTY"));
			return;
		}
		if (userNameTF.getText().trim().length() < 1) {
			GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_LOGINNOTEMPTY"));
			return;
		}
		// the last privileged user has to stay privileged and able to log in
		if (usrCln.isPrivileged() && countPrivileged <= 1
				&& (!privilegedCheck.isSelected() || !validCheck.isSelected())) {
			// For example, with countPrivileged 1, clearing either the privileged or the valid box
			// of a privileged user ends here; with countPrivileged 2 the same edit passes.
			GuiUtils.message(this, GuiUtils.getString("MSG_USERINFODLG_LASTPRIVILEGED"));
			return;
		}
		// The password is checked last, so it is hashed and its fields locked only after every
		// other check has passed.
		if (!fetchNewUserPassword()) return;
		// Values are stored trimmed, matching the emptiness checks above, which also trim.
		usrCln.fullName = fullNameTF.getText().trim();
		usrCln.userName = userNameTF.getText().trim();
		usrCln.usrRole = privilegedCheck.isSelected() ? UsrCln.ROLE_PRIVILEGED : UsrCln.ROLE_USER;
		usrCln.isValid = validCheck.isSelected();
		// The combo index maps through STRATEGIES, relying on the shared order set up in jbInit.
		usrCln.certifStrategy = STRATEGIES[strategyCB.getSelectedIndex()];
		usrCln2 = usrCln;
		setVisible(false);
		dispose();
	}

	/**
	 * Leaves usrCln2 null. A password change or store edit already applied to usrCln is not
	 * undone.
	 */
	void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	/**
	 * A new user's password is taken from the two fields once, when it is first needed (the
	 * store is created under it); the fields are then locked.
	 */
	boolean fetchNewUserPassword() {
		// Does nothing for an existing user, or once decryptedPassword is set; later calls from
		// import, request or OK therefore reuse the password taken the first time.
		if (!bNewUser || usrCln.decryptedPassword != null) return true;
		String password = new String(passwordTF.getPassword());
		// At least six characters are required: "abcde" is rejected and "abcdef" passes.
		if (password.length() < 6) {
			GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_LOGINGREATER"));
			return false;
		}
		if (!password.equals(new String(password2TF.getPassword()))) {
			GuiUtils.message(this, GuiUtils.getString("MSG_CHANGEPASSW_PASSWSDONTMATCH"));
			return false;
		}
		try {
			// Hashing happens before decryptedPassword is set, so if it fails the user still has
			// no password and the next call tries again.
			usrCln.passwordHash = AccessManager.getHashBase64Encoded(password);
		}
		catch (Exception ex) {
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_USERMANAGDLG_PASSWNOTVALID"));
			return false;
		}
		usrCln.decryptedPassword = password;
		// For a new user, the current password and the new password are the same value.
		usrCln.decryptedPasswordNew = password;
		passwordTF.setEditable(false);
		password2TF.setEditable(false);
		return true;
	}

	/**
	 * ChangePasswordDlg receives the current hash and returns null when canceled. Only
	 * passwordHash and decryptedPasswordNew change here; decryptedPassword keeps the old password.
	 */
	void changePasswButt_actionPerformed(ActionEvent e) {
		ChangePasswordDlg dlg = new ChangePasswordDlg(this, usrCln.passwordHash);
		if (dlg.getNewPassword() == null) return;
		try {
			// If hashing fails, both the hash and decryptedPasswordNew keep their previous values.
			usrCln.passwordHash = AccessManager.getHashBase64Encoded(dlg.getNewPassword());
		}
		catch (Exception ex) {
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_USERMANAGDLG_PASSWNOTVALID"));
			return;
		}
		usrCln.decryptedPasswordNew = dlg.getNewPassword();
	}

	/**
	 * Ignores events while the selection is still adjusting. The default button is switched off
	 * first, so it is enabled only when the selected row qualifies.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		ListSelectionModel lsm = certifTable.getSelectionModel();
		boolean bSelected = !lsm.isSelectionEmpty();
		editButt.setEnabled(bSelected);
		exportButt.setEnabled(bSelected);
		deleteButt.setEnabled(bSelected);
		defaultCertButt.setEnabled(false);
		if (bSelected) {
			// only the user's own certificate, not a CA certificate, can be the default
			CertInfo aCertInfo = ((CertifInfo)certifTableModel.get(lsm.getMinSelectionIndex())).getCertInfo();
			defaultCertButt.setEnabled(aCertInfo.bUserCertificate && !aCertInfo.isSelfSigned);
		}
	}

	/**
	 * Copies the typed names into usrCln before the wizard runs; they stay in usrCln even if the
	 * dialog is canceled afterwards.
	 */
	void requestCertButt_actionPerformed(ActionEvent e) {
		if (!fetchNewUserPassword()) return;
		// the wizard takes the name for the request from the user
		usrCln.fullName = fullNameTF.getText().trim();
		usrCln.userName = userNameTF.getText().trim();
		InstallWizardDlg dlg = new InstallWizardDlg(this, InstallWizardDlg.TYPE_WIZARD_USER_REQUEST, usrCln);
		dlg.setVisible(true);
		// The table is rebuilt from usrCln after the wizard closes, whatever the wizard did.
		updateCertifTable();
	}

	void editButt_actionPerformed(ActionEvent e) {
		int selRow = certifTable.getSelectedRow();
		if (selRow == -1) return;
		CertifInfoDlg dlg = new CertifInfoDlg(this);
		dlg.setData((CertifInfo)certifTableModel.get(selRow));
		dlg.setVisible(true);
	}

	/** Sets the selected certificate as the default one, or clears a default already set. */
	void defaultCertButt_actionPerformed(ActionEvent e) {
		int selRow = certifTable.getSelectedRow();
		if (selRow == -1) return;
		BigInteger certSerNumber = ((CertifInfo)certifTableModel.get(selRow)).getCertInfo().serialNumber;
		// The toggle depends only on whether some default exists. For example, if serial 42 is the
		// default and a different row is selected, a press clears the default rather than moving
		// it to that row. The serial is stored in decimal string form.
		if (usrCln.defaultCertifID == null) usrCln.defaultCertifID = certSerNumber.toString();
		else usrCln.defaultCertifID = null;
		certifTableModel.setDefaultCertSerialNumber(usrCln.defaultCertifID);
		certifTable.setRowSelectionInterval(selRow, selRow);
	}

	/**
	 * Fixes a new user's password first; a canceled import dialog changes nothing. One branch adds
	 * certificate files to the user's store, and the other copies entries from another PKCS#12
	 * file opened with its passphrase.
	 */
	void importButt_actionPerformed(ActionEvent e) {
		if (!fetchNewUserPassword()) return;
		CertifImportDlg dlg = new CertifImportDlg(this);
		dlg.setVisible(true);
		if (dlg.getIsCanceled()) return;
		try {
			if (dlg.getInsertCertificates())
				CrtManager.addCertificatesToPCKS12(usrCln, dlg.getCertifFilePaths());
			else
				CrtManager.importCertificatesFromPCKS12ToStore(usrCln, dlg.getPKCS12FilePath(), dlg.getPassphrase());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_SETUPDLG_CANTIMPORTCERT"));
			return;
		}
		// Reached only when the import succeeded.
		updateCertifTable();
	}

	void exportButt_actionPerformed(ActionEvent e) {
		int selRow = certifTable.getSelectedRow();
		if (selRow == -1) return;
		// The serial is read before the export dialog opens, so the selection that counts is the
		// one made before the button was pressed.
		BigInteger certSerialNumber = ((CertifInfo)certifTableModel.get(selRow)).getCertInfo().serialNumber;
		CertifExportDlg dlg = new CertifExportDlg(this);
		dlg.setVisible(true);
		if (dlg.getIsCanceled()) return;
		try {
			// as in SetupClientDlg: 1 the certificate alone, 3 a new PKCS#12 store
			if (dlg.getExportType() == CertifExportDlg.EXPORT_TYPE_DER)
				AccessManager.saveCertFromPCKS12ToFile(usrCln, certSerialNumber, new File(dlg.getPKCS12OrCertFilePath()));
			else if (dlg.getExportType() == CertifExportDlg.EXPORT_TYPE_PKCS12_SELECTED_CHAIN)
				CrtManager.exportCertificatesFromPCKS12ToNewStore(usrCln, dlg.getPKCS12OrCertFilePath(), dlg.getPassphrase(), certSerialNumber, true);
		}
		catch (Exception ex) {
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_SETUPDLG_CANTEXPORTCERT"));
		}
	}

	void deleteButt_actionPerformed(ActionEvent e) {
		int selRow = certifTable.getSelectedRow();
		if (selRow == -1) return;
		// Deletion proceeds only when the answer is 0.
		if (GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_SETUPDLG_DELETECERT")) != 0) return;
		CertInfo aCertInfo = ((CertifInfo)certifTableModel.get(selRow)).getCertInfo();
		try {
			CrtManager.removeCertificatesFromPCKS12(usrCln, aCertInfo.privateKeyFriendlyName);
		}
		catch (Exception ex) {
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_SETUPDLG_CANTDELETECERT"));
			return;
		}
		updateCertifTable();
	}

	/** Lists the certificates of the user's store (empty without a store). */
	void updateCertifTable() {
		ArrayList certifInfoArr = new ArrayList();
		try {
			// The cursor is reset in finally, so it comes back even when parsing fails.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (usrCln.certificates != null) {
				ArrayList certInfoArr = AccessManager.parseUserPCKS12(usrCln, true);
				for (int i = 0; i < certInfoArr.size(); i++) {
					certifInfoArr.add(new CertifInfo((CertInfo)certInfoArr.get(i)));
				}
			}
		}
		catch (Exception ex) {
			// After an error setData is skipped, so the table keeps its previous rows.
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_SETUPDLG_CANTSHOWCERT"));
			return;
		}
		finally {
			setCursor(Cursor.getDefaultCursor());
		}
		certifTableModel.setData(certifInfoArr);
		// Reapplies the default serial to the freshly set rows so the model can mark the default
		// certificate among them.
		certifTableModel.setDefaultCertSerialNumber(usrCln.defaultCertifID);
	}
}

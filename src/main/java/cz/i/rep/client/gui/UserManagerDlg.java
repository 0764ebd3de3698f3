/*
 * Modal Swing dialog that lists users from the UsrDirCln directory in a table and lets the
 * logged-in user add, edit or delete them. The constructor records the logged user, then jbInit
 * builds the layout, wires the buttons, attaches the table model and loads the rows. Selection
 * events decide which buttons are enabled: edit only on the logged user's own row, and remove (and
 * new, from the start) only for a privileged logged user. After each add, save or delete,
 * updateUsrList reloads the directory, so the table model, which countPrivileged also reads,
 * reflects stored data.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.common.UsrCln;
import cz.i.rep.common.UsrDirCln;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UserManagerDlg extends JDialog implements MouseListener,
		ListSelectionListener {
	JPanel panel1 = new JPanel();

	JPanel jPanel1 = new JPanel();

	JPanel jPanel2 = new JPanel();

	JButton okButt = new JButton();

	BorderLayout borderLayout1 = new BorderLayout();

	BorderLayout borderLayout2 = new BorderLayout();

	JScrollPane jScrollPane1 = new JScrollPane();

	JPanel jPanel3 = new JPanel();

	JTable userManagerTable = new JTable();

	JButton newUserButt = new JButton();

	JButton editUserButt = new JButton();

	JButton removeUserButt = new JButton();

	JTabbedPane jTabbedPane1 = new JTabbedPane();

	JFrame parentFrm = null;

	/**
	 * Captured once at construction and used for the permission checks; the edit action instead
	 * re-reads the logged user from AccessManager.
	 */
	UsrCln currentUser = null;

	private final UserManagerTableModel userManagerTableModel = new UserManagerTableModel();

	public UserManagerDlg(JFrame parentFrm) {
		super(parentFrm, GuiUtils.getString("WT_USER_MANAGER_DLG"), true);
		this.parentFrm = parentFrm;
		// Must be set before jbInit, which calls isPrivileged on it to decide whether the new-user
		// button is enabled.
		currentUser = AccessManager.getInstance().getLoggedUser();
		// Any exception while building is only printed, and the sizing, centering and ESC binding
		// after the failing step are then skipped.
		try {
			jbInit();
			setSize(690, 200);
			setResizable(false);
			GuiUtils.centerOnScreen(this);
			GuiUtils.addESCButtonEvent(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		jPanel1.setLayout(borderLayout2);
		okButt.setText(GuiUtils.getString("BT_OK"));
		okButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButt_actionPerformed(e);
			}
		});
		jPanel3.setPreferredSize(new Dimension(100, 10));
		// With a null layout the buttons need explicit bounds; from top to bottom the column holds
		// edit (y 5), new (y 37) and delete (y 69).
		jPanel3.setLayout(null);
		newUserButt.setText(GuiUtils.getString("TX_USERMANAGDLG_NEW"));
		newUserButt.setBounds(new Rectangle(3, 37, 96, 27));
		newUserButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newUserButt_actionPerformed(e);
			}
		});
		editUserButt.setText(GuiUtils.getString("TX_USERMANAGDLG_EDIT"));
		editUserButt.setBounds(new Rectangle(3, 5, 96, 27));
		editUserButt.setEnabled(false);
		editUserButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editUserButt_actionPerformed(e);
			}
		});
		removeUserButt.setText(GuiUtils.getString("TX_USERMANAGDLG_DELETE"));
		removeUserButt.setEnabled(false);
		removeUserButt.setBounds(new Rectangle(3, 69, 96, 27));
		removeUserButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeUserButt_actionPerformed(e);
			}
		});
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(userManagerTable, null);
		jPanel1.add(jPanel3, BorderLayout.EAST);
		jPanel3.add(removeUserButt, null);
		jPanel3.add(editUserButt, null);
		jPanel3.add(newUserButt, null);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		// New starts disabled and is re-enabled below only for a privileged logged user; edit and
		// remove wait for a selection event.
		newUserButt.setEnabled(false);
		getContentPane().add(panel1, BorderLayout.CENTER);
		// The table and its model must be set up before updateUsrList fills the model.
		createUserTable();
		if (currentUser.isPrivileged()) {
			newUserButt.setEnabled(true);
		}
		updateUsrList();
	}

	void okButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	/** **************** MouseListener Interface ****************************** */

	public void mouseClicked(MouseEvent e) {
		// A left double-click selects the row under the pointer and opens the editor only when
		// that row is the logged user's own account.
		if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) {
			if (e.getSource() == userManagerTable) {
				int row = userManagerTable.rowAtPoint(e.getPoint());
				userManagerTable.setRowSelectionInterval(row, row);
				UsrCln selUsrCln = getSelectedUser();
				if (selUsrCln.id.intValue() == currentUser.id.intValue()) {
					editUserButt_actionPerformed(null);
				}
				return;
			}
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/*******************************************************************************
	 * ListSelectionListener Interface
	 ******************************************************************************/

	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events fired while the selection is still changing are ignored; only the
		// final state updates the buttons.
		if (e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (lsm == userManagerTable.getSelectionModel()) {
			if (lsm.isSelectionEmpty()) {
				if (currentUser.isPrivileged()) {
					editUserButt.setEnabled(false);
					removeUserButt.setEnabled(false);
				}
			} else {
				UsrCln selUsrCln = getSelectedUser();
				if (selUsrCln != null) {
					// Edit is enabled only when the selected id equals the logged user's id,
					// whatever the privilege; remove additionally needs a privileged logged user.
					editUserButt
							.setEnabled(selUsrCln.id.intValue() == currentUser.id.intValue());
					if (currentUser.isPrivileged()) {
						removeUserButt.setEnabled(true);
					}
				}
			}
		}
	}

	/*******************************************************************************
	 * Actions
	 ******************************************************************************/

	void newUserButt_actionPerformed(ActionEvent e) {
		// Opens the editor on a blank UsrCln with the current privileged count; a null result
		// means the dialog was dismissed and nothing is stored.
		UserInfoDlg dlg = new UserInfoDlg(this, new UsrCln(),
				countPrivileged(), true);
		dlg.setVisible(true);
		UsrCln anUserCln = dlg.getUsrCln();
		if (anUserCln == null) {
			return;
		}
		try {
			// Encrypts the logged user's decrypted passphrase under the new user's chosen password
			// before the record is added.
			anUserCln.encryptedPassphrase = AccessManager
					.getEncryptedPassPhrase(anUserCln.decryptedPasswordNew,
							AccessManager.getInstance().getLoggedUser().decryptedPassphrase);
			UsrDirCln.getInstance().addUser(anUserCln);
		} catch (Exception ex) {
			ex.printStackTrace();
			GuiUtils.error(this, ex, 
					GuiUtils.getString("MSG_USERMANAGDLG_CANTCREATENEWUSER"));
			// On failure the list is not reloaded, so the table keeps its previous rows.
			return;
		}
		updateUsrList();
	}

	void editUserButt_actionPerformed(ActionEvent e) {
		// For the logged user's own row the session password is reused; for another row the
		// password is asked for and checked by comparing its Base64 hash with the stored
		// passwordHash before it is kept on the selected object.
		UsrCln anUsrCln = getSelectedUser();
		if (anUsrCln == null) {
			return;
		}
		UsrCln loggedUser = AccessManager.getInstance().getLoggedUser();
		if (loggedUser.id.intValue() == anUsrCln.id.intValue()) {
			anUsrCln.decryptedPassword = loggedUser.decryptedPassword;
		} else {
			if (anUsrCln.decryptedPassword == null) {
				PasswordOnlyDlg passwDlg = new PasswordOnlyDlg(this);
				passwDlg.setVisible(true);
				if (passwDlg.getUserPassword() == null) {
					return;
				}
				try {
					String newPasswHash = AccessManager.getHashBase64Encoded(passwDlg.getUserPassword());
					if (!newPasswHash.equals(anUsrCln.passwordHash)) {
						GuiUtils.message(this, GuiUtils.getString("MSG_USERMANAGDLG_PASSWNOTCONFIRMED"));
						return;
					}
				} catch (Exception ex) {
					GuiUtils.error(this, ex, 
							GuiUtils.getString("MSG_USERMANAGDLG_PASSWNOTVALID"));
					return;
				}
				anUsrCln.decryptedPassword = passwDlg.getUserPassword();
			}
		}
		// The dialog works on a copy, but the decrypted password and passphrase are already set on
		// the selected row object itself.
		anUsrCln.decryptedPassphrase = loggedUser.decryptedPassphrase;
		showWaitCursor();
		UserInfoDlg dlg = new UserInfoDlg(this, anUsrCln.getCopy(),
				countPrivileged(), false);
		endWaitCursor();
		dlg.setVisible(true);
		UsrCln anUsrCln2 = dlg.getUsrCln();
		// A null result still leads to a save: a copy of the logged user receives the dialog's
		// certificates, so certificate changes are stored even then.
		if (anUsrCln2 == null) {
			anUsrCln2 = loggedUser.getCopy();
			anUsrCln2.certificates = dlg.getCertificates();
		}
		try {
			showWaitCursor();
			// With a new password the passphrase is re-encrypted under it and the PKCS12 store is
			// re-keyed from the old password to the new, which then becomes the current one;
			// otherwise the logged user's encryptedPassphrase is kept.
			if (anUsrCln2.decryptedPasswordNew != null) {
				anUsrCln2.encryptedPassphrase = AccessManager
						.getEncryptedPassPhrase(anUsrCln2.decryptedPasswordNew,
								loggedUser.decryptedPassphrase);
				CrtManager.changePCKS12Passphrase(anUsrCln2, anUsrCln2.decryptedPassword, anUsrCln2.decryptedPasswordNew);
				anUsrCln2.decryptedPassword = anUsrCln2.decryptedPasswordNew;
				
				GuiUtils.message(this, GuiUtils.getString("MSG_USERMANAGDLG_PASS_SET"));
			} else {
				anUsrCln2.encryptedPassphrase = loggedUser.encryptedPassphrase;
			}
			UsrDirCln.getInstance().updateUser(anUsrCln2);
			// Replacing the session user keeps later edits and passphrase use in step with the
			// saved password.
			if (loggedUser.id.intValue() == anUsrCln2.id.intValue()) {
				AccessManager.getInstance().setLoggedUser(anUsrCln2);
			}
			updateUsrList();
		} catch (Exception ex) {
			ex.printStackTrace();
			GuiUtils.error(this, ex,
					GuiUtils.getString("MSG_USERMANAGDLG_CANTSAVEUSER"));
			return;
		} finally {
			// Runs on success, error and the early return alike, so the wait cursor never stays
			// on.
			endWaitCursor();
		}
	}

	private UsrCln getSelectedUser() {
		// Returns null with no selection; under single-selection mode the minimum index is the one
		// selected row, used directly as the model index.
		if (userManagerTable.getSelectionModel().isSelectionEmpty()) {
			return null;
		}
		int index = userManagerTable.getSelectionModel().getMinSelectionIndex();
		return (UsrCln) userManagerTableModel.get(index);
	}

	void removeUserButt_actionPerformed(ActionEvent e) {
		UsrCln anUsrCln = getSelectedUser();
		if (anUsrCln == null) {
			return;
		}
		// Refuses to delete the only privileged account; e.g. with one privileged user selected
		// and a count of 1, deletion is blocked. The count comes from the last loaded list.
		if (anUsrCln.isPrivileged() && countPrivileged() == 1) {
			GuiUtils.message(this, GuiUtils.getString("MSG_USERMANAGDLG_CANTDELETELASTUSER"));
			return;
		}
		// Proceeds only on answer 0; any other answer, including cancel, leaves the user in place.
		if (GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_USERMANAGDLG_DELETEUSER")) != 0) {
			return;
		}
		try {
			UsrDirCln.getInstance().deleteUser(anUsrCln);
		} catch (Exception ex) {
			ex.printStackTrace();
			GuiUtils.error(this, ex, 
					GuiUtils.getString("MSG_USERMANAGDLG_CANTDELETEUSER"));
		}
		// Reached after a failed delete as well, so the table shows whatever the directory now
		// holds.
		updateUsrList();
	}

	/*******************************************************************************
	 * User Table Methods
	 ******************************************************************************/

	void createUserTable() {
		GuiUtils.setJTable(userManagerTable, userManagerTableModel);
		userManagerTableModel.setupTable(userManagerTable);
		// The dialog itself handles both selection changes and mouse clicks; single selection
		// keeps getSelectedUser down to one row.
		userManagerTable.getSelectionModel().addListSelectionListener(this);
		userManagerTable.addMouseListener(this);
		userManagerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	private void updateUsrList() {
		try {
			UsrDirCln anUsrDirCln = UsrDirCln.getInstance();
			ArrayList dataArr = anUsrDirCln.listUsers();
			// Replaces all model rows; on DBException the error is shown and the previous rows
			// stay.
			userManagerTableModel.setData(dataArr);
		} catch (DBException dsEx) {
			GuiUtils.error(this, dsEx, GuiUtils.getString("MSG_USERMANAGDLG_CANTSHOWLIST"));
			return;
		}
	}

	/**
	 * Counts privileged users among the loaded rows; e.g. three rows of which two are privileged
	 * give 2.
	 */
	int countPrivileged() {
		ArrayList allUsers = userManagerTableModel.getData();
		int nPrivileged = 0;
		for (int i = 0; i < allUsers.size(); i++) {
			UsrCln anUsrCln2 = (UsrCln) allUsers.get(i);
			if (anUsrCln2.isPrivileged()) {
				nPrivileged++;
			}
		}
		return nPrivileged;
	}

	/**
	 * Shown around building the user editor and around saving, and reset by endWaitCursor.
	 */
	public void showWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor() {
		setCursor(Cursor.getDefaultCursor());
	}

}

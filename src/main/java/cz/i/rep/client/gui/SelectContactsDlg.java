/*
 * A modal dialog for picking contacts: the left table lists every contact or group passed in, and
 * the right table collects the chosen ones. OK stores the right table's data for
 * getContactInfoSelected. Each constructor stores the lists, then jbInit lays out fixed-position
 * components and builds both tables through createTables, and jbInitRest sizes the dialog, centers
 * it and hooks up ESC. The > and < buttons, or a left double-click on a row, move entries between
 * the tables. Selection listeners on both tables enable each button only while its table has a
 * selection.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.dbs.DBException;

import java.awt.BorderLayout;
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
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Select addressee dialog.
 *
 */
public class SelectContactsDlg extends JDialog implements MouseListener, ListSelectionListener {
	JPanel panel1 = new JPanel();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton okButt = new JButton();
	JButton cancelButt = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JScrollPane jScrollPane2 = new JScrollPane();
	JTable contactsTable = new JTable();
	JTable selectedContactsTable = new JTable();
	JButton addButt = new JButton();
	JButton removeButt = new JButton();

	/**
	 * All known contacts and groups shown in the left table.
	 */
	ArrayList contactInfoArray = null;
	/**
	 * The result, set only when OK is pressed; it stays null after Cancel.
	 */
	ArrayList contactInfoArray2 = null;
  /**
   * Entries preloaded into the right table. It is null when a constructor without this argument is
   * used, and the right table then starts empty.
   */
  ArrayList contactInfoArrayToSelect = null;

	private LabelIconCellEditor labelIconCellEditor = new LabelIconCellEditor(
			Icons.envelopSmallIcon);
	private ContactTableModel contactTableModel = null;
	private ContactTableModel selectedContactTableModel = null;

	/** Creates new SelectContactsDlg dialog.
   *         
   * @param contactInfoArray Contains the ContactInfo objects with all known contacts and groups.
   * @param contactInfoArrayToSelect Contains the ContactInfo objects that have been already selected.
   */
	public SelectContactsDlg(JFrame parentFrm, ArrayList contactInfoArray, ArrayList contactInfoArrayToSelect) {
		// Passing true makes the dialog modal, so showing it blocks the caller until the dialog is
		// hidden.
		super(parentFrm, GuiUtils.getString("WT_SELECTCONTACTS_DLG"), true);
    
		this.contactInfoArray = contactInfoArray;
    this.contactInfoArrayToSelect = contactInfoArrayToSelect;
		try {
			jbInit();
			jbInitRest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

  /** Creates new SelectContactsDlg dialog.
   *         
   * @param contactInfoArray Contains the ContactInfo objects.
   */
  public SelectContactsDlg(JFrame parentFrm, ArrayList contactInfoArray) {
		super(parentFrm, GuiUtils.getString("WT_SELECTCONTACTS_DLG"), true);
		this.contactInfoArray = contactInfoArray;
		try {
			jbInit();
			jbInitRest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

  /** Creates new SelectContactsDlg dialog.
   *         
   * @param contactInfoArray Contains the ContactInfo objects.
   */
	public SelectContactsDlg(JDialog parentDlg, ArrayList contactInfoArray) {
		super(parentDlg, GuiUtils.getString("WT_SELECTCONTACTS_DLG"), true);
		this.contactInfoArray = contactInfoArray;
		try {
			jbInit();
			jbInitRest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
  
  /** Creates new SelectContactsDlg dialog.
   *         
   * @param contactInfoArray Contains the ContactInfo objects.
   * @param contactInfoArrayToSelect Selected ContactInfo objects.
   */
  public SelectContactsDlg(JDialog parentDlg, ArrayList contactInfoArray, ArrayList contactInfoArrayToSelect) {
		super(parentDlg, GuiUtils.getString("WT_SELECTCONTACTS_DLG"), true);
		this.contactInfoArray = contactInfoArray;
    this.contactInfoArrayToSelect = contactInfoArrayToSelect;
		try {
			jbInit();
			jbInitRest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInitRest() {
		setSize(690, 420);
		// The dialog is not resizable because jbInit places its components at absolute bounds that
		// fit this fixed size.
		setResizable(false);
		GuiUtils.centerOnScreen(this);
		GuiUtils.addESCButtonEvent(this);
	}

	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		// The null layout makes the setBounds calls below decide the positions of the scroll panes
		// and the arrow buttons.
		jPanel1.setLayout(null);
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
		jScrollPane1.setBounds(new Rectangle(15, 19, 339, 326));
		jScrollPane2.setBounds(new Rectangle(431, 19, 230, 326));
		addButt.setText(">");
		addButt.setBounds(new Rectangle(368, 143, 49, 27));
		addButt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addButt_actionPerformed(e);
			}
		});
		removeButt.setText("<");
		removeButt.setBounds(new Rectangle(368, 180, 49, 27));
		removeButt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeButt_actionPerformed(e);
			}
		});
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, null);
		jPanel1.add(jScrollPane2, null);
		jPanel1.add(addButt, null);
		jPanel1.add(removeButt, null);
		jScrollPane2.getViewport().add(selectedContactsTable, null);
		jScrollPane1.getViewport().add(contactsTable, null);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		jPanel2.add(cancelButt, null);
		// Both arrow buttons start disabled; valueChanged enables them once a row is selected.
		addButt.setEnabled(false);
		removeButt.setEnabled(false);
		createTables();
		getContentPane().add(panel1, BorderLayout.CENTER);
	}

	void okButt_actionPerformed(ActionEvent e) {
		// Reads the right table's entries as the result before the dialog is disposed.
		contactInfoArray2 = selectedContactTableModel.getData();
		setVisible(false);
		dispose();
	}

	void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	void addButt_actionPerformed(ActionEvent e) {

		// Each selected row is checked on its own: a contact without a certificate, or a group
		// where not every member has one, is refused first. Otherwise a contact or group with an
		// expired certificate is refused. Each refused row shows its own message. If a DBException
		// occurs, its trace is printed and the row is still added. For example, selecting three
		// rows where the second has no certificate shows one message and adds the first and third.
		ListSelectionModel lsm = contactsTable.getSelectionModel();
		if (lsm.isSelectionEmpty())
			return;
		int[] selRows = contactsTable.getSelectedRows();
		for (int i = 0; i < selRows.length; i++) {
			ContactInfo aContactInfo = (ContactInfo) contactTableModel.get(selRows[i]);
			try {
				if (((aContactInfo.repAddressCln != null) && (!aContactInfo.repAddressCln
						.hasCertificate()))
						|| ((aContactInfo.groupCln != null) && (!aContactInfo.groupCln
								.hasAllCertificates()))) {
					GuiUtils.message(this, GuiUtils.getString("TX_SELECTCONTACTSDLG_NOCRT"));
					continue;
				} else if (((aContactInfo.repAddressCln != null) && (aContactInfo.repAddressCln
						.certificateExpired()))
						|| ((aContactInfo.groupCln != null) && (aContactInfo.groupCln
								.anyCertificateExpire()))) {
					GuiUtils.message(this, GuiUtils.getString("TX_SELECTCONTACTSDLG_EXPCRT"));
					continue;
				}
			} catch (DBException ex) {
				ex.printStackTrace();
			}
			// contains skips entries that are already in the right table, so adding the same
			// contact twice leaves one row.
			if (!selectedContactTableModel.getData().contains(aContactInfo))
				selectedContactTableModel.addData(aContactInfo);
		}
	}

	void removeButt_actionPerformed(ActionEvent e) {
		ListSelectionModel lsm = selectedContactsTable.getSelectionModel();
		if (lsm.isSelectionEmpty())
			return;
		// The row indices are captured before the selection is cleared, because clearing would
		// empty getSelectedRows. Clearing also fires valueChanged, which disables the remove
		// button.
		int[] selRows = selectedContactsTable.getSelectedRows();
		selectedContactsTable.getSelectionModel().clearSelection();
		selectedContactTableModel.removeData(selRows);
	}

	void createTables() {
		// Both branches build the right-hand model the same way; the only difference is whether
		// the preselected entries are loaded into it.
		if (this.contactInfoArrayToSelect != null) {
			selectedContactTableModel = new ContactTableModel(true);
			GuiUtils.setJTable(selectedContactsTable, selectedContactTableModel);
			selectedContactTableModel.setupTable(selectedContactsTable);
      selectedContactsTable.getSelectionModel().addListSelectionListener(this);
			selectedContactsTable.addMouseListener(this);
			selectedContactTableModel.setData(contactInfoArrayToSelect);
		} else {
			selectedContactTableModel = new ContactTableModel(true);
			GuiUtils.setJTable(selectedContactsTable, selectedContactTableModel);
			selectedContactTableModel.setupTable(selectedContactsTable);
      selectedContactsTable.getSelectionModel().addListSelectionListener(this);
			selectedContactsTable.addMouseListener(this);
		}
    // The left table is filled from contactInfoArray before it is attached to the JTable.
    contactTableModel = new ContactTableModel(false);
		contactTableModel.setData(contactInfoArray);
		GuiUtils.setJTable(contactsTable, contactTableModel);
		contactTableModel.setupTable(contactsTable);
		contactsTable.getSelectionModel().addListSelectionListener(this);
		contactsTable.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
		// A left double-click selects only the clicked row and then reuses the matching button
		// handler. Any source other than contactsTable is treated as the right table, since only
		// these two tables register this listener.
		if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) { 
			if (e.getSource() == contactsTable) {
				int row = contactsTable.rowAtPoint(e.getPoint());
				contactsTable.setRowSelectionInterval(row, row);
				// The handlers never read the event, so null is passed.
				addButt_actionPerformed(null);
			} else {
				int row = selectedContactsTable.rowAtPoint(e.getPoint());
				selectedContactsTable.setRowSelectionInterval(row, row);
				removeButt_actionPerformed(null);
			}
		}
	}
	
  public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
  
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events fired while a selection is still being dragged are ignored; the
		// button states are updated once it settles.
		if (e.getValueIsAdjusting())
			return;
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		// The source's selection model is compared by identity to tell which table fired the
		// event.
		if (contactsTable.getSelectionModel() == lsm) {
			if (lsm.isSelectionEmpty()) {
				addButt.setEnabled(false);
			} else {
				addButt.setEnabled(true);
			}
		} else {
			if (lsm.isSelectionEmpty()) {
				removeButt.setEnabled(false);
			} else {
				removeButt.setEnabled(true);
			}
		}
	}

	/**
	 * Returns null unless the dialog was closed with OK.
	 */
	public ArrayList getContactInfoSelected() {
		return contactInfoArray2;
	}
}

/*
 * Provides a modal dialog that searches the server for recipient addresses and returns the ones
 * the user picks. The find button reads three trimmed filter fields, makes sure the proxy
 * connection exists, loads the matching addresses, wraps each in a ContactInfo and shows them in
 * the table. The OK button fetches the full record for every selected row by id, warns when a
 * record has no certificate, and collects RepAddressCln copies into selectedAddresses. The caller
 * shows the dialog and then reads getSelectedAddresses.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.REPClient;
import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.common.RepAddress;
import cz.i.rep.common.RepAddressCln;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog is used for importing data about end recipients
 *
 */
public class ContactImportDlg extends JDialog implements MouseListener, ListSelectionListener {
	JPanel panel1 = new JPanel();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton okButt = new JButton();
	JButton cancelButt = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	JButton queryButt = new JButton();
	JTextField repBoxNameTF = new JTextField();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JTextField companyNameTF = new JTextField();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable recipientsTable = new JTable();

	/**
	 * Stays null until the OK handler builds it; cancel never touches it, so a caller can tell a
	 * cancelled dialog by the null.
	 */
	ArrayList selectedAddresses = null;
	JPanel jPanel3 = new JPanel();
	Border border1;
	TitledBorder titledBorder1;
	JLabel jLabel3 = new JLabel();
	JTextField companyICOTF = new JTextField();
	JFrame parentFrm = null;
	/**
	 * The false argument selects the four-column layout (box, displayed name, company, company ID)
	 * in ContactTableModel.
	 */
	final ContactTableModel contactTableModel = new ContactTableModel(false);


	/**
	 * Constructor
	 *
	 * @param parentFrm parent frame
	 */
	public ContactImportDlg(JFrame parentFrm) {
		// Modal, so showing the dialog blocks the caller until setVisible(false) runs in the OK or
		// cancel handler.
		super(parentFrm, GuiUtils.getString("WT_CONTACT_IMPORT_DLG"), true);  // bModal
		this.parentFrm = parentFrm;
		try {
			jbInit();
			setSize(456, 470);
			setResizable(false);
			GuiUtils.centerOnScreen(this);
			GuiUtils.addESCButtonEvent(this);
		} catch(Exception ex) {
			// Layout errors are only printed; the dialog is still created.
			ex.printStackTrace();
		}
	}


	void jbInit() throws Exception {
		border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134));
		titledBorder1 = new TitledBorder(border1, GuiUtils.getString("TX_CONTACTIMPORTDLG_CHOOSECONTACT"));
		panel1.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		// A null layout places children at the absolute setBounds coordinates, which is why the
		// dialog gets a fixed size and cannot be resized.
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
		queryButt.setText(GuiUtils.getString("BT_CONTACTIMPORTDLG_FIND"));
		queryButt.setBounds(new Rectangle(331, 44, 87, 27));
		queryButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryButt_actionPerformed(e);
			}
		});
		repBoxNameTF.setBounds(new Rectangle(12, 47, 109, 21));
		jLabel1.setText(GuiUtils.getString("TX_CONTACTIMPORTDLG_BOX"));
		jLabel1.setBounds(new Rectangle(12, 26, 106, 17));
		jLabel2.setText(GuiUtils.getString("TX_CONTACTIMPORTDLG_COMPANY"));
		jLabel2.setBounds(new Rectangle(131, 26, 79, 17));
		companyNameTF.setBounds(new Rectangle(131, 47, 94, 21));
		jScrollPane1.setBounds(new Rectangle(15, 115, 426, 249));
		jPanel3.setBorder(titledBorder1);
		jPanel3.setBounds(new Rectangle(15, 10, 429, 94));
		jPanel3.setLayout(null);
		jLabel3.setText(GuiUtils.getString("TX_CONTACTIMPORTDLG_COMPANYID"));
		jLabel3.setBounds(new Rectangle(234, 26, 41, 17));
		companyICOTF.setBounds(new Rectangle(234, 47, 85, 21));
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		jPanel2.add(cancelButt, null);
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, null);
		jPanel1.add(jPanel3, null);
		jPanel3.add(jLabel1, null);
		jPanel3.add(repBoxNameTF, null);
		jPanel3.add(jLabel2, null);
		jPanel3.add(companyNameTF, null);
		jPanel3.add(queryButt, null);
		jPanel3.add(jLabel3, null);
		jPanel3.add(companyICOTF, null);
		jScrollPane1.getViewport().add(recipientsTable, null);
		GuiUtils.setJTable(recipientsTable, contactTableModel);
		recipientsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// setupTable fetches columns by index from the table's column model, so it must run after
		// the model has been attached to the table.
		contactTableModel.setupTable(recipientsTable);
		getContentPane().add(panel1, BorderLayout.CENTER);
	}


	void okButt_actionPerformed(ActionEvent e) {
		// JTable returns an empty array rather than null when nothing is selected, so OK with no
		// selection yields an empty list and closes the dialog.
		int[] selRows = recipientsTable.getSelectedRows();

		if (selRows != null)
		{
			selectedAddresses = new ArrayList();
			try {
				showWaitCursor();
				for (int i=0; i < selRows.length; i++) {
					Integer idAddr = ((ContactInfo) contactTableModel.get(selRows[i])).repAddressCln.getId();
					// Each selected row triggers a separate server call to load the full address
					// by its id.
					RepAddress aRepAddress = SOAPDataProvider.getRepAddress(idAddr);
					// A missing certificate only produces a warning; the address is still added to
					// the result.
					if (aRepAddress.getCertificate() == null)
					{
						GuiUtils.message(
								this,
								GuiUtils.getString("MSG_CONTACTIMPORTDLG_CANTGETCRT1")
								+ aRepAddress.getDisplayedName()
								+ GuiUtils.getString("MSG_CONTACTIMPORTDLG_CANTGETCRT2")
								);
					}
					selectedAddresses.add(new RepAddressCln(aRepAddress));
				}
			} catch (Exception ex) {
				// On any failure the dialog stays open, and selectedAddresses keeps only the
				// addresses gathered before the failure.
				GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTIMPORTDLG_CANTLOADCONTACT"));
				return;
			} finally {
				endWaitCursor();
			}
		} // if

		// Hiding the dialog releases the blocked modal show in the caller.
		setVisible(false);
		dispose();
	}


	void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	} // cancelButt_actionPerformed()


	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void valueChanged(ListSelectionEvent e) {}


	void queryButt_actionPerformed(ActionEvent e)
	{
		ArrayList arr = null;
		// Empty fields are passed as empty strings, not null.
		String repAddressName = repBoxNameTF.getText().trim();
		String companyName = companyNameTF.getText().trim();
		String companyIco = companyICOTF.getText().trim();

		try {
			showWaitCursor();
			// create connection to proxy server if not yet created
			REPClient.getInstance().initProxyServer();
			arr = SOAPDataProvider.getRepAddressList(repAddressName, companyName, companyIco);
			if (arr != null) {
				// Each RepAddress is replaced in place by a ContactInfo wrapper, because the table
				// model casts every row to ContactInfo.
				for (int i=0; i < arr.size(); i++)
					arr.set(i, new ContactInfo(new RepAddressCln((RepAddress)arr.get(i))));
				// A null result leaves the previous table contents unchanged.
				contactTableModel.setData(arr);
				// Large results are still shown in full; for example, 101 addresses fill the table
				// and also show the warning.
				if (arr.size() > 100)
					GuiUtils.message(this, GuiUtils.getString("MSG_CONTACTIMPORTDLG_TOMANYADDRESSES"));
			} // if

		} catch (Exception ex) {
			ex.printStackTrace(); // debug
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTIMPORTDLG_CANTLOADLIST"));
			return;
		} finally {
			// Runs after the return in the catch too, so the cursor is always restored.
			endWaitCursor();
		}

	} // queryButt_actionPerformed()


	/**
	 * Returns selected items
	 *
	 * @return ArrayList of RepAddressCln objects
	 */
	public ArrayList getSelectedAddresses() {
		// Returns null if OK has not completed.
		return selectedAddresses;
	} // getSelectedAddresses()


	public void showWaitCursor() {
		setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
	} // showWaitCursor()


	public void endWaitCursor() {
		setCursor( Cursor.getDefaultCursor() );
	} // endWaitCursor()


} // class

/*
 * Modal dialog that lists certification authorities in two tabs, policies and certificates, each a
 * JTable over its own CATableModel. On construction both lists are fetched from CADirCln and
 * loaded into the models. The dialog registers itself as the selection and mouse listener on both
 * tables and tells events apart by their source. Only the certificate table reacts: a selected row
 * enables the edit button, and a left double-click opens the detail view. Opening a certificate
 * parses its stored DER bytes with CrtManager and shows the first parsed entry in a CertifInfoDlg.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.CrtManager;
import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.common.CADirCln;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CAManagerDlg extends JDialog implements MouseListener, ListSelectionListener
{
	JPanel panel1 = new JPanel();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton okButt = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel jPanel3 = new JPanel();
	JScrollPane jScrollPane2 = new JScrollPane();
	JButton editCertButt = new JButton();
	MainFrm parentFrm = null;
	final JTable caListTable = new JTable();
	final JTable caCertListTable = new JTable();
	/**
	 * The flag false selects the policy columns: CA DN, policy OID and approved use.
	 */
	final CATableModel caPolicyTableModel = new CATableModel(false);
	/**
	 * The flag true selects the certificate columns: issuer, serial number and root-CA flag.
	 */
	final CATableModel caCertListTableModel = new CATableModel(true);

	public CAManagerDlg(MainFrm parentFrm)
	{
		super(parentFrm, GuiUtils.getString("WT_CA_MANAGER_DLG"), true);
		this.parentFrm = parentFrm;
		try
		{
			jbInit();
			this.setSize(650, 320);
			// Not resizable, because both tab panels use absolute bounds and would not adapt to a
			// new size.
			this.setResizable(false);
			GuiUtils.centerOnScreen(this);
			GuiUtils.addESCButtonEvent(this);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		panel1.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		// Null layout: the scroll pane below is placed only by its bounds.
		jPanel1.setLayout(null);
		okButt.setText(GuiUtils.getString("BT_OK"));
		okButt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okButt_actionPerformed(e);
			}
		});
		jPanel3.setLayout(null);
		jScrollPane1.setBounds(new Rectangle(15, 15, 617, 205));
		jScrollPane2.setBounds(new Rectangle(15, 15, 510, 205));
		editCertButt.setText(GuiUtils.getString("BT_CAMANAG_EDITCERT"));
		// Starts disabled, and valueChanged enables it only while a certificate row is selected.
		editCertButt.setEnabled(false);
		editCertButt.setBounds(new Rectangle(535, 16, 96, 27));
		editCertButt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editCertButt_actionPerformed(e);
			}
		});
		jPanel1.add(jScrollPane1, null);
		jScrollPane1.getViewport().add(caListTable, null);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		panel1.add(jTabbedPane1, BorderLayout.CENTER);
		jTabbedPane1.add(jPanel1, GuiUtils.getString("TX_CAMANAG_POLICIES"));
		jTabbedPane1.add(jPanel3, GuiUtils.getString("TX_CAMANAG_CERTIFICATES"));
		jPanel3.add(jScrollPane2, null);
		jPanel3.add(editCertButt, null);
		jScrollPane2.getViewport().add(caCertListTable, null);
		getContentPane().add(panel1, BorderLayout.CENTER);

		// createCATable attaches the models and listeners before updateCATable fills the models,
		// so the first data load already goes through the configured tables.
		createCATable();
		updateCATable();
	}

	void createCATable()
	{
		// prirazeni tabulky
		GuiUtils.setJTable(caListTable, caPolicyTableModel);
		// setupTable reads columns by index from the table's column model, so it follows the call
		// that attaches the model.
		caPolicyTableModel.setupTable(caListTable);
		// This dialog listens to both tables, and valueChanged and mouseClicked compare the event
		// source to tell them apart.
		caListTable.getSelectionModel().addListSelectionListener(this);
		caListTable.addMouseListener(this);
		caListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// prirazeni tabulky
		GuiUtils.setJTable(caCertListTable, caCertListTableModel);
		caCertListTableModel.setupTable(caCertListTable);
		caCertListTable.getSelectionModel().addListSelectionListener(this);
		caCertListTable.addMouseListener(this);
		caCertListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	}

	void okButt_actionPerformed(ActionEvent e)
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Only a left double-click on the certificate table opens the detail view. Other clicks, and
	 * all clicks on the policy table, are ignored.
	 */
	public void mouseClicked(MouseEvent e)
	{

		if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)
				&& e.getSource() == caCertListTable)
		{

			// simulace oznaceni radku
			int row = caCertListTable.rowAtPoint(e.getPoint());
			// rowAtPoint returns -1 for a click below the last row, and that click is ignored.
			if (row == -1) return;
			// The row is selected first because editCertButt_actionPerformed reads the table
			// selection, not the click point. That method does not read its event argument, so
			// null is passed.
			caCertListTable.setRowSelectionInterval(row, row);
			editCertButt_actionPerformed(null);

			return;
		}
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Skips intermediate events while the selection is still changing, so the button is
		// updated once per finished change.
		if (e.getValueIsAdjusting())
		{
			return;
		}

		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		// -- seznam certifikatu --
		if (lsm == caCertListTable.getSelectionModel())
		{
			if (lsm.isSelectionEmpty())
			{
				editCertButt.setEnabled(false);
			}
			else
			{
				editCertButt.setEnabled(true);
			}
		}
	}

	/**
	 * Both lists are fetched before either model changes. If either fetch throws DBException, an
	 * error is shown and both tables stay as they were. A null list also leaves its own table
	 * unchanged.
	 */
	void updateCATable()
	{
		ArrayList arrPolicy = null;
		ArrayList arrCert = null;

		try
		{
			arrPolicy = CADirCln.listCA_Policy();
			arrCert = CADirCln.listCA_Cert();
		}
		catch (DBException ex)
		{
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_CAMANAG_CANTLOADCALIST"));
			return;
		}

		// prirazeni tabulky
		if (arrPolicy != null) caPolicyTableModel.setData(arrPolicy);
		if (arrCert != null) caCertListTableModel.setData(arrCert);
	}

	void editCertButt_actionPerformed(ActionEvent e)
	{
		// Without a selected row there is nothing to open.
		int selRow = caCertListTable.getSelectedRow();
		if (selRow == -1) return;

		// ZISKANI CERTIFIKATU
		ArrayList certInfoArr = null;
		CertifInfo aCertifInfo = (CertifInfo) caCertListTableModel.get(selRow);
		CertifInfo aCertifInfo_Parsed = null;

		try
		{
			// A row without DER bytes skips parsing and leaves certInfoArr null, which leads to
			// the message below.
			if (aCertifInfo.certBytes != null)
				certInfoArr = CrtManager.getCertificateInfoFromCertDERBytes(aCertifInfo.certBytes);
		}
		catch (Exception ex)
		{
			// A parsing failure shows an error and stops.
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_CAMANAG_CANTSHOWCERT"));
			return;
		}
		if (certInfoArr == null || certInfoArr.isEmpty())
		{
			GuiUtils.message(this, GuiUtils.getString("MSG_CAMANAG_CANTSHOWCACERT"));
			return;
		}
		// Only the first parsed entry is shown, wrapped as a CertifInfo for the detail dialog.
		aCertifInfo_Parsed = new CertifInfo((CertInfo) certInfoArr.get(0));
		CertifInfoDlg dlg = new CertifInfoDlg(this);
		// The data is set before the dialog is shown, so it opens already filled.
		dlg.setData(aCertifInfo_Parsed);
		dlg.setVisible(true);
	}
}

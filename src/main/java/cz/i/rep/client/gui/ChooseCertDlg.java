/*
 * Modal dialog that shows certificates in a single-selection table and hands back the serial
 * number of the one the user picks. The caller fills the table with setCertifInfo, shows the
 * dialog (which blocks while it is open), then reads getCertSerialNumber. The OK button and a left
 * double-click on a row both go through okButt_actionPerformed. That method reads the selected
 * row's CertifInfo, stores its serial number and disposes the dialog. Cancel closes the dialog
 * without touching the result.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigInteger;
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

public class ChooseCertDlg extends JDialog implements MouseListener {
	JPanel panel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton okButt = new JButton();
	JButton cancelButt = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable certifTable = new JTable();
	
	// vysledek
	BigInteger certSerialNumber = null;
	// table model certifikatu
	final CertifTableModel certifTableModel = new CertifTableModel(false);

	/**
	 * Modal, so setVisible(true) on this dialog returns only after one of the handlers disposes
	 * it. A layout exception is only printed, and the dialog is still constructed.
	 */
	public ChooseCertDlg(JFrame parentFrm) {
		super(parentFrm, GuiUtils.getString("WT_CHOOSE_CERT_DLG"), true);
		try {
			jbInit();
			setSize(500, 210);
			setResizable(false);
			GuiUtils.centerOnScreen(this);
			GuiUtils.addESCButtonEvent(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Preselects the first row so OK works at once. This needs at least one row loaded
				// by setCertifInfo before the dialog opens; on an empty table the call throws
				// IllegalArgumentException.
				certifTable.setRowSelectionInterval(0, 0);
				certifTable.requestFocus();
			}
		});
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
		panel1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(certifTable, null);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		jPanel2.add(cancelButt, null);
		createCertifTable();
		getContentPane().add(panel1, BorderLayout.CENTER);
	}
	
	void okButt_actionPerformed(ActionEvent e) {
		int selRow = certifTable.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected. The user gets a message and the
		// dialog stays open with the result unchanged.
		if (selRow == -1) {
			GuiUtils.message(this, GuiUtils
					.getString("TX_CHOOSECERTDLG_NOCRTSELECTED"));
			return;
		}
		certSerialNumber = ((CertifInfo)certifTableModel.get(selRow)).getCertInfo().serialNumber;
		setVisible(false);
		dispose();
	}

	void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	public void mouseClicked(MouseEvent e) {
		// A left double-click first selects the clicked row and then reuses the OK path, so the
		// result is stored exactly as for the button.
		if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
			if (e.getSource() == certifTable) {
				int row = certifTable.rowAtPoint(e.getPoint());
				certifTable.setRowSelectionInterval(row, row);
				okButt_actionPerformed(null);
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

	public void setCertifInfo(ArrayList certifInfoArray) {
		certifTableModel.setData(certifInfoArray);
	}
	
	public BigInteger getCertSerialNumber() {
		return certSerialNumber;
	}
	
	/**
	 * Single selection guarantees that getSelectedRow names the only chosen certificate.
	 */
	void createCertifTable() {
		GuiUtils.setJTable(certifTable, certifTableModel);
		certifTableModel.setupTable(certifTable);
		certifTable.addMouseListener(this);
		certifTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}

/*
 * Modal dialog for marking email addresses as recipients. The table is loaded during construction
 * from EmailAddressInfo.loadEmailAddressData, and each row's Boolean def flag marks whether it is
 * chosen. Changing the selection enables the add/remove button and relabels it from the row's
 * flag. The button, or a double-click, flips that flag. OK gathers the address of every flagged
 * row and closes the dialog only if there is at least one. The caller then checks wasCanceled and
 * reads getChoosenEmails.
 */
package cz.i.rep.client.gui;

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

public class ChooseEmailRecipientsDlg extends JDialog implements MouseListener,
		ListSelectionListener {
	JFrame parentFrm = null;
	final EmailAddressTableModel emailTableModel = new EmailAddressTableModel();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane emailPane = new JScrollPane();
	JPanel jPanel1 = new JPanel();
	JTable emailTable = new JTable();
	JPanel jPanel2 = new JPanel();
	JButton okButt = new JButton();
	JButton cancelButt = new JButton();
	JButton selectButt = new JButton();

	/**
	 * Filled only by okButt_actionPerformed, with the email of each flagged row in table order.
	 */
	ArrayList choosenEmails = new ArrayList();
	/**
	 * Starts true, so closing through Cancel, Escape or the window frame reports a cancel. Only a
	 * successful OK clears it.
	 */
	boolean bCancel = true;

	public ChooseEmailRecipientsDlg(JFrame parentFrm) {
		super(parentFrm, GuiUtils.getString("WT_CHOOSE_RECIP_DLG"), true);
		try {
			jbInit();
			setSize(400, 300);
			setResizable(false);
			GuiUtils.centerOnScreen(this);
			GuiUtils.addESCButtonEvent(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		selectButt.setText(GuiUtils.getString("TX_CHOOSERECIP_ADD"));
		selectButt.setBounds(new Rectangle(10, 205, 103, 28));
		selectButt.setEnabled(false);
		selectButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectButt_actionPerformed(e);
			}
		});
		cancelButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButt_actionPerformed(e);
			}
		});
		cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
		okButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButt_actionPerformed(e);
			}
		});
		okButt.setText(GuiUtils.getString("BT_OK"));
		okButt.setEnabled(true);
		jPanel2.setMinimumSize(new Dimension(140, 30));
		jPanel2.setMaximumSize(new Dimension(3000, 3000));
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(300, 39));
		emailPane.setBounds(new Rectangle(10, 10, 379, 205));
		// jPanel1 has no layout manager, so its children sit at their own bounds. emailPane's
		// bounds are set twice, and the later value (10, 6, 378, 192) is the one that applies.
		jPanel1.setLayout(null);
		jPanel1.setLayout(null);
		jPanel1.setBounds(new Rectangle(14, 75, 619, 228));
		emailPane.setPreferredSize(new Dimension(453, 403));
		emailPane.setBounds(new Rectangle(10, 6, 378, 192));
		getContentPane().setLayout(borderLayout1);

		createEmailAddressTable();
		// Data is set after the model is attached to the table, so the rows show up right away.
		emailTableModel.setData(EmailAddressInfo.loadEmailAddressData(this));

		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(emailPane, null);
		jPanel1.add(selectButt, null);
		emailPane.getViewport().add(emailTable, null);

		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		jPanel2.add(cancelButt, null);
	}

	void createEmailAddressTable() {
		GuiUtils.setJTable(emailTable, emailTableModel);
		emailTableModel.setupTable(emailTable);
		emailTable.getSelectionModel().addListSelectionListener(this);
		emailTable.addMouseListener(this);
		emailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public void valueChanged(ListSelectionEvent e) {
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		// Toggling needs a selected row, so an empty selection disables the button.
		if (lsm.isSelectionEmpty()) {
			selectButt.setEnabled(false);
			return;
		}
		selectButt.setEnabled(true);
		int selRow = emailTable.getSelectedRow();
		EmailAddressInfo emailInfo = (EmailAddressInfo) emailTableModel.get(selRow);
		// The label names the action the button will take. A row already marked (def true) shows
		// the remove text, and an unmarked row shows the add text.
		if (emailInfo.def) {
			selectButt.setText(GuiUtils
					.getString("TX_CHOOSERECIP_REMOVE"));
		} else {
			selectButt.setText(GuiUtils.getString("TX_CHOOSERECIP_ADD"));
		}
	}

	public void mouseClicked(MouseEvent e) {
		// A left double-click toggles whichever row is selected at that moment, the same as
		// pressing the button.
		if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
			if (e.getSource() == emailTable) {
				selectButt_actionPerformed(null);
			}
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void cancelButt_actionPerformed(ActionEvent e) {
		// pozadavek na uzavreni
		setVisible(false);
		dispose();
	}

	public void okButt_actionPerformed(ActionEvent e) {
		for (int i = 0; i < emailTableModel.getRowCount(); i++) {
			EmailAddressInfo emailInfo = (EmailAddressInfo) emailTableModel
					.getData().get(i);
			if (emailInfo.def == true) {
				choosenEmails.add(emailInfo.email);
			}
		}
		// If no row is flagged, a message appears, the dialog stays open and bCancel remains true.
		if (!choosenEmails.isEmpty()) {
			bCancel = false;
			setVisible(false);
			dispose();
		} else {
			GuiUtils.message(this, GuiUtils
					.getString("TX_CHOOSERECIP_RECIPNOTENTERED"));
		}
	}

	// bylo stiknuto cancel
	public boolean wasCanceled() {
		return bCancel;
	}

	void selectButt_actionPerformed(ActionEvent e) {
		int selRow = emailTable.getSelectedRow();
		EmailAddressInfo emailInfo = (EmailAddressInfo) emailTableModel.getData()
				.get(selRow);
		// def is a Boolean, so a new inverted value replaces it. fireTableDataChanged then
		// repaints the table, but it also clears the selection. The next line reselects the same
		// row so the button stays enabled with the right label.
		emailInfo.def = new Boolean(!emailInfo.def.booleanValue());
		emailTableModel.fireTableDataChanged();
		emailTable.setRowSelectionInterval(selRow, selRow);
	}
	
	/**
	 * Returns the dialog's own list, which is empty unless OK succeeded.
	 */
	public ArrayList getChoosenEmails() {
		return choosenEmails;
	}
}

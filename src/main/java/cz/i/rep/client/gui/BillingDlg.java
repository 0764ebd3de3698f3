/*
 * Modal dialog for searching billing records and exporting or printing the result. The criteria
 * fields (date range, service, invoiced flag) are read only when the search button is pressed.
 * Their values are packed into a Bill used as a filter, BillManager returns the matching list, and
 * BillingTableModel takes it as its data. Export and print both read from that model, so they act
 * on whatever the last search loaded. Both dates default to today and the invoiced box starts
 * checked.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.Bill;
import cz.i.rep.client.BillManager;
import cz.i.rep.client.gui.print.PrintUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class BillingDlg extends JDialog implements MouseListener, ListSelectionListener
{
	JPanel panel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton updateButt = new JButton();
	JButton cancelButt = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel jPanel3 = new JPanel();
	JTable summaryTable = new JTable();
	TitledBorder titledBorder1;
	JLabel jLabel2 = new JLabel();
	JTextField dateFromTF = new JTextField();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JTextField dateToTF = new JTextField();
	JCheckBox invoicedCheck = new JCheckBox();
	JComboBox serviceCB = new JComboBox();
	JButton exportButt = new JButton();
	JButton printButt = new JButton();
	/**
	 * Created on the first export and then kept, so later exports reuse the same chooser and its
	 * last state.
	 */
	JFileChooser aJFileChooser = null;
	/**
	 * One model instance shared by the table, the search handler, export and print.
	 */
	private final BillingTableModel billingTableModel = new BillingTableModel();
	MainFrm parentFrm = null;

	public BillingDlg(MainFrm parentFrm)
	{
		// The third argument true makes the dialog modal, blocking its owner frame while it is
		// open.
		super(parentFrm, GuiUtils.getString("WT_BILLING_DLG"), true);

		this.parentFrm = parentFrm;
		try
		{
			jbInit();
			this.setSize(640, 400);
			GuiUtils.centerOnScreen(this);
			GuiUtils.addESCButtonEvent(this);

		}
		catch (Exception ex)
		{
			// Any exception from building the layout is only printed, and the constructor still
			// returns normally.
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
				Color.white, new Color(134, 134, 134)), "Kritéria");

		panel1.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		updateButt.setText("Hledat");
		updateButt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateButt_actionPerformed(e);
			}
		});
		cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
		cancelButt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButt_actionPerformed(e);
			}
		});
		jPanel1.setLayout(borderLayout2);
		jPanel3.setBorder(titledBorder1);
		jPanel3.setPreferredSize(new Dimension(10, 65));
		// Null layout: the criteria labels and fields below are placed only by the absolute bounds
		// each is given.
		jPanel3.setLayout(null);
		jLabel2.setText("Období od");
		jLabel2.setBounds(new Rectangle(8, 29, 67, 17));
		dateFromTF.setBounds(new Rectangle(83, 29, 77, 21));
		jLabel3.setText("do");
		jLabel3.setBounds(new Rectangle(164, 31, 26, 17));
		jLabel4.setText("Služba");
		jLabel4.setBounds(new Rectangle(280, 30, 57, 17));
		dateToTF.setBounds(new Rectangle(189, 29, 77, 21));
		invoicedCheck.setText("vyúčtováno");
		invoicedCheck.setBounds(new Rectangle(438, 26, 114, 25));
		serviceCB.setBounds(new Rectangle(345, 29, 80, 21));
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		exportButt.setText("Export");
		exportButt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exportButt_actionPerformed(e);
			}
		});
		printButt.setText("Tisk");
		printButt.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				printButt_actionPerformed(e);
			}
		});
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(updateButt, null);
		jPanel2.add(exportButt, null);
		jPanel2.add(printButt, null);
		jPanel2.add(cancelButt, null);
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jPanel1.add(jPanel3, BorderLayout.SOUTH);
		jPanel3.add(dateFromTF, null);
		jPanel3.add(serviceCB, null);
		jPanel3.add(dateToTF, null);
		jPanel3.add(jLabel3, null);
		jPanel3.add(invoicedCheck, null);
		jPanel3.add(jLabel4, null);
		jPanel3.add(jLabel2, null);
		jScrollPane1.getViewport().add(summaryTable, null);
		getContentPane().add(panel1, BorderLayout.CENTER);
		// The model is attached before setupTable, which looks up columns by index in the table's
		// column model.
		GuiUtils.setJTable(summaryTable, billingTableModel);
		summaryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// rozmery tabulky
		billingTableModel.setupTable(summaryTable);

		// Service choices come from BillManager.SERVICES in array order, and the selected item is
		// later copied unchanged into the filter's service.
		for (int i = 0; i < BillManager.SERVICES.length; i++)
			serviceCB.addItem(BillManager.SERVICES[i]);

		// Both date fields start with today's date in TimeFormat's text form.
		String dateStr = TimeFormat.getDateString(new java.sql.Date(System.currentTimeMillis()));
		dateFromTF.setText(dateStr);
		dateToTF.setText(dateStr);
		invoicedCheck.setSelected(true);
	}

	/**
	 * Builds the filter from the current criteria: the from-date goes into date and the to-date
	 * into dateTo, plus the service and the invoiced flag. The list that BillManager returns
	 * replaces the table's data as a whole.
	 */
	void updateButt_actionPerformed(ActionEvent e)
	{
		Bill filterBill = new Bill();
		filterBill.date = TimeFormat.parseDate(dateFromTF.getText());
		filterBill.dateTo = TimeFormat.parseDate(dateToTF.getText());
		filterBill.service = (String) serviceCB.getSelectedItem();
		filterBill.isInvoiced = invoicedCheck.isSelected();

		BillManager aBillManager = BillManager.getInstance();
		ArrayList arr = aBillManager.requestBillList(filterBill);
		billingTableModel.setData(arr);
	}

	void cancelButt_actionPerformed(ActionEvent e)
	{
		setVisible(false);
		// Hiding comes first, then dispose releases the dialog's native window resources.
		dispose();
	}

	/**
	 * Empty MouseListener methods, present only to satisfy the interface.
	 */
	public void mouseClicked(MouseEvent e)
	{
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

	/**
	 * Selection changes cause no action in this dialog.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
	}

	/**
	 * Writes the loaded rows as semicolon-separated text: a header line, then one line per row.
	 * Cancelling the chooser returns without writing anything.
	 */
	void exportButt_actionPerformed(ActionEvent e)
	{
		// lazy init
		if (aJFileChooser == null)
		{
			aJFileChooser = new JFileChooser();
			// The filter accepts every file, so the chooser lists all entries.
			aJFileChooser.setFileFilter(new FileFilter()
			{
				public boolean accept(File f)
				{
					return true;
				}

				public String getDescription()
				{
					return "Všechny soubory (*.*)";
				}
			});
		}
		aJFileChooser.setDialogTitle("Export vyúčtování");
		int returnVal = aJFileChooser.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) return;
		File selFile = aJFileChooser.getSelectedFile();

		try
		{
			// PrintWriter over the stream encodes with the platform default charset, and the
			// BufferedWriter holds writes until it is closed.
			BufferedWriter bw = new BufferedWriter(new PrintWriter(new FileOutputStream(selFile)));
			bw.write("Datum;Služba;Odesílatel;Cena;Množství;Celk. cena;Účtováno\n");
			for (int i = 0; i < billingTableModel.getData().size(); i++)
			{
				Bill aBill = (Bill) billingTableModel.get(i);
				// A null date, service or responsible leaves that field empty, but the separator
				// is still written, so each line keeps seven fields. Example: a row with price
				// 12.5, quantity 4, total 50.0 and invoiced set ends with ";12.5;4;50.0;A".
				if (aBill.date != null) bw
						.write(TimeFormat.getDateString(aBill.date));
				bw.write(";");
				if (aBill.service != null) bw.write(aBill.service);
				bw.write(";");
				if (aBill.responsible != null) bw.write(aBill.responsible);
				bw.write(";");
				bw.write(Double.toString(aBill.price));
				bw.write(";");
				bw.write(Integer.toString(aBill.quantity));
				bw.write(";");
				bw.write(Double.toString(aBill.totalPrice));
				bw.write(";");
				// The invoiced flag is written as A when set, otherwise as N.
				if (aBill.isInvoiced) bw.write("A\n");
				else
					bw.write("N\n");
			}
			bw.close();
		}
		catch (Exception ex)
		{
			// Any failure while opening or writing the file shows this same message.
			GuiUtils.message(this, "Výstupní soubor nelze otevřít!");
		}

	}

	/**
	 * Prints a copy of the model's sorted data, so the printout follows the table's sort order.
	 */
	void printButt_actionPerformed(ActionEvent e)
	{
		PrintUtils.printBills(new ArrayList(billingTableModel.getSortedData()));
	}
}

package cz.i.rep.client.gui;

import cz.i.rep.client.gui.theme.UISwitchListener;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Panel which displays table with information for deliveryReceipt
 *
 */
public class DeliveryReceiptDataPanel extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable deliveryReceiptStateTable = new JTable();
	MainFrm parentFrm = null;
	private final DeliveryReceiptStateTableModel deliveryReceiptStateTableModel = new DeliveryReceiptStateTableModel();
	

	/**
	 * Constructor
	 *
	 * @param parentFrm MainFrm MainFrm object
	 */
	public DeliveryReceiptDataPanel(MainFrm parentFrm) {
		this.parentFrm = parentFrm;
		try {
			jbInit();
			// UIManager notifies this listener of every look-and-feel property change; the
			// registration is global and is not removed in this class.
			UIManager.addPropertyChangeListener(new UISwitchListener(this));
		} catch (Exception e) {
			// Setup failures are only printed; the panel is still created.
			e.printStackTrace();
		}
	}


	/**
	 * Initializes GUI
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(deliveryReceiptStateTable, null);
		// The table is placed in the scroll pane first; createTables then attaches the model
		// before setupTable configures the columns.
		createTables();
	}


	/**
	 * Returns DeliverReceiptData table data
	 * 
	 * @return ArrayList
	 */
	public ArrayList getDeliveryReceiptData() {
		return deliveryReceiptStateTableModel.getData();
	}


	/** Removes table data */
	public void removeDeliveryReceiptData() {
		// Same effect as removeData.
		deliveryReceiptStateTableModel.removeData();
	}

	
	/**
	 * Initializes JTable for delivery receipt state
	 */ 
	private void createTables() {
		GuiUtils.setJTable(deliveryReceiptStateTable, deliveryReceiptStateTableModel);
		deliveryReceiptStateTableModel.setupTable(deliveryReceiptStateTable);
	}


	/**
	 * Sets data for the table
	 *
	 * @param rows ArrayList
	 */
	public void setData(ArrayList rows) {
		deliveryReceiptStateTableModel.setData(rows);
	}

	
	/**
	 * Removes table data
	 */
	public void removeData() {
		// Same effect as removeDeliveryReceiptData.
		deliveryReceiptStateTableModel.removeData();
	}


} // class

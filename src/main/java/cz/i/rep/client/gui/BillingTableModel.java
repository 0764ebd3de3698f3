/*
 * Read-only six-column table model over Bill objects kept in SortableTableModel's rows list.
 * setupTable sizes the columns and gives the date column its own renderer.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.Bill;
import cz.i.rep.client.gui.table.SortableTableModel;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class BillingTableModel extends SortableTableModel
{
	public static String COL_NAMES[] =
	{	"Datum", "Služba", "Počet", "Cena j.", "Celk. cena", "Fakturace"};

	boolean bShowNameOnly = false;

	public String getColumnName(int col)
	{
		return COL_NAMES[col];
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return COL_NAMES.length;
	}

	/**
	 * Primitive fields are boxed so JTable can render them, and a column index outside 0 to 5
	 * yields null.
	 */
	public Object getValueAt(int row, int col)
	{
		Bill aBill = (Bill) rows.get(row);

		if (col == 0)
			return aBill.date;
		else if (col == 1)
			return aBill.service;
		else if (col == 2)
			return new Integer(aBill.quantity);
		else if (col == 3)
			return new Double(aBill.price);
		else if (col == 4)
			return new Double(aBill.totalPrice);
		else if (col == 5) return new Boolean(aBill.isInvoiced);

		return null;
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public void setValueAt(Object value, int row, int col)
	{
	}

	/**
	 * The column class comes from the value in the first row, which lets JTable pick a default
	 * renderer. For example, column 5 gives Boolean and is drawn as a checkbox. A null value falls
	 * back to Object.
	 */
	public Class getColumnClass(int c)
	{
		Object obj = getValueAt(0, c);
		if (obj == null)
			return Object.class;
		else
			return obj.getClass();

	}

	public void setupTable(JTable aJTable)
	{
		CustomAlignCellEditor customAlignCellEditor_Timestamp = new CustomAlignCellEditor(
				SwingConstants.RIGHT, Icons.moneySmallIcon,
				CustomAlignCellEditor.DATE);
		int[] col_sizes = null;
		TableColumn aColumn = null;

		// One preferred width per column in COL_NAMES order. Only column 0, the date, gets the
		// custom right-aligned renderer.
		col_sizes = new int[]
		{ 30, 10, 10, 10, 10, 5, };
		for (int i = 0; i < col_sizes.length; i++)
		{
			aColumn = aJTable.getColumnModel().getColumn(i);
			aColumn.setPreferredWidth(col_sizes[i]);

			if (i == 0) aColumn.setCellRenderer(customAlignCellEditor_Timestamp);
		}
	}
}

package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * The table model for the contact table
 *
 */
public class ContactTableModel extends SortableTableModel {

	/**
	 * The order must match the column indexes in getValueAt and the widths in setupTable. The
	 * names are resolved once, when the class loads.
	 */
	public static String[] COL_NAMES = {
		GuiUtils.getString("TX_CONTACT_TMOD_REPBOX"),
		GuiUtils.getString("TX_CONTACT_TMOD_DISPLAY"),
		GuiUtils.getString("TX_CONTACT_TMOD_COMPANY"),
		GuiUtils.getString("TX_CONTACT_TMOD_COMPANYID"),
	};

	public static String[] COL_NAMES2 = {
		GuiUtils.getString("TX_CONTACT_TMOD_CONTACTS"),
	};

	/**
	 * When true, the table has a single column that shows the displayed name.
	 */
	boolean bShowNameOnly = false;


	/**
	 * Constructor
	 */
	public ContactTableModel(boolean bShowNameOnly) {
		this.bShowNameOnly = bShowNameOnly;
	}


	/**
	 * Returns column name
	 *
	 * @param col int; column number
	 * @return String
	 */
	public String getColumnName(int col) {
		if (bShowNameOnly)
			return COL_NAMES2[col];
		else
			return COL_NAMES[col];
	} // getColumnName()


	/**
	 * Return number of rows in the table
	 *
	 * @return int
	 */
	public int getRowCount() {
		return rows.size();
	} // getRowCount()


	/**
	 * Returns number of columns
	 *
	 * @return int
	 */
	public int getColumnCount() {
		if (bShowNameOnly)
			return COL_NAMES2.length;
		else
			return COL_NAMES.length;
	} // getColumnCount()


	/**
	 * Return value in the given cell
	 *
	 * @param row int; row
	 * @param col int; col
	 * @return Object
	 */
	public Object getValueAt(int row, int col) {
		// Every row must be a ContactInfo, or the cast throws.
		ContactInfo aContactInfo = (ContactInfo) rows.get(row);

		if (aContactInfo == null)
			return null;
		if (aContactInfo.repAddressCln != null)
		{
			// In name-only mode, column 0 shows the displayed name instead of the rep name.
			if (col == 0)
				if (bShowNameOnly)
					return aContactInfo.repAddressCln.getDisplayedName();
				else
					return aContactInfo.repAddressCln.getRepName();
			else if (col == 1)
				return aContactInfo.repAddressCln.getDisplayedName();
			else if (col == 2)
				return aContactInfo.repAddressCln.getCompanyName();
			else
				return (aContactInfo.repAddressCln.getIco() != null) ? aContactInfo.repAddressCln.getIco() : "";
		}
		else
		if (aContactInfo.groupCln != null)
		{
			// Group rows show the name in column 0, "-" in column 1 and an empty string elsewhere.
			if (col == 0)
				return aContactInfo.groupCln.name;
			else if (col == 1)
				return "-";
		}
		return "";
	} // getValueAt()


	/**
	 * Returns true if the given cell is editable
	 *
	 * @param row int
	 * @param col int
	 * @return boolean
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	} // isCellEditable()


	/**
	 * Sets the data at the given position. Not supported in this class.
	 *
	 * @param value Object; new value
	 * @param row int
	 * @param col int
	 */
	public void setValueAt(Object value, int row, int col) { }


	/**
	 * Returns the class of the objects in the given column
	 *
	 * @param c int; column number
	 * @return Class
	 */
	public Class getColumnClass(int c) {
		// The class is taken from row 0 only, so it reflects whatever that row holds; a null value
		// there gives null.
		Object obj = getValueAt(0, c);
		if (obj == null)
			return null;
		return obj.getClass();
	} // getColumnClass()


	/**
	 * Initializes JTable object aJTable
	 *
	 * @param aJTable JTable object
	 */
	public void setupTable(JTable aJTable) {
		int[] col_sizes = null;
		TableColumn aColumn = null;
		ContactIconCellEditor aContactIconCellEditor = new ContactIconCellEditor(this);
		ErrorValueCellEditor anErrorValueCellEditor = new ErrorValueCellEditor(this);

		// The array length must equal getColumnCount. The widths are relative: 30,10,10,10 makes
		// the first column three times as wide as each other column.
		if(bShowNameOnly)
		{
			col_sizes = new int[] { 10};
		}
		else
		{
			col_sizes = new int[] { 30, 10, 10, 10};
		}
		for(int i = 0; i < col_sizes.length; i++)
		{
			aColumn = aJTable.getColumnModel().getColumn(i);
			aColumn.setPreferredWidth(col_sizes[i]);
			// Only column 0 gets the icon renderer; all other columns use the error-value
			// renderer.
			if (i == 0)
				aColumn.setCellRenderer(aContactIconCellEditor);
			else
				aColumn.setCellRenderer(anErrorValueCellEditor);
		}
	} // setupTable()


} // class

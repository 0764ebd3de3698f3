/*
 * Read-only table model showing UsrCln rows held in the inherited rows list: full name, user name,
 * and a third column with the privileged or ordinary user label. setupTable sets column widths and
 * gives the first column a user icon renderer.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;
import cz.i.rep.common.UsrCln;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class UserManagerTableModel extends SortableTableModel {

	public static String[] COL_NAMES = { GuiUtils.getString("TX_USERMANAG_TMOD_NAMESURNAME"),
			GuiUtils.getString("TX_USERMANAG_TMOD_USERNAME"), GuiUtils.getString("TX_USERMANAG_TMOD_COMMENT") };

	public String getColumnName(int col) {
		return COL_NAMES[col];
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COL_NAMES.length;
	}

	/**
	 * A null row object yields empty cells; the third column, headed by the comment label, shows
	 * the role label from isPrivileged.
	 */
	public Object getValueAt(int row, int col) {
		UsrCln aUsrCln = (UsrCln) rows.get(row);
		if (aUsrCln == null) {
			return null;
		}
		if (col==0) {
			return aUsrCln.fullName;
		}
		if (col==1) {
			return aUsrCln.userName;
		}
		if (col==2) {
			return aUsrCln.isPrivileged()?GuiUtils.getString("TX_USERMANAG_TMOD_PRIVILEGED"):GuiUtils.getString("TX_USERMANAG_TMOD_USER");
		}
		return null;
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Cells are never editable, so incoming values are ignored.
	 */
	public void setValueAt(Object value, int row, int col) {
	}

	public Class getColumnClass(int c) {
		// The column class comes from the first row's value. A null value there yields Object.
		Object obj = getValueAt(0, c);
		if (obj == null) {
			return Object.class;
		}
		return obj.getClass();
	}

	// PUBLIC METHODS :

	public void setupTable(JTable aJTable) {
		// The icon editor is used only as the first column's renderer; widths 100, 80 and 80
		// follow the three columns in order.
		LabelIconCellEditor labelIconCellEditor = new LabelIconCellEditor(Icons.userSmallIcon);
		int col_sizes[] = null;
		TableColumn aColumn = null;
		col_sizes = new int[] {100, 80, 80 };
		for (int i = 0; i < col_sizes.length; i++) {
			aColumn = aJTable.getColumnModel().getColumn(i);
			aColumn.setPreferredWidth(col_sizes[i]);
			if (i == 0) {
				aColumn.setCellRenderer(labelIconCellEditor);
			}
		}
	}

}

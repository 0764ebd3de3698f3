/*
 * Read-only two-column table model that lists a fixed set of Java runtime properties. Each row
 * pairs a localized label with the live value from System.getProperty, looked up again on every
 * cell read. setupTable sets preferred column widths on a table that already uses this model.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;

import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class SysPropTableModel extends SortableTableModel {

    /**
     * Column headers, localized once when the class loads.
     */
    public static String[] COL_NAMES = {
		GuiUtils.getString("TX_SYSPROP_TMOD_PROP"),	// propert name
		GuiUtils.getString("TX_SYSPROP_TMOD_VALUE")	// value
	};

    /**
     * Row table: index 0 is the system property key and index 1 its localized label. Row order
     * here is display order, and a new row needs no other change because getRowCount uses the
     * array length.
     */
    private static final String[][] props = {
    	{"java.version"						,	GuiUtils.getString("*TX_SYSPROP_TMOD_JAVAVERSION"			)},
    	{"java.vendor"						,	GuiUtils.getString("*TX_SYSPROP_TMOD_JAVAVENDOR"			)},
    	{"java.vendor.url"					,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVAURL"				)},
    	{"java.home"						,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVAHOME"				)},
    	{"java.vm.specification.version"	,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVAVMSPEC"				)},
    	{"java.vm.specification.vendor"		,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVAVMSPECVENDOR"		)},
    	{"java.vm.specification.name"		,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVAVMSPECNAME"			)},
    	{"java.vm.version"					,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVAVMVERSION"			)},
    	{"java.vm.vendor"					,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVAVMVENDOR"			)},
    	{"java.vm.name"						,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVAVMNAME"				)},
    	{"java.specification.version"		,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVASPECVERSION"		)},
    	{"java.specification.vendor"		,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVASPECVENDOR"			)},
    	{"java.specification.name"			,	GuiUtils.getString("TX_SYSPROP_TMOD_JAVASPECNAME"			)}
	};

    Properties sysProperties = null;

	public SysPropTableModel() {
		sysProperties = System.getProperties();
	}

	/*** SortableTableModel ***/

	public String getColumnName(int col) {
		return COL_NAMES[col];
	}

	/*** AbstractTableModel ***/

	public int getRowCount() {
		return props.length;
	}

	public int getColumnCount() {
		return COL_NAMES.length;
	}

	public Object getValueAt(int row, int col) {

		String[] aPropNameComment = props[row];
		String aPropName = aPropNameComment[0];

		// Column 0 shows the label from index 1. Any other column gives the current property
		// value, with a missing property shown as an empty string.
		if (col == 0) {
			return aPropNameComment[1];
		}

		// else
		return System.getProperty(aPropNameComment[0],"");
	}

    public boolean isCellEditable(int row, int col) {
		return false;
	}

    public void setValueAt(Object value, int row, int col) {
	}

	public Class getColumnClass(int col) {
		// The type is taken from row 0, which always exists because the row table is non-empty;
		// both columns hold strings, and a null label would give Object.class.
		Object obj = getValueAt(0, col);

		if(obj == null) {
			return Object.class;
		}

		return obj.getClass();
	}

    /*** other ***/
	public void setData(ArrayList rows) {
		// Replaces the contents of the inherited rows list and notifies listeners; cell values
		// still come from the fixed property table, not from these rows.
		this.rows.clear();
		this.rows.addAll(rows);
		this.fireTableDataChanged();
	}

	public ArrayList getData() {
		return rows;
	}

    public void setupTable(JTable aJTable) {

		int[] col_sizes;
		TableColumn aColumn;

		// Preferred widths for columns 0 and 1; the loop needs the table to have at least as many
		// columns as there are entries here.
		col_sizes = new int[]{100, 80};

		for (int i=0; i<col_sizes.length; i++) {
			aColumn = aJTable.getColumnModel().getColumn(i);
			aColumn.setPreferredWidth( col_sizes[i] );
		}
	}

}

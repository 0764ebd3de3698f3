/*
 * Read-only table model that presents one certificate as label/value rows, each row a two-element
 * String array stored in the inherited rows list. setData rebuilds that list from the
 * certificate's fields and refreshes the table. setupTable sets the column widths and the
 * first-column renderer, and expects the table to already have both columns.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;

import java.sql.Date;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Tabulkovy model pro certifikat.
 */


public class CertifInfoTableModel extends SortableTableModel 
{

	//---- column names
	static public String[] COL_NAMES = {
			GuiUtils.getString("TX_CERTINFO_TMOD_FIELD"), 
			GuiUtils.getString("TX_CERTINFO_TMOD_VALUE") 
	};
	
	public String getColumnName(int col) { 
		return COL_NAMES[col];
	}
	
	public int getRowCount() {
		return rows.size (); 
	}
	
	public int getColumnCount() {
		return COL_NAMES.length;
	}
	
	/**
	 * Each row is a String[2]; column 0 selects the field label and column 1 the value.
	 */
	public Object getValueAt(int row, int col) {
		String[] strArr = (String[])rows.get (row);			
		
		return strArr[col];
	}
	
	/**
	 * Every cell is read-only, and setValueAt below ignores writes.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public void setValueAt(Object value, int row, int col) {
	}
	
	public Class getColumnClass(int c) { 
		// The column class is taken from the value in row 0; a null value there yields Object.
		Object obj = getValueAt(0, c);

		if (obj == null){
			return Object.class;
		}
			
		return obj.getClass();
	}
	
	//----
	//---- custom table model methods
	//----
	
	/**
	 * Nastavi data do tabulky
	 */
	public void setData(CertifInfo aCertifInfo){
		String[] strArr = null;
		// Rows are cleared first, so repeated calls replace the contents instead of appending to
		// them.
		rows.clear();
		
		//---- private alias
		if (aCertifInfo.getCertInfo().privateKeyFriendlyName != null){
			// The private-key row is added only when a friendly name exists, so the table has
			// either eight or nine rows.
			strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_PRIVKEY"),
					aCertifInfo.getCertInfo().privateKeyFriendlyName};
			rows.add(strArr);
		}

		strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_SERIALNUM"),
				aCertifInfo.getCertInfo().serialNumber.toString()};
		rows.add(strArr);
		
		strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_VALIDFROM"),
				TimeFormat.getDateString(new java.sql.Date(aCertifInfo.getCertInfo().notBeforeDate.getTime()))};
		rows.add(strArr);
		
		strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_VALIDTO"),
				TimeFormat.getDateString(new java.sql.Date(aCertifInfo.getCertInfo().notAfterDate.getTime()))};
		rows.add(strArr);
		
		strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_ISSUER"),
				aCertifInfo.getCertInfo().issuerDN};
		rows.add(strArr);
		
		strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_SUBJECT"),
				aCertifInfo.getCertInfo().subjectDN};
		rows.add(strArr);
		
		strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_USAGE"),
				aCertifInfo.getCertInfo().keyUsage};
		rows.add(strArr);
		
		// These two labels must match the strings that CertifInfoDlg.valueChanged compares against
		// when splitting extension lists into lines.
		strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_CRITICALEXT"),
				aCertifInfo.getCertInfo().criticalExtensions};
		rows.add(strArr);
		
		strArr = new String[]{GuiUtils.getString("TX_CERTINFO_TMOD_NOTCRITICALEXT"),
				aCertifInfo.getCertInfo().nonCriticalExtensions};
		rows.add(strArr);
		
		fireTableDataChanged();
	}

	/**
	 * Vymaze radek z datoveho modelu.
	 */
	public void removeData(int row){
		// The row is removed by model index, then the whole table is told to refresh.
		rows.remove(row);
		fireTableDataChanged();
	}
	
	/**
	 * Metoda nastavujici sirky sloupcu v tabulce.
	 */
	public void setupTable(JTable aJTable){
		// Column 0 gets a renderer built with the small key icon, and the widths are set to 80 and
		// 200.
		LabelIconCellEditor labelIconCellEditor = new LabelIconCellEditor(Icons.keySmallIcon);
		int[] col_sizes = null;
		TableColumn aColumn = null;

		col_sizes = new int[]{80, 200};

		for (int i=0; i<col_sizes.length; i++){  
			aColumn = aJTable.getColumnModel().getColumn(i);
			aColumn.setPreferredWidth(col_sizes[i]);

			//---- set custom editor for display private key images
			if (i == 0){
				aColumn.setCellRenderer(labelIconCellEditor);
			}
		}
	}
}

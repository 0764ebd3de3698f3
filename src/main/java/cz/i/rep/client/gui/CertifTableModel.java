/*
 * Table model that lists certificates, one CertifInfo per row, with columns for subject, issuer,
 * expiry date and key usage. When built with true it adds a fifth column that flags the
 * certificate whose serial number equals defaultCertSerialNumber. The constructor flag decides the
 * column names, the column count and the widths in setupTable. setDefaultCertSerialNumber redraws
 * the table so the flag column follows the new value.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.gui.table.SortableTableModel;

import java.sql.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Tabulkovy model pro certifikat a gui prezentaci jeho
 * vlastnosti.
 */


public class CertifTableModel extends SortableTableModel 
{

	//---- column names
	static public String[] COL_NAMES = {
		GuiUtils.getString("TX_CERT_TMOD_SUBJECT"), 
		GuiUtils.getString("TX_CERT_TMOD_ISSUER"),
		GuiUtils.getString("TX_CERT_TMOD_VALIDTO"), 
		GuiUtils.getString("TX_CERT_TMOD_USAGE"),
		GuiUtils.getString("TX_CERT_TMOD_DEFAULT")
	};
	/**
	 * The same headers as COL_NAMES minus the default-certificate column; used when the flag is
	 * false.
	 */
	static public String[] COL_NAMES2 = {
		GuiUtils.getString("TX_CERT_TMOD_SUBJECT"), 
		GuiUtils.getString("TX_CERT_TMOD_ISSUER"),
		GuiUtils.getString("TX_CERT_TMOD_VALIDTO"), 
		GuiUtils.getString("TX_CERT_TMOD_USAGE")
	};
	
	//---- priznak, zda se jedna o certifikaty PKSC12 tabulku nebo x509 tabulku
	boolean bShowPKSC12_orX509 = false;

	//---- serial number of the default certificate
	String defaultCertSerialNumber = null;
	
	/**
	 * The flag is set only here, so the number of columns stays fixed for the model's lifetime:
	 * five for true, four for false.
	 */
	public CertifTableModel(boolean bShowPKSC12_orX509){
		this.bShowPKSC12_orX509 = bShowPKSC12_orX509;
	}
	
	public String getColumnName(int col) { 
		if (bShowPKSC12_orX509){
			return COL_NAMES[col];
		}
		else {
			return COL_NAMES2[col];
		}
	}
	
	public int getRowCount() {
		return rows.size (); 
	}
	
	public int getColumnCount() {
		if (bShowPKSC12_orX509){
			return COL_NAMES.length;
		}
		else {
			return COL_NAMES2.length;
		}
	}
	
	public Object getValueAt(int row, int col) {
		CertifInfo aCertifInfo = (CertifInfo)rows.get (row);			
		CertInfo  aCertInfo = aCertifInfo.getCertInfo();

		// Column 2 returns java.sql.Date, so the column class reports a date type. Column 3
		// returns "" when key usage is null, keeping that column's values strings.
		if (col == 0){
			return aCertInfo.subjectDN;
		}
		else if (col == 1){
			return aCertInfo.issuerDN;
		}
		else if (col == 2){
			return new java.sql.Date(aCertInfo.notAfterDate.getTime());
		}
		else if (col == 3){
			return (aCertInfo.keyUsage != null) ? aCertInfo.keyUsage : "";
		}
		else if (col == 4){
			// True only when a default serial is set and matches this certificate's serial as
			// text. For example, a default of "1234" and a serial of 1234 give true, and a null
			// default gives false for every row.
			return new Boolean( (defaultCertSerialNumber != null) && aCertInfo.serialNumber.toString().equals(defaultCertSerialNumber));
		}		
		
		// Any column index above 4 yields null.
		return null;
	}
	
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public void setValueAt(Object value, int row, int col) {
	}
	
	public Class getColumnClass(int c) { 
		// As in CertifInfoTableModel, the class comes from row 0's value. Column 4 therefore
		// reports Boolean, which JTable draws as a check box by default.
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
	 * Metoda nastavujici sirky sloupcu v tabulce. 
	 */
	public void setupTable(JTable aJTable){
		// Three renderers are built, and each receives a reference to this model. Columns 1 and 3
		// share one left-aligned renderer instance. Column 4 gets no custom renderer.
		CustomAlignCellEditor labelIconCellEditor = new CustomAlignCellEditor(
							SwingConstants.LEFT, Icons.keySmallIcon);
		CustomAlignCellEditor customAlignCellEditor_Date = new CustomAlignCellEditor(
							SwingConstants.RIGHT,
							null, CustomAlignCellEditor.DATE);
		CustomAlignCellEditor customAlignCellEditor = new CustomAlignCellEditor();
		customAlignCellEditor.setCertifTableModel(this);
		//---- priprava editoru nahravani atributu z CertifInfo do Tabulky
		labelIconCellEditor.setCertifTableModel(this);
		customAlignCellEditor_Date.setCertifTableModel(this);

		int[] col_sizes = null;
		TableColumn aColumn = null;
		
		if (bShowPKSC12_orX509){
			// The widths list has one entry per column, so the loop below never asks for a column
			// index the model lacks.
			col_sizes = new int[]{80, 80, 100, 40, 20};
		}
		else {
			col_sizes = new int[]{80, 80, 100, 40};
		}
		
		for (int i=0; i<col_sizes.length; i++){  
			aColumn = aJTable.getColumnModel().getColumn(i);
			aColumn.setPreferredWidth(col_sizes[i]);

			//---- set custom editor for display private key images
			if (i == 0){
				aColumn.setCellRenderer(labelIconCellEditor);
			}
			else if (i == 1){
				aColumn.setCellRenderer(customAlignCellEditor);
			}
			else if (i == 2){
				aColumn.setCellRenderer(customAlignCellEditor_Date);
			}
			else if (i == 3){
				aColumn.setCellRenderer(customAlignCellEditor);
			}
		}
	}
	
	public void setDefaultCertSerialNumber(String defaultCertSerialNumber){
		this.defaultCertSerialNumber = defaultCertSerialNumber;
		
		// A full data-changed event is fired because the flag column of every row may change.
		fireTableDataChanged();
	}
	
	public String getDefaultCertSerialNumber(){
		return defaultCertSerialNumber;
	}
}

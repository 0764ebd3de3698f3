/*
 * Read-only table model over CertifInfo rows, with two column sets chosen by the constructor flag.
 * With true it shows the wrapped CertInfo's issuer DN and serial number and the row's root-CA
 * flag. With false it shows the row's CA DN, its policy OID and its approved use as localized
 * text. setupTable sizes the columns and puts an icon renderer on the first one, choosing the icon
 * by the same flag.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.gui.table.SortableTableModel;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class CATableModel extends SortableTableModel
{
	//-- konstanty tabulky --
	public static String COL_NAMES[] =
	{ GuiUtils.getString("TX_CA_TMOD_ISSUER"),
			GuiUtils.getString("TX_CA_TMOD_SERIALNUM"),
			GuiUtils.getString("TX_CA_TMOD_ROOTCA") };

	public static String COL_NAMES2[] =
	{ GuiUtils.getString("TX_CA_TMOD_CADN"),
			GuiUtils.getString("TX_CA_TMOD_OID"), GuiUtils.getString("TX_CA_TMOD_APPROVEDUSE") };

	//-- promenne --
	boolean isCrt_OrPolicy = true;

	//-- konstruktory --
	public CATableModel(boolean isCrt_OrPolicy)
	{
		this.isCrt_OrPolicy = isCrt_OrPolicy;
	}

	//-- metody modelu tabulky --
	public String getColumnName(int col)
	{
		if (isCrt_OrPolicy) return COL_NAMES[col];
		else
			return COL_NAMES2[col];
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		if (isCrt_OrPolicy) return COL_NAMES.length;
		else
			return COL_NAMES2.length;
	}

	public Object getValueAt(int row, int col)
	{
		CertifInfo aCertifInfo = (CertifInfo) rows.get(row);
		CertInfo aCertInfo = aCertifInfo.getCertInfo();

		if (isCrt_OrPolicy)
		{
			if (col == 0)
				return aCertInfo.issuerDN;
			else if (col == 1)
				return aCertInfo.serialNumber.toString();
			else if (col == 2)
				return new Boolean(aCertifInfo.isRootCA);
			else
				return null;
		}
		else
		{
			if (col == 0)
				return aCertifInfo.caDN;
			else if (col == 1)
				return aCertifInfo.policyOID;
			else if (col == 2)
			{
				// Approved-use codes 1 to 4 map to localized texts; for example, 2 gives the
				// TX_CA_TMOD_ENCRYPTION text. Any other code falls out of the switch to the null
				// below.
				switch (aCertifInfo.approvedUse)
				{
					case 1:
						return GuiUtils
								.getString("TX_CA_TMOD_AUTH_COMP");
					case 2:
						return GuiUtils
								.getString("TX_CA_TMOD_ENCRYPTION");
					case 3:
						return GuiUtils
								.getString("TX_CA_TMOD_SIGNING_USER");
					case 4:
						return GuiUtils
								.getString("TX_CA_TMOD_SIGNING_INTERNAL_COMP");
				}
			}
			return null;
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public void setValueAt(Object value, int row, int col)
	{
	}

	/**
	 * The class is taken from the first row's value. The root-CA column yields Boolean, which
	 * JTable draws as a checkbox by default.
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
		LabelIconCellEditor labelIconCellEditor = null;

		// The certificate set gets the key icon and the policy set gets the CA icon, shown in the
		// first column.
		if (isCrt_OrPolicy)
			labelIconCellEditor = new LabelIconCellEditor(Icons.keySmallIcon);
		else
			labelIconCellEditor = new LabelIconCellEditor(Icons.caSmallIcon);

		int[] col_sizes = null;
		TableColumn aColumn = null;

		// The policy set has only two widths, so its approved-use column keeps the default width.
		if (isCrt_OrPolicy) col_sizes = new int[]
		{ 80, 80, 20 };
		else
			col_sizes = new int[]
			{ 80, 80 };

		for (int i = 0; i < col_sizes.length; i++)
		{
			aColumn = aJTable.getColumnModel().getColumn(i);
			aColumn.setPreferredWidth(col_sizes[i]);

			// je to prvni sloupec
			if (i == 0) aColumn.setCellRenderer(labelIconCellEditor);
		}
	}
}

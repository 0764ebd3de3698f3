/*
 * Read-only table model listing one JobCln per row: its getRepName value, access receipt date and
 * delivery receipt date. getValueAt returns these getter values as they are, with no conversion.
 * setupTable sets the widths to 100, 20 and 20 and makes a right-aligned timestamp renderer for
 * the two receipt columns.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;
import cz.i.rep.common.JobCln;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * DeliveryReceiptDlg, table model for job in delivery receipts from types table.
 * <p>Title: DeliveryReceiptTableModel</p>
 */
public class DeliveryReceiptTableModel extends SortableTableModel
{
    /** table column names */
    public static String []COL_NAMES = { 
    	GuiUtils.getString("TX_DELIVREC_REPADDR"), // Receipt address
        GuiUtils.getString("TX_DELIVREC_ACCESSRECEIPT"), // access receipt
        GuiUtils.getString("TX_DELIVREC_DELIVRECEIPT")  // delivery receipt
    };

    public DeliveryReceiptTableModel()
    {
        super();
    }
    public String getColumnName(int col){
       return COL_NAMES[col];
    }
    public int getRowCount()  { 
        return rows.size(); 
    }
    public int getColumnCount() { 
        return COL_NAMES.length; 
    }
    public Object getValueAt(int row, int col ){
        // Every row in the inherited rows list is expected to be a JobCln.
        JobCln aJobCln = (JobCln)rows.get( row );
        if( col == 0 ) return aJobCln.getRepName();
        else if( col == 1 ) 
        	return aJobCln.getAccessRcptDate ();
        else if( col == 2 ) 
        	return aJobCln.getDeliveryRcptDate ();
        else 
        	return null;
    }
    public boolean isCellEditable(int row, int col){
        return false;
    }
    public void setValueAt( Object value, int row, int col){
    }
    public Class getColumnClass(int c) {
        // The column class is taken from row 0 only; a null value there reports Object.
        Object obj = getValueAt(0, c);
        if( obj == null )
            return Object.class;
        else
            return obj.getClass();
    }
    /** Sets columns widths to table and sets renderers for the receipt date columns */
    public void setupTable(JTable aJTable)
    {
        // A new renderer is made on each setupTable call and shared by columns 1 and 2.
        CustomAlignCellEditor customAlignCellEditor_Timestamp = new CustomAlignCellEditor(SwingConstants.RIGHT, null, CustomAlignCellEditor.TIMESTAMP_LONG);
        int[] col_sizes = null;
        TableColumn aColumn = null;
        // in i cycle set widths and cell renderers for columns
        col_sizes = new int[]{100,20,20};
        // Three sizes match the three COL_NAMES entries, so the table must already have three
        // columns.
        for( int i=0;i < col_sizes.length;i++ ){
            aColumn = aJTable.getColumnModel().getColumn(i);
            aColumn.setPreferredWidth(col_sizes[i]);
            if( i == 1)
                aColumn.setCellRenderer(customAlignCellEditor_Timestamp);
            else if( i == 2 )
                aColumn.setCellRenderer(customAlignCellEditor_Timestamp);
        }
    }
}

package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * EmailAddressTableModel, table model for table of email addresses in SetupDlg.
 * <p>Title: EmailAddressTableModel</p>
 */
public class EmailAddressTableModel extends SortableTableModel
{
    /** column names */
    public static String []COL_NAMES = { GuiUtils.getString("TX_EMAIL_TMOD_NAME"), // user name
    	GuiUtils.getString("TX_EMAIL_TMOD_EMAIL"), // address
        GuiUtils.getString("TX_EMAIL_TMOD_DEFAULT")// default
    };

    public EmailAddressTableModel(){
        super();
    }
    public String getColumnName(int col)
    {
       return COL_NAMES[col];
    }

    public int getRowCount()  { 
        return rows.size(); 
    }
    public int getColumnCount() { 
        return COL_NAMES.length; 
    }
    /**
     * Rows must be EmailAddressInfo objects. Column 2 returns the Boolean def field itself, which
     * can be null.
     */
    public Object getValueAt(int row, int col )
    {
        EmailAddressInfo anEmailAddressInfo = (EmailAddressInfo)rows.get( row );
        if( col == 0 ) return anEmailAddressInfo.name;
        else if( col == 1 ) return anEmailAddressInfo.email;
        else if( col == 2 ) return anEmailAddressInfo.def;
        else return null;
    }
    public boolean isCellEditable(int row, int col){
        return false;
    }
    public void setValueAt( Object value, int row, int col){
    }
    /**
     * The class comes from row 0 only. A Boolean there lets JTable pick its default check-box
     * renderer for the default column. A null value there, or no rows, makes the column report Object.
     */
    public Class getColumnClass(int c) {
        Object obj = getRowCount() == 0 ? null : getValueAt(0, c);
        if( obj == null )
            return Object.class;
        else
            return obj.getClass();
    }
    /** Sets columns widths to table and sets icon in first column */
    public void setupTable(JTable aJTable)
    {
        LabelIconCellEditor labelIconCellEditor = new LabelIconCellEditor( Icons.keySmallIcon );
        CustomAlignCellEditor customAlignCellEditor = new CustomAlignCellEditor(SwingConstants.RIGHT, null, CustomAlignCellEditor.DATE);
        int[] col_sizes = null;
        TableColumn aColumn = null;
        // in i cycle set widths and the icon renderer for the first column
        col_sizes = new int[]{80,80,20};
        // Only column 0 gets the icon renderer. The other columns keep the renderers chosen from
        // getColumnClass.
        for( int i=0;i < col_sizes.length;i++ ){
            aColumn = aJTable.getColumnModel().getColumn(i);
            aColumn.setPreferredWidth(col_sizes[i]);
            if( i == 0)
                aColumn.setCellRenderer(labelIconCellEditor);
        }
    }
}

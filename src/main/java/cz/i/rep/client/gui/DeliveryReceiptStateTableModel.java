/*
 * Table model that shows one JobData per row: its getRepName value, advice count and last advice
 * time, access count and last access time, and a localized job state. getValueAt maps each column
 * index to a JobData getter; getTimestamp turns stored date strings into Timestamp, and the state
 * code is turned into text from GuiUtils resources. After a JTable is given this model, setupTable
 * sets its column widths and hangs the model's single right-aligned timestamp renderer on the two
 * date columns. All cells are read-only.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;
import cz.i.rep.common.JobData;

import java.sql.Timestamp;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * DeliveryReceiptStateTableModel, table model for job to delivery state table in DeliveryReceiptStateDlg.
 * <p>Title: DeliveryReceiptStateTableModel</p>
 */
public class DeliveryReceiptStateTableModel extends SortableTableModel{
    /** Table column names */
    public static String []COL_NAMES = { 
    	GuiUtils.getString("TX_DELIVRECSTATE_TMOD_REPADDR"), // Receipt address
        GuiUtils.getString("TX_DELIVRECSTATE_TMOD_ADVICENUMBER"), // Advice number
        GuiUtils.getString("TX_DELIVRECSTATE_TMOD_ADVICEDATE"), // Date of last advice
        GuiUtils.getString("TX_DELIVRECSTATE_TMOD_ACCESSNUMBER"), // Access number
        GuiUtils.getString("TX_DELIVRECSTATE_TMOD_ACCESSDATE"), // Date of last access
        GuiUtils.getString("TX_DELIVRECSTATE_TMOD_STATE") // State
        };
    
    /**
     * One renderer held by the model and reused by setupTable for both date columns 2 and 4.
     */
    private final CustomAlignCellEditor customAlignCellEditor_Timestamp = new CustomAlignCellEditor(SwingConstants.RIGHT, null, CustomAlignCellEditor.TIMESTAMP_LONG);

    public DeliveryReceiptStateTableModel(){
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
        // The row index points into the inherited rows list, and the cast expects every row to be
        // a JobData.
        JobData aJobData = (JobData)rows.get( row );
        if( col == 0 ) return aJobData.getRepName();
        else if( col == 1 ) return aJobData.getNumberOfAdvices ();
        else if( col == 2 ) return getTimestamp(aJobData.getDateOfLastAdvice());
        else if( col == 3 ) return aJobData.getNumberOfAccesses();
        else if( col == 4 ) return getTimestamp(aJobData.getDateOfLastAccess());
        else if( col == 5 ) {
        	String jobStatus = aJobData.getJobStatus();
        	// A missing state shows "?", while any code other than N, P, V, X, K, D or Z falls
        	// through to null.
        	if (jobStatus == null) return "?";	
        	else if( jobStatus.equals("N") ) return GuiUtils.getString("TX_DELIVRECSTATE_TMOD_STATE_N");
                else if( jobStatus.equals("P") ) return GuiUtils.getString("TX_DELIVRECSTATE_TMOD_STATE_P");
                else if( jobStatus.equals("V") ) return GuiUtils.getString("TX_DELIVRECSTATE_TMOD_STATE_V");
                else if( jobStatus.equals("X") ) return GuiUtils.getString("TX_DELIVRECSTATE_TMOD_STATE_X");
                else if( jobStatus.equals("K") ) return GuiUtils.getString("TX_DELIVRECSTATE_TMOD_STATE_K");
                else if( jobStatus.equals("D") ) return GuiUtils.getString("TX_DELIVRECSTATE_TMOD_STATE_D");
                else if( jobStatus.equals("Z") ) return GuiUtils.getString("TX_DELIVRECSTATE_TMOD_STATE_Z");
                else return null;
        }
        else return null;
    }
    public boolean isCellEditable(int row, int col){
        return false;
    }
    
    /**
     * Does nothing, matching isCellEditable, which always returns false.
     */
    public void setValueAt( Object value, int row, int col){
    }
    public Class getColumnClass(int c) {
        // The class comes from row 0 only, or Object when there are no rows. If row 0 has no
        // advice date, column 2 reports String ("") even though later rows hold Timestamp.
        Object obj = rows.size() == 0 ? null : getValueAt(0, c);
        if( obj == null )
            return Object.class;
        else
            return obj.getClass();
    }
    /** Sets columns widths to table and sets renderers for the date columns */
    public void setupTable(JTable aJTable){
        int[] col_sizes = null;
        TableColumn aColumn = null;
        // in i cycle set widths and cell renderers for columns
        col_sizes = new int[]{30,10,10,10,10,30};
        // The loop runs over six sizes, one per COL_NAMES entry, so the table's column model must
        // already hold six columns before this is called.
        for( int i=0;i < col_sizes.length;i++ ){
            aColumn = aJTable.getColumnModel().getColumn(i);
            aColumn.setPreferredWidth(col_sizes[i]);
            if( i == 2)
                aColumn.setCellRenderer(customAlignCellEditor_Timestamp);
            else if( i == 4 )
                aColumn.setCellRenderer(customAlignCellEditor_Timestamp);
        }
    }
    /** Returns time entered as parametr as Timestamp, or empty string if missing */
    private Object getTimestamp(String ts){
        // A null or empty value becomes "", so a date column can mix String and Timestamp cells.
        if( ts==null || ts.length()==0 ) return "";
		// Timestamp.valueOf needs the JDBC escape form yyyy-mm-dd hh:mm:ss[.f...]; any other text
		// throws IllegalArgumentException out of getValueAt.
		return Timestamp.valueOf(ts); //String -> Time
    }
}

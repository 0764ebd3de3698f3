package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class SchedulerTableModel extends SortableTableModel
{
  /**
   * The order of COL_NAMES must match the column branches in getValueAt and the widths in
   * setupTable.
   */
  public static String [] COL_NAMES = {"\u010cas", "O", "P", "Z" };

	/** Getter for property columnName.
	 * @param col Index of the desired property.
	 * @return Value of property columnName.
	 */
	public String getColumnName (int col)
	{
		return COL_NAMES[col];
	}

	/** Returns number of rows in the model. */
	public int getRowCount ()
	{
		return rows.size();
	}

	/** Returns number of columns in the model. */
	public int getColumnCount ()
	{
		return COL_NAMES.length;
	}

	/** Returns the value of the object at the specified <code>row</code> and <code>col</code>. */
	public Object getValueAt (int row, int col)
	{
		SchedulerInfo aSchedulerInfo = (SchedulerInfo) rows.get(row);
		// Any column index from 3 upward falls through to the active flag.
		if (col == 0) //time
			return aSchedulerInfo.getScheduler().sendReceiveTime;
		else if (col == 1) //isSend
			return new Boolean(aSchedulerInfo.getScheduler().isSend);
    else if (col == 2) //is receive
      return new Boolean(aSchedulerInfo.getScheduler().isReceive);
    else //active
      return new Boolean(aSchedulerInfo.getScheduler().isActive);
		
	}

  /** Returns <code>false</code>. */
  public boolean isCellEditable (int row, int col)
  {
		return false;
  }

  /** Does nothing; the cells are not editable. */
  public void setValueAt (Object value, int row, int col)
  {
   
  }

  public Class getColumnClass(int c)
  {
    // The column class is taken from the first row's value. The flags are wrapped as Boolean, so
    // JTable renders those columns as check boxes.
    Object obj = getValueAt(0,c);
    if (obj == null)
      return Object.class;
    return obj.getClass();
  }
  
  public void setupTable (JTable aJTable)
  {   
    CustomAlignCellEditor aCustomAlignCellEditor = new CustomAlignCellEditor (SwingConstants.LEFT, Icons.taskSmallIcon, CustomAlignCellEditor.TIMESTAMP_LONG);
    int[] col_sizes = null;
    TableColumn aColumn = null;

    // Needs at least four columns in the table's column model. getColumn throws for a missing
    // index.
    col_sizes = new int[] {100, 20, 20, 20};
  
    for (int i = 0; i < col_sizes.length; i++) {
      aColumn = aJTable.getColumnModel().getColumn(i);
      aColumn.setPreferredWidth(col_sizes[i]);
      // The custom renderer is applied only to the time column.
      if (i == 0)
        aColumn.setCellRenderer (aCustomAlignCellEditor);
    }   
    
  }  
}

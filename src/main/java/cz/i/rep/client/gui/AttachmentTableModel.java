package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Table model pro vypis souboru vybranych k vlozeni (nebo ulozeni ke konkretni zpravodajske - protokolu
 */
public class AttachmentTableModel extends SortableTableModel
{
   /** column names */
   public static String[] COL_NAMES = {
      GuiUtils.getString("TX_ATTACH_TMOD_FNAME"),
      GuiUtils.getString("TX_ATTACH_TMOD_FSIZE") };
   
   /** jedna se o okno Save(false) nebo Insert(true) */
   boolean isSave_orOpen = false;
   
   /** konstruktor */
   public AttachmentTableModel(boolean isSave_orOpen)
   {
      // The flag is only stored here.
      this.isSave_orOpen = isSave_orOpen;
   }
   
   /**
    * @see javax.swing.table.TableModel#getColumnName(int)
    */
   public String getColumnName(int col)
   {
      // Only columns 0 and 1 exist, and any other index throws.
      return COL_NAMES[col];
   }

   /**
    * @see javax.swing.table.TableModel#getRowCount()
    */
   public int getRowCount()
   {
      return rows.size();
   }

   /**
    * @see javax.swing.table.TableModel#getColumnCount()
    */
   public int getColumnCount()
   {
      return COL_NAMES.length;
   }

   /**
    * @see javax.swing.table.TableModel#getValueAt(int, int)
    */
   public Object getValueAt(int row, int col)
   {
      // Rows must hold AttachmentInfo objects, otherwise the cast throws.
      AttachmentInfo aAttachmentInfo = (AttachmentInfo)rows.get(row);
      if (aAttachmentInfo == null)
         return null;
      
      // Any column other than 0 returns the raw byte length as a Long, not the formatted fileSize
      // text.
      if (col == 0)
         return aAttachmentInfo.fileName;
      else
         return new Long(aAttachmentInfo.fileLength);
   }

   /**
    * @see javax.swing.table.TableModel#isCellEditable(int, int)
    */
   public boolean isCellEditable(int row, int col)
   {
      return false;
   }

   /**
    * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
    */
   public void setValueAt(Object value, int row, int col)
   {
   }
   
   /**
    * Zjisti, zda uz je vybrany soubor vlozen do zoznamu
    */
   public boolean bFileInserted( String filePath)
   {
      // Paths are compared as exact strings, so the same file spelled differently is not detected.
      // A null argument never matches.
      AttachmentInfo aAttachmentInfo = null;
      for (int i=0; i<rows.size(); i++)
      {
         aAttachmentInfo = (AttachmentInfo)rows.get(i);
         
         // Rows without a path are skipped.
         if ( (aAttachmentInfo.filePath != null)&&
              (aAttachmentInfo.filePath.equals(filePath))
            )
         return true;
      }
      return false;
   }
  
   /**
    * Set radku/sloupcu v tabulce
    */
   public void setupTable(JTable aJTable)
   {
      // renderer-editor nastavuji dva (A dva se nemuzou pouzit pro jeden sloupec)
      LabelIconCellEditor labelIconCellEditor = new LabelIconCellEditor(Icons.attachmentSmallIcon);
      CustomAlignCellEditor customAlignCellEditor_FileSize = new CustomAlignCellEditor(
        SwingConstants.RIGHT, null, CustomAlignCellEditor.FILE_SIZE);
     
      // sirky sloupcu natvrdo, muzne defaultni sirky nenastavuje
      int[] col_sizes = null;
      TableColumn aColumn = null;
      
      // These are preferred widths in a 5:1 ratio. The table must already have at least two
      // columns, or getColumn throws.
      col_sizes = new int[] { 100, 20 };
      for (int i=0; i<col_sizes.length; i++)
      {
         aColumn = aJTable.getColumnModel().getColumn(i);
         
         aColumn.setPreferredWidth(col_sizes[i]);
               
         if (i == 0)
            aColumn.setCellRenderer(labelIconCellEditor);
         
         else if (i == 1)
            aColumn.setCellRenderer(customAlignCellEditor_FileSize);
         
      }
   }
   
   /**
    * Vrati celkovou velikost souboru v modelu
    */
   public String getTotalAttachmentsSize()
   {
      // The sum of all rows' fileLength, formatted with the same B/kB/MB rules as a single file.
      return AttachmentInfo.getFileSizeString(getTotalAttachmentsSizeLong());
   }

   
   /**
    * Vrati celkovou velikost souboru v modelu - primo jako long
    */
   public long getTotalAttachmentsSizeLong()
   {
      AttachmentInfo aAttachmentInfo = null;
      long totalSize = 0;
      for (int i=0; i<rows.size(); i++)
      {
         aAttachmentInfo = (AttachmentInfo)rows.get(i);
         // fileLength is summed as long, and rows whose size was never computed add 0.
         totalSize += aAttachmentInfo.fileLength;
      }
      return totalSize;
   }
}

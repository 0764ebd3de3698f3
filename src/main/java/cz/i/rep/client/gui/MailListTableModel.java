/*
 * Supplies the rows and columns of a read-only Swing mail list table whose layout depends on a
 * folder type code. The type, set in the constructor or by setType, picks the localized
 * column-name array used by getColumnName and getColumnCount. It also picks the branch of
 * getValueAt that reads each row's MailMessageInfo, and the widths and renderers that setupTable
 * applies. Client folders read the row's ParcelCln and center folders read its ParcelData.
 * Addresses go through a lookup table supplied by the caller, and dates and sizes are returned as
 * Timestamp and Long objects so the renderers can format them.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;

import java.sql.Timestamp;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Rows are kept in the list inherited from SortableTableModel, and each row is expected to be a
 * MailMessageInfo.
 */
public class MailListTableModel extends SortableTableModel {

	/**
	 * Headers for the center sent types. The order must match columns 0 to 6 of the center sent
	 * branch in getValueAt and the seven widths in setupTable. All of these arrays are filled
	 * once, when the class loads, so they keep the language that was active at that time.
	 */
	public static String[] COL_NAMES = { GuiUtils.getString("TX_MAILLIST_TMOD_SUBJECT"),
			GuiUtils.getString("TX_MAILLIST_TMOD_DATE"),
			GuiUtils.getString("TX_MAILLIST_TMOD_TOTALSIZE"),
			GuiUtils.getString("TX_MAILLIST_TMOD_ACCESSDATE"),
			GuiUtils.getString("TX_MAILLIST_TMOD_ACCESSRECEIPTS"),
			GuiUtils.getString("TX_MAILLIST_TMOD_EXPIRATION"), GuiUtils.getString("TX_MAILLIST_TMOD_REPID") 
	};
	
	/**
	 * Headers for INBOX: six columns, matching the INBOX branch of getValueAt and its six widths
	 * in setupTable.
	 */
	public static String[] COL_NAMES2 = { GuiUtils.getString("TX_MAILLIST_TMOD_FROM"),
			GuiUtils.getString("TX_MAILLIST_TMOD_SUBJECT"), GuiUtils.getString("TX_MAILLIST_TMOD_DATE"),
			GuiUtils.getString("TX_MAILLIST_TMOD_CONTENTSIZE"), 
			GuiUtils.getString("TX_MAILLIST_TMOD_PROCESSES"),
			GuiUtils.getString("TX_MAILLIST_TMOD_REPID") 
	};

	public static String[] COL_NAMES3 = { GuiUtils.getString("TX_MAILLIST_TMOD_TO"),
			GuiUtils.getString("TX_MAILLIST_TMOD_SUBJECT"), GuiUtils.getString("TX_MAILLIST_TMOD_SENTDATE"),
			GuiUtils.getString("TX_MAILLIST_TMOD_CONTENTSIZE"), 
			GuiUtils.getString("TX_MAILLIST_TMOD_REPID") 
	};
	/**
	 * Headers for every center inbox type: nine columns, matching columns 0 to 8 of that branch in
	 * getValueAt.
	 */
	public static String[] COL_NAMES4 = { GuiUtils.getString("TX_MAILLIST_TMOD_FROM"),
			GuiUtils.getString("TX_MAILLIST_TMOD_SUBJECT"), 
			GuiUtils.getString("TX_MAILLIST_TMOD_INBOXDATE"),
			GuiUtils.getString("TX_MAILLIST_TMOD_TOTALSIZE"), 
			GuiUtils.getString("TX_MAILLIST_TMOD_TYPE"),
			GuiUtils.getString("TX_MAILLIST_TMOD_STATE"), 
			GuiUtils.getString("TX_MAILLIST_TMOD_EXPIRATION"),
			GuiUtils.getString("TX_MAILLIST_TMOD_PROCESSES"),
			GuiUtils.getString("TX_MAILLIST_TMOD_REPID")
	};
	/**
	 * Headers for SENT, TRASH and TOSEND: five columns. Column 4 there is the REP id, which
	 * getValueAt returns for these types.
	 */
	public static String[] COL_NAMES5 = { GuiUtils.getString("TX_MAILLIST_TMOD_TO"),
		GuiUtils.getString("TX_MAILLIST_TMOD_SUBJECT"), 
		GuiUtils.getString("TX_MAILLIST_TMOD_CREATEDATE"),
		GuiUtils.getString("TX_MAILLIST_TMOD_CONTENTSIZE"), 
		GuiUtils.getString("TX_MAILLIST_TMOD_REPID")
	};
	/**
	 * Headers for TEMPLATES and DRAFTS: the five-column layout plus a processes column at index 4,
	 * which pushes the REP id to index 5.
	 */
	public static String[] COL_NAMES6 = { GuiUtils.getString("TX_MAILLIST_TMOD_TO"),
		GuiUtils.getString("TX_MAILLIST_TMOD_SUBJECT"), 
		GuiUtils.getString("TX_MAILLIST_TMOD_CREATEDATE"),
		GuiUtils.getString("TX_MAILLIST_TMOD_CONTENTSIZE"), 
		GuiUtils.getString("TX_MAILLIST_TMOD_PROCESSES"),
		GuiUtils.getString("TX_MAILLIST_TMOD_REPID")
	};

	/**
	 * Maps a raw sender or recipient address to the text shown in the table. It must be non-null,
	 * because getFromToMappingVal calls containsKey on it for every non-null address.
	 */
	Hashtable rpFromToMappingHashtable = null;
	
	int type = FolderInfo.INBOX;
	
	public MailListTableModel(int type, Hashtable rpFromToMappingHashtable) {
		this.type = type;
		this.rpFromToMappingHashtable = rpFromToMappingHashtable;
	}
		
	/**
	 * An unknown type yields "UNKNOWN!" for every column. A column index past the chosen array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String getColumnName(int col) {
		switch (type) {
			case FolderInfo.INBOX:
				return COL_NAMES2[col];
			case FolderInfo.SENT:
			case FolderInfo.TRASH:
			case FolderInfo.TOSEND:
				return COL_NAMES5[col];
			case FolderInfo.TEMPLATES:
			case FolderInfo.DRAFTS:
				return COL_NAMES6[col];
			case FolderInfo.CENTER_INBOX:
			case FolderInfo.CENTER_INBOX_STANDARD:
			case FolderInfo.CENTER_INBOX_POSTAL_RECP:
			case FolderInfo.CENTER_INBOX_ACCESS_RECP:
			case FolderInfo.CENTER_INBOX_DELIVERY_RECP:
			case FolderInfo.CENTER_INBOX_NOT_DELIV_RECP:
			case FolderInfo.CENTER_INBOX_EXPIRED:
				return COL_NAMES4[col];
			case FolderInfo.CENTER_SENT:
			case FolderInfo.CENTER_SENT_STANDARD:
			case FolderInfo.CENTER_SENT_DELIVERY_RECP:
				return COL_NAMES[col];
			default:
				return "UNKNOWN!";
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * An unknown type reports zero columns, so the table shows no cells.
	 */
	public int getColumnCount() {
		switch (type) {
			case FolderInfo.INBOX:
				return COL_NAMES2.length;
			case FolderInfo.SENT:
			case FolderInfo.TRASH:
			case FolderInfo.TOSEND:
				return COL_NAMES5.length;
			case FolderInfo.TEMPLATES:
			case FolderInfo.DRAFTS:
				return COL_NAMES6.length;
			case FolderInfo.CENTER_INBOX:
			case FolderInfo.CENTER_INBOX_STANDARD:
			case FolderInfo.CENTER_INBOX_POSTAL_RECP:
			case FolderInfo.CENTER_INBOX_ACCESS_RECP:
			case FolderInfo.CENTER_INBOX_DELIVERY_RECP:
			case FolderInfo.CENTER_INBOX_NOT_DELIV_RECP:
			case FolderInfo.CENTER_INBOX_EXPIRED:
				return COL_NAMES4.length;
			case FolderInfo.CENTER_SENT:
			case FolderInfo.CENTER_SENT_STANDARD:
			case FolderInfo.CENTER_SENT_DELIVERY_RECP:
				return COL_NAMES.length;
			default:
				return 0;
		}
	}
	
	public Object getValueAt(int row, int col) {
		// A null entry in the row list produces an empty cell rather than an exception.
		MailMessageInfo mm = (MailMessageInfo) rows.get(row);
		if (mm == null) {
			return null;
		}
		
		ParcelCln parcelCln = mm.parcelCln;
		ParcelData parcelData = mm.parcelData;

		if (type == FolderInfo.INBOX) {
			switch (col) {
				case 0:
					return getFromToMappingVal(parcelCln.envelope.rpFrom);
				case 1:
					return (parcelCln.envelope.subj==null) ? "?" : parcelCln.envelope.subj;
				case 2:
					return getTimestamp(parcelCln.envelope.dispatchDate);
				case 3:
					return new Long(parcelCln.envelope.bodySize);
				case 4:
					// An empty processes string is replaced by a localized no-such-user text; any
					// other value is shown as it is.
					return (parcelCln.processes.equals("")) ? GuiUtils.getString("TX_MAILLIST_TMOD_NOSUCHUSER") : parcelCln.processes;
				case 5:
					return (parcelCln.envelope.repID==null) ? "?" : parcelCln.envelope.repID;
					default:
					return "UNKNOWN!";
			}
		} else if (type == FolderInfo.SENT || type == FolderInfo.DRAFTS ||  type == FolderInfo.TEMPLATES ||
				   type == FolderInfo.TOSEND || type == FolderInfo.TRASH) {
			switch (col) {
				case 0:
					return getFromToMappingVal(parcelCln.envelope.rpTo);
				case 1:
					return parcelCln.envelope.subj;
				case 2:
					return getTimestamp(parcelCln.envelope.dispatchDate);
				case 3:
					return new Long(parcelCln.envelope.bodySize);
				case 4:
					// Index 4 is shared by two layouts: TEMPLATES and DRAFTS show processes there,
					// while the five-column folders show the REP id.
					return ((type == FolderInfo.TEMPLATES) || (type == FolderInfo.DRAFTS)) ? parcelCln.processes : parcelCln.envelope.repID;
				case 5:
					return parcelCln.envelope.repID;
				default:
					return "UNKNOWN!";
			}
		} else if ((type == FolderInfo.CENTER_INBOX) || type == FolderInfo.CENTER_INBOX_STANDARD || 
						type == FolderInfo.CENTER_INBOX_POSTAL_RECP || type == FolderInfo.CENTER_INBOX_ACCESS_RECP ||
						type == FolderInfo.CENTER_INBOX_DELIVERY_RECP || type == FolderInfo.CENTER_INBOX_NOT_DELIV_RECP ||
						type == FolderInfo.CENTER_INBOX_EXPIRED) {
			// These cases have no default, so a column past 8 falls through to the "UNKNOWN!" at
			// the end of the method.
			switch (col) {
				case 0:
					return getFromToMappingVal(parcelData.getRpFrom());
				case 1:
					return parcelData.getSubj();
				case 2:
					return getTimestamp(parcelData.getDispatchDate());
				case 3:
					return new Long(parcelData.getFileLength());
				case 4:
					// Single-letter parcel type codes are turned into localized labels. A null
					// code shows "?", and any unlisted code shows the OTHER label.
					String parcelType = parcelData.getRepType();
					if (parcelType == null) { return "?"; }
					if (parcelType.equals("R")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCEL_R"); }
					else if (parcelType.equals("L")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCEL_L"); }
					else if (parcelType.equals("P")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCEL_P"); }
					else if (parcelType.equals("D")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCEL_D"); }
					else if (parcelType.equals("N")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCEL_N"); }
					else if (parcelType.equals("Z")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCEL_Z"); }
					else { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCEL_OTHER"); }
				case 5:
					// The parcel status code is translated the same way: null shows "?", and an
					// unlisted code shows the OTHER label.
					String jobStatus = parcelData.getParcelStatus();
					if (jobStatus == null) { return "?"; }
					if (jobStatus.equals("N")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCELSTATE_N"); }
					else if (jobStatus.equals("P")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCELSTATE_P"); }
					else if (jobStatus.equals("V")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCELSTATE_V"); }
					else if (jobStatus.equals("X")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCELSTATE_X"); }
					else if (jobStatus.equals("K")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCELSTATE_K"); }
					else if (jobStatus.equals("D")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCELSTATE_D"); }
					else if (jobStatus.equals("Z")) { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCELSTATE_Z"); }
					else { return GuiUtils.getString("TX_MAILLIST_TMOD_PARCELSTATE_OTHER"); }
				case 6:
					return getTimestamp(parcelData.getExpirationDate());
				case 7:
					return parcelData.processes;
				case 8:
					return parcelData.getRepId();
			}
		} else if (type == FolderInfo.CENTER_SENT || type == FolderInfo.CENTER_SENT_STANDARD || type == FolderInfo.CENTER_SENT_DELIVERY_RECP) {
			switch (col) {
				case 0:
					return parcelData.getSubj();
				case 1:
					return getTimestamp(parcelData.getDispatchDate());
				case 2:
					return new Long(parcelData.getFileLength());
				case 3:
					// Builds a count pair from the access count, a localized separator and the
					// recipient count; for example, 2 accesses out of 5 recipients gives "2", then
					// the separator, then "5". Column 4 builds the same pair from the delivery
					// count.
					return Integer.toString(parcelData.getAccessCount()).concat(GuiUtils.getString("TX_MAILLIST_TMOD_FROMTOTAL")).concat(Integer.toString(parcelData.getRecipientCount()));
				case 4:
					return Integer.toString(parcelData.getDeliveryCount()).concat(GuiUtils.getString("TX_MAILLIST_TMOD_FROMTOTAL")).concat(Integer.toString(parcelData.getRecipientCount()));
				case 5:
					return getTimestamp(parcelData.getExpirationDate());
				case 6:
					return parcelData.getRepId();
			}
			
		}
		// Reached when the type matches no branch, or when a center branch gets a column it does
		// not handle.
		return "UNKNOWN!";
	}

	/**
	 * The table is read-only, and setValueAt below ignores any edits.
	 */
	public boolean isCellEditable(int row, int col) { return false; }
	
	public void setValueAt(Object value, int row, int col) {}
	
	/**
	 * The column class is inferred from row 0. A null timestamp there comes back as "", which
	 * makes the class String. A null cell, or a null row 0, gives null.
	 */
	public Class getColumnClass(int c) {
		Object obj = getValueAt(0, c);
		if (obj == null) {
			return null;
		}
		return obj.getClass();
	}
	
	/**
	 * Firing a structure change makes a JTable that builds its columns from the model recreate
	 * them, which drops the widths and renderers. setupTable has to run again after this call.
	 */
	public void setType(int type) {
		this.type = type;
		fireTableStructureChanged();
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * The table's column model must already hold at least as many columns as col_sizes for the
	 * current type, because getColumn is called for each index. Each renderer is given this model
	 * through setMailListTableModel.
	 */
	public void setupTable(JTable table) {
		CustomAlignCellEditor labelIconCellEditor = new CustomAlignCellEditor(SwingConstants.LEFT, Icons.envelopSmallIcon);
		CustomAlignCellEditor customAlignCellEditor = new CustomAlignCellEditor();
		CustomAlignCellEditor customAlignCellEditor_MailSize = new CustomAlignCellEditor(SwingConstants.RIGHT, null, CustomAlignCellEditor.FILE_SIZE);
		CustomAlignCellEditor customAlignCellEditor_Timestamp = new CustomAlignCellEditor(SwingConstants.RIGHT, null, CustomAlignCellEditor.TIMESTAMP_LONG);
		CustomAlignCellEditor customAlignCellEditor_Standard = new CustomAlignCellEditor(SwingConstants.LEFT, null);		

		labelIconCellEditor.setMailListTableModel(this);
		customAlignCellEditor.setMailListTableModel(this);
		customAlignCellEditor_MailSize.setMailListTableModel(this);
		customAlignCellEditor_Timestamp.setMailListTableModel(this);
		customAlignCellEditor_Standard.setMailListTableModel(this);
		
		
		// col_sizes stays null for an unknown type. No case matches then, so the table is left
		// untouched.
		int[] col_sizes = null;
		TableColumn column = null;
		
		switch (type) {
			case FolderInfo.INBOX:
				col_sizes = new int[] { 10, 30, 20, 20, 20, 30};
				for (int i = 0; i < col_sizes.length; i++) {
					column = table.getColumnModel().getColumn(i);
					column.setPreferredWidth(col_sizes[i]);
					if (i==0) {
						column.setCellRenderer(labelIconCellEditor);
					} else if (i==1) {
						column.setCellRenderer(customAlignCellEditor_Standard);
					} else if (i==2) {
						column.setCellRenderer(customAlignCellEditor_Timestamp);
					} else if (i==3) {
						column.setCellRenderer(customAlignCellEditor_MailSize);
					} else if (i==4) {
						column.setCellRenderer(customAlignCellEditor_Standard);
					} else if (i==5) {
						column.setCellRenderer(customAlignCellEditor_Standard);
					} 
				}		
				break;
				
			case FolderInfo.TOSEND:
			case FolderInfo.TEMPLATES:
			case FolderInfo.DRAFTS:
			case FolderInfo.TRASH:
			case FolderInfo.SENT:
				// TEMPLATES and DRAFTS have the extra processes column, so they need six widths.
				// The other folders in this group have five.
				if (type == FolderInfo.TEMPLATES || type == FolderInfo.DRAFTS) {
					col_sizes = new int[] { 10, 30, 20, 20, 20, 30};
				} else {
					col_sizes = new int[] { 10, 30, 20, 20, 30};
				}
				
				for (int i = 0; i < col_sizes.length; i++) {
					column = table.getColumnModel().getColumn(i);
					column.setPreferredWidth(col_sizes[i]);
					// Only columns 0, 2 and 3 get a renderer here. The rest keep the table's
					// default renderer for their column class.
					if (i==0) {
						column.setCellRenderer(labelIconCellEditor);
					} else if (i==2) {
						column.setCellRenderer(customAlignCellEditor_Timestamp);
					} else if (i==3) {
						column.setCellRenderer(customAlignCellEditor_MailSize);
					} 
				}		
				break;

			case FolderInfo.CENTER_INBOX:
			case FolderInfo.CENTER_INBOX_STANDARD:
			case FolderInfo.CENTER_INBOX_POSTAL_RECP:
			case FolderInfo.CENTER_INBOX_ACCESS_RECP:
			case FolderInfo.CENTER_INBOX_DELIVERY_RECP:
			case FolderInfo.CENTER_INBOX_NOT_DELIV_RECP:
			case FolderInfo.CENTER_INBOX_EXPIRED:
				col_sizes = new int[] { 30, 10, 20, 20, 20, 10, 10, 10, 10};
				for (int i = 0; i < col_sizes.length; i++) {
					column = table.getColumnModel().getColumn(i);
					column.setPreferredWidth(col_sizes[i]);
					if (i==0) {
						column.setCellRenderer(labelIconCellEditor);
					} else if (i==1) {
						column.setCellRenderer(customAlignCellEditor_Standard);
					} else if (i==2) {
						column.setCellRenderer(customAlignCellEditor_Timestamp);
					} else if (i==3) {
						column.setCellRenderer(customAlignCellEditor_MailSize);
					} else if (i==4) {
						column.setCellRenderer(customAlignCellEditor_Standard);
					} else if (i==5) {
						column.setCellRenderer(customAlignCellEditor_Standard);
					} else if (i==6) {
						column.setCellRenderer(customAlignCellEditor_Timestamp);
					} else if (i==7) {
						column.setCellRenderer(customAlignCellEditor_Standard);
					} else if (i==8) {
						column.setCellRenderer(customAlignCellEditor_Standard);
					} 
				}
				break;
				
			case FolderInfo.CENTER_SENT:
			case FolderInfo.CENTER_SENT_STANDARD:
			case FolderInfo.CENTER_SENT_DELIVERY_RECP:
				col_sizes = new int[] { 30, 10, 10, 20, 20, 20, 30};
				for (int i = 0; i < col_sizes.length; i++) {
					column = table.getColumnModel().getColumn(i);
					column.setPreferredWidth(col_sizes[i]);
					// Column 0 is the subject in this layout, yet it still gets the icon renderer.
					// Columns 3 and 4, which hold the count text, use the size renderer.
					if (i==0) {
						column.setCellRenderer(labelIconCellEditor);
					} else if (i==1) {
						column.setCellRenderer(customAlignCellEditor_Timestamp);
					} else if (i==2) {
						column.setCellRenderer(customAlignCellEditor_MailSize);
					} else if (i==3) {
						column.setCellRenderer(customAlignCellEditor_MailSize);
					} else if (i==4) {
						column.setCellRenderer(customAlignCellEditor_MailSize);
					} else if (i==5) {
						column.setCellRenderer(customAlignCellEditor_Timestamp);
					} 
				}	
				break;
		}
				
	}
	
	/**
	 * A null date becomes an empty string, so the cell renders blank.
	 */
	private Object getTimestamp(Timestamp ts) {
		if (ts == null) { return ""; }
		return ts;
	}

	/**
	 * Null or empty text becomes an empty string. Any other text must be in JDBC timestamp escape
	 * format (yyyy-mm-dd hh:mm:ss with an optional fraction), because Timestamp.valueOf throws
	 * IllegalArgumentException otherwise.
	 */
	private Object getTimestamp(String ts) {
		if (ts == null||ts.length()==0) { return ""; }
		return Timestamp.valueOf(ts);
	}


	/**
	 * Resolves the text shown for an address: null gives "?", and a key found in the mapping table
	 * gives the mapped text. A single fixed service address gets a fixed label; any other address
	 * is shown as it is.
	 */
	private String getFromToMappingVal(String rpFromTo) {
		if (rpFromTo == null) { return "?"; }
		if (rpFromToMappingHashtable.containsKey(rpFromTo)) {
			return (String) rpFromToMappingHashtable.get(rpFromTo);
		} else {
			if ("hub.service@mail.example".equals(rpFromTo)) {
				return "Centrum REP";
			}
			return rpFromTo; 
		}
	}

}

package cz.i.rep.client.gui;

import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * This custom cell editor allows proper display and formatting of strings inside the table.
 * <em>Special features</em>: this editor is used for viewing lists of messages.
 * Sent messages are highlighted depending on their lock status.
 * <p>
 * Properly handles cell formatting. Handles timestamp, time, date and file size values.
 *
 * @see javax.swing.table.DefaultTableCellRenderer
 */
public class CustomAlignCellEditor extends JLabel implements TableCellRenderer {


	/** Plain string */
	public static final int STRING = 1;

	/** Timestamp short */
	public static final int TIMESTAMP_SHORT = 2;

	/** Timestamp long */
	public static final int TIMESTAMP_LONG = 3;

	/** Time type */
	public static final int TIME = 4;

	/** Date type */
	public static final int DATE = 5;

	/** File size */
	public static final int FILE_SIZE = 6;


	/**
	 * Background used to highlight rows picked out in setCustomBackground.
	 */
	final static Color TABLE_LINE_COLOR = new Color(183,201,231);

	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	/**
	 * Defaults to STRING, as the constructors without a type argument pass.
	 */
	private int type = STRING;
	MailListTableModel mailListTableModel = null;
	CertifTableModel certifTableModel = null;


	/**
	 * Constructor
	 */
	public CustomAlignCellEditor(){
		// Defaults to right alignment, no icon and STRING formatting.
		this(SwingConstants.RIGHT,null);
	}


	/**
	 * Construcot
	 *
	 * @param alignment int; alignment of text in the cell
	 */
	public CustomAlignCellEditor(int alignment){
		this(alignment, null, STRING);
	}


	/**
	 * Constructor
	 *
	 * @param alignment int; alignment of text in the cell
	 * @param leftIcon Icon; icon to be displayed in the cell
	 */
	public CustomAlignCellEditor(int alignment, Icon leftIcon){
		this(alignment, leftIcon, STRING);
	}


	/**
	 * Constructor
	 *
	 * @param alignment int; alignment of text in the cell
	 * @param leftIcon Icon; icon to be displayed in the cell
	 * @param type int; defines how to display text in the cell - use the defined constants TIMESTAMP_SHORT, ...
	 */
	public CustomAlignCellEditor(int alignment, Icon leftIcon, int type){
		// JLabel actually sets the correct horizontal alignment - simply change it.
		setHorizontalAlignment(alignment);
		// The icon is set once and then appears in every cell this renderer paints.
		if(leftIcon != null)
			setIcon(leftIcon);
		// JLabel is transparent by default; without this the backgrounds set below would not be
		// painted.
		setOpaque(true);
		this.type = type;
	}

	/**
	 * Sets a reference to the MailListTableModel
	 * @param mailListTableModel MailListTableModel
	 */
	public void setMailListTableModel(MailListTableModel mailListTableModel){
		this.mailListTableModel = mailListTableModel;
	}

	/**
	 * Sets a reference to the CertifTableModel
	 * @param certifTableModel CertifTableModel
	 */
	public void setCertifTableModel(CertifTableModel certifTableModel){
		this.certifTableModel = certifTableModel;
	}


	/**
	 * Convert the given element from the column into string that can be displayed.
	 *
	 * @param table JTable
	 * @param value Object
	 * @param isSelected boolean
	 * @param hasFocus boolean
	 * @param row int
	 * @param column int
	 * @return Component
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Formatting applies only when both the value class and the type match. A Timestamp in a
		// DATE column falls through to toString, because it is not a java.sql.Date. A null value
		// gives empty text.
		String value2 = null;
		if (value != null){
			if(value instanceof Timestamp && type == TIMESTAMP_SHORT) {
				value2 = TimeFormat.getTSStringShort((Timestamp)value);
			} else if (value instanceof Timestamp && type == TIMESTAMP_LONG) {
				value2 = TimeFormat.getTSStringLong((Timestamp)value);
			} else if (value instanceof Time && type == TIME) {
				value2 = TimeFormat.getTimeString((Time)value);
			} else if (value instanceof Date && type == DATE) {
				value2 = TimeFormat.getDateString((Date)value);
			} else if (value instanceof Long && type == FILE_SIZE) {
				Long fileSize = (Long)value;
				value2 = AttachmentInfo.getFileSizeString(fileSize);
			} else {
				value2 = value.toString();
			}
		}

		// One label is reused for every cell, so text, colours and border are set again on each
		// call; otherwise the previous cell's settings would carry over.
		setText(value2);
		setFont(table.getFont());

		if (isSelected) {
			setForeground(table.getSelectionForeground());
		} else {
			setForeground(table.getForeground());
		}

		// The order matters: the custom colours override the defaults set above, and the focus
		// handling below overrides both for editable cells.
		setCustomForeground(table, isSelected, row);
		setCustomBackground(table, isSelected, row);

		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			if (table.isCellEditable(row, column)) {
				super.setForeground(UIManager.getColor("Table.focusCellForeground"));
				super.setBackground(UIManager.getColor("Table.focusCellBackground"));
			}
		} else {
			setBorder(noFocusBorder);
		}

		return this;
	}

	/**
	 * Sets custom background color
	 *
	 * @args table JTable
	 * @args isSelected boolean
	 * @args row int
	 */
	private void setCustomBackground(JTable table, boolean isSelected, int row){

		// Selection always wins. For model type 101, rows whose lock status is not 3 are
		// highlighted.
		if (isSelected) {
			setBackground(table.getSelectionBackground());
		} else if (mailListTableModel == null){
			setBackground(table.getBackground());
		} else if (mailListTableModel.getType() == FolderInfo.INBOX) {
			MailMessageInfo mmi = (MailMessageInfo)mailListTableModel.get(row);
			ParcelCln aParcelCln = mmi.getParcelCln();

			try{
				if (aParcelCln.getLockStatus() == ParcelCln.LOCKSTATUS_SENT){
					setBackground(table.getBackground());
				} else {
					setBackground(TABLE_LINE_COLOR);
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
		} else if (isCenterInboxType()){
			MailMessageInfo mmi = (MailMessageInfo)mailListTableModel.get(row);
			ParcelData aParcelData = mmi.getParcelData();
			// Parcels with status "P" are highlighted; a null status gives the plain background.
			if(aParcelData.getParcelStatus() != null && aParcelData.getParcelStatus().equals("P")){
				setBackground(TABLE_LINE_COLOR);
			} else {
				setBackground(table.getBackground());
			}
		} else {
			setBackground(table.getBackground());
		}
	}

	/**
	 * Sets custom foreground color
	 *
	 * @args table JTable
	 * @args isSelected boolean
	 * @args row int
	 */
	private void setCustomForeground(JTable table, boolean isSelected, int row){
		// The certificate model is checked before the mail model, so if both are set, certificate
		// colouring is used. A certificate whose issuer equals its subject is shown in red.
		if (isSelected) {
			setForeground(table.getSelectionForeground());
		} else if (certifTableModel != null){
			setForeground(table.getForeground());
			CertifInfo aCertifInfo = (CertifInfo) certifTableModel.get(row);
			CertInfo aCertInfo = aCertifInfo.getCertInfo();

			if (aCertInfo.issuerDN.equals(aCertInfo.subjectDN)) {
				// self signed - display red
				setForeground(Color.red);
			}

		} else if (mailListTableModel == null){
			setForeground(table.getForeground());
		} else if (isCenterInboxType()) {
			MailMessageInfo mmi = (MailMessageInfo)mailListTableModel.get(row);
			ParcelData aParcelData = mmi.getParcelData();
			String parcelType = aParcelData.getRepType();
			// getRepType must not return null here, or equals throws.
			if (parcelType.equals("R")){
				setForeground(Color.black);
		    } else {
				setForeground(Color.darkGray);
		    }
		} else {
			setForeground(table.getForeground());
		}
	}


	/**
	 * Returns true if the table to be displayed is part of the Center >>
	 *
	 * @return bolean
	 */
	private boolean isCenterInboxType(){
		if (mailListTableModel == null){
			return false;
		}

		// This local variable hides the formatting field type; it holds the mail model's type.
		int type = mailListTableModel.getType();
		if (type == FolderInfo.CENTER_INBOX
		|| type == FolderInfo.CENTER_INBOX_STANDARD
		|| type == FolderInfo.CENTER_INBOX_POSTAL_RECP
    	|| type == FolderInfo.CENTER_INBOX_ACCESS_RECP
    	|| type == FolderInfo.CENTER_INBOX_NOT_DELIV_RECP
    	|| type == FolderInfo.CENTER_INBOX_DELIVERY_RECP){
			return true;
		}

		return false;
	}


}

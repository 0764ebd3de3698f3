/*
 * Renders the first contact column with an icon chosen per row: the group icon when the row's
 * ContactInfo has a groupCln, the single-box icon otherwise. LabelIconCellEditor then sets the
 * text, colours and border.
 */
package cz.i.rep.client.gui;

import java.awt.Component;

import javax.swing.JTable;

/**
 * First column of the contact table: the icon tells a group from a single REP box.
 */
public class ContactIconCellEditor extends LabelIconCellEditor {
	ContactTableModel contactTableModel;

	public ContactIconCellEditor(ContactTableModel contactTableModel) {
		super(null);
		this.contactTableModel = contactTableModel;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The icon is set before super is called, so the shared label paints this row's icon; a
		// null row gets the single-box icon.
		ContactInfo aContactInfo = (ContactInfo) contactTableModel.get(row);
		setIcon((aContactInfo != null && aContactInfo.groupCln != null) ? Icons.userGroupSmallIcon : Icons.userRecipSmallIcon);
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}

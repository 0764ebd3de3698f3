/*
 * Renders the other contact columns: LabelIconCellEditor fills the label first, then an unselected
 * row whose contact cannot receive is switched to red. isErrorRow reads the row from the shared
 * ContactTableModel and asks the address or group about its certificates.
 */
package cz.i.rep.client.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Other columns of the contact table. A contact that cannot receive a parcel, because the box
 * (or a member of the group) has no certificate, is shown in red, as SelectContactsDlg refuses
 * such a contact.
 */
public class ErrorValueCellEditor extends LabelIconCellEditor {
	ContactTableModel contactTableModel;

	public ErrorValueCellEditor(ContactTableModel contactTableModel) {
		super(null);
		this.contactTableModel = contactTableModel;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A selected row keeps the selection foreground, so red appears only on unselected rows.
		if (!isSelected && isErrorRow(row)) {
			setForeground(Color.red);
		}
		return this;
	}

	boolean isErrorRow(int row) {
		ContactInfo aContactInfo = (ContactInfo) contactTableModel.get(row);
		try {
			// Both checks remember their answer, so the database is asked once per contact.
			if (aContactInfo.repAddressCln != null)
				return !aContactInfo.repAddressCln.hasCertificate();
			if (aContactInfo.groupCln != null)
				return !aContactInfo.groupCln.hasAllCertificates();
		} catch (Exception ex) {
			// not known: shown as normal
		}
		// A row with neither an address nor a group, or whose check threw, is not marked.
		return false;
	}
}

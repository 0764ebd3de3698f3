/*
 * A JLabel used as a table cell renderer. The constructor sets the icon, and subclasses may change
 * it per row. Each render call copies the value's text, the table font, the selection or normal
 * colours and the focus border onto this same label, then returns it.
 */
package cz.i.rep.client.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the cell text with the given icon in front of it, in the manner of
 * CustomAlignCellEditor.
 */
public class LabelIconCellEditor extends JLabel implements TableCellRenderer {

	/**
	 * Shared by every instance; it is used in place of the look and feel's focus border when the
	 * cell has no focus.
	 */
	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public LabelIconCellEditor(Icon icon) {
		setIcon(icon);
		// The label is opaque so the background colour set for each cell is actually painted.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// One label paints every cell, so text, colours and border are set on each call.
		setText(value == null ? "" : value.toString());
		setFont(table.getFont());
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : noFocusBorder);
		return this;
	}
}

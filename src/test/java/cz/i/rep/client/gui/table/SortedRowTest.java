/*
 * Builds the smallest SortableTableModel, one column whose cell is the row object, and binds it to
 * a JTable through GuiUtils.setJTable. It fills the model with three strings and sorts them by
 * sending mouse clicks to the table header. Each step then checks that get, removeData and
 * getOrigIndex, called with the table's view row indices, reach the object shown in that row. The
 * steps build on one another: each assertion assumes the sort state left by the clicks before it.
 */
package cz.i.rep.client.gui.table;

import static org.junit.Assert.assertEquals;

import cz.i.rep.client.gui.GuiUtils;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * Commands read the picked row through SortableTableModel.get / removeData with the table's
 * row index; after a header click they must still reach the object shown in that row.
 */
public class SortedRowTest {

	@Test
	public void commandActsOnThePickedRowAfterSorting() {
		// the smallest model of the kind every table has: one column showing its row object
		SortableTableModel model = new SortableTableModel() {
			// rows is the list inherited from SortableTableModel; setData fills it and the later
			// calls read and change it.
			public int getRowCount() { return rows.size(); }
			public int getColumnCount() { return 1; }
			public Object getValueAt(int row, int col) { return rows.get(row); }
			public void setupTable(JTable table) { }
		};
		JTable table = new JTable();
		GuiUtils.setJTable(table, model);
		model.setData(new ArrayList(Arrays.asList(new String[] {"b", "c", "a"})));

		// The first click sorts ascending, so view row 0 shows "a" although it was added last, at
		// data index 2.
		clickHeader(table);
		table.setRowSelectionInterval(0, 0);
		assertEquals("a", table.getValueAt(0, 0));
		assertEquals("a", model.get(table.getSelectedRow()));

		// removeData gets view index 0 and so removes "a", leaving "b" and "c".
		model.removeData(table.getSelectedRow());
		assertEquals(Arrays.asList(new String[] {"b", "c"}), model.getData());
		// a row added later takes its sorted place
		model.addData("0");
		// "0" sorts before "b", so it shows at view row 0; getOrigIndex maps that row back to data
		// index 2, because "0" was appended after "b" and "c".
		assertEquals("0", model.get(0));
		assertEquals(2, model.getOrigIndex(0));

		// a second click reverses the order
		clickHeader(table);
		// The order is now descending: "c", "b", "0", so the new row is last, at view row 2.
		assertEquals("c", model.get(0));
		assertEquals("0", table.getValueAt(2, 0));

		// several picked rows go, in whatever order the sort shows them
		table.setRowSelectionInterval(0, 1);
		// View rows 0 and 1 show "c" and "b"; removeData with the array of view indices removes
		// both, leaving only "0".
		model.removeData(table.getSelectedRows());
		assertEquals(Arrays.asList(new String[] {"0"}), model.getData());
	}

	private static void clickHeader(JTable table) {
		JTableHeader header = table.getTableHeader();
		// One MOUSE_CLICKED event at (5, 5) with click count 1, which falls inside the header cell
		// of the only column.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
	}
}

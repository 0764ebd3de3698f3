/*
 * Wraps another TableModel and shows its rows in sorted order through an index array, where
 * indexes[viewRow] is the model row. Row-based calls are translated through that array, while
 * column calls pass straight through. The sorter listens to the wrapped model: each change resets
 * the array to identity, re-sorts by the last chosen column and forwards an event. A header click
 * calls sortByColumn, which reorders the array in place and fires a full table change.
 */
package cz.i.rep.client.gui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Serazeni radku tabulky: zobrazuje radky modelu v poradi podle zvoleneho sloupce,
 * model sam zustava v puvodnim poradi. Klik na hlavicku radi podle sloupce,
 * dalsi klik na tentyz sloupec obrati poradi.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	TableModel model;
	/**
	 * Must have one entry per model row; tableChanged rebuilds it on every model event.
	 */
	int[] indexes = new int[0];
	/**
	 * A value of -1 means no column has been chosen, so model order is shown.
	 */
	int sortColumn = -1;
	boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reallocateIndexes();
	}

	public TableModel getModel() {
		return model;
	}

	/**
	 * vraci cislo radku modelu pro radek zobrazeny v tabulce
	 */
	public int getOrigIndex(int row) {
		return indexes[row];
	}

	/** po zmene dat modelu znovu seradi podle posledniho sloupce */
	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		if (sortColumn >= 0) sort();
		// While sorted, rows no longer sit at their model positions, so a row-range event would
		// point at the wrong rows and a whole-table event is sent instead. Header events, and any
		// event while unsorted, are forwarded with their original range.
		if (sortColumn >= 0 && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
			fireTableChanged(new TableModelEvent(this));
			return;
		}
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
	}

	void reallocateIndexes() {
		int rowCount = model.getRowCount();
		indexes = new int[rowCount];
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = row;
		}
	}

	public void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		sort();
		fireTableChanged(new TableModelEvent(this));
	}

	void sort() {
		// insertion sort - stabilni, radky se stejnou hodnotou drzi puvodni poradi
		for (int i = 1; i < indexes.length; i++) {
			int idx = indexes[i];
			int j = i - 1;
			// The strict greater-than keeps equal rows in their order. For example, indexes
			// {0,1,2} holding values 5, 3, 5 sorted ascending become {1,0,2}. The cost grows with
			// the square of the row count.
			while (j >= 0 && compare(indexes[j], idx) > 0) {
				indexes[j + 1] = indexes[j];
				j--;
			}
			indexes[j + 1] = idx;
		}
	}

	int compare(int row1, int row2) {
		Object o1 = model.getValueAt(row1, sortColumn);
		Object o2 = model.getValueAt(row2, sortColumn);
		int result;
		// Nulls sort before any value. Comparables of the same class compare natively and
		// everything else compares by toString, so Integer 10 against String "9" compares "10"
		// with "9" and puts 10 first.
		if (o1 == null && o2 == null) result = 0;
		else if (o1 == null) result = -1;
		else if (o2 == null) result = 1;
		else if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) result = ((Comparable)o1).compareTo(o2);
		else result = o1.toString().compareTo(o2.toString());
		// Descending order simply negates the result, which also moves nulls to the end.
		return ascending ? result : -result;
	}

	/** klik na hlavicku tabulky seradi podle sloupce */
	public void addMouseListenerToHeaderInTable(JTable table) {
		final TableSorter sorter = this;
		final JTable tableView = table;
		tableView.setColumnSelectionAllowed(false);
		JTableHeader th = tableView.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = tableView.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// A click past the last column gives -1 and is ignored.
				if (viewColumn < 0) return;
				int column = tableView.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1) {
					// Clicking the current sort column flips the direction; any other column
					// starts ascending.
					sorter.sortByColumn(column, column == sortColumn ? !ascending : true);
				}
			}
		});
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(indexes[row], column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(indexes[row], column);
	}

	public void setValueAt(Object aValue, int row, int column) {
		model.setValueAt(aValue, indexes[row], column);
	}
}

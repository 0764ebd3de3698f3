/*
 * Base Swing table model that keeps its rows in the public rows list in the order they were added.
 * It relies on a TableSorter to translate row indexes of the sorted view back to positions in that
 * list. setTableSorter must be called before getSortedData or any method that takes a view row,
 * since these all go through tableSorter. Every change ends with fireTableDataChanged so the whole
 * table redraws.
 */
package cz.i.rep.client.gui.table;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class SortableTableModel extends AbstractTableModel {
	TableSorter tableSorter = null;
	/**
	 * This class never reorders the list; sorting exists only as an index mapping in tableSorter.
	 */
	public final ArrayList rows = new ArrayList(20); // to co zobrazuju
	
	/**
	 * Sets the sorter for this table model
	 */
	public void setTableSorter(TableSorter tableSorter) {
		this.tableSorter = tableSorter;
	}
	
	/**
	 * Nastavi sloupce predane tabulky
	 */
	public abstract void setupTable(JTable table);
	
	/** 
	 * nastaveni nove hodnoty do jiz existujiciho modelu
	 */
	public void setData(ArrayList rows) {
		this.rows.clear();
		this.rows.addAll(rows);
		fireTableDataChanged();
	}

	/** 
	 * prida novy radek s daty
	 */
	public void addData(Object row) {
		// Duplicates are found with equals, so an equal row is ignored and no event is fired.
		if (rows.contains(row)) return; // uz tam je zapsany, nepridavam
		
		rows.add(row);
		fireTableDataChanged();
	}

	/* vraci vsechna data tabulky v puvodnim (nesetrizenem) poradi
	 */
	public ArrayList getData() {
		// Returns the live list, so changes the caller makes here fire no table events.
		return rows;
	}

	/** vraci setrizene rows */
	public ArrayList getSortedData() {
		ArrayList sortedRows = new ArrayList(rows.size());
		// Builds the view order by asking the sorter which original row each view position i
		// shows.
		for (int i=0; sortedRows.size()<rows.size(); i++) {
			sortedRows.add(rows.get(getOrigIndex(i)));
		}
		return sortedRows;
	}
	
	/** odstani data */
	public void removeData() {
		rows.clear();
		fireTableDataChanged();
	}
	
	/** odstrani jeden radek */
	public void removeData(int row) {
		rows.remove(tableSorter.getOrigIndex(row)); // radek bud setrizeny
		fireTableDataChanged();
	}

	/** odstrani vice zaznamu */
	public void removeData(int[] selRows) {
		if (selRows == null || selRows.length == 0) return;
		int[] origRows = new int[selRows.length];
		for (int i=0; i<selRows.length; i++) {
			origRows[i] = tableSorter.getOrigIndex(selRows[i]); // radek bud setrizeny
		}
		// Removing from the highest original index down keeps the lower indexes valid: view rows
		// {0,2} mapped to {5,1} are sorted to {1,5}, so row 5 goes first and row 1 still points at
		// the right element.
		Arrays.sort(origRows);
		for (int i=origRows.length-1; i>=0; i--) { // musim od konce
			rows.remove(origRows[i]);
		}
		fireTableDataChanged();
	}

	/* vraci polozku pro radek setrizene tabulky
	 */
	public Object get(int row) {
		return getData().get(tableSorter.getOrigIndex(row));
	}

	/**
	 *vraci cislo radku v puvodnim rows
	 */
	public int getOrigIndex(int row) {
		return tableSorter.getOrigIndex(row);
	}
}

/*
 * Sorts a FloodPeriodEventTableModel in place by reordering the index array it exposes, using
 * selection sort with per-type value comparison. Null values order before any other value, numbers
 * compare as doubles, dates by epoch milliseconds, booleans with false first, and other types by
 * string form.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent;

import java.util.Date;

public class FloodPeriodEventTableSorter {
	FloodPeriodEventTableModel model;
	
	public FloodPeriodEventTableSorter(FloodPeriodEventTableModel model) {
		this.model = model;
	}
	
	public void sort(int columnIndex, boolean ascending) {
		int i, j, min;
		int count = this.model.getRowCount();
		int[] indexes = this.model.getIndexes();
		// selection sort on the model's index array
		for (i = 0; i < count - 1; i++) {
			// Ascending picks the smallest remaining row each pass; descending picks the largest,
			// giving reverse order.
			min = i;
			for (j = i + 1; j < count; j++) {
				if (ascending) {
					if (compare(columnIndex, j, min) < 0)
						min = j;
				} else {
					if (compare(columnIndex, j, min) > 0)
						min = j;
				}
			}
			// Only the index array is rearranged; the model's stored values are not moved.
			int tmp = indexes[i]; indexes[i] = indexes[min]; indexes[min] = tmp;
		}
	}
	
	public int compare(int col, int row1, int row2) {
		Object o1 = this.model.getValueAt(row1, col);
		Object o2 = this.model.getValueAt(row2, col);
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null) {
			return -1;
		} else if (o2 == null) {
			return 1;
		}
		Class c = this.model.getColumnClass(col);
		// Only direct subclasses of Number, such as Integer or Double, match; the values are
		// compared through their double form.
		if (c.getSuperclass() == Number.class) {
			Number n1 = (Number) o1;
			Number n2 = (Number) o2;
			return compare(n1, n2);
		}
		else if (c == String.class) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			// Plain String ordering, so uppercase letters sort before lowercase ones.
			return s1.compareTo(s2);
		} 
		else if (c == java.util.Date.class) {
			Date d1 = (Date) o1;
			Date d2 = (Date) o2;
			return compare(d1, d2);
		} 
		else if (c == java.sql.Timestamp.class) {
			java.sql.Timestamp t1 = (java.sql.Timestamp) o1;
			java.sql.Timestamp t2 = (java.sql.Timestamp) o2;
			// Timestamp extends Date, so this uses the Date comparison on milliseconds.
			return compare(t1, t2);
		}
		else if (c == Boolean.class) {
			Boolean b1 = (Boolean) o1;
			Boolean b2 = (Boolean) o2;
			return compare(b1, b2);
		}
		else
			return o1.toString().compareTo(o2.toString());
	}
	
	public int compare(Number n1, Number n2) {
		double d1 = n1.doubleValue();
		double d2 = n2.doubleValue();
		// Double comparison; e.g. Integer 3 and Double 3.0 compare equal.
		if (d1 < d2)
			return -1;
		else if (d1 > d2)
			return 1;
		else
			return 0;
	}
	
	public int compare(Date d1, Date d2) {
		long value1 = d1.getTime();
		long value2 = d2.getTime();
		if(value1 < value2)
			return -1;
		if(value1 > value2)
			return 1;
		else
			return 0;
	}
	
	/**
	 * false orders before true, so an ascending sort shows false rows first.
	 */
	public int compare(Boolean b1, Boolean b2) {
		boolean v1 = b1.booleanValue();
		boolean v2 = b2.booleanValue();
		if(v1 == v2)
			return 0;
		else if (v1)
			return 1;
		else
			return -1;
	}
	
}

/*
 * Sorts the rows of a TableModelTab3 on one column by reordering the array returned by its
 * getIndexes. sort is a selection sort: for each position it finds the smallest (ascending) or
 * largest (descending) remaining row using compare. It then swaps the two index entries, so equal
 * rows may change order and the work grows with the square of the row count. compare reads values
 * through model.getValueAt and chooses a rule by the column class.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

public class JTableSorterTab3 {

	TableModelTab3 model;
	public JTableSorterTab3(TableModelTab3 model) {
		this.model = model;
	}

	public void sort(int col, boolean asc) {
		int nRow = model.getRowCount();
		int[] ind = model.getIndexes();

		// With fewer than two rows the loop body never runs and nothing is swapped.
		for(int i=0;i<nRow-1;i++) {
			int k = i;
			for(int j=i+1;j<nRow;j++) {
				if(asc) {
					if(compare(col, j, k) < 0) k = j;
				} else {
					if(compare(col, j, k) > 0) k = j;
				}
			}

			int tmp = ind[i];
			ind[i] = ind[k];
			ind[k] = tmp;
		}
	}


	/**
	 * Nulls sort before any value. Column classes whose direct superclass is Number compare
	 * numerically, String, Date, Timestamp and Boolean use their own rules, and any other class is
	 * cast to String.
	 */
	public int compare(int col, int i, int j) {
		Object obj1 = model.getValueAt(i, col);
		Object obj2 = model.getValueAt(j, col);
		if ((obj1==null) && (obj2==null)) return 0;
		if (obj1==null) return -1; if (obj2==null) return 1;
		Class cls = model.getColumnClass(col);

		if (cls.getSuperclass() == Number.class) {
			return compare((Number)obj1, (Number)obj2);
		} else if (cls == String.class) {
			return ((String)obj1).compareTo((String)obj2);
		} else if (cls == java.util.Date.class) {
			return compare((java.util.Date)obj1, (java.util.Date)obj2);
		} else if (cls == java.sql.Timestamp.class) {
			return compare((java.sql.Timestamp)obj1,
					(java.sql.Timestamp)obj2);
		} else if (cls == Boolean.class) {
			return compare((Boolean)obj1, (Boolean)obj2);
		}
		else {
			return ((String)obj1).compareTo((String)obj2);
		}
	}

	/**
	 * Compares through doubleValue, so different Number subclasses can be ordered against each
	 * other.
	 */
	public static int compare(Number n1, Number n2) {
		double d1 = n1.doubleValue();
		double d2 = n2.doubleValue();
		if (d1 < d2)
			return -1;
		else if (d1 > d2)
			return 1;
		else
			return 0;
	}

	public static int compare(java.util.Date dt1, java.util.Date dt2) {
		long l1 = dt1.getTime();
		long l2 = dt2.getTime();
		if (l1 < l2)
			return -1;
		else if (l1 > l2)
			return 1;
		else
			return 0;
	}


	/**
	 * false orders before true.
	 */
	public static int compare(Boolean b1, Boolean b2) {
		boolean bv1 = b1.booleanValue();
		boolean bv2 = b2.booleanValue();
		if (bv1 == bv2)
			return 0;
		else return (bv1 ? 1 : -1);
	}
}

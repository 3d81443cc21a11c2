/*
 * Describes a tabular query result as a row-by-column object array with column names and classes.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

public interface QueryResult
{
	public int getNumRow();

	public int getNumCol();

	public Object[][] getArray();

	public String[] getColumnNames();

	public Class[] getColumnClasses();

	public void updateArray(final Object object, final int numRow, final int numCol);
}

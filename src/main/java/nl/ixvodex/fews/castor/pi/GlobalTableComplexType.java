/*
 * Holds a column ids object, a column types object and an ordered list of rows. Rows can be
 * appended one at a time or replaced all at once, and read by index or as an array copy.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type GlobalTableComplexType.
 */
public class GlobalTableComplexType implements java.io.Serializable {

    // (used by module parameter table viewer): column ids, column types and the rows of the table
    private nl.ixvodex.fews.castor.pi.ColumnIdsComplexType _columnIds;

    private nl.ixvodex.fews.castor.pi.ColumnTypesComplexType _columnTypes;

    /**
     * The list is created along with the object, so the row accessors never see a null list.
     */
    private java.util.List<nl.ixvodex.fews.castor.pi.RowComplexType> _rowList = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.RowComplexType>();

    public void addRow(final nl.ixvodex.fews.castor.pi.RowComplexType vRow) {
        this._rowList.add(vRow);
    }

    public nl.ixvodex.fews.castor.pi.ColumnIdsComplexType getColumnIds() {
        return this._columnIds;
    }

    public nl.ixvodex.fews.castor.pi.ColumnTypesComplexType getColumnTypes() {
        return this._columnTypes;
    }

    public nl.ixvodex.fews.castor.pi.RowComplexType getRow(final int index) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index >= this._rowList.size()) {
            // With two rows the message reads [0..1]; with no rows it reads [0..-1].
            throw new IndexOutOfBoundsException("getRow: Index value '" + index + "' not in range [0.." + (this._rowList.size() - 1) + "]");
        }
        return this._rowList.get(index);
    }

    public nl.ixvodex.fews.castor.pi.RowComplexType[] getRow() {
        // Returns a fresh array each call, so changes to it do not reach the list.
        return this._rowList.toArray(new nl.ixvodex.fews.castor.pi.RowComplexType[0]);
    }

    public int getRowCount() {
        return this._rowList.size();
    }

    public void setColumnIds(final nl.ixvodex.fews.castor.pi.ColumnIdsComplexType columnIds) {
        this._columnIds = columnIds;
    }

    public void setColumnTypes(final nl.ixvodex.fews.castor.pi.ColumnTypesComplexType columnTypes) {
        this._columnTypes = columnTypes;
    }

    public void setRow(final nl.ixvodex.fews.castor.pi.RowComplexType[] vRowArray) {
        // The list is cleared before the array is read. A null array therefore leaves the table
        // empty and then throws NullPointerException. Null elements in the array are copied in as
        // they are.
        this._rowList.clear();
        for (int i = 0; i < vRowArray.length; i++) {
            this._rowList.add(vRowArray[i]);
        }
    }
}

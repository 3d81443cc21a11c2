/*
 * Presents a RowSetMetaData through the RowSetMetaDataImpl type while keeping all column data in
 * the object passed to the constructor. Each getter and setter shown here forwards straight to mdt
 * with the same 1-based column index. Reads and writes through the wrapper and through mdt
 * therefore see the same values, and these methods leave the state inherited from
 * RowSetMetaDataImpl untouched. ResultUtils.createMetaData fills a RowSetMetaDataImpl and returns
 * it inside this wrapper.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

public class RowSetMetaDataWrapper extends RowSetMetaDataImpl {

    /**
     * The delegate that holds every column's data. If the constructor is given null, every
     * forwarded call throws NullPointerException.
     */
    private RowSetMetaData mdt;


    /**
     * Keeps the reference as given and makes no copy, so later changes made through mdt show up
     * here too.
     */
    public RowSetMetaDataWrapper(RowSetMetaData mdt) {
        this.mdt = mdt;
    }

    /**
     * The count comes from mdt, so columns set on the delegate before wrapping are visible through
     * the wrapper.
     */
    public int getColumnCount() throws SQLException {
        return mdt.getColumnCount();
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return mdt.isAutoIncrement(column);
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return mdt.isCaseSensitive(column);
    }

    public boolean isSearchable(int column) throws SQLException {
        return mdt.isSearchable(column);
    }

    public boolean isCurrency(int column) throws SQLException {
        return mdt.isCurrency(column);
    }

    public int isNullable(int column) throws SQLException {
        return mdt.isNullable(column);
    }

    public boolean isSigned(int column) throws SQLException {
        return mdt.isSigned(column);
    }

    /**
     * Returns the delegate's value; for metadata built by ResultUtils this is
     * Field.getDisplaySize.
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        return mdt.getColumnDisplaySize(column);
    }

    /**
     * Returns whatever label mdt holds; ResultUtils copies each column's name into its label.
     */
    public String getColumnLabel(int column) throws SQLException {
        return mdt.getColumnLabel(column);
    }

    public String getColumnName(int column) throws SQLException {
        return mdt.getColumnName(column);
    }

    public String getSchemaName(int column) throws SQLException {
        return mdt.getSchemaName(column);
    }

    public int getPrecision(int column) throws SQLException {
        return mdt.getPrecision(column);
    }

    public int getScale(int column) throws SQLException {
        return mdt.getScale(column);
    }

    /**
     * Returns the per-column table name held by mdt; ResultUtils stores null here when no table
     * name is given.
     */
    public String getTableName(int column) throws SQLException {
        return mdt.getTableName(column);
    }

    public String getCatalogName(int column) throws SQLException {
        return mdt.getCatalogName(column);
    }

    /**
     * Returns a java.sql.Types constant; ResultUtils sets it from Field.getSqlType, and
     * updateFieldValue uses that type to choose its parser.
     */
    public int getColumnType(int column) throws SQLException {
        return mdt.getColumnType(column);
    }

    public String getColumnTypeName(int column) throws SQLException {
        return mdt.getColumnTypeName(column);
    }

    public boolean isReadOnly(int column) throws SQLException {
        return mdt.isReadOnly(column);
    }

    public boolean isWritable(int column) throws SQLException {
        return mdt.isWritable(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return mdt.isDefinitelyWritable(column);
    }

    public String getColumnClassName(int column) throws SQLException {
        return mdt.getColumnClassName(column);
    }

    
    /**
     * Sets the column count on the delegate. ResultUtils calls this before any per-column setter,
     * so indexes 1 to columnCount can then be filled.
     */
    public void setColumnCount(int columnCount) throws SQLException {
        mdt.setColumnCount(columnCount);
    }

    public void setAutoIncrement(int columnIndex, boolean property) throws
        SQLException {
        mdt.setAutoIncrement(columnIndex, property);
    }

    public void setCaseSensitive(int columnIndex, boolean property) throws
        SQLException {
        mdt.setCaseSensitive(columnIndex, property);
    }

    public void setSearchable(int columnIndex, boolean property) throws
        SQLException {
        mdt.setSearchable(columnIndex, property);
    }

    public void setCurrency(int columnIndex, boolean property) throws
        SQLException {
        mdt.setCurrency(columnIndex, property);
    }

    public void setNullable(int columnIndex, int property) throws SQLException {
        mdt.setNullable(columnIndex, property);
    }

    public void setSigned(int columnIndex, boolean property) throws SQLException {
        mdt.setSigned(columnIndex, property);
    }

    public void setColumnDisplaySize(int columnIndex, int size) throws
        SQLException {
        mdt.setColumnDisplaySize(columnIndex, size);
    }

    public void setColumnLabel(int columnIndex, String label) throws
        SQLException {
        mdt.setColumnLabel(columnIndex, label);
    }

    public void setColumnName(int columnIndex, String columnName) throws
        SQLException {
        mdt.setColumnName(columnIndex, columnName);
    }

    public void setSchemaName(int columnIndex, String schemaName) throws
        SQLException {
        mdt.setSchemaName(columnIndex, schemaName);
    }

    public void setPrecision(int columnIndex, int precision) throws
        SQLException {
        mdt.setPrecision(columnIndex, precision);
    }

    public void setScale(int columnIndex, int scale) throws SQLException {
        mdt.setScale(columnIndex, scale);
    }

    public void setTableName(int columnIndex, String tableName) throws
        SQLException {
        mdt.setTableName(columnIndex, tableName);
    }

    public void setCatalogName(int columnIndex, String catalogName) throws
        SQLException {
        mdt.setCatalogName(columnIndex, catalogName);
    }

    /**
     * Each setter writes only to mdt, so the change is visible to any other holder of mdt.
     */
    public void setColumnType(int columnIndex, int sqlType) throws SQLException {
        mdt.setColumnType(columnIndex, sqlType);
    }

    public void setColumnTypeName(int columnIndex, String typeName) throws
        SQLException {
        mdt.setColumnTypeName(columnIndex, typeName);
    }

}

/*
 * Turns field descriptions and raw row tuples into an in-memory JDBC ResultSet. createMetaData
 * builds one metadata column per Field and wraps the result in RowSetMetaDataWrapper.
 * buildResultSet attaches that metadata to a CachedRowSetImpl and inserts each tuple through the
 * updateFieldValue overloads, which convert byte or string values according to the field's SQL
 * type. The catalog name given to the constructor is stamped on every column, and the finished set
 * is returned in a CachedRowSetWrapper with its cursor before the first row.
 */
package nl.ixvodex.fews.jdbc;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import nl.ixvodex.util.TextUtils;

/** utilities to build sql RowSets (MetaData & actual result set)
 */
public class ResultUtils {

    /**
     * Catalog name copied into each column's metadata by createMetaData; it is null if the
     * constructor was given null.
     */
    private String catalogName = null;
    
    public ResultUtils(String catalogName) {
        this.catalogName = catalogName;
    }

    /**
     * The list overloads and the overloads without a table name all lead to the array version
     * below; leaving out the table name stores null as every column's table name.
     */
    protected RowSetMetaData createMetaData(ArrayList<Field> fields) throws SQLException {
        return createMetaData(fields.toArray(new Field[fields.size()]), null);
    }

    protected RowSetMetaData createMetaData(ArrayList<Field> fields, String tableName) throws SQLException {
        return createMetaData(fields.toArray(new Field[fields.size()]), tableName);
    }

    protected  RowSetMetaData createMetaData(Field[] fields) throws SQLException {
        return createMetaData(fields, null);
    }

    /**
     * Field i becomes column i+1. The column's label equals its name, its type and type name come
     * from the Field, and it gets the given table name, the shared catalog name and an empty
     * schema. Every column is marked searchable. An empty array gives metadata with zero columns.
     */
    protected  RowSetMetaData createMetaData(Field[] fields, String tableName) throws SQLException {
        RowSetMetaData rsMD = new RowSetMetaDataImpl();
        rsMD.setColumnCount(fields.length);
        for (int i=0; i < fields.length; i++) {
            int colIdx = i+1; //column idxs in a RowSetMetaData always starts with 1
            rsMD.setColumnName(colIdx, fields[i].getName());
            rsMD.setColumnLabel(colIdx, rsMD.getColumnName(colIdx));//use column name as the default column label
            rsMD.setColumnType(colIdx, fields[i].getSqlType());
            rsMD.setColumnTypeName(colIdx, fields[i].getJavaType());
            rsMD.setTableName(colIdx, tableName);
            rsMD.setSearchable(colIdx, true);
            rsMD.setColumnDisplaySize(colIdx, fields[i].getDisplaySize());
            rsMD.setCatalogName(colIdx, catalogName);
            rsMD.setSchemaName(colIdx, "");
        }
        // Callers see this metadata only through the wrapper, which forwards every call to rsMD.
        return new RowSetMetaDataWrapper(rsMD);
    }


    /**
     * Update the CachedRowSet "crs" with values from the table
     * @param crs CachedRowSet containing row data to update
     * @param bVal Byte array containing row data 
     */
    protected static void updateFieldValue(Field field, byte[] bVal, CachedRowSetImpl crs, int fieldIndex) throws SQLException {
        // Binary columns keep the raw bytes. Every other type is decoded with the platform default
        // charset and then parsed as text by the String overload.
        if (field.getSqlType() == Types.LONGVARBINARY) {
            crs.updateBytes(fieldIndex, bVal);
            return;
        }
        String val = new String(bVal);
        updateFieldValue(field, val, crs, fieldIndex);
    }


    /**
     * Update the CachedRowSet "crs" with values from the table
     * @param crs CachedRowSet containing row data to update
     * @param val String containing row data 
     */
    protected static void updateFieldValue(Field field, String val, CachedRowSetImpl crs, int fieldIndex) throws SQLException {
        // Parses the text by the column's SQL type. A malformed value throws the parser's runtime
        // exception, for example "12.5" in a BIGINT column gives NumberFormatException. A
        // timestamp must be in the form "2010-01-31 12:00:00". Any type not listed here throws
        // IllegalArgumentException.
        switch(field.getSqlType()) {
            case Types.BIGINT :
                crs.updateLong(fieldIndex, Long.parseLong(val));
                break;
            case Types.LONGVARBINARY :
                crs.updateBytes(fieldIndex, val.getBytes());
                break;
            case Types.VARCHAR :
                crs.updateString(fieldIndex, val);
                break;
            case Types.BOOLEAN :
                // Only "true", in any letter case, gives true; "yes" and "1" both store false.
                crs.updateObject(fieldIndex, Boolean.valueOf(Boolean.parseBoolean(val)));
                break;
            case Types.TIMESTAMP :
                crs.updateTimestamp(fieldIndex, Timestamp.valueOf(val));
                break;
            case Types.TINYINT :
                crs.updateByte(fieldIndex, Byte.parseByte(val));
                break;
            case Types.CHAR :
                crs.updateByte(fieldIndex, Byte.parseByte(val));
                break;
            case Types.DOUBLE :
                crs.updateDouble(fieldIndex, Double.parseDouble(val));
                break;
            case Types.INTEGER :
            case Types.SMALLINT :
                crs.updateInt(fieldIndex, Integer.parseInt(val));
                break;
            case Types.FLOAT :
                crs.updateFloat(fieldIndex, TextUtils.parseFloat(val));
                break;
            default : {
                throw new IllegalArgumentException("Column type: " + field.getSqlType() + " not supported");
            }
        }
    }    
    
    /**
     * Each tuple must be a byte[][] or a String[] whose element j fills column j+1 using
     * fields[j]; any other tuple type throws SQLException. A tuple with more elements than fields
     * throws ArrayIndexOutOfBoundsException.
     */
    protected ResultSet buildResultSet(Field[] fields, ArrayList tuples) throws SQLException {
        //construct RowSet metatdata
        RowSetMetaData rsMD = createMetaData(fields);
        //construct RowSet
        CachedRowSetImpl crs = new CachedRowSetImpl(); 
        // The metadata fixes the column count and types that the insert row and each update are
        // checked against, so it is set before any row is added.
        crs.setMetaData(rsMD);
        //add data to CachedRowSet
        for(int i=0; i < tuples.size(); i++) {
            // Each tuple is written into the insert row and then committed by insertRow, giving
            // one row per tuple.
            crs.moveToInsertRow();
            Object obj = tuples.get(i);
            if (obj instanceof byte[][]) {
                byte[][] bytes = (byte[][])tuples.get(i);
                for(int j=0; j < bytes.length; j++){
                    updateFieldValue(fields[j], bytes[j], crs, j+1);
                }
            } else if (obj instanceof String[]) {
                String[] strings = (String[]) tuples.get(i);
                for(int j=0; j < strings.length; j++){
                    updateFieldValue(fields[j], strings[j], crs, j+1);
                }
            } else {
                throw new SQLException("Wrong tuple value. Should be either byte[][] or String[]");
            }
            crs.insertRow();
        }
        // Leaves insert mode and rewinds the cursor, so the caller's first next() lands on row
        // one.
        crs.moveToCurrentRow();
        crs.beforeFirst();
        return new CachedRowSetWrapper(crs);
        
    }

}

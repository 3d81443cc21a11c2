/*
 * Describes one column of a virtual table: its name, java.sql.Types code, default position,
 * display width and optional primary-key order, with a type name derived once in the constructor.
 * FilterTableDescriptor builds these in a static map. getTypedValue turns a column's text value
 * into the matching Java wrapper object.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * This is a definition of a virtual table field
 */

public class Field {
    private String name;
    private int sqlType;
    private String javaType;
    /**
     * Column position as passed in; FilterTableDescriptor numbers its columns from 0.
     */
    private int defaultIndex;
    private int displaySize = 0;
    private boolean primaryKey = false;
    /**
     * Order of this column within the primary key; it stays 0 unless set by the primary-key
     * constructor or the setter.
     */
    private int primarySequence = 0;

    /**
     * The only constructor that marks the field as a primary key. A sequence of 0 or less throws
     * IllegalArgumentException.
     */
    public Field(String name, int sqlType, int columnIndex, int displaySize, int primarySequence) {
        this.name = name;
        this.sqlType = sqlType;
        this.javaType = getJavaTypeString(sqlType);
        this.defaultIndex = columnIndex;
        this.displaySize = displaySize;
        if (primarySequence <= 0)
            throw new IllegalArgumentException("primary sequence must be greater than 0");

        this.primaryKey = true;
        this.primarySequence = primarySequence;
    }

    public Field(String name, int sqlType, int columnIndex, int displaySize) {
        this.name = name;
        this.sqlType = sqlType;
        this.javaType = getJavaTypeString(sqlType);
        this.defaultIndex = columnIndex;
        this.displaySize = displaySize;
    }

    /**
     * Leaves displaySize at 0, which getDisplaySize reports as 30.
     */
    public Field(String name, int sqlType, int columnIndex) {
        this.name = name;
        this.sqlType = sqlType;
        this.javaType = getJavaTypeString(sqlType);
        this.defaultIndex = columnIndex;
    }

    /**
     * Create a descriptive string for a java -> sql TypeCode
     *
     * @param javaType a java.sql.Types value
     * @return a string description
     */
    public static String getJavaTypeString(int javaType) {
        // Only the twelve listed codes have names, and BIGINT and TINYINT are reported as LONG and
        // BYTE. Any other code, such as Types.DATE, gives UNKNOWN.
        switch (javaType) {
            case Types.BOOLEAN:
                return "BOOLEAN";
            case Types.BLOB:
                return "BLOB";
            case Types.TINYINT:
                return "BYTE";
            case Types.CHAR:
                return "CHAR";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.FLOAT:
                return "FLOAT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.VARCHAR:
                return "VARCHAR";
            case Types.LONGVARBINARY:
                return "LONGVARBINARY";
            case Types.BIGINT:
                return "LONG";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.VARBINARY:
                return "VARBINARY";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * return the Java object representation for the passed string value
     *
     * @param strVal the value as a string
     * @return the value converted according to the sql type of this field
     */
    public Object getTypedValue(String strVal) {
        // Parses according to the column's SQL type using the wrapper constructors, so malformed
        // numbers throw NumberFormatException. CHAR, BLOB and the binary types have names in
        // getJavaTypeString but are not handled here, and they throw IllegalArgumentException.
        switch (getSqlType()) {
            case java.sql.Types.FLOAT:
                return new Float(strVal);

            case java.sql.Types.DOUBLE:
                return new Double(strVal);

            case java.sql.Types.INTEGER:
                return new Integer(strVal);

            case java.sql.Types.BOOLEAN:
                // The Boolean constructor yields true only for "true" in any letter case; every
                // other text, including "1", gives false.
                return new Boolean(strVal);

            case java.sql.Types.VARCHAR:
                return strVal;

            case java.sql.Types.TIMESTAMP:
                // The text goes through JdbcUtils.parseDate, so an empty string or "?" yields its
                // fixed fallback time. A parse failure's SQLException is rethrown unchecked,
                // because this method declares no checked exceptions.
                try {
                    return new Timestamp(JdbcUtils.parseDate(strVal));
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }

            case java.sql.Types.TINYINT:
                return new Byte(strVal);

            case java.sql.Types.BIGINT:
                return new Long(strVal);

            default:
                throw new IllegalArgumentException("Unexpected column type: " + getSqlType());
        }
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public String getJavaType() {
        return javaType;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public int getDisplaySize() {
        if (this.displaySize == 0)
            return 30;
        return displaySize;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }

    public int getPrimarySequence() {
        return primarySequence;
    }

    public void setPrimarySequence(int primarySequence) {
        this.primarySequence = primarySequence;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
}

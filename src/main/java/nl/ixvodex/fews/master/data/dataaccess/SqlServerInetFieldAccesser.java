/*
 * Adapts the generic field-access contract to a SQL Server JDBC connection: it binds Java values
 * to statement parameters, reads OUT parameters and result columns back into Java objects, and
 * rewrites or builds SQL text in SQL Server syntax. Binding and reading share one type mapping
 * keyed on DatabaseConnection.getSqlType, in which the -104 code is carried as an Interval stored
 * as a double and SQL NULL is represented by DatabaseConnection.SqlNull tagged with its type.
 * Every timestamp passes through the shared GMT calendar and is truncated to whole seconds in both
 * directions. The SQL helpers work on whitespace-split tokens and return strings for the caller to
 * execute.
 */
package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;

public class SqlServerInetFieldAccesser implements FieldAccesser
{

    /**
     * Used only to ask the driver's metadata whether savepoints are supported.
     */
    private final Connection myJDBCConn;

    /**
     * Stores the connection as given; nothing is opened or checked here.
     */
    public SqlServerInetFieldAccesser(Connection theJDBCConn) throws MCException
    {
        this.myJDBCConn = theJDBCConn;
    }

    /**
     * Binds one parameter according to the SQL type that DatabaseConnection.getSqlType reports for
     * it, then optionally registers it as an OUT parameter. theCleanupResources is not used by
     * this method.
     */
    public void bindParam(PreparedStatement theStatement, int theIndex, Object theParam, boolean isOutParam,
        List theCleanupResources) throws MCException, SQLException
    {
        int theSqlType = DatabaseConnection.getSqlType(theParam);
        // periods are stored as doubles
        int theDBType = (theSqlType == -104) ? Types.DOUBLE : theSqlType;

        // handle the null case first

        if (theParam instanceof DatabaseConnection.SqlNull)
        {
            theStatement.setNull(theIndex, theDBType);
        } // in any case we bind the parameter

        // SQL char

        else if (theSqlType == Types.VARCHAR)
        {
            theStatement.setString(theIndex, (String)theParam);
        } // SQL int

        else if (theSqlType == Types.INTEGER)
        {
            theStatement.setInt(theIndex, ((Integer)theParam).intValue());
        } // SQL real

        else if (theSqlType == Types.DOUBLE)
        {
            theStatement.setDouble(theIndex, ((Double)theParam).doubleValue());
        } // SQL timestamp

        else if (theSqlType == Types.TIMESTAMP)
        {
            // Milliseconds are dropped before binding, and the GMT calendar fixes the zone. For
            // example, epoch millis 1234567 are sent as 1234000.
            theStatement.setTimestamp(theIndex, new Timestamp(trimmedDate((Date)theParam)), myReferenceCalendar);
        } // SQL Period

        else if (theSqlType == -104)
        {
            // Intervals are sent in their double form, which matches the -104 read path in
            // unbindOutParam.
            theStatement.setDouble(theIndex, ((Interval)theParam).toDouble());
        } // SQL Binary

        else if (theSqlType == Types.BINARY ||
            theSqlType == Types.LONGVARBINARY ||
            theSqlType == Types.VARBINARY ||
            theSqlType == Types.BLOB)
        {
            theStatement.setBytes(theIndex, (byte[])theParam);
        } else if (theSqlType == Types.CLOB ||
            theSqlType == Types.LONGVARCHAR)
        {
            // CLOB and LONGVARCHAR values arrive as char arrays and are bound as a String.
            theStatement.setString(theIndex, new String((char[])theParam));
        } // invalid type

        else
        {
            // Any other type code is rejected before anything is bound.
            throw new IllegalArgumentException(
                "Invalid SQL type: " + String.valueOf(theSqlType));
        }

        // Registration happens after the value is bound and uses theDBType. A non-callable
        // statement is rejected only here, after its value has already been set.
        if (isOutParam)
        {
            if (!(theStatement instanceof CallableStatement))
            {
                throw new IllegalArgumentException(
                    "Can't have output parameter in query");
            }
            CallableStatement theCall = (CallableStatement)theStatement;
            theCall.registerOutParameter(theIndex, theDBType);
        }

    }

    /**
     * Cleanup the parameter resources if necessary.
     */
    public void cleanupParams(List theResources) throws SQLException
    {
    }

    /**
     * Reads OUT parameter theIndex and chooses the getter from the type of theOutParam, the
     * template value bound earlier, so the result has the same Java type as that template.
     */
    public Object unbindOutParam(CallableStatement theStatement, int theIndex, Object theOutParam) throws MCException, SQLException
    {
        Object theParam = null;
        int theSqlType = DatabaseConnection.getSqlType(theOutParam);
        if ((theSqlType == Types.VARCHAR))
        {
            theParam = theStatement.getString(theIndex);
        } else if ((theSqlType == Types.INTEGER))
        {
            theParam = new Integer(theStatement.getInt(theIndex));
        } else if ((theSqlType == Types.DOUBLE))
        {
            theParam = new Double(theStatement.getDouble(theIndex));
        } else if (theSqlType == Types.TIMESTAMP)
        {
            // Reads with the same GMT calendar and trims to whole seconds, mirroring bindParam.
            Timestamp aTimestamp = theStatement.getTimestamp(theIndex, myReferenceCalendar);
            if (aTimestamp != null)
            {
                theParam = new Date(trimmedDate(new Date(aTimestamp.getTime())));
            }
        } else if (theSqlType == -104)
        {
            theParam = new Interval(new Double(theStatement.getDouble(
                theIndex)));
        } else if (theSqlType == Types.LONGVARBINARY ||
            theSqlType == Types.CLOB ||
            theSqlType == Types.BLOB ||
            theSqlType == Types.LONGVARCHAR)
        {
            // LOB types can be bound as input but cannot be read back as OUT parameters.
            throw new IllegalArgumentException(
                "LOB SQL types not supported as OUT parameters");
        } else
        {
            throw new IllegalArgumentException(
                "Invalid SQL type: " + String.valueOf(theSqlType));
        }

        // wasNull refers to the getter just called. A database NULL becomes a SqlNull carrying the
        // requested type instead of the getter's default, such as 0 or null.
        if (theStatement.wasNull())
        {
            theParam = new DatabaseConnection.SqlNull(theSqlType);
        }

        return theParam;
    }

    /**
     * Reads column columnIndex as a Java object chosen from the column's reported JDBC type. The
     * many string, timestamp, binary and text types are normalised onto VARCHAR, TIMESTAMP, BLOB
     * and CLOB, so a SqlNull always gets one of those four codes.
     */
    public Object extractField(ResultSet resultSet, int columnIndex) throws MCException, SQLException
    {
        Object theField = null;
        ResultSetMetaData metaData = resultSet.getMetaData();

        int theDBType = metaData.getColumnType(columnIndex);
        // Stays 0 only on the numeric path, which returns early.
        int theSqlType = 0;

        // The SQL_TYPE_ constants cover extra codes that are read as plain strings alongside
        // VARCHAR and CHAR.
        if (theDBType == Types.VARCHAR ||
            theDBType == Types.CHAR ||
            theDBType == SQL_TYPE_NCHAR ||
            theDBType == SQL_TYPE_NVARCHAR ||
            theDBType == SQL_TYPE_SQL_VARIANT ||
            theDBType == SQL_TYPE_UNIQUEIDENTIFIER)
        {
            theField = resultSet.getString(columnIndex);
            theSqlType = Types.VARCHAR;
        } else
        {
            if (theDBType == Types.INTEGER ||
                theDBType == Types.SMALLINT ||
                theDBType == Types.BIGINT ||
                theDBType == Types.FLOAT ||
                theDBType == Types.DOUBLE ||
                theDBType == Types.NUMERIC)
            {
                // Numeric columns are handed to FieldAccesserUtils.getNumeric and returned
                // directly, so the wasNull check at the end does not run for them.
                return FieldAccesserUtils.getNumeric(resultSet, metaData, columnIndex);
            } else
            {
                if (theDBType == Types.TIMESTAMP ||
                    theDBType == Types.DATE ||
                    theDBType == -100)
                {
                    // DATE and code -100 columns are also read as timestamps, with the GMT
                    // calendar and second truncation.
                    Timestamp aTimestamp = resultSet.getTimestamp(columnIndex, myReferenceCalendar);
                    if (aTimestamp != null)
                    {
                        theField = new Date(trimmedDate(new Date(aTimestamp.getTime())));
                    }
                    theSqlType = Types.TIMESTAMP;
                } else
                {
                    if (theDBType == Types.BINARY ||
                        theDBType == Types.VARBINARY ||
                        theDBType == Types.LONGVARBINARY ||
                        theDBType == Types.BLOB)
                    {
                        byte[] aBytes = resultSet.getBytes(columnIndex);
                        theField = aBytes;
                        theSqlType = Types.BLOB;
                    } else
                    {
                        if (theDBType == Types.CLOB ||
                            theDBType == Types.LONGVARCHAR ||
                            theDBType == SQL_TYPE_NTEXT)
                        {
                            // Text columns become char arrays, the form bindParam expects for
                            // CLOB. A NULL leaves aChars null until the wasNull check replaces it.
                            String aString = resultSet.getString(columnIndex);
                            char[] aChars = null;
                            if (aString != null)
                            {
                                aChars = resultSet.getString(columnIndex).toCharArray();
                            }
                            theField = aChars;
                            theSqlType = Types.CLOB;
                        } else
                        {
                            // Unknown column types fail with the type code and the column name in
                            // the message.
                            throw new IllegalArgumentException(
                                "Invalid database row field type " +
                                Integer.toString(theDBType) + " in column " +
                                metaData.getColumnName(columnIndex));
                        }
                    }
                }
            }
        }

        // Turns a NULL read into a SqlNull tagged with the normalised type; for example, a NULL
        // NVARCHAR column yields SqlNull(VARCHAR).
        if (resultSet.wasNull())
        {
            theField = new DatabaseConnection.SqlNull(theSqlType);
        }
        return theField;
    }

    /**
     * Message fragment that marks a duplicate primary-key error for this database.
     */
    public String getDuplicateExceptionString()
    {
        return "Violation of PRIMARY KEY constraint";
    }

    /**
     * Any failure while asking the driver, including errors other than SQLException, is reported
     * as no savepoint support.
     */
    public boolean savepointsSupportedInDB()
    {
        boolean bSavepointSupported = false;
        try
        {
            bSavepointSupported = myJDBCConn.getMetaData().supportsSavepoints();
        } catch (Throwable t)
        {
            bSavepointSupported = false;
        }
        return bSavepointSupported;
    }

    /**
     * Inserts the row-lock hint WITH (UPDLOCK) before the first clause keyword that follows a
     * token equal to FROM. For example, SELECT a FROM t WHERE x=1 becomes ' SELECT a FROM t WITH
     * (UPDLOCK) WHERE x=1'. Tokens are compared whole and case-insensitively. If no WHERE, GROUP
     * BY, HAVING, ORDER BY, UNION, FOR XML, FOR BROWSE or OPTION follows FROM, no hint is added.
     */
    public String addForUpdate(String theSQL)
    {

        String theReturnableString = null;
        ArrayList aSQLList = new ArrayList();
        boolean fromFound = false;
        boolean addDone = false;

        // Splitting on single whitespace characters means the rebuilt string joins tokens with
        // single spaces and starts with one. Runs of whitespace leave empty tokens, which come
        // back as extra spaces.
        String[] theparsedSQL = theSQL.split("\\s");

        // A statement made only of whitespace splits into no tokens and is returned unchanged.
        if (theparsedSQL.length > 0)
        {
            for (int i = 0; i < theparsedSQL.length; i++)
            {
                if (!addDone)
                {
                    if (theparsedSQL[i].toUpperCase().matches("FROM"))
                    {
                        fromFound = true;
                    }
                    if (fromFound)
                    {
                        if (theparsedSQL[i].toUpperCase().matches("WHERE"))
                        {
                            addDone = true;
                        } else if (theparsedSQL[i].toUpperCase().matches("GROUP") && theparsedSQL[i +
                                1].toUpperCase().matches("BY"))
                        {
                            addDone = true;
                        } else if (theparsedSQL[i].toUpperCase().matches("HAVING"))
                        {
                            addDone = true;
                        } else if (theparsedSQL[i].toUpperCase().matches("ORDER") && theparsedSQL[i +
                                1].toUpperCase().matches("BY"))
                        {
                            addDone = true;
                        } else if (theparsedSQL[i].toUpperCase().matches("UNION"))
                        {
                            addDone = true;
                        } else if (theparsedSQL[i].toUpperCase().matches("FOR") &&
                            (theparsedSQL[i + 1].toUpperCase().matches("XML") || theparsedSQL[i +
                                1].toUpperCase().matches("BROWSE")))
                        {
                            addDone = true;
                        } else if (theparsedSQL[i].toUpperCase().matches("OPTION"))
                        {
                            addDone = true;
                        }
                        // The hint is added to the list before the keyword token itself, and
                        // addDone stops further checks, so only one hint is inserted.
                        if (addDone)
                        {
                            aSQLList.add("WITH");
                            aSQLList.add("(UPDLOCK)");
                        }
                    }
                }
                aSQLList.add(theparsedSQL[i]);
            }
            StringBuffer aBuffer = new StringBuffer();
            for (int j = 0; j < aSQLList.size(); j++)
            {
                aBuffer.append(" " + aSQLList.get(j).toString());
            }
            theReturnableString = aBuffer.toString();
        } else
        {
            theReturnableString = theSQL;
        }
        return theReturnableString;
    }

    /**
     * Adds TOP theRownum after the first token equal to SELECT, compared case-insensitively. For
     * example, select a from t with 5 becomes ' select TOP 5 a from t'. Later SELECT tokens are
     * untouched, and a statement with no SELECT token comes back only respaced.
     */
    public String addRownumLimit(String theSQL, Integer theRownum)
    {

        String theReturnableString = null;
        ArrayList aSQLList = new ArrayList();
        boolean addDone = false;

        String[] theparsedSQL = theSQL.split("\\s");

        if (theparsedSQL.length > 0)
        {
            for (int i = 0; i < theparsedSQL.length; i++)
            {
                if (!addDone)
                {
                    if (theparsedSQL[i].toUpperCase().matches("SELECT"))
                    {
                        aSQLList.add(theparsedSQL[i]);
                        aSQLList.add("TOP");
                        aSQLList.add(theRownum.toString());
                        addDone = true;
                    } else
                    {
                        aSQLList.add(theparsedSQL[i]);
                    }
                } else
                {
                    aSQLList.add(theparsedSQL[i]);
                }
            }
            StringBuffer aBuffer = new StringBuffer();
            for (int j = 0; j < aSQLList.size(); j++)
            {
                aBuffer.append(" " + aSQLList.get(j).toString());
            }
            theReturnableString = aBuffer.toString();
        } else
        {
            theReturnableString = theSQL;
        }
        return theReturnableString;
    }

    /**
     * SQL Server concatenates strings with +.
     */
    public String getStringConcatenationSymbol() throws UnsupportedOperationException
    {
        return "+";
    }

    /**
     * Builds an expression that takes SUBSTRING of the column from position 1 for DATALENGTH
     * characters and upper-cases the result.
     */
    public String getUpperClobColumnStatement(String columnName)
    {
        return "UPPER(SUBSTRING(" + columnName + ", 1, DATALENGTH(" + columnName + ")))";
    }

    public Date getDatabaseTime() throws SQLException
    {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * DATALENGTH gives the stored size in bytes.
     */
    public String getBlobSizeColumnStatement(String columnName)
    {
        return "datalength(" + columnName + ")";
    }

    /**
     * Dividing by 1024.0 keeps the result fractional; for example, 1536 bytes gives 1.5 rather
     * than 1.
     */
    public String getBlobKBSizeColumnStatement(String columnName)
    {
        return "(datalength(" + columnName + ")/1024.0)";
    }

    /**
     * 1048576.0 is 1024 * 1024, so the result is in megabytes with a fractional part.
     */
    public String getBlobMBSizeColumnStatement(String columnName)
    {
        return "(datalength(" + columnName + ")/1048576.0)";
    }

    /**
     * Drops the sub-second part of the epoch millis; for example, 1234567 becomes 1234000. For
     * times before 1970 the remainder is negative, so the value moves toward the epoch, and -1500
     * becomes -1000.
     */
    private long trimmedDate(Date theDate)
    {
        return theDate.getTime() - theDate.getTime() % 1000;
    }

    /**
     * Builds a paging query that numbers rows with ROW_NUMBER over orderBySql and keeps rows
     * start+1 through start+pageSize, so start is a zero-based offset; start 20 with pageSize 10
     * selects rowId 21 to 30. orderBySql must be a full ORDER BY clause, because it goes inside
     * OVER(). whereSql is appended right after tableSql with no space added. Each columnSql entry
     * is prefixed with tmpSortedWithRowId. outside and LogEntries. inside.
     */
    public String getSortedPage(String[] columnSql, String tableSql, String whereSql, String orderBySql, int start,
        int pageSize)
    {
        StringBuilder s = new StringBuilder("SELECT ");
        String tablePrefix = "tmpSortedWithRowId.";
        for (int i = 0; i < columnSql.length; i++)
        {
            s.append(tablePrefix + columnSql[i]);
            if (i != columnSql.length - 1)
            {
                s.append(", ");
            }
        }
        s.append(" FROM (SELECT ");
        tablePrefix = "LogEntries.";
        for (int i = 0; i < columnSql.length; i++)
        {
            s.append(tablePrefix + columnSql[i]);
            if (i != columnSql.length - 1)
            {
                s.append(", ");
            }
        }
        s.append(", ROW_NUMBER() OVER (");
        s.append(orderBySql);
        s.append(") AS rowId");
        s.append(" FROM ");
        s.append(tableSql);
        s.append(whereSql);
        s.append(") AS tmpSortedWithRowId");
        s.append(" WHERE tmpSortedWithRowId.rowId BETWEEN ");
        s.append(start + 1);
        s.append(" AND ");
        s.append(start + pageSize);
        return s.toString();

    }

    /**
     * One GMT calendar is shared by every timestamp bind and read, so stored times are interpreted
     * in GMT whatever the JVM's default zone.
     */
    private final Calendar myReferenceCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

    /**
     * Extra column type codes tested in extractField, kept as named constants next to the standard
     * java.sql.Types values.
     */
    static final int SQL_TYPE_NCHAR = Integer.valueOf("-8").intValue();
    static final int SQL_TYPE_NVARCHAR = Integer.valueOf("-9").intValue();
    static final int SQL_TYPE_NTEXT = Integer.valueOf("-10").intValue();
    static final int SQL_TYPE_UNIQUEIDENTIFIER = Integer.valueOf("-11").intValue();
    static final int SQL_TYPE_SQL_VARIANT = Integer.valueOf("-150").intValue();
}

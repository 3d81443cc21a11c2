/*
 * Implements a prepared statement by plain text substitution. The constructor scans the SQL once
 * for question marks outside single-quoted literals and keeps one string slot per placeholder,
 * each starting empty. The setters for strings, bytes, booleans, numbers and NULL write SQL
 * literal text into the slot chosen by the 1-based index; the remaining setters, executeUpdate,
 * addBatch and getParameterMetaData throw FewsJdbcException. At execution, insertParams splices
 * each slot into the SQL in placeholder order and hands the finished text to a new FewsStatement,
 * keeping the result in the inherited currentSet. A placeholder that was never set is replaced by
 * nothing, so its ? simply disappears from the query.
 */
package nl.ixvodex.fews.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;

/**
 * Provides support for simple querying FEWS datastore from
 * other java programs.
 */

public class FewsPreparedStatement extends FewsStatement implements PreparedStatement {
    /**
     * populated in constructor with the connection
     */
    private FewsConnection connection = null;
    /**
     * The SQL exactly as given. It is never modified, so every execution substitutes into the same
     * text and the same placeholder positions.
     */
    private String orgSql = null;
    /**
     * One entry per placeholder, in order, holding literal SQL text ready to splice in.
     * parseParameters fixes its size; after that only the entries change.
     */
    private ArrayList<String> parameters = null;

    /**
     * Leaves orgSql and parameters null, so setters and execution only work on objects built with
     * the two-argument constructor.
     */
    public FewsPreparedStatement() {
        super();
    }

    /**
     * The implicit super() leaves the inherited connection field null; only the private connection
     * field above is set here.
     */
    public FewsPreparedStatement(FewsConnection connection, String sql) {
        orgSql = sql;
        this.connection = connection;
        parseParameters();
    }

    /**
     * Counts placeholders by repeatedly asking nextPlaceholder for the next one after the previous
     * hit. For "ID = ? AND NAME = 'x?'" it finds one, because the second ? sits inside quotes.
     * Running it again discards every value already set.
     */
    private void parseParameters() {
        int loc, idx = 0;
        parameters = new ArrayList<String>();
        while ((loc = nextPlaceholder(idx)) >= 0) {
            parameters.add("");
            idx = loc + 1;
        }
    }

    /**
     * Finds the next question mark at or after from that lies outside a single-quoted literal.
     */
    private int nextPlaceholder(int from) {
        boolean quoted = false;
        for (int i = from; i < orgSql.length(); i++) {
            char c = orgSql.charAt(i);
            // Each quote flips the state, so a doubled quote inside a literal flips twice and the
            // literal stays open. In 'it''s' the state goes on, off, on, off and ends outside the
            // literal.
            if (c == '\'')
                quoted = !quoted;
            else if (c == '?' && !quoted)
                return i;
        }
        // -1 tells both callers that no placeholder remains.
        return -1;
    }

    /**
     * Maps the 1-based JDBC index to the 0-based list index. With two placeholders only 1 and 2
     * are accepted, and they become 0 and 1; 0, negative numbers and anything past the count throw
     * SQLException.
     */
    private int getParamIndex(int parameterIndex) throws SQLException {
        if (parameterIndex < 1 || parameters.size() == 0 || parameters.size() < parameterIndex)
            throw new SQLException("Param can not be set. Index out of bounds: " + parameterIndex);

        return parameterIndex - 1;
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        // Wraps the value in single quotes and doubles any embedded quote, so O'Brien becomes
        // 'O''Brien'. A null x becomes the quoted text 'null' through String.valueOf.
        parameters.set(getParamIndex(parameterIndex), "'" + String.valueOf(x).replace("'", "''") + "'");
    }

    /**
     * Builds the final SQL by copying orgSql up to each placeholder, then that slot's text, then
     * continuing just after the ?. Placeholders are always searched in orgSql, never in the text
     * being built, so a ? or quote inside an inserted value cannot shift later substitutions.
     * Example: "ID = ? AND X = ?" with slots 'a' and 5 yields "ID = 'a' AND X = 5".
     */
    private String insertParams() {
        StringBuilder newSql = new StringBuilder();
        int idx = 0;

        for (int i = 0; i < parameters.size(); i++) {
            String value = parameters.get(i);
            if (value == null)
                continue;
            int loc = nextPlaceholder(idx);
            if (loc < 0)
                break;
            // append(CharSequence, start, end) copies orgSql from idx up to, but not including,
            // the placeholder itself.
            newSql.append(orgSql, idx, loc).append(value);
            idx = loc + 1;
        }
        // Copies whatever follows the last placeholder, or the whole SQL when there is none.
        newSql.append(orgSql.substring(idx));

        return newSql.toString();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // The query runs through a new FewsStatement whose inherited connection field holds the
        // connection; that is the field the SqlCommand classes read as statement.connection. In
        // this object that inherited field stays null. Keeping the result in currentSet lets
        // getResultSet and getMetaData reach it.
        currentSet = new FewsStatement(connection).executeQuery(insertParams());
        return currentSet;
    }

    @Override
    public boolean execute() throws SQLException {
        // Returns true in every case, since the query path always produces a ResultSet rather than
        // an update count.
        currentSet = new FewsStatement(connection).executeQuery(insertParams());
        return true;
    }


    @Override
    public int executeUpdate() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // Inserted unquoted as the SQL keyword NULL.
        parameters.set(getParamIndex(parameterIndex), "NULL");
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        // Inserted unquoted as true or false.
        parameters.set(getParamIndex(parameterIndex), Boolean.toString(x));
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        // Numbers here and in the setters below are inserted unquoted in Java's toString form. For
        // example, setFloat(1, 1e10f) inserts 1.0E10 and setLong(1, -7L) inserts -7.
        parameters.set(getParamIndex(parameterIndex), Byte.toString(x));
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        parameters.set(getParamIndex(parameterIndex), Short.toString(x));
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        parameters.set(getParamIndex(parameterIndex), Integer.toString(x));
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        parameters.set(getParamIndex(parameterIndex), Long.toString(x));
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        parameters.set(getParamIndex(parameterIndex), Float.toString(x));
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        parameters.set(getParamIndex(parameterIndex), Double.toString(x));
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * Set value from byte array. Byte to string conversion is not defined by the JDBC specs;
     * the bytes are decoded with the platform default charset.
     */
    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        // The decoded text goes through setString, so it is quoted and its quotes are doubled like
        // any other string.
        setString(parameterIndex, new String(x));
    }

    @Override
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Deprecated
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * Values set before are lost; the slot count stays the same because orgSql is unchanged.
     */
    @Override
    public void clearParameters() throws SQLException {
        // Gives every placeholder a fresh empty slot.
        parseParameters();
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void addBatch() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Describes the last result produced by executeQuery or execute; before either has run,
        // currentSet is still null.
        return currentSet.getMetaData();
    }

    @Override
    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }
}

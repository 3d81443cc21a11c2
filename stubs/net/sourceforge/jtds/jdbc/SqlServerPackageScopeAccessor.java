// Stand-in for the accessor the SQL Server layer places in the jTDS driver package
// (net.sourceforge.jtds.jdbc.SqlServerPackageScopeAccessor), which no registry serves: it opens
// the package-private members of jTDS 1.3.1 that SqlServerExtendedStatement (reading a blob
// straight from the response stream) and SqlServerDateTimeUtils need.
package net.sourceforge.jtds.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public final class SqlServerPackageScopeAccessor {

    private SqlServerPackageScopeAccessor() {
    }

    public static TdsCore getTds(JtdsStatement statement) {
        return statement.getTds();
    }

    public static int peek(ResponseStream responseStream) throws IOException {
        return responseStream.peek();
    }

    public static int skip(ResponseStream responseStream, int count) throws IOException {
        return responseStream.skip(count);
    }

    public static int read(ResponseStream responseStream) throws IOException {
        return responseStream.read();
    }

    public static int readInt(ResponseStream responseStream) throws IOException {
        return responseStream.readInt();
    }

    public static InputStream getInputStream(ResponseStream responseStream, int length) {
        return responseStream.getInputStream(length);
    }

    /**
     * Reads what is left of the statement's response, as jTDS does before a statement is used
     * again, so the connection is ready after a blob was read straight from the stream.
     */
    public static void cleanUp(JtdsStatement statement) throws SQLException {
        statement.getTds().clearResponseQueue();
    }

    /**
     * The packed date of the value: days since 1900-01-01, Integer.MIN_VALUE when not used.
     */
    public static int getDate(DateTime dateTime) {
        return dateTime.getDate();
    }

    /**
     * The packed time of the value: 1/300 seconds since midnight, Integer.MIN_VALUE when not used.
     */
    public static int getTime(DateTime dateTime) {
        return dateTime.getTime();
    }
}

/*
 * Reads columns from a vjdbc result set while tracking the read volume. A timestamp read counts as
 * a fixed Long.BYTES (8) bytes. Binary and character columns come back as counted streams that log
 * bytes and touch the stop running time as they are read, and their close is routed to onClose.
 * Columns typed BLOB or CLOB are read through Blob or Clob objects; other types use the native
 * stream directly, and a null column yields null.
 */
package nl.ixvodex.sql.vjdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ClobReader;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.function.Consumer;

public class VjdbcExtendedResultSet extends DefaultExtendedResultSet {
  VjdbcExtendedResultSet(final VjdbcExtendedStatement statement, final ResultSet nativeResultSet, final Recycled recycled) {
    super(statement, nativeResultSet, recycled);
  }

  public Timestamp getTimestamp(final int columnIndex) throws SQLException {
    markColumnUsed(columnIndex);
    logBytes(Long.BYTES);
    wasNullValid = true;
    return nativeResultSet.getTimestamp(columnIndex);
  }

  public BlobInputStream getBinaryStream(final int columnIndex, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      // The column type picks the path. For a BLOB, blob.length() gives the exact size, e.g. 4096
      // bytes. For any other binary type the length is unknown, so Long.MAX_VALUE is passed as the
      // bound.
      if (getMetaData().getColumnType(columnIndex)==Types.BLOB) {
        final Blob blob = getBlob(columnIndex);
        if (blob == null)
          return null;
        final InputStream is = blob.getBinaryStream();
        return new BlobInputStream(is, blob.length(),
                                   this::logBytesAndTouchStopRunningTime,
                                   () -> connection.onClose(onClose::run),
                                   e -> rethrowIOException(e));
      }
      else {
        final InputStream is = nativeResultSet.getBinaryStream(columnIndex);
        if (is == null)
          return null;
      return new BlobInputStream(is,
                                 Long.MAX_VALUE,
                                 this::logBytesAndTouchStopRunningTime,
                                 () -> connection.onClose(onClose::run),
                                 Consumer.NONE
      );
      }
    }
    catch (Exception t) {
      // Any exception, including one thrown by the metadata lookup, is passed through rethrow.
      throw rethrow(t);
    }
  }

  public ClobReader getCharacterStream(final int columnIndex, nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      if (getMetaData().getColumnType(columnIndex)==Types.CLOB) {
        final Clob clob = getClob(columnIndex);
        if (clob == null)
          return null;
        // Closing a CLOB reader runs onClose through ExceptionUtils.run, whereas the binary path
        // runs it through connection.onClose. The non-CLOB reader below takes onClose as is.
        return new ClobReader(clob.getCharacterStream(),
                              this::logBytesAndTouchStopRunningTime,
                              () -> ExceptionUtils.run(onClose));
      }
      else {
        final Reader r = nativeResultSet.getCharacterStream(columnIndex);
        if (r == null)
          return null;
        return new ClobReader(r, this::logBytesAndTouchStopRunningTime, onClose);
      }
    }
    catch (Exception t) {
      throw rethrow(t);
    }
  }
}

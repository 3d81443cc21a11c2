/*
 * Wraps a VJDBC native connection and adds a direct HTTP path for single-blob queries over servlet
 * URLs. On that path the SQL and its parameters are serialized and posted to the VJDBC servlet,
 * and the response body is returned as a BlobInputStream that owns the HTTP connection; other
 * queries go through the base class. Schema and catalog are reported as null.
 */
package nl.ixvodex.sql.vjdbc;

import de.simplicit.vjdbc.VirtualConnection;
import de.simplicit.vjdbc.command.DecoratedCommandSink;
import de.simplicit.vjdbc.servlet.RequestEnhancer;
import de.simplicit.vjdbc.servlet.RequestModifierJdk;
import de.simplicit.vjdbc.servlet.ServletCommandSinkJdkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.util.function.Consumer;

public class VjdbcExtendedConnection extends DefaultExtendedConnection {

  VjdbcExtendedConnection(final DefaultExtendedDataSource dataSource, final NativeConnection nativeConnection) throws SQLException {
    super(dataSource, nativeConnection);
    // createNativeConnection always enables auto-commit, which this relies on.
    assert nativeConnection.getConnection().getAutoCommit();
  }

  @Override
  protected VjdbcExtendedStatement createExtendedStatement(DefaultExtendedStatement.NativeStatement nativeStatement) throws SQLException {
    return new VjdbcExtendedStatement(this, nativeStatement);
  }

  @Override
  public String getSchema() {
    return null;
  }

  @Override
  public String getCatalog() {
    return null;
  }


  @Override
  public <E extends Throwable> BlobInputStream getBlobInputStream(final String sql, final Consumer<ExtendedPreparedStatement, E> parameterSetter, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException, E {
    final DefaultExtendedDataSource dataSource = getDataSource();

    final String url = dataSource.getUrl();
    // Case-sensitive substring test: queries containing "FROM TimeSeries", and all non-servlet
    // URLs, use the base implementation.
    if (url.startsWith("jdbc:vjdbc:servlet:") && !sql.contains("FROM TimeSeries")) {

      try {
        final DecoratedCommandSink sink = ((VirtualConnection) getNativeConnection()).getSink();
        // The UID tells the servlet which server-side connection runs the query.
        final Long connectionUi = sink.getConnectionUid().getUID();

        final HttpURLConnection connection = (HttpURLConnection) new URL(url.substring("jdbc:vjdbc:servlet:".length())).openConnection();
        // Once the stream is returned it owns the HTTP connection and onClose; until then the
        // finally block must disconnect and run onClose itself, including when null is returned.
        boolean handedOver = false;
        try {
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("vjdbc-method", "singleBlobQuery");

        // Applies the same request enhancer as the connection's own sink, so this request is
        // modified the same way as regular VJDBC calls.
        final RequestEnhancer requestEnhancer = ((ServletCommandSinkJdkHttpClient) sink.getTargetSink()).getRequestEnhancer();
        if (requestEnhancer != null) requestEnhancer.enhanceProcessRequest(new RequestModifierJdk(connection));

        connection.connect();
        // Body layout: connection UID as long, SQL as UTF, parameters written by
        // VjdbcParameterStreamer, then -1 marking the end.
        final ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
        out.writeLong(connectionUi);
        out.writeUTF(sql);
        parameterSetter.accept(new VjdbcParameterStreamer(sql, out, this));
        out.writeInt(-1); // end of stream indicator
        out.flush();

        connection.connect();
        // Only a length of 0 yields null; any other value, including -1 when the server sends no
        // length, is passed to the stream.
        final long length = connection.getContentLengthLong();
        if (length == 0) return null;

        final InputStream input = connection.getInputStream();
        handedOver = true;
        // Reads are logged to the data source's read monitor, closing runs onClose through the
        // connection's onClose, and stream exceptions are ignored.
        return new BlobInputStream(
          input,
          length,
          l -> dataSource.getReadMonitor().logBytes(l),
          () -> onClose(onClose::run),
          e -> {
          });
        } finally {
          if (!handedOver) {
            connection.disconnect();
            onClose.run();
          }
        }

      } catch (final IOException e) {
        // I/O failures become SQLException; exceptions of type E from parameterSetter pass through
        // unchanged.
        throw new SQLException(e);
      }

    } else {
      return super.getBlobInputStream(sql, parameterSetter, onClose);
    }
  }
}

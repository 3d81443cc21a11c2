/*
 * Adapts the shared extended-connection layer to a vjdbc driver connection: statements it creates
 * are vjdbc statements, and schema and catalog are reported as null. For blob queries on a servlet
 * url it bypasses the statement path, serializing the connection uid, the SQL and its parameters
 * straight into an HTTP POST and wrapping the response body as a counted blob stream. Any other
 * url falls back to the inherited streaming.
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
  VjdbcExtendedConnection(final DefaultExtendedDataSource dataSource, final NativeConnection connection) throws SQLException {
    super(dataSource, connection);
    // The data source turns auto-commit on for every native connection it opens, and this
    // assertion checks that the connection is still in that mode.
    assert connection.getConnection().getAutoCommit();
  }

  /**
   * Factory hook called by the base class, so that every statement on this connection is a
   * VjdbcExtendedStatement.
   */
  protected VjdbcExtendedStatement createExtendedStatement(final DefaultExtendedStatement.NativeStatement nativeStatement) throws SQLException {
    return new VjdbcExtendedStatement(this, nativeStatement);
  }

  @Override
  public String getSchema() {
    // Not available so return null
    return null;
  }

  @Override
  public String getCatalog() {
    // Not available so return null
    return null;
  }

  @Override
  public <E extends Throwable> BlobInputStream getBlobInputStream(final String sql,
                                                                  final Consumer<ExtendedPreparedStatement, E> parameterSetter,
                                                                  final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException, E {
    final DefaultExtendedDataSource dataSource = getDataSource();
    final String url = dataSource.getUrl();
    // The servlet endpoint is whatever follows the "jdbc:vjdbc:servlet:" prefix, and the substring
    // call below strips exactly that prefix.
    if (!url.startsWith("jdbc:vjdbc:servlet:"))
      return super.getBlobInputStream(sql, parameterSetter, onClose);//non-servlet case fall back to standard JDBC streaming
    try {
      DecoratedCommandSink sink = ((VirtualConnection)getNativeConnection()).getSink();
      // The uid names the server-side connection, so the servlet can run the query in the session
      // that belongs to this connection.
      Long uid = sink.getConnectionUid().getUID();
      HttpURLConnection con = (HttpURLConnection)new java.net.URL(url.substring("jdbc:vjdbc:servlet:".length())).openConnection();
      con.setDoOutput(true);
      con.setDoInput(true);
      con.setRequestMethod("POST");
      con.setRequestProperty("vjdbc-method", "singleBlobQuery");
      // The cast requires the sink to target the JDK HTTP servlet sink. The enhancer, if one is
      // configured, may modify the request before it is sent.
      final RequestEnhancer enhancer = ((ServletCommandSinkJdkHttpClient)sink.getTargetSink()).getRequestEnhancer();
      if (enhancer != null)
        enhancer.enhanceProcessRequest(new RequestModifierJdk(con));

      con.connect();
      // Body order is the uid as a long, then the SQL as UTF, then each parameter as written by
      // VjdbcParameterStreamer while parameterSetter fills it, then an int -1 after the last
      // parameter.
      ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream());
      oos.writeLong(uid);
      oos.writeUTF(sql);
      parameterSetter.accept(new VjdbcParameterStreamer(sql, oos, this));
      oos.writeInt(-1);
      oos.flush();

      con.connect();
      // A length of 0 means there is no blob, so null is returned. Any other value, including -1
      // for an unknown length, is passed on to BlobInputStream.
      final long contentLength = con.getContentLengthLong();
      if (contentLength == 0)
        return null;

      // Bytes read are logged on the data source's read monitor, and closing the stream runs
      // onClose through this connection's onClose. Errors handed to the last argument are
      // discarded.
      return new BlobInputStream(con.getInputStream(),
                                 contentLength,
                                 l -> dataSource.getReadMonitor().logBytes(l),
                                 () -> onClose(onClose::run),
                                 e -> {});
    }
    catch (IOException e) {
      // Network and serialization failures surface to callers as SQLException with the IOException
      // as cause.
      throw new SQLException(e);
    }
  }
}

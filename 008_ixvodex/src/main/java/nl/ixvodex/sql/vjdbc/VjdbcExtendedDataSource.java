/*
 * Builds a pooled data source on the VJDBC virtual driver, handing the driver and settings to the
 * shared base class and wrapping each native connection in a VjdbcExtendedConnection. The
 * constructor stores the request-enhancer factory class, then initializes connections, registers
 * itself in DATA_SOURCES and starts the monitor thread. Native connections are always opened in
 * auto-commit mode, which keepAlive and the connection wrapper assert. For servlet URLs, keepAlive
 * talks to the VJDBC servlet over plain HTTP. isRecoverableThrowable widens the base rules with
 * network and gateway error messages.
 */
package nl.ixvodex.sql.vjdbc;

import de.simplicit.vjdbc.VirtualConnection;
import de.simplicit.vjdbc.servlet.RequestEnhancerFactory;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;

public class VjdbcExtendedDataSource extends DefaultExtendedDataSource {
  /**
   * Loaded once per class through this class's own class loader and shared by every instance.
   */
  private static final Driver DRIVER = SqlUtils.loadDriver(VjdbcExtendedDataSource.class.getClassLoader(), "de.simplicit.vjdbc.VirtualDriver");

  private final Class<? extends RequestEnhancerFactory> requestEnhancerFactoryClass;

  public VjdbcExtendedDataSource(UrlUserPassword up, String applicationName, final ServerTime serverTime,
                                 final TableModificationTimes tableModificationTimes,
                                 final BiFunction<ExtendedConnection, String, String, Exception> parameterValidator,
                                 final int maxActiveConnections,
                                 final boolean autoCommit, final boolean closeOpenConnectionsInAbandonedCallbacks,
                                 final Class<? extends RequestEnhancerFactory> requestEnhancerFactoryClass, ExtendedDataSource dataSourceMaster) throws SQLException {
    super(
      DRIVER,
      up,
      applicationName,
      parameterValidator,
      TriFunction.NULL,
      "Vjdbc",
      serverTime, tableModificationTimes,
      maxActiveConnections,
      autoCommit,
      closeOpenConnectionsInAbandonedCallbacks,
      dataSourceMaster);
    // Assigned before initConnections so that createNativeConnection, which reads it, finds it set
    // if connections are opened during initialization.
    this.requestEnhancerFactoryClass = requestEnhancerFactoryClass;
    initConnections();
    DATA_SOURCES.add(this);
    startMonitorThread();
  }

  @Override
  protected VjdbcExtendedConnection createExtendedConnection(final NativeConnection nativeConnection) throws SQLException {
    return new VjdbcExtendedConnection(this, nativeConnection);
  }

  @Override
  protected Connection createNativeConnection(long cid, final UserPassword up) throws SQLException {
    // Connection properties: the request-enhancer factory is added by class name only when a class
    // was given, and the user's credentials are added last by up.addTo.
    Properties p = new Properties();
    CollectionUtils.extend(p, "applicationName", applicationName);
    CollectionUtils.extend(p, "hostName", SystemUtils.HOST_NAME);
    CollectionUtils.extend(p, "keepAlive", "false");
    if (requestEnhancerFactoryClass != null)
      CollectionUtils.extend(p, "vjdbc.servlet.request_enhancer_factory", requestEnhancerFactoryClass.getName());
    up.addTo(p);

    final Connection c = driver.connect(urlUserPassword.getUrl(), p);
    // Forced to true regardless of the autoCommit constructor argument; keepAlive and
    // VjdbcExtendedConnection assert this.
    c.setAutoCommit(true);
    return c;
  }

  @Override
  public boolean isBlobInline() {
    return true;
  }

  @Override
  public String getTypeName() {
    return "vjdbc";
  }

  @Override
  public void keepAlive(final Connection c) throws SQLException {
    assert c.getAutoCommit();
    final String url = getUrl();
    // Only servlet URLs get a keep-alive request; for any other VJDBC URL this method does
    // nothing.
    if (!url.startsWith("jdbc:vjdbc:servlet:")) return;

    try {
      // The UID identifies this connection on the server side and is the whole request body.
      final Long uid = ((VirtualConnection) c).getSink().getConnectionUid().getUID();
      final HttpURLConnection connection = (HttpURLConnection) new URL(url.substring("jdbc:vjdbc:servlet:".length())).openConnection();
      try {
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("vjdbc-method", "keepAlive");
        connection.connect();
        final ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
        out.writeLong(uid);
        out.flush();
        connection.connect();
        final ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
        // The servlet answers with one serialized object; an SQLException in it is rethrown as is,
        // and any other result counts as success.
        Object result = in.readObject();
        if (result instanceof SQLException)
          throw (SQLException) result;
      } finally {
        // The HTTP connection is released whether the exchange succeeded or threw.
        connection.disconnect();
      }
    } catch (final SQLException e) {
      // Caught separately so a server-reported SQLException is not wrapped again by the catch
      // below.
      throw e;
    } catch (Exception e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  @Override
  public boolean isRecoverableThrowable(final Throwable throwable) {
    if (super.isRecoverableThrowable(throwable)) return true;

    // Matched by substring on the throwable's message, e.g. a gateway answering 503 makes the
    // error recoverable.
    return ExceptionUtils.messageContainsAnyOf(
      throwable,
      "Connection refused",
      "Read timed out",
      "Connection timed out",
      "SocketException",
      "NoRouteToHostException",
      "Server returned HTTP response code: 408",
      "Server returned HTTP response code: 502",
      "Server returned HTTP response code: 503",
      "Server returned HTTP response code: 504",
      "SSL peer shut down incorrectly",
      "Received fatal alert: internal_error");
  }
}

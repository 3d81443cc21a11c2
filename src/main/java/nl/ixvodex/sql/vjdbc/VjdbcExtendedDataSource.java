/*
 * Supplies pooled vjdbc connections, using a driver loaded once by class name for the whole class.
 * The constructor passes its settings to the base class, stores the request enhancer factory,
 * initializes the connections, registers the source in DATA_SOURCES and then starts the monitor
 * thread. Native connections are opened with application and host properties and in auto-commit
 * mode. Statements switch auto-commit off before they execute, and closeConnection switches it
 * back on before release. keepAlive posts a connection's uid to the servlet and reads back one
 * filtered serialized reply, rethrowing a returned SQLException.
 */
package nl.ixvodex.sql.vjdbc;

import de.simplicit.vjdbc.VirtualConnection;
import de.simplicit.vjdbc.servlet.RequestEnhancerFactory;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import nl.ixvodex.sql.DefaultExtendedConnection;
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
  private static final Driver DRIVER = SqlUtils.loadDriver(VjdbcExtendedDataSource.class.getClassLoader(), "de.simplicit.vjdbc.VirtualDriver");

  /**
   * When null, no request enhancer property is passed to the driver.
   */
  private final Class<? extends RequestEnhancerFactory> requestEnhancerFactoryClass;

  public VjdbcExtendedDataSource(final UrlUserPassword urlUserPassword,
                                 final String applicationName,
                                 final ServerTime serverTime,
                                 final TableModificationTimes times, final BiFunction<ExtendedConnection, String, String, Exception> logMessage,
                                 final int statementCacheSize,
                                 final boolean metaTable, final boolean largeStringSupported,
                                 final Class<? extends RequestEnhancerFactory> requestEnhancerFactoryClass,
                                 final ExtendedDataSource listener) throws SQLException {
    super(DRIVER, urlUserPassword, applicationName, logMessage, TriFunction.NULL, "Vjdbc", serverTime, times, statementCacheSize, metaTable, largeStringSupported, listener);

    // This is assigned before initConnections, so any connection opened there through
    // createNativeConnection already sees the factory.
    this.requestEnhancerFactoryClass = requestEnhancerFactoryClass;
    initConnections();

    DATA_SOURCES.add(this);
    startMonitorThread();
  }

  protected VjdbcExtendedConnection createExtendedConnection(final NativeConnection connection) throws SQLException {
    return new VjdbcExtendedConnection(this, connection);
  }

  protected Connection createNativeConnection(final long ownerId, final UserPassword userPassword) throws SQLException {
    final Properties info = new Properties();
    CollectionUtils.extend(info, "applicationName", applicationName);
    CollectionUtils.extend(info, "hostName", SystemUtils.HOST_NAME);
    CollectionUtils.extend(info, "keepAlive", "false");
    if (requestEnhancerFactoryClass != null)
      CollectionUtils.extend(info, "vjdbc.servlet.request_enhancer_factory", requestEnhancerFactoryClass.getName());
    userPassword.addTo(info);
    final Connection con = driver.connect(urlUserPassword.getUrl(), info);
    // Auto-commit is forced on here. VjdbcExtendedStatement.beforeExecute turns it off, and
    // closeConnection restores it.
    con.setAutoCommit(true);
    return con;
  }

  @Override
  protected void closeConnection(final DefaultExtendedConnection connection) {
    // If auto-commit cannot be restored, the connection is marked dead. Either way the finally
    // block still hands it to super.closeConnection, because the return inside catch does not skip
    // the finally block.
    try {
      // restore auto-commit before the connection is released
      connection.getNativeConnection().setAutoCommit(true);
    }
    catch (SQLException e) {
      connection.markDead();
      return;
    }
    finally {
      super.closeConnection(connection);
    }
  }

  @Override
  public boolean isBlobInline() {
    return true;
  }


  public String getTypeName() {
    return "vjdbc";
  }

  /**
   * Sends a keep-alive request to the vjdbc servlet for the given connection.
   * Does nothing when the url is not a vjdbc servlet url.
   *
   * @param connection Connection to keep alive.
   */
  public void keepAlive(final Connection connection) throws SQLException {
    // Requires the connection to be in auto-commit mode, as it is between statements.
    assert connection.getAutoCommit();

    final String url = getUrl();
    // Only servlet urls have an HTTP endpoint to ping; for any other url this method does nothing.
    if (!url.startsWith("jdbc:vjdbc:servlet:"))
      return;

    try  {
      final Long uid = ((VirtualConnection)connection).getSink().getConnectionUid().getUID();
      final HttpURLConnection con = (HttpURLConnection)new java.net.URL(url.substring("jdbc:vjdbc:servlet:".length())).openConnection();

      try {
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("vjdbc-method", "keepAlive");
        con.connect();
        final ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream());
        oos.writeLong(uid);
        oos.flush();

        con.connect();
        // The reply is a single serialized object, read under filterResponseClass, so only the
        // classes that filter allows can be instantiated.
        final ObjectInputStream ois = new ObjectInputStream(con.getInputStream());
        ois.setObjectInputFilter(VjdbcExtendedDataSource::filterResponseClass);
        final Object response = ois.readObject();
        // The servlet reports a failure as a serialized SQLException, which is thrown as is.
        if (response instanceof SQLException)
          throw (SQLException)response;
      }
      finally {
        // Runs after success or failure, so the HTTP connection is released in both cases.
        con.disconnect();
      }
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      // Failures that are not SQLExceptions, such as IOException or ClassNotFoundException, are
      // wrapped with their message kept.
      throw new SQLException(e.getMessage(), e);
    }
  }

  /**
   * For arrays, the filter judges the element type. For example, String[][] reduces to String and
   * is allowed because it is in a java. package. Primitives, Throwables and java.* classes are
   * allowed; everything else is rejected. When there is no class to check (such as depth or
   * reference checks), the filter returns UNDECIDED.
   */
  private static ObjectInputFilter.Status filterResponseClass(final ObjectInputFilter.FilterInfo info) {
    Class<?> type = info.serialClass();
    if (type == null)
      return ObjectInputFilter.Status.UNDECIDED;
    while (type.isArray())
      type = type.getComponentType();
    if (type.isPrimitive() || Throwable.class.isAssignableFrom(type) || type.getName().startsWith("java."))
      return ObjectInputFilter.Status.ALLOWED;
    return ObjectInputFilter.Status.REJECTED;
  }

  public boolean isRecoverableThrowable(final Throwable t) {
    // Also treats as recoverable any throwable whose message contains one of these network
    // fragments, in addition to the cases the base class already covers.
    return super.isRecoverableThrowable(t)
           || ExceptionUtils.messageContainsAnyOf(
                t,
                "Connection refused",
                "Read timed out",
                "SocketException"
                , "Received fatal alert: internal_error"
           );
  }
}

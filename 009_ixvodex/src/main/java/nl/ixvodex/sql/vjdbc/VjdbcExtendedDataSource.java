/*
 * Provides a pooled data source that reaches a database through the vjdbc virtual driver, usually
 * over an HTTP servlet, and adapts the generic DefaultExtendedDataSource behaviour to it. The
 * superclass drives connection creation: createNativeConnection builds the vjdbc connect
 * properties, and readMetaData records which backend database sits behind the driver, which
 * getDatabaseType then caches for lookups such as getServerConnectionsInfos. keepAlive and
 * getSchemas talk to the servlet directly with a Java-serialized POST exchange whose replies pass
 * through RESPONSE_FILTER. isRecoverableThrowable classifies HTTP and socket failures by their
 * message text.
 */
package nl.ixvodex.sql.vjdbc;

import de.simplicit.vjdbc.VirtualConnection;
import de.simplicit.vjdbc.VirtualDriver;
import de.simplicit.vjdbc.servlet.RequestEnhancerFactory;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.TriFunction;
import nl.ixvodex.util.io.AutoCloseOnFailure;

public class VjdbcExtendedDataSource extends DefaultExtendedDataSource {
  /**
   * One VirtualDriver instance is shared by every instance of this data source and handed to the
   * superclass as its driver.
   */
  private static final Driver DRIVER;

  static {
    DRIVER = new VirtualDriver();
  }

  private static final Class<?> EMPTY_LIST_CLASS = Collections.emptyList().getClass();
  private static final ObjectInputFilter RESPONSE_FILTER = VjdbcExtendedDataSource::checkResponseClass;

  /**
   * Deserialization filter for servlet replies. Arrays are judged by their innermost component
   * type, so String[] passes because String is in java.lang. Primitives, java.lang types, any
   * Throwable (so an SQLException reply can be rebuilt), ArrayList and the empty-list class are
   * allowed, and everything else is rejected. A null serial class, as when only limits such as
   * depth or array length are being checked, is left undecided.
   */
  private static ObjectInputFilter.Status checkResponseClass(ObjectInputFilter.FilterInfo info) {
    Class<?> type = info.serialClass();
    if (type == null)
      return ObjectInputFilter.Status.UNDECIDED;
    while (type.isArray())
      type = type.getComponentType();
    if (type.isPrimitive() || "java.lang".equals(type.getPackageName()) || Throwable.class.isAssignableFrom(type)
        || type == ArrayList.class || type == EMPTY_LIST_CLASS)
      return ObjectInputFilter.Status.ALLOWED;
    return ObjectInputFilter.Status.REJECTED;
  }

  private final Class<? extends RequestEnhancerFactory> requestEnhancerFactoryClass;
  /**
   * Backend type set from the first metadata read; volatile so threads other than the one that
   * opened the connection see the assigned value.
   */
  private volatile DatabaseType databaseType = null;

  public VjdbcExtendedDataSource(
      UrlUserPassword urlUserPassword,
      String applicationName,
      ServerTime serverTime,
      TableModificationTimes tableModificationTimes,
      BiFunction<ExtendedConnection, String, String, Exception> isRecoveredConnection,
      int maxConnectionCount,
      boolean isInitPropertyEnabled,
      boolean oneNativeConnectionPerThread,
      Class<? extends RequestEnhancerFactory> requestEnhancerFactoryClass,
      ExtendedDataSource parentDataSource) throws SQLException {
    super(
        DRIVER,
        urlUserPassword,
        applicationName,
        isRecoveredConnection,
        TriFunction.alwaysNull(),
        "Vjdbc",
        serverTime,
        tableModificationTimes,
        maxConnectionCount,
        isInitPropertyEnabled,
        oneNativeConnectionPerThread,
        parentDataSource);
    this.requestEnhancerFactoryClass = requestEnhancerFactoryClass;

    // Registers the instance in the shared DATA_SOURCES collection and starts the monitor thread
    // only after every field, including requestEnhancerFactoryClass, has been assigned.
    DATA_SOURCES.add(this);
    startMonitorThread();
  }

  @Override
  protected final VjdbcExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
    return new VjdbcExtendedConnection(this, nativeConnection);
  }

  @Override
  protected final Connection createNativeConnection(
      Timeout timeout,
      UserPassword userPasswordUsed) throws SQLException {
    final Properties properties = new Properties();
    CollectionUtils.extend(properties, "applicationName", applicationName);
    CollectionUtils.extend(properties, "hostName", SystemUtils.HOST_NAME);

    // disable the vjdbc keepAlive feature
    CollectionUtils.extend(properties, "keepAlive", "false");

    // The enhancer factory reaches the vjdbc servlet client by class name only, so the class must
    // be loadable by that name where the driver runs.
    if(requestEnhancerFactoryClass != null)
      CollectionUtils.extend(properties, "vjdbc.servlet.request_enhancer_factory", requestEnhancerFactoryClass.getName());

    final String userName = userPasswordUsed.getUser();
    if (userName != null)
      properties.setProperty("user", getDecoratedUserName(userName));

    final String password = userPasswordUsed.getPassword();
    if (password != null)
      properties.setProperty("password", password);

    final String emailAddress = SystemUtils.getUserEmailAddress();
    // The e-mail property is sent only when the configured URL carries no user and password of its
    // own.
    if (emailAddress != null && urlUserPassword.getUserPassword().isNone())
      CollectionUtils.extend(properties, "email", emailAddress);

    final String schema = urlUserPassword.getSchema();
    if (schema != null)
      CollectionUtils.extend(properties, "schema", schema);

    // init switches auto-commit on before the connection is handed out; keepAlive later asserts
    // that auto-commit is on.
    try (final AutoCloseOnFailure acof = new AutoCloseOnFailure(driverInstance.connect(urlUserPassword.getUrl(), properties))) {
      return acof.markSuccessful(VjdbcExtendedDataSource::init);
    }
  }

  /**
   * Appends the local user's display name after a '$' unless the name already contains a '$' or
   * equals the display name. For example, user "svc" with display name "Ops" becomes "svc$Ops",
   * while "svc$Ops" is returned unchanged.
   */
  private static String getDecoratedUserName(String userName) {
    // If user name has a dollar add nothing
    if (userName.contains("$"))
      return userName;

    final String displayName = SystemUtils.getUserDisplayName();
    if (TextUtils.equals(userName, displayName))
      return userName;

    return userName + '$' + displayName;
  }

  @Override
  public final DatabaseType getDatabaseType() {
    // Reads the volatile once so the null check and the returned value see the same reference.
    final DatabaseType cachedDatabaseType = databaseType;
    if (cachedDatabaseType != null)
      return cachedDatabaseType;

    // On a cache miss a connection is obtained and closed only for its side effect: databaseType
    // is assigned solely in readMetaData, and the field is read after getConnection returns.
    // SQLException is wrapped unchecked because this override declares no checked exceptions.
    try (final ExtendedConnection conn = getConnection()) {
      return databaseType;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected final void readMetaData(DatabaseMetaData dmd) throws SQLException {
    super.readMetaData(dmd);

    // The superclass read must already have filled databaseProductVersion; the assertion checks
    // that ordering when assertions are enabled.
    assert databaseProductVersion != null;
    databaseType = getDatabaseType(dmd.getDatabaseProductName());
  }

  /**
   * Derby and Firebird are matched by prefix, the other product names must match exactly. Any
   * other name throws, which makes readMetaData, and so connection setup, fail.
   */
  private static DatabaseType getDatabaseType(String databaceProductName) {
    if (databaceProductName.startsWith("Apache Derby"))
      return DatabaseType.DERBY;
    if (databaceProductName.startsWith("Firebird"))
      return DatabaseType.FIREBIRD;
    if (databaceProductName.equals("HSQL Database Engine"))
      return DatabaseType.HSQLDB;
    if (databaceProductName.equals("Oracle"))
      return DatabaseType.ORACLE;
    if (databaceProductName.equals("PostgreSQL"))
      return DatabaseType.POSTGRESQL;
    if (databaceProductName.equals("Microsoft SQL Server"))
      return DatabaseType.MSSQL;

    throw new RuntimeException("Unsupported database " + databaceProductName);
  }

  private static void init(Connection connection) throws SQLException {
    connection.setAutoCommit(true);
  }

  @Override
  public final boolean isBlobInline() {
    return true;
  }

  @Override
  public final void keepAlive(Connection con) throws SQLException {
    assert con.getAutoCommit();
    final String url = getUrl();
    // Only servlet URLs get a keep-alive; with other vjdbc transports the method returns without
    // contacting anything.
    if (!url.startsWith("jdbc:vjdbc:servlet:"))
      return;

    try {
      final VirtualConnection vjdbcCon = (VirtualConnection) con;
      // The vjdbc connection UID identifies the server-side connection to refresh. The servlet URL
      // is the JDBC URL with the "jdbc:vjdbc:servlet:" prefix removed.
      final Long vjdbcConId = vjdbcCon.getSink().getConnectionUid().getUID();
      final URL servletUrl = new URL(url.substring("jdbc:vjdbc:servlet:".length()));
      final HttpURLConnection servletConnection = (HttpURLConnection) servletUrl.openConnection();
      try {
        servletConnection.setDoOutput(true);
        servletConnection.setDoInput(true);
        servletConnection.setRequestMethod("POST");
        // The vjdbc-method header selects the servlet operation, and the request body is just the
        // UID written as a serialized long.
        servletConnection.setRequestProperty("vjdbc-method", "keepAlive");
        servletConnection.connect();
        final ObjectOutputStream oos = ObjectUtils.ignoreCloseable(new ObjectOutputStream(servletConnection.getOutputStream()));
        oos.writeLong(vjdbcConId);
        oos.flush();
        servletConnection.connect();
        final ObjectInputStream ois = ObjectUtils.ignoreCloseable(new ObjectInputStream(servletConnection.getInputStream()));
        ois.setObjectInputFilter(RESPONSE_FILTER);
        // An SQLException raised on the server is rethrown as is; any other reply object is
        // ignored.
        Object resp = ois.readObject();
        if (resp instanceof SQLException)
          throw (SQLException) resp;
      } finally {
        // disconnect runs in finally so the HTTP connection is released whether the exchange
        // succeeded or failed.
        servletConnection.disconnect();
      }
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      // Any non-SQL failure, such as an I/O error, a failed cast or a class the filter rejects, is
      // wrapped in an SQLException that keeps the cause.
      throw new SQLException(e.getMessage(), e);
    }
  }

  @Override
  public final boolean isRecoverableThrowable(Throwable e) {
    if (super.isRecoverableThrowable(e))
      return true;

    // vjdbc with servlet uses http.
    // All kind of http communication errors will occur here.

    if (oneNativeConnectionSuccessfullyCreated && ExceptionUtils.messageContains(e, "Server returned HTTP response code: 400"))
      return true;

    // This check and the HTTP 400 check above it count as recoverable only once at least one
    // native connection has been created; before that, neither text appears in the list below, so
    // such failures are not treated as recoverable.
    if (oneNativeConnectionSuccessfullyCreated && ExceptionUtils.messageContains(e, "UnknownHostException"))
      return true;

    // Any other throwable is recoverable when its message contains one of these texts: connection,
    // timeout, socket, gateway or TLS failures.
    return ExceptionUtils.messageContainsAnyOf(e,
        "Connection refused",
        "Read timed out",
        "Connection timed out",
        "SocketException",
        "NoRouteToHostException",
        "connection abort",
        "Server returned HTTP response code: 408",
        "Server returned HTTP response code: 502",
        "Server returned HTTP response code: 503",
        "Server returned HTTP response code: 504",
        "SSL peer shut down incorrectly",
        "Received fatal alert: internal_error");
  }

  // Some SQLExceptions must be handled as UnknownHostException
  @Override
  protected final boolean isUnknownHostException(SQLException e) {
    // Matches the fully qualified exception name anywhere in the message before falling back to
    // the superclass test.
    if (ExceptionUtils.messageContains(e, "java.net.UnknownHostException")) return true;
    return super.isUnknownHostException(e);
  }

  @Override
  public final ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
    final ServerConnectionInfos result;
    // Resolving the type may open a connection on first use.
    final DatabaseType databaseType = getDatabaseType();

    switch (databaseType) {
      case FIREBIRD:
      case DERBY:
      case HSQLDB:
        // No server connection info is gathered for these backends; callers receive null.
        result = null;
        break;
      case POSTGRESQL:
        result = PostgreSqlExtendedDataSource.getServerConnectionInfos(this);
        break;
      case ORACLE:
        result = OracleExtendedDataSource.getServerConnectionInfos(this);
        break;
      case MSSQL:
        result = SqlServerExtendedDataSource.getServerConnectionInfos(this);
        break;
      default:
        // Reached only if DatabaseType has a constant not handled above.
        throw new IncompatibleClassChangeError();
    }

    return result;
  }

  /**
   * Lists schemas from the servlet without opening a JDBC connection. url must start with
   * "jdbc:vjdbc:servlet:" because that many leading characters are cut off to form the HTTP URL.
   * Unlike keepAlive, no request body is written.
   */
  public static String[] getSchemas(String url) throws SQLException {
    try {
      final URL servletUrl = new URL(url.substring("jdbc:vjdbc:servlet:".length()));
      final HttpURLConnection servletConnection = (HttpURLConnection) servletUrl.openConnection();
      try {
        servletConnection.setDoOutput(true);
        servletConnection.setDoInput(true);
        servletConnection.setRequestMethod("POST");
        servletConnection.setRequestProperty("vjdbc-method", "getFewsSchemas");
        servletConnection.connect();
        final ObjectInputStream ois = ObjectUtils.ignoreCloseable(new ObjectInputStream(servletConnection.getInputStream()));
        ois.setObjectInputFilter(RESPONSE_FILTER);
        Object resp = ois.readObject();
        if (resp instanceof SQLException)
          throw (SQLException) resp;
        // A reply that is neither an SQLException nor a String[] fails this cast, and the catch
        // below turns that into an SQLException.
        return (String[]) resp;
      } finally {
        servletConnection.disconnect();
      }
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SQLException(e.getMessage(), e);
    }
  }
}

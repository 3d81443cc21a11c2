/*
 * Oracle data source that opens native connections through the shared driver, tags each session
 * with OS user, machine and program names plus a connect timeout, and turns connect timeouts,
 * unknown hosts and connection resets into SQLRecoverableException. The error classifiers match
 * ORA codes and message text so the base class can tell fatal, recoverable, interrupted,
 * constraint and login failures apart. getServerConnectionsInfos reads v$parameter and v$session
 * into ServerConnectionInfo objects. The constructor stores osUser and hostName before
 * initConnections, because creating connections reads both.
 */
package nl.ixvodex.sql.oracle;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.Properties;

import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;

import oracle.jdbc.driver.OracleConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OracleExtendedDataSource extends DefaultExtendedDataSource {
  private static final Logger log = LogManager.getLogger();
  private static final Driver DRIVER = SqlUtils.loadDriver(OracleExtendedDataSource.class.getClassLoader(), "oracle.jdbc.OracleDriver");
  /**
   * Accepted timestamps run from the start of year -4712 up to 1000 below the start of year 10000,
   * keeping the upper bound inside year 9999.
   */
  private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(-4712, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);
  private final String osUser;
  private final String hostName;

  public OracleExtendedDataSource(UrlUserPassword urlUserPassword, String applicationName, String osUser, String hostName, ServerTime serverTime, TableModificationTimes tableModificationTimes,
                                  BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor, TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> exceptionFactory,
                                  int connectionCount, boolean drawConnection, boolean mySql, boolean monitor, ExtendedDataSource defaultDataSource) throws SQLException {
    super(DRIVER, urlUserPassword, applicationName, sqlPreprocessor, exceptionFactory, "Oracle", serverTime, tableModificationTimes, connectionCount, drawConnection, mySql, defaultDataSource);
    this.osUser = osUser;
    this.hostName = hostName;
    // Must follow the field assignments above, since createNativeConnection reads osUser and
    // hostName while the pool is filled.
    initConnections();
    if (monitor)
      startMonitorThread();

    // Registration comes last, once the pool is open and monitoring has started.
    DATA_SOURCES.add(this);
  }

  @Override public String toNativeSql(String sql) throws Exception {
    return OracleSqlPreprocessor.INSTANCE.apply(sql);
  }

  @Override protected Connection createNativeConnection(long timeout, UserPassword userPassword) throws SQLException {
    try {
      Properties info = new Properties();
      if (osUser != null)
        info.setProperty("v$session.osuser", TextUtils.leftUtf(osUser.replaceAll("[()]", ""), 30));
      if (!"unknown".equals(hostName))
        info.setProperty("v$session.machine", SystemUtils.HOST_NAME);
      if (applicationName != null)
        info.setProperty("v$session.program", applicationName);
      userPassword.addTo(info);
      // The timeout argument is passed through as a decimal string, for example 5000 becomes
      // "5000".
      info.setProperty("oracle.net.CONNECT_TIMEOUT", Long.toString(timeout));
      OracleConnection oracleConnection = (OracleConnection) DRIVER.connect(getUrl(), info);
      assert oracleConnection.getAutoCommit();
      // The driver fetches up to 1000 rows per round trip instead of its default.
      oracleConnection.setDefaultRowPrefetch(1000);
      return oracleConnection;
    } catch (SQLException e) {
      if (ExceptionUtils.messageContains(e, "Socket read timed out"))
        throw new SQLRecoverableException(e);
      if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException)
        throw new SQLRecoverableException(e);
      Throwable cause = ExceptionUtils.getDeepestCause(e);
      if (cause instanceof SocketException)
        if (cause.getMessage() != null && cause.getMessage().contains("Connection reset"))
          throw new SQLRecoverableException(e);
      throw e;
    }
  }

  @Override protected OracleExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
    return new OracleExtendedConnection(this, nativeConnection);
  }

  @Override public Period getSupportedTimeStampPeriod() {
    return SUPPORTED_TIMESTAMP_PERIOD;
  }

  @Override public String getTypeName() {
    return "Oracle";
  }

  @Override public void keepAlive(Connection nativeConnection) throws SQLException {
    assert nativeConnection.getAutoCommit();
    // A minimal round trip on the connection; try-with-resources closes both the result set and
    // the statement even if the query fails.
    try (Statement statement = nativeConnection.createStatement();
         ResultSet rs = statement.executeQuery("SELECT 1 FROM DUAL")) {
      rs.next();
    }
  }

  @Override public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
    try {
      // The server's connection limit is taken from the processes parameter; getInt and parse run
      // on this data source.
      int maxConnections = getInt("SELECT value FROM v$parameter WHERE name = 'processes'");
      // Each v$session row is mapped to one ServerConnectionInfo by parseServerConnectionInfo.
      ServerConnectionInfo[] connections = parse("SELECT program, machine, user, osuser, logon_time, wait_time, seconds_in_wait, lockwait, status FROM v$session",
          rs -> ((ExtendedResultSet) rs).toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo((ExtendedResultSet) rs)));
      return new ServerConnectionInfos(connections, maxConnections);
    } catch (SQLException e) {
      // An ORA-00942 failure is replaced by a message naming the grant and this source's label or
      // URL; other failures propagate as they are.
      if (e.getMessage() != null && e.getMessage().contains("ORA-00942"))
        throw new SQLException("GRANT SELECT ON v_$parameter TO " + urlUserPassword.getLabelOrUrl() + " missing");
      else throw e;
    }
  }

  private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet resultSet) throws SQLException {
    long creationTimeStamp = resultSet.getTimeStampAsMillis("logon_time");
    String applicationName = resultSet.getString("program");
    String applicationHost = resultSet.getString("machine");
    String userName = resultSet.getString("user");
    String userHost = resultSet.getString("osUser");
    double waitSeconds = resultSet.getDouble("wait_time");
    double secondsInWaitSeconds = resultSet.getDouble("seconds_in_wait");
    // Wait time is only counted while wait_time is 0: with wait_time 0 and seconds_in_wait 2.5 the
    // result is 2500 ms, while any nonzero wait_time gives 0.
    long waitMillis = waitSeconds != 0 ? 0 : (long) (secondsInWaitSeconds * 1000);
    // The fields this query does not supply are filled with null and "unknown".
    return new ServerConnectionInfo(creationTimeStamp, applicationHost, null, applicationName, userName, userHost, waitMillis, getState(resultSet), "unknown");
  }

  private static ServerConnectionInfo.State getState(ExtendedResultSet resultSet) throws SQLException {
    // A lock wait takes precedence, so an INACTIVE session with lockwait set still counts as
    // LOCKED.
    if (resultSet.getString("lockwait") != null)
      return ServerConnectionInfo.State.LOCKED;
    if (TextUtils.equals(resultSet.getString("status"), "INACTIVE"))
      return ServerConnectionInfo.State.IDLE;
    // Any other status, null included, maps to ACTIVE.
    return ServerConnectionInfo.State.ACTIVE;
  }

  @Override protected boolean isFatalException(Exception e) {
    // A match on any one of these message substrings marks the exception as fatal.
    return ExceptionUtils.messageContainsAnyOf(e,
        "ORA-01017", // invalid username/password; logon denied
        "ORA-01691", // unable to extend lob segment
        "ORA-01536", // space quota exceeded in tablespace
        "ORA-28001", // the password has expired
        "ORA-01654", // unable to extend index
        "ORA-00904 ", // invalid identifier
        "ORA-12526", // "TNS:listener: all appropriate instances are in restricted mode",
        "ORA-01092" // ORACLE instance terminated. Disconnection forced
    );
  }

  @Override protected boolean isRecoverableThrowable(Throwable throwable) {
    // The base class checks first; this method only adds Oracle-specific message texts.
    if (super.isRecoverableThrowable(throwable))
      return true;
    //noinspection RedundantIfStatement
    if (ExceptionUtils.messageContainsAnyOf(throwable, "CryptoAPI failure", "Connection reset", "Socket read timed out", "Operation interrupted", "ORA-01089", "ORA-12505", "ORA-01013"))
      return true;
    // Connection refused only counts as recoverable once at least one native connection has been
    // created successfully, so a refusal on the very first connect is not treated as recoverable.
    if (ExceptionUtils.messageContains(throwable, "Connection refused") && oneNativeConnectionSuccessfullyCreated)
      return true;

    return false;
  }

  @Override public boolean isInterruptedException(Exception e) {
    if (super.isInterruptedException(e))
      return true;
    // Besides the base check, an Oracle message containing Operation interrupted also counts as an
    // interruption.
    return ExceptionUtils.messageContains(e, "Operation interrupted");
  }

  @Override protected boolean isUniqueConstraintViolation(SQLException e) {
    return ExceptionUtils.messageContains(e, "ORA-00001");
  }

  @Override protected boolean isForeignKeyConstraintViolation(SQLException e) {
    return ExceptionUtils.messageContainsAnyOf(e, "ORA-02292" /*integrity constraint violated - child record found*/, "ORA-02291" /*integrity constraint violated - parent key not found*/);
  }

  @Override protected boolean isUserPasswordException(SQLException e) {
    // The same ORA-01017 code is also in the fatal list, so a login failure is both fatal and a
    // user/password exception.
    return ExceptionUtils.messageContains(e, "ORA-01017");
  }

}

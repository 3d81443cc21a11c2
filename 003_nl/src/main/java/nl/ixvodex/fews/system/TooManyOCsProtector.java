/*
 * Checks the database sessions for operator clients. The constructor wraps the data source, counts
 * forecasting shells, queries the server's connection list once and logs connections that have
 * been waiting for a long time. If that query fails, serverConnectionInfos stays null and both
 * public checks do nothing. validateNumberOfConnectedOCs hands the snapshot to
 * ServerConnectionsValidator. validateCurrentUserNotAlreadyConnected returns either a warning
 * question or null.
 */
package nl.ixvodex.fews.system;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.ServerConnectionsValidator;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedDatasourceWrapper;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TooManyOCsProtector {
	private final static Logger log = LogManager.getLogger();
	private final ExtendedDataSource dataSource;
	private ServerConnectionInfos serverConnectionInfos = null;
	private int forecastingShellCount = 0;

	public TooManyOCsProtector(ExtendedDataSource dataSource) {
		// An old PostgreSQL version is only logged; construction goes on.
		if (dataSource instanceof PostgreSqlExtendedDataSource && !dataSource.hasAtLeastVersion(9, 3))
			log.error("This system is not correctly upgraded to FEWS 2015.02. PostgreSql " + dataSource.getDatabaseProductVersion() + " is no longer supported. PostgreSql 9.3 or higher is required.");

		// The anonymous subclass overrides only getLocal, which returns the unwrapped source
		// passed to the constructor.
		this.dataSource = new ExtendedDatasourceWrapper(dataSource) {
			@Override
			public ExtendedDataSource getLocal() {
				return dataSource;
			}
		};
		// Computed before the connection query and kept, even when that query fails later.
		forecastingShellCount = ServerConnectionsValidator.determineForecastingShellCount(this.dataSource);
		try {
			serverConnectionInfos = dataSource.getServerConnectionsInfos();
			logDeadConnections();

		} catch (SQLException e) {
			// The message is checked for null first, so a SQLException without a message goes to
			// the generic branch.
			if (e.getMessage() != null && e.getMessage().contains("GRANT SELECT ON")) {
				log.error("Missing grant on v_$parameter or v_$session. This could mean the tbs_user_creation.sql was executed without the required privileges, skip check for maximum number of connected operator clients");
			} else {
				log.error("Failed to query number of connected operator clients, skip \"too many connected\" check:" + e.getMessage());
			}
		}
	}

	public void validateNumberOfConnectedOCs() throws Exception {
		if (serverConnectionInfos == null)
			return;
		new ServerConnectionsValidator(dataSource, serverConnectionInfos, forecastingShellCount).validateConnections();
	}

	/**
	 * Returns null when there is no snapshot or no other session. Otherwise it returns a question
	 * for the user, worded by how many host names the matching sessions report.
	 */
	public String validateCurrentUserNotAlreadyConnected() {
		if (serverConnectionInfos == null)
			return null;

		final String catalog = FewsSqlUtils.tryGetCatalog(dataSource);
		final ServerConnectionInfos serverInfos =
				serverConnectionInfos.forApplication(ClientType.OC.getName())
				                     .forOsUser(SystemUtils.getUserDisplayName())
				                     .forCatalog(catalog);

		// This process's own connections also appear in the list. Example: with 3 own connections,
		// 3 matching sessions give null and 4 give a warning.
		if (serverInfos.size() <= dataSource.getConnectionCount())
			return null; // no other sessions

		String[] hostNames = serverInfos.getHostNames();
		if (hostNames.length > 1) {
			// Only the other hosts are named, so the current host is dropped from the list.
			String[] otherHostNames = Clasz.strings.newArrayFromWhere(hostNames, hostName -> !hostName.equals(SystemUtils.HOST_NAME));
			return "There is already an OC running for user " + SystemUtils.getUserDisplayName() + " on another PC " + TextUtils.join(otherHostNames, ';') + ", are you sure you want to continue";
		} else if (hostNames.length == 1) {
			// A single reported host is described as this PC.
			return "There is already an OC running for user " + SystemUtils.getUserDisplayName() + " on this PC, are you sure you want to continue";
		} else {
			return "There is already an OC running for user " + SystemUtils.getUserDisplayName() + ", are you sure you want to continue";
		}
	}

	private void logDeadConnections() {
		if (serverConnectionInfos == null)
			return;
		int count = serverConnectionInfos.size();
		for (int i = 0; i < count; i++)
			logDeadConnection(serverConnectionInfos.get(i));
	}

	private static void logDeadConnection(ServerConnectionInfo serverInfo) {
		// Connections waiting less than 120000 ms, which is two minutes, are ignored. States other
		// than LOCKED and IDLE are never logged.
		if (serverInfo.getCurrentWaitMillis() < 120000)
			return;

		if (serverInfo.getState() == ServerConnectionInfo.State.LOCKED) {
			// FEWS connections are logged at error level for LOCKED and warn level for IDLE.
			// Connections of other applications are logged only at info level.
			if (FewsSqlUtils.isFewsApplication(serverInfo.getApplicationName()))
				log.error("Locked database connection detected " + serverInfo);
			else
				log.info("Locked database connection detected " + serverInfo);
		} else if (serverInfo.getState() == ServerConnectionInfo.State.IDLE) {
			if (FewsSqlUtils.isFewsApplication(serverInfo.getApplicationName()))
				log.warn("Inactive database connection detected " + serverInfo);
			else
				log.info("Inactive database connection detected " + serverInfo);
		}
	}
}

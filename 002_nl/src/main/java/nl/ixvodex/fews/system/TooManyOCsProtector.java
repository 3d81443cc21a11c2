/*
 * Checks, when constructed, whether the central database server has room for another operator
 * client of the application kind named by ClientType.OC, and whether the current OS user already
 * runs one. The constructor warns about PostgreSQL below 9.3 and counts the ForecastingShells rows
 * for this mcId. It then takes one snapshot of the server's connection list and logs connections
 * that have waited too long. Both public checks read only that snapshot and do nothing when it
 * could not be fetched. Every client is assumed to hold getConnectionCount() connections, so
 * connection totals are divided by that count to get client counts.
 */
package nl.ixvodex.fews.system;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class TooManyOCsProtector {
	private static final Logger log = Logger.getLogger(TooManyOCsProtector.class);

	private final ExtendedDataSource dataSource;
	/**
	 * Stays null when the constructor's query fails, which disables both validation methods.
	 */
	private ServerConnectionInfos serverConnectionInfos = null;
	/**
	 * Falls back to 0 on query failure, which reserves no connections for forecasting shells.
	 */
	private int forecastingShellCount = 0;

	public TooManyOCsProtector(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;

		if (dataSource instanceof PostgreSqlExtendedDataSource && !dataSource.hasAtLeastVersion(9, 3)) {
			log.error("This system is not correctly upgraded to FEWS "
					+ "2015.02. PostgreSql " + dataSource.getDatabaseProductVersion()
					+ " is no longer supported. PostgreSql 9.3 or higher is required.");
		}

		initForecastingShellCount();
		try {
			serverConnectionInfos = dataSource.getServerConnectionsInfos();
			logDeadConnections();
		} catch (SQLException e) {
			// A missing grant and any other SQL failure are only logged, so construction still
			// succeeds.
			if (e.getMessage() != null && e.getMessage().contains("GRANT SELECT ON"))
				log.error("Missing grant on v_$parameter or v_$session. Central database is not upgraded to 2014.01, skip check for maximum number of connected operator clients");
			else
				log.error("Failed to query number of connected operator clients, skip \"too many connected\" check:" + e.getMessage());

		}
	}

	/**
	 * Throws only after all figures are logged. Example with 2 connections per client, a maximum
	 * of 500, 150 in use, 40 of them OC and 20 FS, and 12 shells: nonFews = 150 - (20+10)*2 = 90,
	 * which is padded to 100. The safe OC limit is 500 - 24 - 100 = 376, and 40 is below it.
	 * Available connections are 500 - (150 - 2) = 352.
	 */
	public void validateNumberOfConnectedOCs() throws Exception {
		if (serverConnectionInfos == null) return;
		ServerConnectionInfos ocConnectionInfos = serverConnectionInfos.forApplication(ClientType.OC.getName());
		int totalConnectedOCs = ocConnectionInfos.size() / dataSource.getConnectionCount();
		int totalConnectedFSs = serverConnectionInfos.forApplication(ClientType.FS.getName()).size() / dataSource.getConnectionCount();
		// This process's own connections are in the snapshot, so they are added back to the free
		// count.
		int availableConnectionCount = serverConnectionInfos.getMaxConnectionCount() - (serverConnectionInfos.size() - dataSource.getConnectionCount());
		String[] connectedOCUsers = ocConnectionInfos.getOsUserNames(dataSource.getConnectionCount());
		String[] connectedOCUserSessions = ocConnectionInfos.getOsUserNames(2 * dataSource.getConnectionCount());
		int nonFewsConnectionCount = serverConnectionInfos.size() - (totalConnectedOCs + totalConnectedFSs) * dataSource.getConnectionCount();
		// At least 100 connections are kept free for non-application use, and 100 more than that
		// count once it reaches 100.
		int nonFewsSafeConnectionCount = nonFewsConnectionCount < 100 ? 100 : nonFewsConnectionCount + 100;
		int safeOcConnectionCount = serverConnectionInfos.getMaxConnectionCount() - forecastingShellCount * dataSource.getConnectionCount() - nonFewsSafeConnectionCount;
		boolean thereAreTooManyOCs = ocConnectionInfos.size() > safeOcConnectionCount;

		log.info("Number of database connections (n/max) : " + serverConnectionInfos.size() + '/' + serverConnectionInfos.getMaxConnectionCount());
		int totalSafeOCs = safeOcConnectionCount / dataSource.getConnectionCount();
		log.info("Number of connected OCs (n/max) : " + totalConnectedOCs + '/' + totalSafeOCs);
		if (totalConnectedFSs <= forecastingShellCount)
			log.info("Number of connected FSSs (n/max) : " + totalConnectedFSs + '/' + forecastingShellCount);
		else
			log.info("Number of connected FSSs : " + totalConnectedFSs);
		log.info("Number of service connections:" + nonFewsConnectionCount);
		if (connectedOCUsers.length > 0)
			log.info("Users connected: " + TextUtils.join(connectedOCUsers, ';'));
		if (connectedOCUserSessions.length > 0)
			log.info("Users connected twice: " + TextUtils.join(connectedOCUserSessions, ';'));

		if (thereAreTooManyOCs)
			throw new Exception("Too many connected OCs");

		boolean tooLittleConnectionsLeft = availableConnectionCount < 10;
		if (tooLittleConnectionsLeft)
			throw new Exception("Maximum number of database server connections (almost) reached");
	}

	private void initForecastingShellCount() {
		assert !dataSource.isEmbedded();
		try {
			String mcId = FewsSqlUtils.getMcId(dataSource);
			forecastingShellCount = dataSource.getInt("SELECT COUNT (1) FROM ForecastingShells WHERE mcId=?", statement ->
					statement.setString("mcId", mcId));
		} catch (SQLException e) {
			forecastingShellCount = 0;
			log.error("Failed to query the number forecasting shells", e);
		}
	}

	/**
	 * Returns null when there is nothing to warn about, otherwise a question for the user. Because
	 * this process's own connections are in the snapshot, another OC is assumed only when the user
	 * holds more than one client's worth of connections.
	 */
	public String validateCurrentUserNotAlreadyConnected() {
		if (serverConnectionInfos == null)
			return null;

		ServerConnectionInfos ocConnectionInfos = serverConnectionInfos.forApplication(ClientType.OC.getName()).forOsUser(SystemUtils.getUserDisplayName());
		boolean currentUserAlreadyConnected = ocConnectionInfos.size() > dataSource.getConnectionCount();
		if (!currentUserAlreadyConnected)
			return null;

		String[] hostNames = ocConnectionInfos.getHostNames();
		if (hostNames.length > 1) {
			// The local host name is dropped so the message lists only the other machines.
			String[] remoteHostNames = Clasz.strings.newArrayFromWhere(hostNames, hostName -> !hostName.equals(SystemUtils.HOST_NAME));
			return "There is already an OC running for user " + SystemUtils.getUserDisplayName()
					+ " on another PC " + TextUtils.join(remoteHostNames, ';')
					+ ", are you sure you want to continue";
		} else if (hostNames.length == 1) {
			return "There is already an OC running for user " + SystemUtils.getUserDisplayName()
					+ " on this PC, are you sure you want to continue";
		} else {
			return "There is already an OC running for user " + SystemUtils.getUserDisplayName()
					+ ", are you sure you want to continue";
		}
	}

	private void logDeadConnections() {
		if (serverConnectionInfos == null) return;
		for (int i = 0, size = serverConnectionInfos.size(); i < size; i++)
			logDeadConnection(serverConnectionInfos.get(i));
	}

	private static final long THRESHOLD_MILLIS = 120000;

	/**
	 * Only connections waiting at least two minutes are reported. Locked ones are logged as errors
	 * and idle ones as warnings when the application name is recognised by isFewsApplication, and
	 * as info otherwise; other states are not logged.
	 */
	private static void logDeadConnection(ServerConnectionInfo info) {
		if (info.getCurrentWaitMillis() < THRESHOLD_MILLIS) return;

		if (info.getState() == ServerConnectionInfo.State.LOCKED) {
			if (FewsSqlUtils.isFewsApplication(info.getApplicationName()))
				log.error("Locked database connection detected " + info);
			else
				log.info("Locked database connection detected " + info);
		} else if (info.getState() == ServerConnectionInfo.State.IDLE)
			if (FewsSqlUtils.isFewsApplication(info.getApplicationName()))
				log.warn("Inactive database connection detected " + info);
			else
				log.info("Inactive database connection detected " + info);
	}
}

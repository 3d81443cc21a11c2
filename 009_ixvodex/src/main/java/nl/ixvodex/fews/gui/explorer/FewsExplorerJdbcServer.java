/*
 * Starts an embedded VJDBC server over RMI that hands out connections from the data store's data
 * source under the id FewsDatabase. setDataStore must be called before start. start configures
 * VJDBC once, then tries registry ports from the start of the range upward and keeps the first one
 * that exports. getPort then reports the port that was bound.
 */
package nl.ixvodex.fews.gui.explorer;

import de.simplicit.vjdbc.server.config.ConfigurationException;
import de.simplicit.vjdbc.server.config.ConnectionConfiguration;
import de.simplicit.vjdbc.server.config.OcctConfiguration;
import de.simplicit.vjdbc.server.config.RmiConfiguration;
import de.simplicit.vjdbc.server.config.VJdbcConfiguration;
import de.simplicit.vjdbc.server.rmi.ConnectionServer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.ExportException;

import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.sql.ExtendedDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorerJdbcServer {
	private static final Logger log = LogManager.getLogger();

	private ExtendedDataSource dataSource;
	private DataStore dataStore;
	/**
	 * By default the range is the single port 2000, so only one attempt is made.
	 */
	private int startJdbcPort = 2000;
	private int endJdbcPort = 2000;
	/**
	 * Stays -1 until start is called.
	 */
	private int port = -1;

	public void setDataStore(DataStore dataStore) {
		dataSource = dataStore.getDataSource();
		this.dataStore = dataStore;
	}

	public void start() throws JdbcServerException {
		if (dataStore == null) throw new IllegalStateException("dataStore == null");

		port = startJdbcPort;
		VJdbcConfiguration config = new VJdbcConfiguration();
		RmiConfiguration rmi;
		try {
			FewsTableModificationTimes.setFetchWhenEmbedded(true);
			ConnectionConfiguration connection = new ConnectionConfiguration();
			// The data source is handed to the driver through static state before the driver is
			// registered as the connection factory.
			FewsDatabaseDriver.setDataSource(dataSource);
			connection.setConnectionFactory(FewsDatabaseDriver.INSTANCE);
			connection.setId("FewsDatabase");
			connection.setConnectionPooling(false);
			config.addConnection(connection);
			rmi = new RmiConfiguration();
			rmi.setRegistryPort(port);
			config.setRmiConfiguration(rmi);
			OcctConfiguration occt = new OcctConfiguration();
			// 1000 * 60 * 60 * 24 * 10 = 864,000,000 ms, which is used for both the checking
			// period and the timeout.
			long tenDays = 1l * 1000 * 60 * 60 * 24 * 10; // 10 days timeout
			occt.setCheckingPeriodInMillis(tenDays);
			occt.setTimeoutInMillis(tenDays);
			config.setOcctConfiguration(occt);
			VJdbcConfiguration.init(config);
		} catch (ConfigurationException e) {
			throw new JdbcServerException("Error while starting VJdbc server", e);
		}

		// An ExportException moves the server to the next port. For example, with a range of
		// 2000..2002 and port 2000 taken, the server binds 2001. Failing on the last port in the
		// range, or any other error, ends the loop with an exception.
		while (true) {
			try {
				new ConnectionServer().serve();
			} catch (ExportException e) {
				if(port == endJdbcPort)
					throw new JdbcServerException("Can not start VJDBC: No free port in range " + startJdbcPort + ".." + endJdbcPort);
				port++;
				rmi.setRegistryPort(port);
				continue;
			} catch (Exception e) {
				throw new JdbcServerException("Error while starting VJdbc server", e);
			}
			break;
		}
		String host;
		try {
			// The host is used only in the log message, and it falls back to localhost when the
			// local address cannot be resolved.
			host = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			host = "localhost";
		}
		log.info("JDBC server started at " + host + ":" + port);
	}

	public void setPortRange(int startJdbcPort, int endJdbcPort) {
		this.startJdbcPort = startJdbcPort;
		this.endJdbcPort = endJdbcPort;
	}

	public int getPort() {
		return port;
	}

	public final class JdbcServerException extends Exception {
		public JdbcServerException(String message) {
			super(message);
		}

		public JdbcServerException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}

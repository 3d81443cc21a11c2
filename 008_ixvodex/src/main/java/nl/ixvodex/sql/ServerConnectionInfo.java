/*
 * Immutable snapshot of one server-side session: creation time, host, catalog, application,
 * database and OS user names, current state, last SQL and current wait time. toString renders
 * every field except the catalog. It labels the duration "inactive for" when the state is IDLE and
 * "waiting for" otherwise.
 */
package nl.ixvodex.sql;

import java.util.Date;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;

@SuppressWarnings("WeakerAccess")
public class ServerConnectionInfo {

	/**
	 * Clasz handle for this type, obtained once through Clasz.get.
	 */
	public static final Clasz<ServerConnectionInfo> clasz = Clasz.get(ServerConnectionInfo.class);
	/**
	 * Milliseconds since the epoch; toString shows it through java.util.Date.
	 */
	private final long creationTime;
	private final String hostName;
	private final String catalog;
	private final String applicationName;
	private final String userName;
	private final String osUserName;
	/**
	 * Rendered by DateUtils.formatTimeSpanMillis, and its label in toString depends on whether
	 * state is IDLE.
	 */
	private final long currentWaitMillis;
	private final State state;
	private final String lastSql;

	public ServerConnectionInfo(final long creationTime, final String hostName, final String catalog, final String applicationName, final String userName, final String osUserName,
			final long currentWaitMillis, final State state, final String lastSql) {
		this.creationTime = creationTime;
		this.hostName = hostName;
		this.catalog = catalog;
		this.applicationName = applicationName;
		this.userName = userName;
		this.osUserName = osUserName;
		this.currentWaitMillis = currentWaitMillis;
		this.state = state;
		this.lastSql = lastSql;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getHostName() {
		return hostName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getUserName() {
		return userName;
	}

	public String getOsUserName() {
		return osUserName;
	}

	public long getCurrentWaitMillis() {
		return currentWaitMillis;
	}

	public State getState() {
		return state;
	}

	public String getLastSql() {
		return lastSql;
	}

	@Override
	public String toString() {
		return "creation time:" + new Date(creationTime) + ", host name:'" + hostName + "', application name:'" + applicationName
				+ "', user name='" + userName + "', os user name='" + osUserName + "', state='" + state + "', lastSql='" + lastSql + "'"
				+ (state == State.IDLE ? ", inactive for=" : ", waiting for=") + DateUtils.formatTimeSpanMillis(currentWaitMillis);
	}
}

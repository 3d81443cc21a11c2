/*
 * Immutable snapshot of one server-side connection: when it was created, which host, application
 * and users opened it, its State, its last SQL and how long it has been waiting or inactive.
 * toString combines all of these into one line.
 */
package nl.ixvodex.sql;

import java.util.Date;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;

public class ServerConnectionInfo {

    public static final Clasz<ServerConnectionInfo> clasz = Clasz.get(ServerConnectionInfo.class);

    /**
     * Milliseconds, because toString passes the value to java.util.Date.
     */
    private final long creationTime;
    private final String hostName;
    private final String applicationName;
    private final String userName;
    private final String osUserName;
    /**
     * Shown as inactive time when state is IDLE, and as waiting time for any other state,
     * including null.
     */
    private final long currentWaitMillis;
    private final State state;
    private final String lastSql;

    public ServerConnectionInfo(final long creationTime, final String hostName, final String applicationName, final String userName, final String osUserName,
                                final long currentWaitMillis, final State state, final String lastSql) {
        this.creationTime = creationTime;
        this.hostName = hostName;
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

    @Override public String toString() {
        // Fields are concatenated directly, so a null text field prints as the word null instead
        // of failing.
        return
            "creation time:" + new Date(creationTime) +
            ", host name:'" + hostName + '\'' + ", application name:'" + applicationName + '\'' +
            ", user name='" + userName + '\'' + ", os user name='" + osUserName + '\'' +
            ", state='" + state + '\'' +
            ", lastSql='" + lastSql + '\'' +
            (state == State.IDLE ? ", inactive for=" : ", waiting for=") + DateUtils.formatTimeSpanMillis(currentWaitMillis);
    }

    /**
     * (used by the Oracle and PostgreSQL connection lists): what the server connection is doing.
     */
    public enum State {
        ACTIVE, IDLE, LOCKED
    }
}

/*
 * Holds the connections a server reported, read through size and get, together with the connection
 * limit.
 */
package nl.ixvodex.sql;

/**
 * The connections the database server reports, with the most it allows.
 */
public class ServerConnectionInfos {
    private final ServerConnectionInfo[] infos;
    private final int maxConnectionCount;

    public ServerConnectionInfos(ServerConnectionInfo[] infos, int maxConnectionCount) {
        this.infos = infos;
        this.maxConnectionCount = maxConnectionCount;
    }

    public int size() {
        return infos.length;
    }

    /**
     * The index must lie from 0 to size()-1; otherwise the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public ServerConnectionInfo get(int index) {
        return infos[index];
    }

    public int getMaxConnectionCount() {
        return maxConnectionCount;
    }
}

package nl.ixvodex.sql;

import java.sql.SQLException;

/**
 * The current time of the database server, as the data source hands it out.
 */
public interface ServerTime {

    /**
     * The server time now, never less than a time given out before.
     */
    long get();

    /**
     * Brings the time in line with the server, through the connection.
     */
    void update(ExtendedConnection connection) throws SQLException;
}

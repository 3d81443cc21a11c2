package nl.ixvodex.util.io;

import java.sql.Connection;

/**
 * Parses the contents of a database, read through an open connection, into a handler.
 */
public interface DatabaseParser<H> extends Parser<H> {
    void parse(Connection connection, H handler) throws Exception;
}

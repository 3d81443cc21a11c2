package nl.ixvodex.util.sql;

import java.sql.SQLException;

/**
 * Rewrites SQL text into the dialect of one database before it is executed.
 */
public interface SqlPreprocessor {

    String process(String sql) throws SQLException;
}

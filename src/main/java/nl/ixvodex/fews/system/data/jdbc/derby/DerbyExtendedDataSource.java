/*
 * Embedded Derby data source kept in one directory and built through its Builder. The constructor
 * derives a jdbc:derby URL from the directory. It creates the database there when the directory is
 * missing and creation was allowed. Every connection URL then adds territory=en_US. Native
 * connections run without auto-commit, and closing them also shuts down the embedded database,
 * which deleteDatabase relies on before it removes the directory.
 */
package nl.ixvodex.fews.system.data.jdbc.derby;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;

@SuppressWarnings("CallToDriverManagerGetConnection")
public final class DerbyExtendedDataSource extends DefaultExtendedDataSource {

    private final File dir;

    static {
        // The driver is registered with DriverManager because database creation, connections and
        // shutdown go through DriverManager. Any failure here aborts class loading.
        try {
            DriverManager.registerDriver((Driver)Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance());
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(100, 1, 1),
                                                                        DateUtils.getTime(32768, 28, 2) - 1000);

    /**
     * Defaults are the GMT time zone, one connection, no event-dispatch-thread connections and no
     * database creation; only dir is required, and create() checks it.
     */
    public static class Builder {

        private File dir = null;
        private TimeZone timeZone = TimeZoneUtils.GMT;
        private int connectionCount = 1;
        private boolean allowEventDispatchThreadConnection = false;

        private boolean createIfNotExist = false;

        public Builder setDir(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder setConnectionCount(int connectionCount) {
            this.connectionCount = connectionCount;
            return this;
        }

        public Builder setAllowEventDispatchThreadConnection(boolean allowEventDispatchThreadConnection) {
            this.allowEventDispatchThreadConnection = allowEventDispatchThreadConnection;
            return this;
        }

        public Builder setCreateIfNotExist(boolean createIfNotExist) {
            this.createIfNotExist = createIfNotExist;
            return this;
        }

        public DerbyExtendedDataSource create() throws SQLException {
            if (dir == null)
                throw new IllegalStateException("dir == null");
            return new DerbyExtendedDataSource(this);
        }
    }

    private DerbyExtendedDataSource(Builder builder) throws SQLException {
        // Separators become '/', so a directory data\db yields the URL jdbc:derby:data/db.
        super("jdbc:derby:" + builder.dir.getPath().replace(File.separatorChar, '/'),
              DerbySqlPreprocessor.create(), new DerbySqlFormat(builder.timeZone), "derby", builder.timeZone);
        dir = builder.dir;
        // An existing directory is taken as the database; a missing one is an error unless
        // createIfNotExist was set.
        if (!dir.exists()) {
            if (!builder.createIfNotExist)
                throw new SQLException("Database not exist " + dir);
            createDatabase();
        }
    }

    @Override
    protected Connection createNativeConnection() throws SQLException {
        final Connection res = DriverManager.getConnection(getUrl() + ";territory=en_US");
        res.setAutoCommit(false);
        // Each commit closes the open cursors, so result sets must be consumed before committing.
        res.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
        return res;
    }

    @Override
    protected DefaultExtendedConnection createExtendedConnection() throws SQLException {
        return new DefaultExtendedConnection(this);
    }

    public void createDatabase() throws SQLException {
        assert !dir.exists(); // creating database within folder cannot be done if folder exists
        // create=true makes Derby build the database files in the directory; the connection is
        // needed only for that and is closed at once.
        final Connection connection = DriverManager.getConnection(getUrl() + ";create=true;territory=en_US");
        connection.close();
    }

    @Override
    public boolean exists() {
        return dir.exists();
    }

    public File getDir() {
        return dir;
    }

    public long getSize() {
        // Sums the lengths of the directory's direct entries only; files inside subdirectories are
        // not added, and a missing or unreadable directory gives 0.
        File[] files = dir.listFiles();
        if (files == null)
            return 0;

        long res = 0;
        for (File file : files)
            res += file.length();
        return res;
    }

    public long getMaxSize() {
        // 100 × 1024 × 1024 × 1024 = 107,374,182,400 bytes; the L suffix keeps the product in long
        // arithmetic, since it exceeds the int range.
        return 100 * 1024L * 1024L * 1024L;
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override
    public void deleteDatabase() throws SQLException {
        if (closed)
            throw new SQLException("dataSource is closed " + this);
        // Connections are closed before the files are deleted; getConnection opens new ones after
        // createDatabase.
        closeNativeConnections();
        try {
            FileUtils.delete(dir);
        } catch (final IOException e) {
            throw new SQLException("Could not delete derby database: " + e.getMessage(), e);
        }
    }

    @Override
    protected void closeNativeConnections() throws SQLException {
        super.closeNativeConnections();
        try {
            // Derby reports a database shutdown by throwing SQLException even when the shutdown
            // succeeds, so the exception is swallowed.
            DriverManager.getConnection(getUrl() + ";shutdown=true;territory=en_US");
        } catch (final SQLException e) {
            // ignore
        }
    }

    public void repairCompactAndDefragImp() throws SQLException {
        // no actions here
    }

	@Override
	public boolean isEmbedded() {
		// Always true: the database runs inside this JVM through the embedded driver.
		return true;
	}
}

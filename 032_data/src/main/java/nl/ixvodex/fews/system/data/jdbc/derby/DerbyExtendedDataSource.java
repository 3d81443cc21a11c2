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
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.SqlUtils;

/**
 * Derby data source over a database folder on disk; one instance per folder, built only through
 * Builder.
 */
@SuppressWarnings("CallToDriverManagerGetConnection")
public final class DerbyExtendedDataSource extends DefaultExtendedDataSource {

    private final File dir;

    private static final Driver DRIVER;

    static {
        // The driver is registered with DriverManager because database creation and shutdown go
        // through DriverManager, while normal connections use DRIVER directly. Any failure here
        // aborts class loading.
        try {
            DriverManager.registerDriver((Driver)Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance());
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | SQLException e) {
            throw new RuntimeException(e);
        }
        DRIVER =SqlUtils.loadDriver(DerbyExtendedDataSource.class.getClassLoader(),
                                "org.apache.derby.jdbc.EmbeddedDriver");
    }

    /**
     * The upper bound is one second (1000 ms) before the end date, so that date itself lies
     * outside the period.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(100, 1, 1),
                                                                        DateUtils.getTime(32768, 28, 2) - 1000);

    /**
     * Defaults are GMT and a single connection; dir is the only required setting.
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
            // Checked before construction, because the constructor builds the URL from dir.
            if (dir == null)
                throw new IllegalStateException("dir == null");
            return new DerbyExtendedDataSource(this);
        }
    }

    private DerbyExtendedDataSource(Builder builder) throws SQLException {
        // Backslashes are turned into slashes so the URL has the same form on every platform.
        super(DRIVER, "jdbc:derby:" + builder.dir.getPath().replace(File.separatorChar, '/'), null, null,
              DerbySqlPreprocessor.create(), "derby", builder.timeZone, builder.connectionCount, builder.allowEventDispatchThreadConnection);
        dir = builder.dir;
        // Derby cannot create a database inside a folder that already exists, so an existing
        // folder is taken to be the database.
        if (!dir.exists()) {
            if (!builder.createIfNotExist)
                throw new SQLException("Database not exist " + dir);
            createDatabase();
        }
        initConnections();
        // Registered only after the connections opened, so a failed construction never shows up in
        // DATA_SOURCES.
        DATA_SOURCES.add(this);
    }

    @Override
    protected Connection createNativeConnection(final long connectTimeoutMillis,
                                                @SuppressWarnings("unused") final long queryTimeoutMillis) throws SQLException {
        // Auto-commit is off, so every change needs an explicit commit; open cursors are closed at
        // each commit.
        final Connection res = DRIVER.connect(getUrl() + ";territory=en_US", info);
        res.setAutoCommit(false);
        res.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
        return res;
    }

    protected void keepAlive(Connection nativeConnection) throws SQLException {
    }

    @Override
    protected DerbyExtendedConnection createExtendedConnection(final NativeConnection nativeConnection)
            throws SQLException {
        return new DerbyExtendedConnection(this, nativeConnection);
    }

    private void createDatabase() throws SQLException {
        assert !dir.exists(); // creating database within folder cannot be done if folder exists
        // The connection is used only to create the files and is closed at once.
        final Connection connection = DriverManager.getConnection(getUrl() + ";create=true;territory=en_US");
        connection.close();
    }

    public File getDir() {
        return dir;
    }

    /**
     * Sums only the direct entries of dir without descending into subfolders; returns 0 when dir
     * cannot be listed.
     */
    public long getSize() {
        File[] files = dir.listFiles();
        if (files == null)
            return 0;

        long res = 0;
        for (File file : files)
            res += file.length();
        return res;
    }

    public long getMaxSize() {
        // Long arithmetic: 100 × 1024³ = 107,374,182,400 bytes. With int operands the product
        // would overflow.
        return 100 * 1024L * 1024L * 1024L;
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    public void dropAll() throws SQLException {
        if (closed)
            throw new SQLException("dataSource is closed " + this);
        // Connections are closed before the files are deleted; the finally block reopens them even
        // when the delete or create fails.
        closeNativeConnections();
        try {
            try {
                FileUtils.delete(dir);
            } catch (final IOException e) {
                throw new SQLException("Could not delete derby database: " + e.getMessage(), e);
            }
            createDatabase();
        } finally {
            openNativeConnections();
        }
    }

    @Override
    protected void closeNativeConnections() throws SQLException {
        super.closeNativeConnections();
        try {
            // Derby reports a successful shutdown by throwing, so the exception is expected and
            // dropped.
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
        return true;
    }

    @Override
    public String getTypeName() {
        return "Derby";
    }
}

/*
 * Runs an embedded HSQLDB file database stored in one directory, opening connections through
 * DriverManager. The builder requires a directory, and construction checks that it exists or
 * creates the database there. Native connections run without auto-commit and close cursors at
 * commit. Closing the native connections also sends SHUTDOWN on a fresh connection so the engine
 * releases its files; deleteDatabase relies on this before removing the directory.
 */
package nl.ixvodex.fews.system.data.jdbc.hsqldb;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.TimeZone;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbySqlFormat;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;

public final class HyperExtendedDataSource
	extends DefaultExtendedDataSource {
	
	static {
		// Loading the driver class registers it with DriverManager, which opens every connection.
		try {
			DriverManager.registerDriver((Driver) Class.forName("org.hsqldb.jdbc.JDBCDriver").newInstance());
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Database directory; per the URL built in the constructor, HSQLDB names its files hsqldb.*
	 * inside it.
	 */
	private final File dir;

	/**
	 * Defaults are GMT and no creation; setDir is required, and create fails without it.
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

		public HyperExtendedDataSource create() throws SQLException {
			if (dir == null)
				throw new IllegalStateException("dir == null");
			return new HyperExtendedDataSource(this);
		}

	}

	private HyperExtendedDataSource(Builder builder) throws SQLException {
		// The URL uses forward slashes on every platform. For example, dir C:\fews\db gives
		// jdbc:hsqldb:file:C:/fews/db/hsqldb.
		// HSQLDB reads the same date-time literals as Derby.
		super("jdbc:hsqldb:file:" + builder.dir.getPath().replace(File.separatorChar,'/') +  "/hsqldb",
				HyperSqlPreprocessor.INSTANCE, new DerbySqlFormat(builder.timeZone), "hsqldb",
				builder.timeZone);
		dir = builder.dir;
		// A missing directory leads to creation only when createIfNotExist is set; otherwise
		// construction fails with SQLException.
		if (!dir.exists()) {
			if (builder.createIfNotExist)
				createDatabase();
			else
				throw new SQLException("Database not exist " + dir);
		}
	}

	@Override
	protected Connection createNativeConnection()
		throws SQLException {
		// Each call opens a new connection with user and password "test". Auto-commit is off, so
		// callers must commit, and open cursors close at each commit.
		final Connection res = DriverManager.getConnection(getUrl(), "test", "test");
		res.setAutoCommit(false);
		res.setHoldability(java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
		return res;
	}

	@Override
	protected DefaultExtendedConnection createExtendedConnection()
		throws SQLException {
		return new DefaultExtendedConnection(this);
	}

	public void repairCompactAndDefragImp() throws SQLException {
	}

	public void createDatabase() throws SQLException {
		assert !dir.exists();
		// Opening the first connection to the file URL makes HSQLDB create the database. CACHED
		// makes tables created later without a type disk-based instead of held fully in memory,
		// and the explicit commit is needed because auto-commit is off.
		try (final Connection connection = createNativeConnection()) {
			try (final Statement statement = connection.createStatement()) {
				statement.executeUpdate("SET DATABASE DEFAULT TABLE TYPE CACHED");
				connection.commit();
			}
		}
	}

	@Override
	public boolean exists() {
		return dir.exists();
	}

	public long getSize() {
		// Sums only the directory's direct entries. listFiles returns null when the directory is
		// missing, giving 0; files of 10 MB and 2 MB give 12 MB.
		final File[] files = dir.listFiles();
		if (files == null) return 0;
		long res = 0;
		for (File file : files)
			res += file.length();
		return res;
	}

	public long getMaxSize() {
		// 100 GiB, that is 100 × 2^30 bytes.
		return 107374182400L;
	}

	@Override
	public void deleteDatabase()
		throws SQLException {
		if (closed) throw new SQLException("dataSource is closed " + this);
		// Connections must be closed and the database shut down before its files can be deleted.
		// getConnection opens new ones after createDatabase.
		closeNativeConnections();
		try {
			// Removes the directory and wraps any IOException, keeping its message.
			FileUtils.delete(dir);
		} catch (IOException e) {
			throw new SQLException("Could not delete Hyper database: " + e.getMessage(), e);
		}
	}

	@Override
	protected void closeNativeConnections() throws SQLException {
		super.closeNativeConnections();
		// After the pooled connections close, a fresh connection sends SHUTDOWN so HSQLDB closes
		// the database and releases its files. This must come after super, or pooled connections
		// would still be using the database.
		try (final Connection connection = createNativeConnection()) {
			try (final Statement statement = connection.createStatement()) {
				statement.executeUpdate("SHUTDOWN");
			}
		}
	}


	@Override
	public boolean isEmbedded() {
		return true;
	}
}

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
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.SqlUtils;

/**
 * Embedded HSQLDB file database kept in one directory. The directory is checked, and created if
 * allowed, before the base class opens any connection.
 */
public final class HyperExtendedDataSource
	extends DefaultExtendedDataSource {
	
	private static final Driver DRIVER = SqlUtils.loadDriver(HyperExtendedDataSource.class.getClassLoader(), "org.hsqldb.jdbc.JDBCDriver");

	private final File dir;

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
		super(DRIVER, "jdbc:hsqldb:file:" + builder.dir.getPath().replace(File.separatorChar,'/') +  "/hsqldb",
				null, null,
				HyperSqlPreprocessor.INSTANCE, "hsqldb",
				builder.timeZone, builder.connectionCount, builder.allowEventDispatchThreadConnection);
		dir = builder.dir;
		// A missing directory is created only when createIfNotExist is set. Otherwise construction
		// fails before any connection is opened.
		if (!dir.exists()) {
			if (builder.createIfNotExist)
				createDatabase();
			else
				throw new SQLException("Database not exist " + dir);
		}
		initConnections();
		// Added to DATA_SOURCES only after initConnections succeeds, so a failed constructor
		// leaves nothing registered.
		DATA_SOURCES.add(this);
	}

	@Override
	protected Connection createNativeConnection(long connectTimeoutMillis, long queryTimeoutMillis)
		throws SQLException {
		final Connection res = DriverManager.getConnection(getUrl(), "test", "test");
		// With auto-commit off, callers must commit explicitly. With CLOSE_CURSORS_AT_COMMIT, open
		// result sets do not survive a commit.
		res.setAutoCommit(false);
		res.setHoldability(java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
		return res;
	}

	@Override
	protected HyperExtendedConnection createExtendedConnection(NativeConnection nativeConnection)
		throws SQLException {
		return new HyperExtendedConnection(this, nativeConnection);
	}

	public void repairCompactAndDefragImp() throws SQLException {
	}

	private void createDatabase() throws SQLException {
		// Called only while the directory is absent. The first connection creates the database,
		// and the default table type is set before any table exists.
		assert !dir.exists();
		try (final Connection connection = createNativeConnection(Long.MAX_VALUE, Long.MAX_VALUE)) {
			try (final Statement statement = connection.createStatement()) {
				statement.executeUpdate("SET DATABASE DEFAULT TABLE TYPE CACHED");
				connection.commit();
			}
		}
	}

	public long getSize() {
		final File[] files = dir.listFiles();
		// listFiles returns null when dir is missing or is not a directory, and the size is then
		// 0.
		if (files == null) return 0;
		long res = 0;
		for (File file : files)
			res += file.length();
		return res;
	}

	public long getMaxSize() {
		return 107374182400L;
	}

	@Override
	public String getTypeName() {
		return "Hyper";
	}

	public void dropAll()
		throws SQLException {
		if (closed) throw new SQLException("dataSource is closed " + this);
		// Connections must be closed and the database shut down before its files can be deleted.
		// The finally reopens connections even when the delete or the recreate fails.
		closeNativeConnections();
		try {
			try {
				FileUtils.delete(dir);
			} catch (IOException e) {
				throw new SQLException("Could not delete Hyper database: " + e.getMessage(), e);
			}
			createDatabase();
		} finally {
			openNativeConnections();
		}
	}

	@Override
	protected void closeNativeConnections() throws SQLException {
		// After the pooled connections close, a separate connection issues SHUTDOWN so HSQLDB
		// writes and releases its files.
		super.closeNativeConnections();
		try (final Connection connection = createNativeConnection(Long.MAX_VALUE, Long.MAX_VALUE)) {
			try (final Statement statement = connection.createStatement()) {
				statement.executeUpdate("SHUTDOWN");
			}
		}
	}

}

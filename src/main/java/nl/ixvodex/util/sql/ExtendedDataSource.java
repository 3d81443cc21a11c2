package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.TimeZone;

import javax.sql.DataSource;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;

/**
 * DataSource whose connections are owned and closed by the source. It also exposes compacting,
 * size, SQL formatting and time zone settings.
 */
public interface ExtendedDataSource extends DataSource {

	@Override
	public ExtendedConnection getConnection() throws SQLException;

	public void close() throws SQLException;

	public void createDatabase() throws SQLException;

	public boolean exists();

	public void deleteDatabase() throws SQLException;

	public boolean isReusingDiskSpaceDeletedRows();

	public void compact() throws SQLException;

	public void compact( final ProgressListener progressListener ) throws SQLException;

	public boolean isCompactOnClose() throws SQLException;

	public void compactOnClose() throws SQLException;

	public void waitForCompactingFinished() throws SQLException;

	public boolean isCompacting();

	/**
	 * DefaultExtendedDataSource returns 0 here.
	 */
	public long getSize() throws SQLException;

	public long getMaxSize() throws SQLException;

	public SqlFormat getSqlValueFormat();

	public void setSqlPreprocessor( SqlPreprocessor sqlPreprocessor );

	public String getDatabaseTypeName();

	public SqlPreprocessor getSqlPreprocessor();

	public ExecuteUpdateListener getExecuteUpdateListener();

	public void setExecuteUpdateListener( final ExecuteUpdateListener executeUpdateListener );

	/**
	 * When false, the handle-based getBlobSize and getBlobInputStream are not usable.
	 * DefaultExtendedDataSource throws for both.
	 */
	public boolean isBlobHandleSupported();

	public long getBlobSize( long blobHandle ) throws SQLException;

	public InputStream getBlobInputStream( long blobHandle ) throws SQLException;

	public TimeZone getTimeZone();

	/**
	 * The clock of the database server. These data sources are local (embedded) databases, so it
	 * is the clock of this computer.
	 */
	default long getCurrentServerTime() throws java.sql.SQLException {
		return System.currentTimeMillis();
	}

	/**
	 * The data source on this computer that this one stands for; these data sources are all
	 * local, so it is the source itself.
	 */
	default ExtendedDataSource getLocal() {
		return this;
	}

	/**
	 * True for a database that runs inside this process (Derby, HSQLDB).
	 */
	default boolean isEmbedded() {
		return false;
	}

	public Period getSupportedTimeStampPeriod();

	public String getUrl();

}

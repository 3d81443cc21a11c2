/*
 * Imports the time series records of an archive file into the database. importArchive opens a
 * FewsArchiveReader whose callback gathers records and flushes a batch each time about 5 MB has
 * been read, with any remainder flushed after the read. Each batch receives the shared expiry time
 * and is inserted and committed on its own connection, so records from earlier batches stay
 * committed if a later batch fails. Failures travel as IOException through the callback and leave
 * as ForecastArchiverException.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.SqlUtils;

public class ImportTimeseriesArchive {

	private final ExtendedDataSource dataSource;
	/**
	 * Replaced by each importArchive call and closed when it ends; insertData relies on it, so it
	 * only works during an import.
	 */
	private FewsArchiveReader myFewsArchiveReader;
	/**
	 * Defaults to 30 days after construction: 24L * 3600 * 1000 * 30 = 2,592,000,000 ms, too large
	 * for int, hence the long literal.
	 */
	private Timestamp myExpiryTime = new Timestamp(System.currentTimeMillis() + 24L * 3600 * 1000 * 30);

	public ImportTimeseriesArchive(ExtendedDataSource dataSource) {
		if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	public void importArchive(final File archive) throws ForecastArchiverException {
		if (archive == null) throw new NullPointerException("Argument 'archive' missing");
		if (!archive.exists()) throw new IllegalArgumentException("Archive file does not exist: " + archive.getPath());
		try {
			this.myFewsArchiveReader = new FewsArchiveReader(archive);
			try {
				insertData(ArchiveDataType.TIMESERIES);
			}
			finally {
				// Closing in finally releases the archive file even when inserting fails.
				this.myFewsArchiveReader.close();
			}
		}
		catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/**
	 * Inserts the data found in the archive data file for which the ArchiveDataType was created
	 * in the database.
	 *
	 * @param archiveDataType
	 * @throws ForecastArchiverException when insert action does not succeed completely
	 */
	private void insertData(final ArchiveDataType archiveDataType) throws ForecastArchiverException {

		final List list = new ArrayList(100);
		final int[] byteRead = {0};
		final ArchiveData data = ArchiveDataFactory.getInstance(archiveDataType);

		final FewsArchiveReader.ArchiveReaderCallBack insertCallBack = new FewsArchiveReader.ArchiveReaderCallBack() {
			public void found(Object o, int bytes) throws IOException {
				list.add(o);
				byteRead[0] += bytes;
				// Flushes once 5,242,880 bytes (5 * 1024 * 1024) have accumulated, including the
				// record that crossed the limit.
				if (byteRead[0] < 5 * 1024 * 1024) {
					return;
				}
				insertData(list, data);
				list.clear();
				byteRead[0] = 0;
			}
		};

		try {
			this.myFewsArchiveReader.read(archiveDataType, insertCallBack);
			if (list.size() > 0) {
				insertData(list, data);
			}

		}
		catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	private void insertData(List list, ArchiveData data) throws IOException {
		// The copy requires each delivered object to be a SynchData.
		SynchData[] dataToUse = (SynchData[]) list.toArray(new SynchData[list.size()]);
		insertExpiryTime(dataToUse);
		try {
			ExtendedConnection conn = SqlUtils.getTestedConnection(this.dataSource);
			try {
				data.insertData(dataToUse, new DatabaseConnection(conn));
				conn.commit();
			}
			finally {
				conn.close();
			}
		}
		catch (Exception e) {
			// Wrapped as IOException so it can leave the callback's found, which declares only
			// IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	private void insertExpiryTime(SynchData[] dataToUse) {
		for (int i = 0; i < dataToUse.length; i++) {
			try {
				// A record rejecting the expiry time with MCException is still inserted with its
				// batch.
				dataToUse[i].setExpiryTime(this.myExpiryTime);
			}
			catch (MCException e) {
				// do nothing
			}
		}
	}

}

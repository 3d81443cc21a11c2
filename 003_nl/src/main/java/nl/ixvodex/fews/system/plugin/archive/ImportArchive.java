/*
 * Imports the records of one chosen archive data type from an archive file into the database.
 * importArchive opens a FewsArchiveReader, which streams records to a callback; the callback
 * collects them and flushes a batch each time about 5 MB has been read, and the remainder is
 * flushed after the read ends. Each batch is stamped with the shared expiry time, then inserted
 * and committed on its own connection, so a later failure leaves earlier batches committed.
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

public class ImportArchive {

	private final ExtendedDataSource dataSource;
	/**
	 * Replaced by each importArchive call and closed at its end; insertData reads it, so it is
	 * only usable during an import.
	 */
	private FewsArchiveReader fewsArchiveReader;
	/**
	 * Defaults to 30 days after construction: 24L * 3600 * 1000 * 30 = 2,592,000,000 ms, which the
	 * long literal keeps from overflowing int (maximum 2,147,483,647).
	 */
	private Timestamp expiryTime = new Timestamp(System.currentTimeMillis() + 24L * 3600 * 1000 * 30);

	public ImportArchive(ExtendedDataSource dataSource) {
		if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	public void setExpiryTime(Timestamp expiryTime) {
		this.expiryTime = expiryTime;
	}

	public void importArchive(final ArchiveDataType archiveDataType, final File archive) throws ForecastArchiverException {
		if (archiveDataType == null) throw new IllegalArgumentException("archiveDataType == null");
		if (archive == null) throw new IllegalArgumentException("archive == null");
		if (!archive.exists())
			throw new IllegalArgumentException("Archive file does not exist: " + archive.getPath());
		try {
			this.fewsArchiveReader = new FewsArchiveReader(archive);
			try {
				insertData(archiveDataType);
			}
			finally {
				// Closed in finally so the archive file is released even when an insert fails.
				this.fewsArchiveReader.close();
			}
		}
		catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	private void insertData(final ArchiveDataType archiveDataType) throws ForecastArchiverException {

		final List list = new ArrayList(100);
		final int[] byteRead = {0};
		final ArchiveData data = ArchiveDataFactory.getInstance(archiveDataType);

		// writes the collected records to the database each time about 5 MB has been read
		final FewsArchiveReader.ArchiveReaderCallBack insertCallBack = new FewsArchiveReader.ArchiveReaderCallBack() {
			public void found(Object o, int bytes) throws IOException {
				list.add(o);
				byteRead[0] += bytes;
				// The limit is 5 * 1024 * 1024 = 5,242,880 bytes; the record that reaches it is
				// part of the batch it flushes.
				if (byteRead[0] < 5 * 1024 * 1024) {
					return;
				}
				insertData(list, data);
				list.clear();
				byteRead[0] = 0;
			}
		};

		try {
			this.fewsArchiveReader.read(archiveDataType, insertCallBack);
			if (list.size() > 0) {
				insertData(list, data);
			}

		}
		catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	private void insertData(List list, ArchiveData data) throws IOException {
		// Every object the reader delivers must be a SynchData for this array copy to succeed.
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
			// Wrapping as IOException lets a database failure pass out of the callback's found,
			// which only declares IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	private void insertExpiryTime(SynchData[] dataToUse) {
		for (int i = 0; i < dataToUse.length; i++) {
			try {
				// A record whose setExpiryTime throws MCException is still inserted with the rest
				// of the batch.
				dataToUse[i].setExpiryTime(this.expiryTime);
			}
			catch (MCException e) {
				// do nothing
			}
		}
	}

}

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

/**
 * Import the timeseries data stream from the FEWS Archive File.
 */
 public class ImportTimeseriesArchive {


    private final ExtendedDataSource dataSource;

    private FewsArchiveReader myFewsArchiveReader;

    /**
     * Fixed at construction: 2592000000 ms = 30 × 86400000 ms. Every record this instance imports
     * gets the same expiry.
     */
    private Timestamp myExpiryTime = new Timestamp(System.currentTimeMillis() + 2592000000l); //+30 days


	/**
     * Create this ImportTimeseriesArchive class to import the TimeSeries information
     * from a FEWS Archive File.
     *
     * @param dataSource the ExtendedDataSource
     */
    public ImportTimeseriesArchive(ExtendedDataSource dataSource) {

        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }

    /**
     * Insert the timeseries records held by the FEWS Archive File
     * into the database.
     *
     * @param archive Archive File
     * @throws ForecastArchiverException import failed
     */
    public void importArchive(File archive) throws ForecastArchiverException {
        if (archive == null) {
            throw new NullPointerException("Argument 'archive' missing");
        }
        if (!archive.exists()) {
            throw new IllegalArgumentException("Archive file does not exist: "
                    + archive.getPath());
        }
        // Create the Archive File Reader
        try {
            myFewsArchiveReader = new FewsArchiveReader(archive);
            try {
                // Only the TIMESERIES stream is read; no task run ids are checked before
                // inserting.
                insertData(ArchiveDataType.TIMESERIES);
            } finally {
                myFewsArchiveReader.close();
            }
        } catch (IOException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    @SuppressWarnings({"unchecked"})
    private void insertData(ArchiveDataType archiveDataType)
    throws ForecastArchiverException {

        // Records collect here and are inserted each time their byte counts reach 5242880 (5 ×
        // 1024 × 1024). The list and counter are then reset.
        final List list = new ArrayList(100);

        // One-element array so the anonymous callback can change it.
        final int[] byteRead = { 0 };

        final ArchiveData data = ArchiveDataFactory.getInstance(archiveDataType);

        FewsArchiveReader.ArchiveReaderCallBack callback = new FewsArchiveReader.ArchiveReaderCallBack() {

            public void found(Object synchDatum,int byteCount) throws IOException {
                list.add(synchDatum);
                byteRead[0] += byteCount;
                if(byteRead[0] < 5242880) {
                    return;
                }
                insertData(list, data);
                list.clear();
                byteRead[0] = 0;
            }
        };

        try {
            myFewsArchiveReader.read(archiveDataType, callback);
            // Inserts the remainder under 5 MB; an empty stream inserts nothing.
            if(list.size() > 0) {
                insertData(list, data);
            }
        } catch (IOException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    @SuppressWarnings({"unchecked"})
    private void insertData(List list, ArchiveData archiveData) throws IOException {

        // Convert the list to an array
        SynchData[] synchData = (SynchData[]) list.toArray(new SynchData[list.size()]);
        // Set the synchData expiry times
        insertExpiryTime(synchData);
        // Insert a batch of data records
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                archiveData.insertData(synchData, new DatabaseConnection(connection));
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }


	/**
     * Set the time the data records will expire (30 days from now).
     */
    private void insertExpiryTime(SynchData[] synchData) {

        // A record whose expiry cannot be set is still inserted with its existing expiry.
        for (int i = 0; i < synchData.length; i++) {
            try {
                synchData[i].setExpiryTime(myExpiryTime);
            } catch (MCException ignore) {
                // ignored
            }
        }
    }


}

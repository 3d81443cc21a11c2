/*
 * Exports the log entries for a fixed set of keys into an archive file. exportArchive opens a
 * FewsArchiveWriter, writes the optional manifest, and calls write(), which fetches all entries in
 * one query and writes them as a single section. close() runs in a finally block, so the writer is
 * released whether the export succeeds or fails.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.SQLRecoverableException;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public class ExportLogEntriesArchive {
    private static final Logger log = Logger.getLogger(ExportLogEntriesArchive.class);
    private final ExtendedDataSource dataSource;
    private FewsArchiveWriter archiveWriter;
    private ZipArchive zipArchiveManifest;
    /**
     * A raw Set that is passed unchanged to the log entry query; its size is the exact number of
     * rows that write() expects back.
     */
    private Set logEntriesKeys;

    public ExportLogEntriesArchive(ExtendedDataSource dataSource, Set keys) {
        super();
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == NULL");
        }
        if (keys == null) {
            throw new IllegalArgumentException("keys == NULL");
        }
        this.dataSource = dataSource;
        logEntriesKeys = keys;
    }

    public void exportArchive(final File archive) throws Exception {
        if (archiveWriter == null) {
            archiveWriter = new FewsArchiveWriter(archive);
        }
        try {
            if (zipArchiveManifest != null) {
                archiveWriter.writeArchiveManifest(zipArchiveManifest);
            }
            write();
        } finally {
            close();
        }
    }

    /**
     * Does nothing for an empty key set. An SQLRecoverableException from the connection or the
     * query is logged at debug level and retried at once with a new connection, with no limit on
     * attempts and no delay between them. Any other failure ends the loop: a
     * ForecastArchiverException is rethrown as is, and anything else is wrapped.
     */
    private void write() throws Exception {
        ArchiveData archiveData = ArchiveDataFactory.getInstance(ArchiveDataType.LOGENTRIES);
        if (logEntriesKeys.size() > 0) {
            // retry as long as the connection failure is recoverable
            while (true) {
                try {
                    ExtendedConnection connection = dataSource.getConnection();
                    SynchData[] synchData;
                    try {
                        synchData = archiveData.getData(logEntriesKeys, new DatabaseConnection(connection));
                    } finally {
                        // The connection is closed before the result is checked, so a failed check
                        // or a retry never leaks it.
                        connection.close();
                    }
                    // The match must be exact: for example, 5 keys that return 4 entries abort the
                    // export instead of writing a partial section.
                    if (synchData == null || synchData.length != logEntriesKeys.size()) {
                        throw new ForecastArchiverException("Could not retrieve all required LogEntries from the datastore.");
                    }
                    archiveWriter.writeSynchData(synchData, ArchiveDataType.LOGENTRIES);
                    return;
                } catch (final SQLRecoverableException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Retry on SQLRecoverableException " + e.getMessage());
                    }
                } catch (final ForecastArchiverException e) {
                    throw e;
                } catch (final Exception e) {
                    throw new ForecastArchiverException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Clearing the field makes a second close a no-op and lets a later exportArchive open a new
     * writer.
     */
    public void close() throws ForecastArchiverException {
        if (archiveWriter != null) {
            archiveWriter.close();
            archiveWriter = null;
        }
    }

    /**
     * A null value is logged as an error and the previously set manifest is kept.
     */
    public void setArchiveManifest(final ZipArchive archiveManifest) {
        if (archiveManifest == null) {
            log.error("Trying to set ArchiveManifest to null.");
            return;
        }
        zipArchiveManifest = archiveManifest;
    }
}

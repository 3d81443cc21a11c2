/*
 * Contract for one kind of archived data: fetch the records for a set of ids through a database
 * connection, and insert records, optionally with a DataIdMap, returning a List.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

public interface ArchiveData {

    SynchData[] getData(Set dataIds, DatabaseConnection db) throws ForecastArchiverException;

    List insertData(SynchData[] data, DatabaseConnection db, DataIdMap dataIdMap) throws ForecastArchiverException;

    List insertData(SynchData[] data, DatabaseConnection db) throws ForecastArchiverException;
}

/*
 * Serves the shared import status table as import status storage, taking its current time from
 * VirtualTime.
 */
package nl.ixvodex.fews.system.data.tables;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.sql.ExtendedDataSource;

public class ImportStatusTable extends nl.ixvodex.fews.common.tables.ImportStatusTable implements ImportStatusStorage {

    public ImportStatusTable(ExtendedDataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected long getCurrentTimeMillis() {
        // The time comes from VirtualTime, so this table follows whatever clock that class
        // supplies.
        return VirtualTime.currentTimeMillis();
    }

}

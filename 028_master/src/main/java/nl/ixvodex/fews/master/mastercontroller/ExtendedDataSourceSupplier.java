/*
 * Contract for building a named data source from a pool warning threshold and a millisecond
 * timeout.
 */
package nl.ixvodex.fews.master.mastercontroller;

import nl.ixvodex.sql.ExtendedDataSource;

public interface ExtendedDataSourceSupplier {

    ExtendedDataSource createDataSource(String name, int connectionPoolWarningThreshold, long timeoutInMilliseconds) throws Exception;
}

/*
 * Creates an ExtendedDataSource from a name, an int timeout and a long duration.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.sql.ExtendedDataSource;

public interface ExtendedDataSourceSupplier {

    ExtendedDataSource createDataSource (String dataSourceName, int timeOut, long duration) throws Exception;

}

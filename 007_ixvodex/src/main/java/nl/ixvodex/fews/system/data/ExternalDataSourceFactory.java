/*
 * Creates external data sources with flags for their building and import threads, exposes the
 * catalogue, and clears cache and logs statistics.
 */
package nl.ixvodex.fews.system.data;

import nl.ixvodex.fews.system.data.requestbuilder.ExternalCatalogue;
import nl.ixvodex.util.Disposable;

public interface ExternalDataSourceFactory extends Disposable {
    ExternalDataSource createExternalDataSource(boolean creationThreadActive, boolean importThreadActive, boolean readFromPriorityQueue, boolean threadMustBeAlive);

    ExternalCatalogue getExternalCatalogue();

    void clearCache();

    void logStatistics();

}

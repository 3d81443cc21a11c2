/*
 * Creates schedulers over the external data-source catalogue, exposes that catalogue, clears its
 * cache, and can be disposed as a Disposable.
 */
package nl.ixvodex.fews.system.data.externaldatasource;

import nl.ixvodex.fews.system.data.externaldatasource.catalogue.ExternalDataSources;
import nl.ixvodex.util.Disposable;

public interface ExternalDataSourceFactory extends Disposable {
	ExternalDataSourcesScheduler createExternalDataSource(boolean actuallyConnects,
                                                          boolean blobsEnabled);

	ExternalDataSources getExternalCatalogue();

  void clearCache();
}

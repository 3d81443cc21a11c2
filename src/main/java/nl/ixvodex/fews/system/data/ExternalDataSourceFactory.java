/*
 * Creates external data sources, optionally starting their background threads.
 */
package nl.ixvodex.fews.system.data;

import nl.ixvodex.util.Disposable;

public interface ExternalDataSourceFactory extends Disposable {
	ExternalDataSource createExternalDataSource(boolean startBackgroundThreads);
}

package nl.ixvodex.webservice.archive;

import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the web services in step with the archive of the region configuration: every refresh
 * interval it connects to the archive server that the active Archives.xml names (so a changed
 * archive in the configuration is followed), which downloads the archive's configuration. A failed
 * connection is logged and tried again at the next turn; dispose (or an interrupt) ends the thread.
 */
public class ArchiveRegionConfigSynchronizer extends Thread implements Disposable {

	private static final Logger log = LogManager.getLogger();

	private final DataStore dataStore;
	private final long refreshTimeMillis;
	private final HttpHeadersProvider httpHeadersProvider;

	public ArchiveRegionConfigSynchronizer(DataStore dataStore, long refreshTimeMillis, HttpHeadersProvider httpHeadersProvider) {
		super("_Synchronize Archive With Region Config");
		setDaemon(true);
		this.dataStore = dataStore;
		this.refreshTimeMillis = refreshTimeMillis;
		this.httpHeadersProvider = httpHeadersProvider;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				synchronizeArchive();
			} catch (Exception e) {
				log.warn("Archive of the region configuration not synchronized: " + ExceptionUtils.getMessage(e));
			}
			try {
				Thread.sleep(refreshTimeMillis);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void synchronizeArchive() throws Exception {
		Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
		Archive archive = archives.getArchive();
		if (archive == Archive.NONE) return;
		ArchiveServer archiveServer = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer(),
				archive.getFileServerURL(), archives.hasExternalNetcdfSorages(), httpHeadersProvider);
		String name = archiveServer.tryToConnectToArchiveServer();
		log.debug("Archive %s synchronized with the region configuration", name);
	}

	@Override
	public void dispose() {
		interrupt();
		ExceptionUtils.uncheck(() -> join(10000L));
	}
}

/*
 * Downloads the most recent archived configuration and checks whether the archive holds one newer
 * than the local copy. It first resolves the archive server from the system config. It then
 * searches config metadata records from roughly the last year and takes the one with the latest
 * end time. From that record's relative paths it builds the URLs of the metadata XML and the zip.
 * These are saved into the destination folder. Every failure is logged and reported as false or
 * null rather than thrown, so callers only see a boolean.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.event.panels.dataset.ArchiveDataSetType;
import nl.ixvodex.fews.gui.plugin.event.panels.dataset.ArchiveDataSetsTypes;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.log4j.Logger;

public class ArchivedConfigDownloadModule {

	private static final Logger log = Logger.getLogger(ArchivedConfigDownloadModule.class);

	public static final String CONFIG_METADATA = "metaData.xml";
	private static final String CONFIG_TMP_ZIP = "Config.tmp.zip";

	private final FewsEnvironment environment;
	private final File destinationFolder;

	public ArchivedConfigDownloadModule(FewsExplorerEnvironment environment) {
		Arguments.require.notNull(environment);
		this.environment = environment;
		// The folder is named Config and sits under the parent of the config dir; when the config
		// dir is itself named Config, this resolves to that same folder.
		destinationFolder = new File(environment.getDataStore().getConfigDir().getParent(), "Config");
	}

	public File getDestinationFolder() {
		return destinationFolder;
	}

	public File getDestinationConfigZip() {
		return new File(destinationFolder, CONFIG_TMP_ZIP);
	}

	public File getDestinationConfigMetadata() {
		return new File(destinationFolder, CONFIG_METADATA);
	}

	/**
	 * Each step returns early with false, so true means both the metadata XML and the zip were
	 * saved.
	 */
	public boolean downloadLatest() {
		ArchiveServer server = getArchiveServer(environment);
		if (server == null) return false;
		MetaDataRecord record = getLatestMetaData(server);
		if (record == null) return false;
		boolean downloaded = download(server, record);
		return downloaded;
	}

	/**
	 * Returns if a newer configuration than the one described by the specified metadata file is available from the archive
	 * @param configMetaDataXml metadata file of the current configuration
	 */	
	public boolean isNewerAvailable(File configMetaDataXml) {
		// Long.MIN_VALUE is the marker for a creation time that could not be read, and it makes
		// the answer false rather than a comparison against the smallest long.
		long creationTime = FewsGuiUtil.readCreationTime(configMetaDataXml, "configMetaData.xsd");
		if (creationTime == Long.MIN_VALUE) return false;
		ArchiveServer server = getArchiveServer(environment);
		if (server == null) return false;
		MetaDataRecord archivedRecord = getLatestMetaData(server);
		if (archivedRecord == null) return false;
		// The cast relies on searches for the config metadata type yielding ConfigMetaDataRecord
		// instances; sortDescending makes the same assumption.
		ConfigMetaDataRecord archivedConfigRecord = (ConfigMetaDataRecord)archivedRecord;
		long archivedTime = archivedConfigRecord.getEndTime();
		if (archivedTime == Long.MIN_VALUE) return false;
		// The comparison is strict, so an archived end time equal to the local creation time
		// counts as not newer.
		return archivedTime > creationTime;
	}

	private boolean download(ArchiveServer server, MetaDataRecord record) {
		URL[] urls = getUrls(server, record.getRelativeUrls());
		if (urls == null) return false;
		// getUrls puts the metadata URL at index 0 and the zip at index 1. The zip is only fetched
		// after the metadata succeeded, so a failed zip can leave a fresh metadata.xml beside an
		// old zip.
		if (!download(urls[0], destinationFolder, CONFIG_METADATA)) return false;
		return download(urls[1], destinationFolder, CONFIG_TMP_ZIP);
	}

	private static ArchiveServer getArchiveServer(FewsEnvironment environment) {
		Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
		if (archive == null) {
			log.info("No archive available");
			return null;
		}
		// The looked-up type is only used to confirm the config data set type is known; its value
		// is not passed on.
		ArchiveDataSetType type = getArchiveDataSetType(GeoNetworkMetaDataWrapper.MetaDataType.config);
		if (type == null) {
			log.error(GeoNetworkMetaDataWrapper.MetaDataType.config + " not available in archive");
			return null;
		}
		try {
			return ArchiveServer.getArchiveServer(archive.getCatalogueUrl(), archive.getBaseUrlServer());
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	private static MetaDataRecord getLatestMetaData(ArchiveServer server) {
		long now = System.currentTimeMillis();
		List<MetaDataRecord> records;
		try {
			// The search window runs from now minus the maximum length of a year up to now, so
			// records whose time lies outside the last year are not considered.
			records = server.searchForMetaData(null, GeoNetworkMetaDataWrapper.MetaDataType.config, now-TimeUnit.YEAR.getMaximumMillis(), now, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		if (records == null || records.isEmpty()) {
			log.info("No archived records found for " + GeoNetworkMetaDataWrapper.MetaDataType.config);
			return null;
		}
		// After the descending sort, index 0 holds the record with the latest end time; the list
		// was already checked to be non-empty.
		MetaDataRecord[] array = records.toArray(new MetaDataRecord[records.size()]);
		sortDescending(array);
		return array[0];
	}

	private static boolean download(URL url, File folder, String filename) {
		File file = new File(folder, filename);
		log.info("Downloading from " + url + "  to  " + file.getAbsolutePath());
		try {
			// Spaces become %20 and backslashes become slashes, e.g. "a b\c.zip" turns into
			// "a%20b/c.zip".
			URL url_ = new URL(url.toString().replace(" ", "%20").replace("\\", "/"));
			ArchiveUtil.download(url_, folder, filename);
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	private static ArchiveDataSetType getArchiveDataSetType(GeoNetworkMetaDataWrapper.MetaDataType type) {
		ArchiveDataSetsTypes types = new ArchiveDataSetsTypes();
		for (ArchiveDataSetType adst : types.getDataSets()) {
			if (adst.getMetaDataType().equals(type)) return adst;
		}
		return null;
	}

	private static URL[] getUrls(ArchiveServer server, ArrayList<String> urlRelatives) {
		URL metaDataUrl = null;
		URL configZipUrl = null;
		// When several paths match, the later one overwrites the earlier, so the last matching
		// metadata file and the last zip win.
		for(int i=0; i<urlRelatives.size(); i++) {
			try {
				String urlRelative = urlRelatives.get(i);
				if (urlRelative.endsWith(CONFIG_METADATA)) {
					String url = server.getBaseURLFileServer() + "/" + urlRelative.replace("\\", "/");
					metaDataUrl = new URL(url);
				}
				if (FileUtils.getFileExt(urlRelative).equals("zip")) {
					String url = server.getBaseURLFileServer() + "/" + urlRelative.replace("\\", "/");
					configZipUrl = new URL(url);
				}
			} catch (MalformedURLException e) {
				log.error(e.getMessage(), e);
				// A single malformed URL aborts the whole lookup, even if other entries were
				// valid.
				return null;
			}
		}
		if (metaDataUrl == null) log.error("Archive does not contain any configuration " + CONFIG_METADATA + " !");
		if (configZipUrl == null) log.error("Archive does not contain any config.zip !");
		// Both files are required; if either is missing, the errors above are logged and null is
		// returned.
		if (metaDataUrl != null && configZipUrl != null) return new URL[]{metaDataUrl, configZipUrl};
		return null;
	}

	private static void sortDescending(MetaDataRecord[] records) {
		// The inner comparator orders by end time ascending with nulls first; reversing it puts
		// the latest end time first and nulls last.
		Arrays.sort(records, Collections.<MetaDataRecord>reverseOrder((object1, object2) -> {
			ConfigMetaDataRecord record1 = (ConfigMetaDataRecord)object1;
			ConfigMetaDataRecord record2 = (ConfigMetaDataRecord)object2;
			Comparable obj1 = record1.getEndTime();
			Long   obj2 = record2.getEndTime();
			if (obj1 == null) return obj2 == null ? 0 : -1;
			return obj2 == null ? 1 : obj1.compareTo(obj2);
		}));
	}
}

/*
 * Serves configuration files from one zip archive, split into one ConfigZipDirStorage per
 * ConfigType directory. The constructor builds each directory storage and registers it by
 * directory name, then calls refresh, which scans the archive and hands each file entry to the
 * storage for its top-level directory. Reads go through createInputStream, which opens the archive
 * lazily and counts the streams in use. A low-priority background thread closes the archive once
 * it has been idle for five seconds and no stream is open. The thread and getZipFile share
 * lastAccessTime, openEntryCount and the zipFile field, and they coordinate through this
 * instance's monitor.
 */
package nl.ixvodex.fews.system.data.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.log4j.Logger;

public class ConfigZipStorage implements ConfigStorage
{
	private final static Logger log = Logger.getLogger(ConfigZipStorage.class);
	private final ConfigZipDirStorage systemConfigFilesStorage;
	private final ConfigZipDirStorage regionConfigFilesStorage;
	private final ConfigZipDirStorage workflowFilesStorage;
	private final ConfigZipDirStorage moduleConfigFilesStorage;
	private final ConfigZipDirStorage moduleParFilesStorage;
	private final ConfigZipDirStorage moduleDataSetFilesStorage;
	private final ConfigZipDirStorage displayConfigFilesStorage;
	private final ConfigZipDirStorage idMapFilesStorage;
	private final ConfigZipDirStorage unitConversionsFilesStorage;
	private final ConfigZipDirStorage flagConversionsFilesStorage;
	private final ConfigZipDirStorage travelTimesFilesStorage;
	private final ConfigZipDirStorage correlationEventSetsFilesStorage;
	private final ConfigZipDirStorage coefficientSetsFilesStorage;
	private final ConfigZipDirStorage reportTemplateFilesStorage;
	private final ConfigZipDirStorage reportImageFilesStorage;
	private final ConfigZipDirStorage mapLayerFileStorage;
	private final ConfigZipDirStorage iconFilesStorage;
	private final ConfigZipDirStorage rootConfigFilesStorage;
	private final ConfigZipDirStorage piServiceConfigFilesStorage;
	private final ConfigZipDirStorage piClientConfigFilesStorage;
	private final ConfigZipDirStorage coldStateStorage;
	private final ConfigFileCache configFileCache;
	/**
	 * Counts streams and scans that currently use zipFile, and the auto-close thread skips closing
	 * while it is above zero. Every increment therefore needs a matching decrement, including on
	 * failure paths.
	 */
	private final AtomicInteger openEntryCount = new AtomicInteger();

	private final File file;
	/**
	 * Long.MIN_VALUE never equals file.lastModified(), so the first refresh always scans the
	 * archive.
	 */
	private long timeStamp = Long.MIN_VALUE;
	/**
	 * A null value means the archive is closed, and the next getZipFile call reopens it.
	 */
	private ZipFile zipFile = null;
	private final AtomicLong lastAccessTime = new AtomicLong(System.currentTimeMillis());
	/**
	 * Maps each ConfigType directory name to its storage, and refresh uses it to route each
	 * archive entry.
	 */
	private final Map<String, ConfigZipDirStorage> zipDirs = new HashMap<>();
	/**
	 * Set by refresh to "Config/", "config/" or an empty string, depending on whether the archive
	 * wraps everything in a top folder. It is prepended to every entry lookup.
	 */
	private String entryNamePrefix = "";

	private void autoCloseRunnable()
	{
		// Close Config zip if it has not been used for a while.
		while(true)
			try
			{
				// Polls once per second, so the archive closes between 5 and about 6 seconds after
				// the last access.
				Thread.sleep(1000);
				// This unlocked pre-check avoids taking the monitor on most ticks, but the result
				// may already be stale.
				if (System.currentTimeMillis() - lastAccessTime.get() < 5000 || openEntryCount.get() > 0 || zipFile == null)
					continue;

				synchronized (ConfigZipStorage.this)
				{
					// All three conditions are checked again under the lock, because a reader may
					// have touched or reopened the file after the pre-check.
					if (System.currentTimeMillis() - lastAccessTime.get() < 5000)
						continue;
					if (openEntryCount.get() > 0)
						continue;
					if (zipFile == null)
						continue;

					try
					{
						zipFile.close();
					}
					catch (IOException e)
					{
						log.error(e.getMessage(), e);
					}
					// Clearing the field makes the next getZipFile call reopen the archive instead
					// of using a closed handle.
					zipFile = null;
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt, as sent by close, ends the thread.
				return;
			}
	}

	/**
	 * The thread is created with the instance but only started at the end of the constructor. If
	 * refresh fails there, the thread is never started.
	 */
	private final Thread autoCloseThread = new Thread(DataStore.THREAD_GROUP, this::autoCloseRunnable, "_Auto close Config.zip");

	public ConfigZipStorage(final File file, final File cacheDirectory, final Caches caches, final ListenersFactory configFileDataUpdatedListenersFactory) throws DataStoreException
	{
		this.file = file;
		// Must be assigned before the getStorage calls below, because every directory storage
		// receives this cache.
		this.configFileCache = new ConfigFileCache(cacheDirectory,
				false, DateUtils.YEAR2000, caches, configFileDataUpdatedListenersFactory);
		this.systemConfigFilesStorage = getStorage(ConfigType.SYSTEM);
		this.regionConfigFilesStorage = getStorage(ConfigType.REGION);
		this.workflowFilesStorage = getStorage(ConfigType.WORKFLOW);
		this.moduleConfigFilesStorage = getStorage(ConfigType.MODULE);
		this.moduleParFilesStorage = getStorage(ConfigType.MODULE_PARAMETER);
		this.moduleDataSetFilesStorage = getStorage(ConfigType.MODULE_DATA_SET);
		this.displayConfigFilesStorage = getStorage(ConfigType.DISPLAY);
		this.idMapFilesStorage = getStorage(ConfigType.ID_MAP);
		this.unitConversionsFilesStorage = getStorage(ConfigType.UNIT_CONVERSION);
		this.flagConversionsFilesStorage = getStorage(ConfigType.FLAG_CONVERSION);
		this.travelTimesFilesStorage = getStorage(ConfigType.TRAVEL_TIMES);
		this.correlationEventSetsFilesStorage = getStorage(ConfigType.CORRELATION_EVENT_SET);
		this.coefficientSetsFilesStorage = getStorage(ConfigType.COEFFICIENT_SET);
		this.reportTemplateFilesStorage = getStorage(ConfigType.REPORT_TEMPLATE);
		this.reportImageFilesStorage = getStorage(ConfigType.REPORT_IMAGE);
		this.mapLayerFileStorage = getStorage(ConfigType.MAP_LAYER);
		this.iconFilesStorage = getStorage(ConfigType.ICON);
		this.rootConfigFilesStorage = getStorage(ConfigType.ROOT);
		this.piServiceConfigFilesStorage = getStorage(ConfigType.PI_SERVICE);
		this.piClientConfigFilesStorage = getStorage(ConfigType.PI_CLIENT);
		this.coldStateStorage = getStorage(ConfigType.COLD_STATE);
		autoCloseThread.setPriority(Thread.MIN_PRIORITY);
		try
		{
			// Performs the initial scan, which also opens the archive and sets entryNamePrefix.
			refresh();
		}
		catch (IOException e)
		{
			throw new DataStoreException(e);
		}

		autoCloseThread.start();
	}

	private ConfigZipDirStorage getStorage(ConfigType configType)
	{
		final ConfigZipDirStorage configZipDirStorage = new ConfigZipDirStorage(this, configType.getDirName(), configType, configFileCache);
		// Registers the storage under its directory name so refresh can match entries to it.
		CollectionUtils.extend(zipDirs, configType.getDirName(), configZipDirStorage);
		return configZipDirStorage;
	}

	@Override
	public ConfigZipDirStorage getSystemConfigFilesStorage()
	{
		return systemConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getRegionConfigFilesStorage()
	{
		return regionConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getWorkflowFilesStorage()
	{
		return workflowFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getModuleConfigFilesStorage()
	{
		return moduleConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getModuleParFilesStorage()
	{
		return moduleParFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getModuleDataSetFilesStorage()
	{
		return moduleDataSetFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getDisplayConfigFilesStorage()
	{
		return displayConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getIdMapFilesStorage()
	{
		return idMapFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getUnitConversionsFilesStorage()
	{
		return unitConversionsFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getFlagConversionsFilesStorage()
	{
		return flagConversionsFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getTravelTimesFilesStorage()
	{
		return travelTimesFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getCorrelationEventSetsFilesStorage()
	{
		return correlationEventSetsFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getCoefficientSetsDescriptorStorage()
	{
		return coefficientSetsFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getReportTemplateFilesStorage()
	{
		return reportTemplateFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getReportImageFilesStorage()
	{
		return reportImageFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getMapLayerFilesStorage()
	{
		return mapLayerFileStorage;
	}

	@Override
	public ConfigZipDirStorage getIconFilesStorage()
	{
		return iconFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getRootConfigFilesStorage()
	{
		return rootConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getPiServiceConfigFilesStorage()
	{
		return piServiceConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getPiClientConfigFilesStorage()
	{
		return piClientConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage getColdStatesStorage()
	{
		return coldStateStorage;
	}

	@Override
	public ConfigFileCache getConfigFileCache()
	{
		return configFileCache;
	}

	@Override
	public boolean isUsedFromDatabase()
	{
		// No revision data is kept for a zip archive, so the revision getters below return null.
		return false;
	}

	@Override
	public String getLatestRevisionId()
	{
		return null;
	}

	@Override
	public String getLatestRevisionUser() throws Exception
	{
		return null;
	}

	@Override
	public String getLatestRevisionComment() throws Exception
	{
		return null;
	}

	@Override
	public void close() throws DataStoreException
	{
		// The interrupt makes autoCloseRunnable return from its sleep before the cache and the
		// archive are closed.
		autoCloseThread.interrupt();
		configFileCache.close();
		ThreadUtils.stop(new Thread[]{autoCloseThread});

		try
		{
			if (zipFile != null)
				zipFile.close();
		}
		catch (IOException e)
		{
			throw new DataStoreException(e);
		}
	}

	public InputStream createInputStream(final ConfigFile configFile) throws IOException
	{
		// The count is raised before the lookup so the auto-close thread cannot close the archive
		// between getEntry and getInputStream. Any failure undoes the increment and rethrows.
		openEntryCount.incrementAndGet();
		final InputStream entryStream;
		try
		{
			final ZipEntry entry = getEntry(configFile);
			entryStream = new AsynchronousInputStream(zipFile.getInputStream(entry));
		}
		catch (IOException | RuntimeException e)
		{
			openEntryCount.decrementAndGet();
			throw e;
		}
		// the entry is read asynchronously into a buffer
		return new UnsyncBufferedInputStream(entryStream)
		{
			@Override
			public void close() throws IOException
			{
				try
				{
					super.close();
				}
				finally
				{
					lastAccessTime.set(System.currentTimeMillis());
					openEntryCount.decrementAndGet();
				}
			}
		};
	}

	public long getSize(final ConfigFile configFile) throws IOException
	{
		// Reads the size recorded in the zip directory, which ZipEntry reports as -1 when it is
		// unknown.
		return getEntry(configFile).getSize();
	}

	private ZipEntry getEntry(final ConfigFile configFile) throws IOException
	{
		// For example, storage name "Dir" and file "a.xml" with prefix "Config/" give the entry
		// "Config/Dir/a.xml".
		return getEntry(configFile.getStorageName() + '/' + configFile.getOriginalFileName());
	}

	private ZipEntry getEntry(final String fileName) throws IOException
	{
		return getZipFile().getEntry(entryNamePrefix + fileName);
	}

	private synchronized ZipFile getZipFile() throws IOException
	{
		// Every lookup refreshes the access time, even when the archive is already open.
		lastAccessTime.set(System.currentTimeMillis());
		if (zipFile != null)
			return zipFile;
		final ZipFile newFile;
		try
		{
			// The field is assigned only when opening succeeds, so a failure leaves zipFile null.
			// The error is rethrown with the file path added.
			zipFile = newFile = new ZipFile(file);
		}
		catch (IOException e)
		{
			throw new IOException("Error in opening zip file " + file, e);
		}
		return newFile;
	}

	void refresh() throws IOException
	{
		// The archive is rescanned only when its modification time has changed since the last
		// scan.
		if (timeStamp == file.lastModified())
			return;

		timeStamp = file.lastModified();
		// Holds the count for the whole scan so the auto-close thread cannot close the archive
		// under the entry enumeration.
		openEntryCount.incrementAndGet();
		final ZipFile zipFile = getZipFile();
		try
		{
			// A top-level Config or config entry means every path sits under that folder, and
			// checking "Config" first means it wins if both exist.
			if (zipFile.getEntry("Config") != null)
				entryNamePrefix = "Config/";
			else if (zipFile.getEntry("config") != null)
				entryNamePrefix = "config/";
			else
				entryNamePrefix = "";

			final Enumeration<? extends ZipEntry> entries = zipFile.entries();
			final Map<String, Map<String, ConfigFile>> dirFileNamesMap = new HashMap<>();

			// Every directory storage is cleared before entries are re-added, so files removed
			// from the archive disappear.
			zipDirs.values().forEach(ConfigZipDirStorage::reset);

			Set<String> unknownDirs = null;
			while(entries.hasMoreElements())
			{
				final ZipEntry entry = entries.nextElement();
				if (entry.isDirectory())
					continue;
				final String entryName = entry.getName();
				if (entryName.contains("/.svn/") || entryName.endsWith(".scc"))
					continue;

				// Skips names too short to hold at least one directory character and a slash after
				// the prefix. With "Config/" (7 characters), names shorter than 9 characters are
				// dropped.
				if (entryName.length() < entryNamePrefix.length() + 2)
					continue;

				// The dir name is read and not known at compile time!
				final int nameSeparatorIndex = entryName.indexOf('/', entryNamePrefix.length());
				if (nameSeparatorIndex == -1)
					continue; // Probably a file in the root - ignore it

				// "Config/Dir/sub/a.xml" yields "Dir", so deeper subfolders stay part of the entry
				// passed to the storage.
				final String dirName = entryName.substring(entryNamePrefix.length(), nameSeparatorIndex);
				final ConfigZipDirStorage zipDirStorage = zipDirs.get(dirName);
				if (zipDirStorage == null)
				{
					if (unknownDirs == null)
						unknownDirs = new HashSet<>();
					unknownDirs.add(dirName);
					continue;
				}

				// Each directory gets one file-name map, shared by all of its entries during this
				// scan.
				final Map<String, ConfigFile> fileNames = dirFileNamesMap.computeIfAbsent(dirName, key -> new HashMap<>());
				zipDirStorage.addEntry(entry, entryNamePrefix, fileNames, null);

			}

			// Unknown directories do not fail the scan. Each one is logged once after all entries
			// are processed.
			if (unknownDirs == null)
				return;

			for (final String unknownDir : unknownDirs)
				log.error("Unknown dir " + unknownDir + " in " + file);
		}
		finally
		{
			// Releases the scan's hold on the archive even when enumeration throws, so auto-close
			// can proceed.
			openEntryCount.decrementAndGet();
		}
	}

	public File getFile()
	{
		return file;
	}
}

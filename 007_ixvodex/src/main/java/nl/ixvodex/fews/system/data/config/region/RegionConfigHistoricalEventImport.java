/*
 * Imports historical events from the region's config files into the data store, as temporary data
 * tied to a system activity descriptor. run returns at once when both the file list and the region
 * config are unchanged since the previous run. Otherwise it deletes the previous run's temporary
 * data and, if there are files, parses each one through a time series import handler. It then
 * writes the collected events through writeEvents. writeEvents can also hide earlier imports of an
 * event and skip events that are already present.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegionConfigHistoricalEventImport {
	private static final Logger log = LogManager.getLogger();

	private final DataStore dataStore;
	/**
	 * Set only while temporary data from an earlier run exists; it is what the next changed run
	 * deletes.
	 */
	private SystemActivityDescriptor systemActivityDescriptor = null;
	private ConfigFile[] historicalEventFiles = ConfigFile.clasz.emptyArray();
	private RegionConfig regionConfig = null;

	public RegionConfigHistoricalEventImport(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	public void run(RegionConfig regionConfig) throws DataStoreException {
		Arguments.require.notNull(regionConfig);
		ConfigFile[] historicalEventFiles = dataStore.getConfig().getRegionConfigFiles().getDefaults().getAll(RegionConfigType.HISTORICAL_EVENTS);
		// The file arrays are compared element by element with equals, while the region config is
		// compared by identity.
		if (Arrays.equals(this.historicalEventFiles, historicalEventFiles) && this.regionConfig == regionConfig) return;
		this.historicalEventFiles = historicalEventFiles;
		this.regionConfig = regionConfig;
		// Removes the temporary blobs, the activity descriptor and the events from the previous
		// import before importing again.
		if (systemActivityDescriptor != null) {
			dataStore.getRuns().getTimeSeriesBlobs().deleteTemporaryRuns(systemActivityDescriptor);
			dataStore.getRuns().getSystemActivityDescriptors().deleteTemporary(systemActivityDescriptor);
			dataStore.getRuns().getHistoricalEvents().deleteTemporary(systemActivityDescriptor);

			systemActivityDescriptor = null;
		}

		// With no files nothing is imported, and the descriptor stays null.
		if (historicalEventFiles.length == 0) return;
		systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSSD();
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, dataStore.getConfig().getDefaultRegionConfig(), DateUtils.YEAR1000);
		timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);// make sure we allow all time series
		timeSeriesView.setOnlyModifiedPartOfExternalArraysStored(false); // we start with a new empty Import Historical events
		// A hundred times the largest possible year length in milliseconds.
		timeSeriesView.setDefaultExpiryTimeSpanMillis(100L* TimeUnit.YEAR.getMaximumMillis());
		timeSeriesView.setDefaultCreationTime(DateUtils.YEAR2000);

		TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView) {
			@Override
			public void setTimeSeriesHeader(TimeSeriesHeader timeSeriesHeader) {
				// An unknown location or parameter is logged and the header is passed on
				// unchanged, without a display unit.
				if (regionConfig.getLocations().get(timeSeriesHeader.getLocationId()) == null) {
					RegionConfigHistoricalEventImport.log.error("Config.Error: Unknown location id " + timeSeriesHeader.getLocationId() + "\n" + getVirtualFileName());
					super.setTimeSeriesHeader(timeSeriesHeader);
					return;
				}
				Parameter parameter = regionConfig.getParameters().get(timeSeriesHeader.getParameterId());
				if (parameter == null) {
					RegionConfigHistoricalEventImport.log.error("Config.Error: Unknown parameter id " + timeSeriesHeader.getParameterId() + "\n" + getVirtualFileName());
					super.setTimeSeriesHeader(timeSeriesHeader);
					return;
				}
				// The cast requires the parser to supply a DefaultTimeSeriesHeader. The unit is
				// replaced by the display unit of the parameter's group.
				DefaultTimeSeriesHeader defaultTimeSeriesHeader = (DefaultTimeSeriesHeader) timeSeriesHeader;
				defaultTimeSeriesHeader.setUnit(parameter.getGroup().getDisplayUnit());
				super.setTimeSeriesHeader(timeSeriesHeader);
			}
		};
		importContentHandler.setUnitConversions(regionConfig.getParameters().getDisplayUnitConversions());
		importContentHandler.setIdMap(new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), false));
		importContentHandler.setPersistentConfigTimeSeriesImport(true);
		importContentHandler.setTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT);
		timeSeriesView.setDefaultSyncLevel(99);
		RegionConfigHistoricalEventsParser importXmlParser = new RegionConfigHistoricalEventsParser();
		for (ConfigFile historicalEventFile : historicalEventFiles) {
			// The same handler and parser are used for every file, so the parser's events build up
			// across all the files.
			RegionConfigUtils.parse((XmlParser) importXmlParser, importContentHandler, historicalEventFile);
		}
		// Flushes all imported time series before the events are written.
		importContentHandler.flush();
		// Writes each event with the id prefix "RegionConfig_" and without the visibility check.
		RegionConfigHistoricalEventImport.writeEvents(dataStore, systemActivityDescriptor, regionConfig, importXmlParser.getHistoricalEvents(), "RegionConfig_", false);
	}

	/**
	 * Resolves each event's parameter and location ids against the region config. An event with no
	 * known parameter, or no known location, is skipped. The event id is idPrefix plus the name;
	 * for example, "RegionConfig_" and "Flood" give "RegionConfig_Flood". All events share one
	 * time read once at the start.
	 */
	public static void writeEvents(
		DataStore dataStore,
		SystemActivityDescriptor systemActivityDescriptor,
		RegionConfig regionConfig,
		Map<String, TripleBox<Period, Set<String>, Set<String>>> historicalEvents,
		String idPrefix,
		boolean checkVisibility) throws DataStoreException {
		long nowMillis = VirtualTime.currentTimeMillis();
		for (Map.Entry<String, TripleBox<Period, Set<String>, Set<String>>> entry : historicalEvents.entrySet()) {
			String name = entry.getKey();
			TripleBox<Period, Set<String>, Set<String>> importData = entry.getValue();
			Period eventPeriod = importData.getValue0();
			Set<String> parameters = importData.getValue1();
			Set<String> locations = importData.getValue2();
			Parameters eventParameters = ParameterUtils.toParameters(regionConfig.getParameters(), parameters);
			if (eventParameters.isEmpty()) continue;
			Locations eventLocations = LocationUtils.toLocations(regionConfig.getLocations(), locations);
			if (eventLocations.isEmpty()) continue;

			String id = idPrefix + name;
			HistoricalEvents importedHistoricalEvents = dataStore.getRuns().getHistoricalEvents();
			// With checkVisibility, an event is skipped when markInvisible returns false.
			if(checkVisibility) {
				if (!RegionConfigHistoricalEventImport.markInvisible(systemActivityDescriptor, name, id, importedHistoricalEvents, locations, parameters)) continue;
			}
			importedHistoricalEvents.add(systemActivityDescriptor, id, name, "", eventPeriod, nowMillis, eventParameters, eventLocations);
		}
	}

	/**
	 * Returns false, without checking the remaining events, when this same descriptor already
	 * imported the id. Returns false when an existing event with that id has the same parameters
	 * and locations, so it isn't added twice. Every existing event with that id whose sets differ
	 * is marked invisible, even after a match has been found.
	 */
	private static boolean markInvisible(SystemActivityDescriptor systemActivityDescriptor, String name, String id, HistoricalEvents importedHistoricalEvents, Set<String> locations, Set<String> parameters) throws DataStoreException {
		boolean importHe = true;
		for (HistoricalEvent importedHistoricalEvent : importedHistoricalEvents.findByEventId(id)) {
			if (importedHistoricalEvent.getSystemActivityDescriptor() == systemActivityDescriptor) {
				log.error("Historical event " + name + " already imported by current workflow, import all events files in a single import activity");
				return false;
			}
			if (parametersEquals(importedHistoricalEvent, parameters) && locationsEquals(importedHistoricalEvent, locations)) {
				importHe = false;
				continue;
			}
			importedHistoricalEvents.markInvisible(importedHistoricalEvent);
		}
		return importHe;
	}

	/**
	 * Equal only when the counts match and every parameter id of the event is in the set. For
	 * example, an event with {H, Q} matches {Q, H} but not {H}.
	 */
	private static boolean parametersEquals(HistoricalEvent importedHistoricalEvent, Set<String> parameters) {
		if (importedHistoricalEvent.getParameterCount() != parameters.size()) return false;
		for (int i = 0, size = parameters.size(); i < size; i++) {
			if (!parameters.contains(importedHistoricalEvent.getParameterId(i))) return false;
		}
		return true;
	}

	/**
	 * Same check as parametersEquals, applied to location ids.
	 */
	private static boolean locationsEquals(HistoricalEvent importedHistoricalEvent, Set<String> locations) {
		if (importedHistoricalEvent.getLocationCount() != locations.size()) return false;
		for (int i = 0, size = locations.size(); i < size; i++) {
			if (!locations.contains(importedHistoricalEvent.getLocationId(i))) return false;
		}
		return true;
	}

}

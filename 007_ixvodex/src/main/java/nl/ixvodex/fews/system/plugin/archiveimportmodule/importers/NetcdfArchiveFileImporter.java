/*
 * Imports NetCDF archive data, from a local file or a URL, into the data store through a
 * NetcdfTimeSeriesParser that feeds a TimeSeriesImportContentHandler. For each series it finds,
 * the parser calls back into setNewTimeSeriesHeader through timeSeriesHeaderFactory. That callback
 * rebuilds a TimeSeriesSet from the XML stored on the NetCDF variable, filters it by requested
 * keys, time step and external ids, and hands a header to the content handler. The source, the
 * filters and a per-variable provider cache are set before each parse; the cache is cleared
 * afterwards and the handler flushed. Across imports the instance collects the imported sets per
 * file name and, in verification mode, the external id mapping per file name.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.netcdf.TimeSeriesHeaderFactory;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import ucar.nc2.Variable;

public class NetcdfArchiveFileImporter {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Keyed by file name, or URL path when no file is set; each set is stored with relative view
	 * period NEVER and is filled only by storeWhichTimeSeriesSetsAreImported.
	 */
	private final Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = new HashMap<>();
	/**
	 * Filled only in verification mode: per file name, maps an internal
	 * location/parameter/qualifier triple to the external location id and parameter id pair it
	 * came from.
	 */
	private final Map<String, Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>>> idMapping = new HashMap<>();
	private IdMap idMap = null;

	/**
	 * Headers already recorded in importedTimeSeriesSets; it is never cleared, so a header met in
	 * an earlier file is not recorded again under a later file name.
	 */
	private final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
	private final TimeSeriesImportContentHandler contentHandler;
	private final TimeSeriesView timeSeriesView;
	private final boolean historicalEvents;

	private final RegionConfig regionConfig;
	/**
	 * Null means no request filter; it is created lazily by addRequestedTimeSeriesGroup.
	 */
	private TimeSeriesKeys requestedTimeSeriesKeys = null;
	/**
	 * These three filters are written only by the seven-argument file import (the shorter File
	 * overloads pass null), so URL imports reuse whatever the last file import left.
	 */
	private TimeStep wantedTimeStep = null;
	private String[] wantedExternalParameterIds = null;
	private String[] wantedExternalLocationIds = null;
	private Map<String, LocationMetaData> locationMetaDataMap = new HashMap<>();
	private boolean verificationMode = false;
	/**
	 * The file name key uses file when it is non-null, else url's path; URL imports null the file,
	 * but file imports leave url as it was.
	 */
	private File file = null;
	private URL url = null;

	/**
	 * Providers parsed from each variable's XML, valid for one parse only; cleared after every
	 * parse so entries never reach the next source.
	 */
	private final Map<Variable, TimeSeriesSetProvider> timeSeriesSetsProviderMap = new HashMap<>();
	private boolean onlyReadMinMaxValuesForGrids = false;

	public void setOnlyReadMinMaxValuesForGrids(boolean onlyReadMinMaxValuesForGrids) {
		this.onlyReadMinMaxValuesForGrids = onlyReadMinMaxValuesForGrids;
	}

	/**
	 * True in verification mode or when nothing is requested; otherwise true only if a header
	 * built from the variable's sets is among the requested keys, with errors logged and counted
	 * as not wanted.
	 */
	private boolean isVariableWanted(Variable variable) {
		if (verificationMode || requestedTimeSeriesKeys == null)
			return true;
		try {
			TimeSeriesSetProvider timeSeriesSetProvider = getTimeSeriesSetProvider(variable);
			if (timeSeriesSetProvider == null)
				return false;
			FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSetProvider.getTimeSeriesSets());
			for (int i = 0; i < headers.size(); i++ ) {
				if (requestedTimeSeriesKeys.contains(headers.get(i)))
					return true;
			}
		} catch (Exception e) {
			log.error("An error occurred in the archive netcdf importmodule", e);
		}
		return false;
	}

	/**
	 * Uses the given view and sets it to any geometry period, to allow dummy module runs and to
	 * skip validation on write, then wraps it in a content handler in PI import mode.
	 */
	public NetcdfArchiveFileImporter(
		DataStore store,
		TimeSeriesView timeSeriesView,
		boolean historicalEvents,
		RegionConfig regionConfig) throws Exception {
		this.historicalEvents = historicalEvents;
		this.timeSeriesView = timeSeriesView;
		this.timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		this.timeSeriesView.setAllowDummyModuleRuns(true);
		this.timeSeriesView.setValidatedOnWrite(false);
		this.contentHandler = new TimeSeriesImportContentHandler(store, timeSeriesView);
		this.contentHandler.setImportingPi(true);
		this.regionConfig = regionConfig;
	}

	/**
	 * Builds its own view from the descriptor, region config and forecast time, also keeping
	 * archive-missing values on read, then applies the same settings as the other constructor.
	 */
	public NetcdfArchiveFileImporter(
		DataStore store,
		SystemActivityDescriptor descriptor,
		long forecastTime,
		boolean historicalEvents,
		RegionConfig regionConfig) throws Exception {
		this.historicalEvents = historicalEvents;
		this.timeSeriesView = store.createTimeSeriesView(descriptor, regionConfig, forecastTime);
		this.timeSeriesView.setRemoveArchiveMissingOnRead(false);
		this.timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		this.timeSeriesView.setAllowDummyModuleRuns(true);
		this.timeSeriesView.setValidatedOnWrite(false);
		this.contentHandler = new TimeSeriesImportContentHandler(store, timeSeriesView);
		this.contentHandler.setImportingPi(true);
		this.regionConfig = regionConfig;
	}


	/**
	 * The parser gets 100 connection retries 4000 ms apart, about 400 s of waiting in total;
	 * unlike the File imports, the handler is flushed here but not cleared.
	 */
	public void importNetcdfFile(URL url, ValueType valueType, Period period) throws Exception {
		this.url = url;
		this.file = null;
		NetcdfTimeSeriesParser parser = getSuitableParser(valueType, onlyReadMinMaxValuesForGrids);

		Properties.Builder builder = new Properties.Builder();
		builder.addInt("connection_retry_count", 100);
		builder.addInt("connection_retry_interval_in_milliseconds", 4000);
		parser.setProperties(builder.build());
		parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);

		timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		timeSeriesView.setValidatedOnWrite(false);

		contentHandler.setWantedPeriod(period);
		// During parse the parser calls setNewTimeSeriesHeader once per series; only afterwards is
		// buffered data flushed to the store.
		parser.parse(url, null, null, contentHandler);
		timeSeriesSetsProviderMap.clear();
		contentHandler.flush();
	}

	public void setIdMap(IdMap idMap) {
		this.idMap = idMap;
	}

	/**
	 * Requires addRequestedTimeSeriesGroup to have been called first, since
	 * requestedTimeSeriesKeys is read without a null check; all groups must share one value type,
	 * so mixing GRID and SCALAR throws.
	 */
	public void importNetcdfFile(File file, Period period) throws Exception {
		TimeSeriesValueType valueType = null;
		for (int i = 0; i < requestedTimeSeriesKeys.size(); i++) {
			TimeSeriesGroup timeSeriesGroup = requestedTimeSeriesKeys.getTimeSeriesGroup(i);
			TimeSeriesValueType newValueType = timeSeriesGroup.getValueType();
			if (valueType == null)
				valueType = newValueType;
			else if (newValueType != valueType)
				throw new Exception("unexpected type found!");
		}
		// Only GRID maps to a grid import; any other group type, or no type at all, imports as
		// SCALAR.
		ValueType importValueType = valueType == TimeSeriesValueType.GRID ? ValueType.GRID : ValueType.SCALAR;
		importNetcdfFile(file, importValueType, period, null, null, null, null);
	}

	public void importNetcdfFile(File file, ValueType valueType, Period period) throws Exception {
		importNetcdfFile(file, valueType, period, null, null, null, null);
	}

	/**
	 * The caller's parser is used as given, with wanted period ANY_TIME; filters from an earlier
	 * import stay in effect.
	 */
	public void importNetcdfFile(File file, NetcdfTimeSeriesParser parser) throws Exception {
		// A missing file is logged and skipped without an exception, so one absent file does not
		// stop a batch.
		if (!file.exists()) {
			log.warn("File " + file + " is referenced in the metadata but is not found at the file system, this file will not be imported");
			return;
		}
		this.file = file;
		parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
		contentHandler.setWantedPeriod(Period.ANY_TIME);
		parser.parse(file, contentHandler);
		timeSeriesSetsProviderMap.clear();
		contentHandler.flush();
		contentHandler.clear();
	}

	/**
	 * Stores the filters that isHeaderWanted reads during the parse; null id arrays switch off the
	 * external id filter.
	 */
	public void importNetcdfFile(
		File file,
		ValueType valueType,
		Period period,
		TimeStep wantedTimeStep,
		String[] wantedExternalParameterIds,
		String[] wantedExternalLocationIds,
		Map<String, LocationMetaData> locationMetaDataMap) throws Exception {
		if (!file.exists()) {
			log.warn("File " + file + " is referenced in the metadata but is not found at the file system, this file will not be imported");
			return;
		}

		this.file = file;
		this.locationMetaDataMap = locationMetaDataMap;
		this.wantedTimeStep = wantedTimeStep;
		this.wantedExternalParameterIds = wantedExternalParameterIds;
		this.wantedExternalLocationIds = wantedExternalLocationIds;

		NetcdfTimeSeriesParser parser = getSuitableParser(valueType, onlyReadMinMaxValuesForGrids);
		parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
		contentHandler.setWantedPeriod(period);
		parser.parse(file, contentHandler);
		timeSeriesSetsProviderMap.clear();
		contentHandler.flush();
		contentHandler.clear();
	}

	public void setVerificationMode(boolean verificationMode) {
		this.verificationMode = verificationMode;
	}

	/**
	 * Returns null for a file name that has no mappings, which is always the case when
	 * verification mode is off.
	 */
	public Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>> getIdMapping(String fileName) {
		return idMapping.get(fileName);
	}

	/**
	 * Only the outer map is read-only; the sets inside are the live ones.
	 */
	public Map<String, java.util.Set<TimeSeriesSet>> getImportedTimeSeriesSets() {
		return Collections.unmodifiableMap(importedTimeSeriesSets);
	}

	/**
	 * Each call widens the requested keys; once any group is added, isHeaderWanted rejects headers
	 * outside them.
	 */
	public void addRequestedTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup, String externalForecastTimeExpression, EnsembleMember ensembleMember) {
		if (requestedTimeSeriesKeys == null)
			requestedTimeSeriesKeys = new TimeSeriesKeys();
		requestedTimeSeriesKeys.add(timeSeriesGroup, externalForecastTimeExpression, ensembleMember);
	}

	/**
	 * GRID picks the grid parser, or its min/max-only variant when the flag is set; SCALAR picks
	 * the time series parser; any other value, null included, throws.
	 */
	private static NetcdfTimeSeriesParser getSuitableParser(ValueType valueType, boolean onlyReadMinMaxValuesForGrids) throws Exception {
		if (valueType == ValueType.GRID)
			return new NetcdfTimeSeriesParser(onlyReadMinMaxValuesForGrids ? "NETCDF-CF_GRID_MIN_MAX_ONLY" : "NETCDF-CF_GRID");
		if (valueType == ValueType.SCALAR)
			return new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
		throw new Exception("Unknown netcdf file type detected!");
	}
	
	/**
	 * A cache hit returns at once; otherwise the variable's XML is unmarshalled with Castor and
	 * wrapped with the region config and the current location metadata.
	 */
	private TimeSeriesSetProvider getTimeSeriesSetProvider(Variable variable) throws MarshalException, ValidationException {
		TimeSeriesSetProvider timeSeriesSetProvider = timeSeriesSetsProviderMap.get(variable);
		if (timeSeriesSetProvider != null)
			return timeSeriesSetProvider;
			
		String timeSeriesSetXml =  ArchiveUtil.getTimeSeriesSetXml(variable);
		// A variable without the XML is not cached, so each later call for it warns again.
		if (timeSeriesSetXml == null) {
			log.warn("Skipping variable:"+ variable.getFullName());
			return null;
		}
		
			
		TimeSeriesSetsComplexType timeSeriesSetsComplexType = (TimeSeriesSetsComplexType) Unmarshaller
				.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(timeSeriesSetXml));
		
		timeSeriesSetProvider = new TimeSeriesSetProvider(timeSeriesSetsComplexType, regionConfig, locationMetaDataMap);
		timeSeriesSetsProviderMap.put(variable, timeSeriesSetProvider);
		
		return timeSeriesSetProvider;
	}


	/**
	 * Order matters: the id mapping is recorded before the wanted checks, and the archive check
	 * runs before the header is built; false means no header was set for this series.
	 */
	private boolean setNewTimeSeriesHeader(TimeSeriesContentHandler handler, Variable variable, int timeSeriesSetIndex, int tsID, long forecastTime, String externalParameterId, String externalLocationId, HashSet<String> errorList) throws Exception {
		try {

			TimeSeriesSetProvider timeSeriesSetProvider = getTimeSeriesSetProvider(variable);
			if (timeSeriesSetProvider == null) //Variable without attribute
				return false;
			TimeSeriesSet timeSeriesSet = timeSeriesSetProvider.getTimeSeriesSet(timeSeriesSetIndex, tsID, externalLocationId, verificationMode, idMap);
			if (timeSeriesSet == null)
				return false;

			Locations locations = timeSeriesSet.getLocations(Period.ANY_TIME);
			int n = locations.size();
			// A set may name at most one location, since the single persistent id is used for the
			// id mapping.
			if (n > 1)
				throw new Exception("too many locations in set!");
			String persistentId = locations.getFirst().getId();
			assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;
			
			// Runs before the filters below, so verification mappings include series that are
			// filtered out afterwards.
			addIdMappingForAmalgamate(externalParameterId, externalLocationId, persistentId, timeSeriesSet);

			// Historical event imports turn the set into a historical event type expiring after
			// ten times the maximum milliseconds of a year.
			if (historicalEvents)
				timeSeriesSet = timeSeriesSet
					.createForTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT)
					.createForExpiryTime(10L * TimeUnit.YEAR.getMaximumMillis());
			// Long.MIN_VALUE means no forecast time; when this forecast is already in the store as
			// downloaded from the archive, the series is skipped.
			if (forecastTime != Long.MIN_VALUE && timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
				if (isExternalForecastTimeSeriesAvailable(forecastTime, timeSeriesSet))
					return false;
			}

			FewsTimeSeriesHeader header = createTimeSeriesHeaderFromSet(forecastTime, timeSeriesSet);


			if (!isHeaderWanted(externalParameterId, externalLocationId, header))
				return false;

			// The handler receives a copy whose view period is NEVER, not the header that the
			// filters checked.
			handler.setNewTimeSeriesHeader(header.createCopyNewViewPeriod(Period.NEVER));

			storeWhichTimeSeriesSetsAreImported(timeSeriesSet);

		} catch (ValidationException e) {
			errorList.add(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Bound to this instance, so the callback sees the file, filters and cache set by the current
	 * import.
	 */
	private final TimeSeriesHeaderFactory timeSeriesHeaderFactory = this::setNewTimeSeriesHeader;

	/**
	 * Narrows the forecast search to the single instant forecastTime; the finally block restores
	 * the default search periods even when header creation throws.
	 */
	private boolean isExternalForecastTimeSeriesAvailable(long forecastTime, TimeSeriesSet timeSeriesSet) throws DataStoreException {
		try {
			timeSeriesView.setForecastSearchPeriods(new Period(forecastTime, forecastTime));
			FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);

			for (int i = 0; i < headers.size(); i++) {
				FewsTimeSeriesHeader fewsTimeSeriesHeader = headers.get(i);
				if (fewsTimeSeriesHeader.isDownloadedFromArchive())
					return true;
			}

			return false;
		} finally {
			timeSeriesView.setForecastSearchPeriods();
		}

	}

	/**
	 * In verification mode, throws when one internal triple maps to two different external id
	 * pairs within the same file; the same pair again is accepted.
	 */
	private void addIdMappingForAmalgamate(String externalParameterId, String externalLocationId, String persistentId, TimeSeriesSet timeSeriesSet) {
		Location location = regionConfig.getLocations().getByPersistentId(persistentId);
		Parameter parameter = timeSeriesSet.getParameter();
		QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
		
		if (verificationMode) {
			String fileName = file != null ? file.getName() : url.getPath();
			
			TripleKey<Location, Parameter, QualifierSet> key = new TripleKey<>(location, parameter, qualifierSet);
			CompoundKey<String, String> compoundKey = new CompoundKey<>(externalLocationId, externalParameterId);
			if (!idMapping.containsKey(fileName))
				idMapping.put(fileName, new HashMap<>());
			CompoundKey<String, String> oldCompoundKey = idMapping.get(fileName).put(key, compoundKey);
			if (oldCompoundKey != null && !oldCompoundKey.equals(compoundKey))
				throw new RuntimeException("Program error, amalgamate stopped");
		}
	}

	/**
	 * Skips headers already seen, so each set is recorded once, under the first file name that
	 * imports it.
	 */
	private void storeWhichTimeSeriesSetsAreImported(TimeSeriesSet timeSeriesSet) throws DataStoreException {
		final String fileName = file != null ? file.getName() : url.getPath();
		FewsTimeSeriesHeader timeSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet);
		if (timeSeriesKeys.contains(timeSeriesHeader))
			return;
		
		timeSeriesKeys.add(timeSeriesHeader);

		importedTimeSeriesSets.computeIfAbsent(fileName, name -> new HashSet<>())
			.add(timeSeriesSet.createForRelativeViewPeriod(RelativePeriod.NEVER));
	}

	/**
	 * Replaces the header's external forecast time only when one is given and the type supports
	 * it.
	 */
	private FewsTimeSeriesHeader createTimeSeriesHeaderFromSet(long forecastTime, TimeSeriesSet timeSeriesSet) throws DataStoreException {
		FewsTimeSeriesHeader fewsTimeSeriesHeader;

		fewsTimeSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet);

		if (forecastTime != Long.MIN_VALUE && fewsTimeSeriesHeader.getTimeSeriesType().hasExternalForecastTime()) {
			fewsTimeSeriesHeader = fewsTimeSeriesHeader.createCopyNewExternalForecastTime(forecastTime);
		}

		return fewsTimeSeriesHeader;
	}

	/**
	 * All filters must pass; for example, with wantedTimeStep hourly a daily header is rejected.
	 * The id filter is skipped when either id or either wanted array is null; otherwise both ids
	 * must be in their arrays.
	 */
	private boolean isHeaderWanted(String externalParameterId, String externalLocationId, FewsTimeSeriesHeader fewsTimeSeriesHeader) {

		if (requestedTimeSeriesKeys != null && !requestedTimeSeriesKeys.contains(fewsTimeSeriesHeader))
			return false;
		if (wantedTimeStep != null && !(fewsTimeSeriesHeader.getTimeStep().equals(wantedTimeStep)))
			return false;
		boolean isWantedByLocationAndParameter = externalLocationId == null || externalParameterId == null ||
			wantedExternalParameterIds == null || wantedExternalLocationIds == null ||
			(StringArrayUtils.contains(wantedExternalParameterIds, externalParameterId) && StringArrayUtils.contains(wantedExternalLocationIds, externalLocationId));
		return isWantedByLocationAndParameter;
	}

}

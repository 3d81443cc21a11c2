/*
 * Imports NetCDF archive files into the data store through one TimeSeriesImportContentHandler. A
 * NetcdfTimeSeriesParser is chosen by value type, and for each series it meets the parser calls
 * back through the anonymous TimeSeriesHeaderFactory into setNewTimeSeriesHeader. That callback
 * resolves a TimeSeriesSet from the XML attached to the NetCDF variable, applies the request
 * filters and decides whether the handler receives a new header. Filters and the current file or
 * URL are held in fields that must be set before parsing. Each accepted set is recorded per file
 * name, and in verification mode the id mapping is recorded too; the per-variable provider cache
 * is cleared and the handler flushed after every parse.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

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
import nl.ixvodex.fews.system.archiveamalgamate.LocationMetaData;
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

public class NetcdfArchiveFileImporter
{
	private static final Logger log = LogManager.getLogger();
	
	
	/**
	 * Keyed by file name, or by URL path for URL imports; each value holds the accepted time
	 * series sets with their view period set to NEVER.
	 */
	private final Map<String, Set<TimeSeriesSet>> importedTimeSeriesSets = new HashMap<String, Set<TimeSeriesSet>>();
	/**
	 * Per file name, maps persistent location, parameter and qualifier set to the external
	 * location and parameter ids; only filled in verification mode.
	 */
	private final Map<String, Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>>> idMapping =
			new HashMap<String, Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>>>();
	
	private IdMap idMap = null;
	/**
	 * Headers already recorded in importedTimeSeriesSets over the whole life of this instance; it
	 * is never cleared, so a set met again in a later file is not recorded under that file.
	 */
	private final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();

	private final TimeSeriesImportContentHandler contentHandler;
	private final TimeSeriesView timeSeriesView;
	private final boolean historicalEvents;
	
	/**
	 * Null means no filter on requested series; addRequestedTimeSeriesGroup creates it on first
	 * use.
	 */
	private TimeSeriesKeys requestedTimeSeriesKeys = null;
	private TimeStep wantedTimeStep = null;
	private String[] wantedExternalParameterIds = null;
	private String[] wantedExternalLocationIds = null;
	/**
	 * Handed to every TimeSeriesSetProvider created while parsing; replaced by each call of the
	 * seven-argument file import.
	 */
	private Map<String, LocationMetaData> locationMetaDataMap = new HashMap<String, LocationMetaData>();
	private boolean verificationMode = false;
	private File file = null;
	private URL url = null;
	
	/**
	 * Caches the provider per NetCDF variable for the duration of one parse; every import method
	 * clears it after parsing.
	 */
	private final Map<Variable, TimeSeriesSetProvider> timeSeriesSetsProviderMap = new HashMap<Variable, TimeSeriesSetProvider>();
	private final RegionConfig regionConfig;
	private boolean onlyReadMinMaxValuesForGrids = false;
	/**
	 * Forwards each parser callback to setNewTimeSeriesHeader; a true result means the content
	 * handler got a new header and the following values belong to it.
	 */
	private final TimeSeriesHeaderFactory timeSeriesHeaderFactory = new TimeSeriesHeaderFactory() {
		@Override
		public boolean setNewTimeSeriesHeaderInContentHandler(final TimeSeriesContentHandler handler,
				final Variable variable, final Variable timeVariable, final int positionInVariable,
				final int positionInTimeStep, final long externalForecastTime, final String externalParameterId,
				final String externalLocationId, final HashSet<String> warnings) throws Exception
		{
			return setNewTimeSeriesHeader(handler, variable, timeVariable, positionInVariable, positionInTimeStep,
					externalForecastTime, externalParameterId, externalLocationId, warnings);
		}
	};
	
	
	/**
	 * This only applies to grid archive netcdfs.  If set to true then grid files are read with the parser
	 * that only reads the min and max values.
	 */
	public void setOnlyReadMinMaxValuesForGrids(final boolean onlyReadMinMaxValuesForGrids)
	{
		this.onlyReadMinMaxValuesForGrids = onlyReadMinMaxValuesForGrids;
	}
	
	/**
	 * True in verification mode or when nothing was requested; otherwise true only when a header
	 * built from the variable's sets matches a requested key. A variable without time series set
	 * XML, or any exception, gives false.
	 */
	private boolean isVariableWanted(final Variable variable, final Variable timeVariable) 
	{
		if (verificationMode || requestedTimeSeriesKeys == null) return true;
		try 
		{
			final TimeSeriesSetProvider timeSeriesSetProvider = getTimeSeriesSetProvider(variable, timeVariable);
			if (timeSeriesSetProvider == null) return false;
			final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSetProvider.getTimeSeriesSets());
			for (int i = 0; i < headers.size(); i++)
			{
				if (requestedTimeSeriesKeys.contains(headers.get(i)))
				{
					return true;
				}
			}
			return false;
		}
		catch (Exception e) 
		{
			// log and treat the variable as not wanted
			log.error("An error occurred in the archive netcdf importmodule", e);
			return false;
		}
	}

	/**
	 * Uses the caller's view, set up so geometry and relations are looked up for any time, missing
	 * module runs are allowed and writes are not validated.
	 */
	public NetcdfArchiveFileImporter(final DataStore dataStore, final TimeSeriesView timeSeriesView, final boolean historicalEvents, final RegionConfig regionConfig)
		throws Exception
	{
		this.historicalEvents = historicalEvents;
		this.timeSeriesView = timeSeriesView;
		this.timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		// this allows import for module runs which do not exist
		this.timeSeriesView.setAllowDummyModuleRuns(true); 
		this.timeSeriesView.setValidatedOnWrite(false);
		this.contentHandler = new TimeSeriesImportContentHandler(dataStore, this.timeSeriesView);
		this.contentHandler.setImportingPi(true);
		this.regionConfig = regionConfig;
	}
	
	/**
	 * Builds its own view from the data store; unlike the other constructor it also turns off
	 * removing archive missing values on read.
	 */
	public NetcdfArchiveFileImporter(final DataStore dataStore, final SystemActivityDescriptor systemActivityDescriptor, final long now, final boolean historicalEvents, final RegionConfig regionConfig)
		throws Exception
	{
		this.historicalEvents = historicalEvents;
		this.timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig, now);
		this.timeSeriesView.setRemoveArchiveMissingOnRead(false);
		this.timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		// this allows import for module runs which do not exist
		this.timeSeriesView.setAllowDummyModuleRuns(true);
		this.timeSeriesView.setValidatedOnWrite(false);
		this.contentHandler = new TimeSeriesImportContentHandler(dataStore, this.timeSeriesView);
		this.contentHandler.setImportingPi(true);
		this.regionConfig = regionConfig;
	}
	
	/**
	 * Remembering the URL lets storeWhichTimeSeriesSetsAreImported key results by its path, but
	 * only while no file has been imported by this instance, since a set file takes priority.
	 */
	public void importNetcdfFile(final URL url, final ValueType valueType, final Period wantedPeriod)
		throws Exception
	{
		this.url = url;
		final NetcdfTimeSeriesParser parser = getSuitableParser(valueType, onlyReadMinMaxValuesForGrids);
		final Properties.Builder builder = new Properties.Builder();
		// The parser gets 100 connection retries 4000 ms apart, so an unreachable URL can retry
		// for roughly 400 seconds before failing.
		builder.addInt("connection_retry_count", 100);
		builder.addInt("connection_retry_interval_in_milliseconds", 4000);
		parser.setProperties(builder.build());
		parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
		timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		timeSeriesView.setValidatedOnWrite(false);
		contentHandler.setWantedPeriod(wantedPeriod);
		// Unlike the file imports, the content handler is flushed afterwards but not cleared.
		parser.parse(url, null, null, contentHandler);
		timeSeriesSetsProviderMap.clear();
		
		// once the file is parsed then flush the content handler
		this.contentHandler.flush();
	}
	
	public void setIdMap(final IdMap idMap) 
	{
		this.idMap = idMap;
	}
	
	/**
	 * addRequestedTimeSeriesGroup must be called first, since requestedTimeSeriesKeys is read
	 * without a null check. All requested groups must share one value type: GRID plus SCALAR
	 * throws, while all GRID selects the grid parser and anything else, including no groups at
	 * all, selects the scalar parser.
	 */
	public void importNetcdfFile(final File file, final Period wantedPeriod) 
		throws Exception
	{
		TimeSeriesValueType typeExpected = null;
		for (int i = 0; i < requestedTimeSeriesKeys.size(); i++)
		{
			final TimeSeriesValueType valueType = requestedTimeSeriesKeys.getTimeSeriesGroup(i).getValueType();
			if (typeExpected == null)
			{
				typeExpected = valueType;
			}
			else if (valueType != typeExpected)
			{
				throw new Exception("unexpected type found!");
			}
		}
		// The nulls clear any time step, external id and location metadata filters left by an
		// earlier call.
		importNetcdfFile(file, typeExpected == TimeSeriesValueType.GRID ? ValueType.GRID : ValueType.SCALAR, wantedPeriod, null, null, null, null);
	}
	
	public void importNetcdfFile(final File file, final ValueType valueType, final Period wantedPeriod) 
		throws Exception
	{
		importNetcdfFile(file, valueType, wantedPeriod, null, null, null, null);
	}
	
	/**
	 * Parses with the caller's parser over any time; the filter fields keep whatever earlier calls
	 * left in them. A missing file is only logged.
	 */
	public void importNetcdfFile(final File file, final NetcdfTimeSeriesParser parser) throws Exception
	{
		if (file.exists())
		{
			this.file = file;
			parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
			contentHandler.setWantedPeriod(Period.ANY_TIME);
			parser.parse(file, contentHandler);
	
			timeSeriesSetsProviderMap.clear();
	
			// once the file is parsed then flush the content handler
			contentHandler.flush();
			
			// clear the content handler
			contentHandler.clear();
		}
		else
		{
			log.warn("File " + file + " is referenced in the metadata but is not found at the file system, this file will not be imported");
		}
	}
	
	/**
	 * The filters are stored in fields because isHeaderWanted reads them during the parse
	 * callbacks; they stay in force until this method is called again.
	 */
	public void importNetcdfFile(final File file, final ValueType valueType, final Period wantedPeriod, final TimeStep wantedTimeStep,
			final String[] wantedExternalParameterIds, final String [] wantedExternalLocationIds,
			final Map<String, LocationMetaData> locationMetaDataMap) 
		throws Exception
	{
		if (file.exists())
		{
			this.file = file;
			this.locationMetaDataMap = locationMetaDataMap;
			this.wantedTimeStep = wantedTimeStep;
			this.wantedExternalParameterIds = wantedExternalParameterIds;
			this.wantedExternalLocationIds = wantedExternalLocationIds;
			final NetcdfTimeSeriesParser parser = getSuitableParser(valueType, onlyReadMinMaxValuesForGrids);
			parser.setTimeSeriesHeaderFactory(timeSeriesHeaderFactory);
			contentHandler.setWantedPeriod(wantedPeriod);
			parser.parse(file, contentHandler);
	
			timeSeriesSetsProviderMap.clear();
	
			// once the file is parsed then flush the content handler
			contentHandler.flush();
			
			// clear the content handler
			contentHandler.clear();
		}
		else
		{
			log.warn("File " + file + " is referenced in the metadata but is not found at the file system, this file will not be imported");
		}
	}
	
	public void setVerificationMode(final boolean verificationMode) 
	{
		this.verificationMode = verificationMode;
	}
	
	/**
	 * Gives null for a file name that produced no mapping, which is every file when verification
	 * mode is off.
	 */
	public Map<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>> getIdMapping(final String importFileName)
	{
		return idMapping.get(importFileName);
	}
	
	/**
	 * Returns an unmodifiable map of import file name to the time series sets imported from that file.
	 */
	public Map<String, Set<TimeSeriesSet>> getImportedTimeSeriesSets() 
	{
		return Collections.unmodifiableMap(importedTimeSeriesSets);
	}
	
	/**
	 * Requests accumulate; nothing removes a group once added.
	 */
	public void addRequestedTimeSeriesGroup(final TimeSeriesGroup timeSeriesGroup, 
			final String externalLocationId, final EnsembleMember ensembleMember)
	{
		if (requestedTimeSeriesKeys == null) 
		{
			requestedTimeSeriesKeys = new TimeSeriesKeys();
		}
		requestedTimeSeriesKeys.add(timeSeriesGroup, externalLocationId, ensembleMember);
	}
	
	private static NetcdfTimeSeriesParser getSuitableParser(final ValueType valueType, final boolean onlyReadMinMaxValuesForGrids) throws Exception 
	{
		if (valueType == ValueType.GRID)
		{
			// Grids use the min/max-only format when requested; scalar data uses the time series
			// format, and any other value type throws.
			return new NetcdfTimeSeriesParser(onlyReadMinMaxValuesForGrids ? "NETCDF-CF_GRID_MIN_MAX_ONLY" : "NETCDF-CF_GRID");
		}
		else if (valueType == ValueType.SCALAR)
		{
			return new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
		}
		else
		{
			throw new Exception("Unknown netcdf file type detected!");
		}
	}
	
	/**
	 * Returns the cached provider for the variable, or builds one from the time series set XML
	 * stored on the variable by unmarshalling it with Castor.
	 */
	private TimeSeriesSetProvider getTimeSeriesSetProvider(final Variable variable, final Variable timeVariable) throws MarshalException, ValidationException 
	{
		// check if the timeseriesset has been parsed before
		TimeSeriesSetProvider timeSeriesSetProvider = timeSeriesSetsProviderMap.get(variable);
		if (timeSeriesSetProvider != null) return timeSeriesSetProvider;
		
		final String timeSeriesSetsXml = ArchiveUtil.getTimeSeriesSetXml(variable);
		// Variables without the XML give null and are not cached, so they are checked again on
		// every callback; the warning is only logged when the variable has the time dimension.
		if (timeSeriesSetsXml == null)
		{
			if (timeVariable != null && variable.findDimensionIndex(timeVariable.getFullName()) >= 0) 
			{	
				log.warn("A time dimension was found for variable '" + variable.getFullName() + "', but no time series set was found.  This variable will be skipped.");
			}
			return null;
		}
		
		// if not create a new one and put it in the map
		final TimeSeriesSetsComplexType timeSeriesSetXmsl = 
				(TimeSeriesSetsComplexType)Unmarshaller.unmarshal(
						TimeSeriesSetsComplexType.class, new StringReader(timeSeriesSetsXml));
		timeSeriesSetProvider = new TimeSeriesSetProvider(timeSeriesSetXmsl, regionConfig, locationMetaDataMap);
		timeSeriesSetsProviderMap.put(variable, timeSeriesSetProvider);
		
		return timeSeriesSetProvider;
	}
	
	/**
	 * Returns true only when the handler was given a new header. Steps in order: resolve the set,
	 * record the id mapping, switch to historical events, skip forecasts already archived, apply
	 * the request filters, then hand over the header and record the set.
	 */
	private boolean setNewTimeSeriesHeader( 
									final TimeSeriesContentHandler contentHandler, 
									final Variable variable, 
									final Variable timeVariable, 
									final int positionInVariable, 
									final int positionInTimeStep,
									final long externalForecastTime, 
									final String externalParameterId, 
									final String externalLocationId,
									HashSet<String> warnings)
		throws Exception
	{
		try
		{
			// get the time series set provider for this variable
			final TimeSeriesSetProvider timeSeriesSetProvider = getTimeSeriesSetProvider(variable, timeVariable);
			if (timeSeriesSetProvider == null) return false;
			
			TimeSeriesSet timeSeriesSet = timeSeriesSetProvider.getTimeSeriesSet(positionInVariable, positionInTimeStep, externalLocationId, verificationMode, idMap);
			if (timeSeriesSet == null) return false;
			final Locations persistentIdLocations = timeSeriesSet.getLocations(Period.ANY_TIME);
			// A set must hold a single location, because external ids are mapped to one persistent
			// location.
			if (persistentIdLocations.size() > 1) 
			{
				throw new Exception("too many locations in set!");
			}
			final String persistentLocationId = persistentIdLocations.getFirst().getId();
			
			// here we do not expect anything else than NONE
			assert timeSeriesSet.getLocationRelation()==LocationRelation.NONE;
			// store the mapping of the external geometry id and parameter id to the persistent geometry id and parameter id
			addIdMappingForAmalgamate(externalParameterId, externalLocationId, persistentLocationId, timeSeriesSet);
			if (historicalEvents) 
			{
				timeSeriesSet = timeSeriesSet.createForTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT);
				// Historical events get an expiry of ten times the maximum length of a year in
				// milliseconds.
				timeSeriesSet = timeSeriesSet.createForExpiryTime(10L * TimeUnit.YEAR.getMaximumMillis());
			}
			
			// check if the data for this request already exists in the database or not
			if (externalForecastTime != Long.MIN_VALUE && timeSeriesSet.getTimeSeriesType().hasExternalForecastTime())
			{
				if (isExternalForecastTimeSeriesAvailable(externalForecastTime, timeSeriesSet))
				{
					return false;
				}
			}

			// create a new timeseries header for this set
			final FewsTimeSeriesHeader		header = createTimeSeriesHeaderFromSet(externalForecastTime, timeSeriesSet);
			if (!isHeaderWanted(externalParameterId, externalLocationId, header)) return false;
			
			// The copy gets view period NEVER before it goes to the handler.
			contentHandler.setNewTimeSeriesHeader(header.createCopyNewViewPeriod(Period.NEVER));
			this.storeWhichTimeSeriesSetsAreImported(timeSeriesSet);
			
			return true;
		}
		catch (ValidationException e) // in case the timeseriesset xml is invalid
		{
			warnings.add(e.getMessage());
		}
		
		return false;
	}

	/**
	 * True when the archive already holds data for the set at exactly this forecast time. The
	 * view's forecast search period is narrowed to that single instant, and the finally block
	 * restores it even when header creation throws.
	 */
	private boolean isExternalForecastTimeSeriesAvailable(final long externalForecastTime, final TimeSeriesSet timeSeriesSet)
		throws DataStoreException
	{
		try
		{
			// restrict the forecast search period to the external forecast time only
			this.timeSeriesView.setForecastSearchPeriods(new Period(externalForecastTime, externalForecastTime));
			// check if there is any data from the archive for the current time series set
			final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = this.timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
			for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++)
			{
				// Only headers marked as downloaded from the archive count as available.
				if (fewsTimeSeriesHeaders.get(i).isDownloadFromArchive())
				{
					return true;
				}
			}
			
			return false;
		}
		finally
		{
			// reset the forecastsearch periods
			this.timeSeriesView.setForecastSearchPeriods();
		}
	}

	/**
	 * Records which external ids produced each persistent location, parameter and qualifier set,
	 * keyed by file name, so the same key must not come from two different external id pairs
	 * within one file.
	 */
	private void addIdMappingForAmalgamate(
			final String externalParameterId, 
			final String externalLocationId,
			final String persistentLocationId, 
			final TimeSeriesSet timeSeriesSet) 
	{
		// look up the location by its persistent id
		final Location persistentLocation = regionConfig.getLocations().getByPersistentId(persistentLocationId);
		// store the mapping of the external geometry id and parameter id to persistent id's
		final Parameter persistentParameter = timeSeriesSet.getParameter();
		final QualifierSet persistentQualifierSet = timeSeriesSet.getQualifierSet();
		// the mapping is only stored in verification mode
		if (verificationMode) 
		{
			// for amalgamate all of them are from one file
			final String fileName = file.getName();
			final TripleKey<Location, Parameter, QualifierSet> tripleKey = new TripleKey<Location, Parameter, QualifierSet>(persistentLocation, persistentParameter, persistentQualifierSet);
			final CompoundKey<String, String> idValues = new CompoundKey<String, String>(externalLocationId, externalParameterId);
			
			if (!idMapping.containsKey(fileName)) 
			{
				idMapping.put(fileName, new HashMap<TripleKey<Location, Parameter, QualifierSet>, CompoundKey<String, String>>());
			}
			final CompoundKey<String, String> alreadyExistingValues = idMapping.get(fileName).put(tripleKey, idValues);
			// Seeing the same pair again simply overwrites; a different pair for the same key
			// aborts with a RuntimeException.
			if (alreadyExistingValues != null && !alreadyExistingValues.equals(idValues))
			{
				throw new RuntimeException("Program error, amalgamate stopped");
			}
		}
	}
	
	private void storeWhichTimeSeriesSetsAreImported(final TimeSeriesSet timeSeriesSet) throws DataStoreException
	{
		// for amalgamate all of them are from one file
		final String fileName = file != null ? file.getName() : url.getPath();
		
		final FewsTimeSeriesHeader fewsTimeSeriesHeader = this.timeSeriesView.createTimeSeriesHeader(timeSeriesSet);

		// no need to store if already stored
		if (timeSeriesKeys.contains(fewsTimeSeriesHeader)) return;

		timeSeriesKeys.add(fewsTimeSeriesHeader);
						
		if (!this.importedTimeSeriesSets.containsKey(fileName)) 
		{
			this.importedTimeSeriesSets.put(fileName, new HashSet<TimeSeriesSet>());
		}
		// Stored with relative view period NEVER, so the recorded set does not carry the view
		// period of the import.
		this.importedTimeSeriesSets.get(fileName).add(timeSeriesSet.createForRelativeViewPeriod(RelativePeriod.NEVER));
	}

	private FewsTimeSeriesHeader createTimeSeriesHeaderFromSet(final long externalForecastTime, final TimeSeriesSet timeSeriesSet) 
		throws DataStoreException
	{
		// The forecast time is applied only when one was found and the series type supports it,
		// matching the check in setNewTimeSeriesHeader.
		FewsTimeSeriesHeader		header = this.timeSeriesView.createTimeSeriesHeader(timeSeriesSet);
		if (externalForecastTime != Long.MIN_VALUE && header.getTimeSeriesType().hasExternalForecastTime()) 
		{
			header = header.createCopyNewExternalForecastTime(externalForecastTime);
		}
		
		return header;
	}
	
	/** 
	 * In case of amalgamate only it is necessary to check that the time step is equal 
	 * and that a mapping on the external geometry id and parameter id exist.
	 */
	private boolean isHeaderWanted(
			final String externalParameterId, 
			final String externalLocationId, 
			final FewsTimeSeriesHeader header) 
	{
		// Checks run in order: requested keys, then time step, then external ids.
		if (requestedTimeSeriesKeys != null && !requestedTimeSeriesKeys.contains(header)) return false;
		if (wantedTimeStep != null && !header.getTimeStep().equals(wantedTimeStep)) return false;
		// The external id filter applies only when both ids and both wanted arrays are present;
		// for example wanted parameters {"Q"} with external parameter "H" rejects the header even
		// if its location is wanted.
		if (externalLocationId != null && externalParameterId != null &&
				wantedExternalParameterIds != null && wantedExternalLocationIds != null )
		{
			if (!StringArrayUtils.contains(wantedExternalParameterIds, externalParameterId)) return false;
			if (!StringArrayUtils.contains(wantedExternalLocationIds, externalLocationId)) return false;
		}
		
		return true;
	}

}

/*
 * Utilities that link time series data with an archive server. Fast import reads scalar NetCDF
 * data over OpenDAP into a time series view. Record builders turn NetCDF variables, time series
 * sets and headers into archive metadata records. Missing-value marking flags gaps before writing
 * back. Smaller helpers send changed files to the archive for harvesting, resolve id maps, list
 * time grids and read a bearer token from HTTP headers. The class has no instance state apart from
 * a shared logger.
 */
package nl.ixvodex.fews.system.data.externaldatasource.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import nl.ixvodex.archive.client.ElasticSearchUtil;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.NetcdfStorageMetaDataRecord;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.requestimporter.SingleOpenArchiveImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.NetcdfStorageHeaderRequest;
import nl.ixvodex.netcdf.NetcdfStorageScalarParser;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public final class ArchiveIntegrationUtil
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Private constructor: the class holds only static helpers and is never instantiated.
	 */
	private ArchiveIntegrationUtil() {}

	/**
	 * Fast import is used only for a scalar request with a bounded period whose output is not a
	 * local file URL. For example, a request whose start time is Long.MIN_VALUE, meaning
	 * unbounded, falls back to the normal import path.
	 */
	public static boolean useFastImport(SingleOpenArchiveImportRequest importRequest, String outputScheme)
	{
		if (outputScheme.startsWith("file://"))
			return false;
		if (importRequest.period().getStartTime() == Long.MIN_VALUE || importRequest.period().getStartTime() == Long.MAX_VALUE)
			return false;
		if (importRequest.period().getEndTime() == Long.MIN_VALUE || importRequest.period().getEndTime() == Long.MAX_VALUE)
			return false;
		return importRequest.isScalar();
	}

	/**
	 * Reads one archive record's NetCDF file over OpenDAP and streams its values into a content
	 * handler that writes to a new time series view. If importContentHandler is non-null, the
	 * arrays are also handed to it. Setup runs first: the view flags, then the id map and time
	 * series sets on the handler, then the missing value. Only after that are the request built,
	 * parsed and the handler closed, so parsing sees the configured handler.
	 */
	public static void fastImportSeamlessIntegration(Consumer<TimeSeriesArrays<FewsTimeSeriesHeader>,RuntimeException> importContentHandler,
													 SystemActivityDescriptor systemActivityDescriptor,
													 DataStore dataStore,
													 SingleOpenArchiveImportRequest importRequest,
													 ArchiveTimeSeriesRecord archiveTimeSeriesRecord,
													 RegionConfig regionConfig) throws Exception
	{
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig, System.currentTimeMillis());
		// Archive-missing values are kept on read, and dummy module runs are allowed, so imported
		// gaps and external runs are not dropped by the view.
		timeSeriesView.setRemoveArchiveMissingOnRead(false);
		timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		timeSeriesView.setAllowDummyModuleRuns(true);
		timeSeriesView.setValidatedOnWrite(false);
		final TimeSeriesImportContentHandler contentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		contentHandler.setImportingPi(true);
		// Archive ids are used unchanged: the one-to-one map is built from the region's own
		// locations, parameters and qualifiers.
		contentHandler.setIdMap(new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), false, false));
		// Each request header becomes a time series set narrowed to its location and module
		// instance, with a NEVER relative view period. Collecting into a Set drops headers that
		// give equal sets.
		Set<TimeSeriesSet> timeSeriesSets = importRequest.getHeaders().stream().map(ts ->
			ts.getTimeSeriesSet().createForRelativeViewPeriod(RelativePeriod.NEVER).createForLocation(ts.getLocation()).
				createForModuleInstance(ts.getModuleInstanceDescriptor())).collect(Collectors.toSet());
		contentHandler.setTimeSeriesSets(new TimeSeriesSets(timeSeriesSets));
		if (importContentHandler != null)
			contentHandler.setTimeSeriesArraysConsumer(importContentHandler, false);

		Period recordPeriod = new Period(archiveTimeSeriesRecord.getStartTime(), archiveTimeSeriesRecord.getEndTime());
		// The time grid comes from the request, not from the record: an inclusive list of steps,
		// or an empty array for irregular series.
		long[] times = getTimesForRecord(importRequest.getTimeStep(), importRequest.period());
		String openDapURL = dataStore.getConfig().getSystemConfig().getArchives().getArchive().getOpenDAPUrl() + "/" + archiveTimeSeriesRecord.getRelativePathNetcdfFile();
		ArrayList<String> locations = new ArrayList<>();
		// Location ids are deduplicated while keeping first-seen order, because they are passed on
		// as the list of locations to read.
		importRequest.getHeaders().forEach(header -> {
			if (locations.contains(header.getLocationId()))
				return;
			locations.add(header.getLocationId());
		});

		// The record uses Float.MIN_VALUE to mean unset. An unset offset becomes 0, and a scale
		// factor that is unset or 0 becomes 1, so the scaling below never zeroes values.
		float addOffset = archiveTimeSeriesRecord.getOffSet() != Float.MIN_VALUE ? archiveTimeSeriesRecord.getOffSet() : 0;
		float scaleFactor = archiveTimeSeriesRecord.getScaleFactor() != Float.MIN_VALUE ? archiveTimeSeriesRecord.getScaleFactor() != 0 ? archiveTimeSeriesRecord.getScaleFactor() : 1 : 1;
		// The fill value is registered after scaling, matching what the parser produces. For
		// example, fill -999 with scale 0.01 and offset 5 gives a missing value of -999*0.01+5 =
		// -4.99.
		contentHandler.addMissingValue(archiveTimeSeriesRecord.getFillValue() * scaleFactor + addOffset);

		boolean irregular = importRequest.getTimeStep() == IrregularTimeStep.INSTANCE;
		NetcdfStorageHeaderRequest netcdfStorageHeaderRequest = new NetcdfStorageHeaderRequest(
			archiveTimeSeriesRecord.getArchiveParameterId(), recordPeriod, locations, archiveTimeSeriesRecord.getArchiveLocationId(),
			addOffset, scaleFactor, archiveTimeSeriesRecord.getParameterId(), archiveTimeSeriesRecord.isSparse(),
			irregular);

		netcdfStorageHeaderRequest.setTimes(times);
		netcdfStorageHeaderRequest.setExternalForecastTime(archiveTimeSeriesRecord.getForecastTime());
		// Ensemble id and members are set only when the record lists ensemble members; otherwise
		// the request keeps its defaults.
		if (!archiveTimeSeriesRecord.getEnsembleMemberIds().isEmpty())
		{
			netcdfStorageHeaderRequest.setEnsembleId(archiveTimeSeriesRecord.getEnsembleId());
			netcdfStorageHeaderRequest.setEnsembleMembers(archiveTimeSeriesRecord.getEnsembleMemberIds());
		}

		netcdfStorageHeaderRequest.setTimes(times);
		// Backslashes from a Windows-style relative path are turned into forward slashes before
		// the string is parsed as a URL.
		URL httpUrl = new URL(openDapURL.replace('\\', '/'));
		NetcdfStorageScalarParser.parse(archiveTimeSeriesRecord.getLocationId(), netcdfStorageHeaderRequest, httpUrl.toString(), contentHandler, archiveTimeSeriesRecord.isHasFlags());
		// Closing the handler ends the import. It comes after parse so that every parsed array is
		// handled first.
		contentHandler.close();
	}

	/**
	 * Builds the inclusive time grid of the requested period by repeatedly calling
	 * timeStep.nextTime. With an hourly step from 00:00 to 03:00, it yields 00:00, 01:00, 02:00
	 * and 03:00. Irregular steps yield an empty array, so the parser is not limited to fixed
	 * times.
	 */
	private static long[] getTimesForRecord(TimeStep timeStep, Period requestedTimePeriod)
	{
		long startTime = requestedTimePeriod.getStartTime();
		LongArrayBuilder longArrayBuilder = new LongArrayBuilder();
		if (timeStep == IrregularTimeStep.INSTANCE)
			return longArrayBuilder.build();
		while (startTime <= requestedTimePeriod.getEndTime())
		{
			longArrayBuilder.add(startTime);
			startTime = timeStep.nextTime(startTime);
		}
		return longArrayBuilder.build();
	}

	/**
	 * Resolves which locations a variable covers. A non-equidistant variable in a non-sparse file
	 * is tied to exactly one location, read from the variable itself, and an error is thrown if
	 * that fails. Otherwise the station ids in the file are used. When there are none, the content
	 * metadata is used, but only if it names exactly one location for the parameters. In every
	 * other case the result is null.
	 */
	public static String[] getLocationIds(Variable variable, NetcdfFile netcdfFile, NetcdfContent netcdfContent, Set<String> parameterIds) throws Exception
	{
		String[] locationsInFile = NetcdfUtils.readStationIds(netcdfFile,NetcdfUtils.getTimeSeriesIdVariable(netcdfFile));
		if (NetcdfUtils.isNonEquidistant(variable) && !NetcdfUtils.isSparse(netcdfFile))
		{
			Box locationAndParameter = NetcdfUtils.getLocationAndParameter(variable, locationsInFile);
			if (locationAndParameter == null)
				throw new RuntimeException("Cannot determine parameter and location for non-equidistant variable");
			return new String[]{(String)locationAndParameter.getObject0() };
		}
		else
			if (locationsInFile != null)
				return locationsInFile;
		if (netcdfContent == null)
			return null;
		Set<String> locations = netcdfContent.getLocations(parameterIds.toArray(new String[parameterIds.size()]));
		if (locations.size() == 1)
			return new String[]{locations.iterator().next()};
		return null;
	}

	/**
	 * Adds two fallbacks, from the time series set XML, for when the file itself gives no
	 * locations. With exactly one set, all its location ids are used. With any other count, the
	 * first location id of each set is used, and zero sets yield an empty array.
	 */
	private static String[] getArchiveLocationIds(NetcdfFile netcdfFile, NetcdfContent netcdfContent, Variable variable,
												  Set<String> parameterIds, TimeSeriesSetsComplexType timeSeriesSetsComplexType) throws Exception
	{
		String[] locationIds = getLocationIds(variable, netcdfFile, netcdfContent, parameterIds);
		if (locationIds == null && timeSeriesSetsComplexType.getTimeSeriesSetCount() == 1)
		{
			locationIds = timeSeriesSetsComplexType.getTimeSeriesSet(0).getTimeSeriesSetComplexTypeChoice2().getLocationId();
		}
		if (locationIds == null && timeSeriesSetsComplexType.getTimeSeriesSetCount() != 1)
		{
			locationIds = new String[timeSeriesSetsComplexType.getTimeSeriesSetCount()];
			for (int index = 0; index < timeSeriesSetsComplexType.getTimeSeriesSetCount(); ++index)
				locationIds[index] = timeSeriesSetsComplexType.getTimeSeriesSet(index).getTimeSeriesSetComplexTypeChoice2().getLocationId(0);
		}
		return locationIds;
	}

	/**
	 * A single parameter id from the content metadata is used directly; otherwise the parameter is
	 * derived from the variable, its locations and the file.
	 */
	public static String getParameterId(Variable variable, Set<String> parameterIds, String[] locationIds, NetcdfFile netcdfFile)
	{
		return parameterIds.size() == 1 ? parameterIds.iterator().next() : ArchiveUtil.getParameter(variable, locationIds, netcdfFile);
	}

	/**
	 * Marks gaps as archive-missing, then writes back only the arrays that changed. The header
	 * class check is exact, so arrays with a header subclass are neither changed nor written. All
	 * arrays are processed before any write.
	 */
	public static void writeMissingValues(TimeSeriesArrays<FewsTimeSeriesHeader> importTimeSeriesArrays, Period importPeriod, TimeSeriesView timeSeriesView) throws DataStoreException
	{
		boolean[] changed = new boolean[importTimeSeriesArrays.size()];

		for(int index = 0; index < importTimeSeriesArrays.size(); index++)
		{
			TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = importTimeSeriesArrays.get(index);
			if (timeSeriesArray.getHeader().getClass() == FewsTimeSeriesHeader.class)
				if (timeSeriesArray.getTimeStep().isRegular())
					changed[index] = setMissingsInEquidistantTimeSeries(timeSeriesArray);
				else
					changed[index] = setMissingsInNonEquidistantTimeSeries(timeSeriesArray, importPeriod);
		}

		for (int i = 0; i < changed.length; i++)
			if (changed[i])
				timeSeriesView.write(importTimeSeriesArrays.get(i));
	}

	/**
	 * Fills every day of the import period, widened outward to day boundaries, with an
	 * archive-missing NaN wherever no value exists at that time. It always returns true, so such
	 * arrays are always written back.
	 */
	private static boolean setMissingsInNonEquidistantTimeSeries(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, Period importPeriod)
	{
		long startTime = importPeriod.getStartTime();
		long endTime = importPeriod.getEndTime();

		// The start is rounded down and the end rounded up to a valid day time, so partial first
		// and last days are still covered.
		long current = SimpleEquidistantTimeStep.DAY.isValidTime(startTime) ? startTime: SimpleEquidistantTimeStep.DAY.previousTime(startTime);
		long last = SimpleEquidistantTimeStep.DAY.isValidTime(endTime) ? endTime: SimpleEquidistantTimeStep.DAY.nextTime(endTime);

		// every day of the period without a value gets an archive-missing value
		while (current <= last)
		{
			int existingTimeIndex = timeSeriesArray.indexOfTime(current);
			if (existingTimeIndex == -1)
				timeSeriesArray.putValue(current, Float.NaN, Flag.Bytes.ARCHIVE_MISSING);
			// Steps by a fixed day length in milliseconds rather than with nextTime.
			current += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
		}
		return true;
	}

	/**
	 * For regular series, the existing missing values are only re-flagged as archive-missing. No
	 * times are added, and the result is true only if at least one value was flagged.
	 */
	public static boolean setMissingsInEquidistantTimeSeries(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray)
	{
		boolean changed = false;
		for (int valueIndex = 0; valueIndex < timeSeriesArray.size(); valueIndex++)
			if (timeSeriesArray.isMissingValue(valueIndex))
			{
				timeSeriesArray.setFlag(valueIndex, Flag.Bytes.ARCHIVE_MISSING);
				changed = true;
			}
		return changed;
	}

	/**
	 * Builds one archive record for each data variable of a NetCDF file whose attributes hold time
	 * series set XML. Coordinate and auxiliary variables, variables without XML or resolvable
	 * locations, and all variables when netcdfContent is null are skipped. Records for irregular
	 * series are merged per parameter, ensemble and qualifier combination.
	 */
	public static ArrayList<ArchiveTimeSeriesRecord> createTimeSeries(NetcdfFile netcdfFile, String relativeFilePath,
																	  boolean writeWithNewIds, NetcdfContent netcdfContent) throws Exception
	{
		ArrayList<ArchiveTimeSeriesRecord> result = new ArrayList<>();
		HashMap<Object, ArchiveTimeSeriesRecord> toAddTimeSeries = new HashMap<>();
		// Ensemble member ids build up across all variables of the file. Each record gets a copy
		// of the ids seen so far, in first-seen order.
		Set<String> ensembleIds = new LinkedHashSet<>();
		for (Variable variable:netcdfFile.getVariables())
		{
			if (TextUtils.equals(variable.getFullName(),"T") || TextUtils.equals(variable.getFullName(),"latitude") ||
				TextUtils.equals(variable.getFullName(),"longitude") || TextUtils.equals(variable.getFullName(), "Y") ||
					TextUtils.equals(variable.getFullName(),"X") || TextUtils.equals(variable.getFullName(),"T") ||
					TextUtils.equals(variable.getFullName(),"stations") || TextUtils.equals(variable.getFullName(), "comments"))
				continue;
			String timeSeriesSetXml = ArchiveUtil.getTimeSeriesSetXml(variable);
			if (timeSeriesSetXml == null)
				continue;
			Set<String> parameterIds = netcdfContent != null ? netcdfContent.getParameters() : new HashSet<>();
			TimeSeriesSetsComplexType timeSeriesSetsComplexType = (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(timeSeriesSetXml));
			String[] archiveLocationIds = getArchiveLocationIds(netcdfFile, netcdfContent, variable, parameterIds, timeSeriesSetsComplexType);
			if (archiveLocationIds == null)
				continue;
			String parameterId = getParameterId(variable, parameterIds, archiveLocationIds, netcdfFile);
			ArrayList<String> moduleInstances = new ArrayList<>();
			// Time step, parameter, ensemble and series type are taken from the first time series
			// set only. Module instances, locations and qualifiers are gathered from all sets.
			String timeStepEncoded = getEncodedId(timeSeriesSetsComplexType.getTimeSeriesSet(0));
			String parameterId2 = timeSeriesSetsComplexType.getTimeSeriesSet(0).getParameterId();
			String ensembleId = timeSeriesSetsComplexType.getTimeSeriesSet(0).getEnsembleId() != null ? timeSeriesSetsComplexType.getTimeSeriesSet(0).getEnsembleId() : "none";
			ArrayList<String> locationIds = new ArrayList<>();
			Set<String> qualifiers = new HashSet<>();
			TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesSetsComplexType.getTimeSeriesSet(0).getTimeSeriesType());
			// With writeWithNewIds the type index comes from the archive's own numbering;
			// otherwise the type's internal id is kept.
			int timeSeriesTypeIndex = writeWithNewIds ? ElasticSearchUtil.getArchiveTimeSeriesType(timeSeriesType.toString()) : timeSeriesType.getIntId();
			for (int index = 0; index < timeSeriesSetsComplexType.getTimeSeriesSetCount(); ++index)
			{
				TimeSeriesSetComplexType timeSeriesSet = timeSeriesSetsComplexType.getTimeSeriesSet(index);
				moduleInstances.addAll(Arrays.asList(timeSeriesSet.getTimeSeriesSetComplexTypeChoice().getModuleInstanceId()));
				for (int locationIdIndex = 0; locationIdIndex < timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationIdCount(); ++locationIdIndex)
					locationIds.add(timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationId(locationIdIndex));
				qualifiers.add(ElasticSearchUtil.createQualifiersIdentifiers(timeSeriesSet.getQualifierId()));
			}
			Arrays.stream(timeSeriesSetsComplexType.getTimeSeriesSet()).forEach(timeSeriesSet ->
			{
				TimeSeriesSetComplexTypeChoice4 timeSeriesSetComplexTypeChoice4 = timeSeriesSet.getTimeSeriesSetComplexTypeChoice4();
				if (timeSeriesSetComplexTypeChoice4 == null)
					return;
				if (timeSeriesSetComplexTypeChoice4.getEnsembleMemberId() == null)
					return;
				ensembleIds.addAll(Arrays.asList(timeSeriesSetComplexTypeChoice4.getEnsembleMemberId()));
			});
			
			ArrayList<String> moduleIds = new ArrayList<>(moduleInstances);
			
			// Without content metadata there is no value type or period, so no record is made.
			if (netcdfContent == null)
				continue;
			int valueType = netcdfContent.getValueType().getType();
			// Missing attributes fall back to the NetCDF convention defaults: fill -999, scale 1,
			// offset 0.
			float fillValue = getAttributeValue(variable, "_FillValue", -999.0f);
			float scaleFactor = getAttributeValue(variable, "scale_factor", 1.0f);
			float addOffset = getAttributeValue(variable, "add_offset", 0.0f);
			
			boolean sparse = NetcdfUtils.isSparse(netcdfFile);
			// Flags and comments are detected by companion variables named after this variable
			// with the suffixes _status_flag and _comment_id.
			boolean hasFlags = netcdfFile.findVariable(variable.getFullName() + "_status_flag") != null;
			boolean hasComments = netcdfFile.findVariable(variable.getFullName() + "_comment_id") != null;
			ArchiveTimeSeriesRecord timeSeries = new ArchiveTimeSeriesRecord(locationIds, sparse, hasComments, hasFlags, fillValue, scaleFactor, addOffset, Arrays.asList(archiveLocationIds), parameterId2, parameterId, moduleIds, new ArrayList<>(ensembleIds), timeStepEncoded, new ArrayList<>(qualifiers), ensembleId, timeSeriesTypeIndex, valueType, netcdfContent.getPeriod().getStartTime(), netcdfContent.getPeriod().getEndTime(), relativeFilePath);
			boolean irregular = timeStepEncoded.equals(IrregularTimeStep.INSTANCE.getEncoded());
			TripleBox boxedParameters = new TripleBox(parameterId2, ensembleId, qualifiers);
			// The containsKey check comes before putIfAbsent, so the first irregular record for a
			// key is stored as is. Later ones only merge their locations and module ids into it.
			if (toAddTimeSeries.containsKey(boxedParameters) && irregular)
				(toAddTimeSeries.get(boxedParameters)).add(locationIds, Arrays.asList(archiveLocationIds), moduleIds);

			if (irregular)
				toAddTimeSeries.putIfAbsent(boxedParameters, timeSeries);

			result.add(timeSeries);
		}
		// If any irregular record was made, only the merged irregular records are returned, and
		// records collected in result are not included.
		ArrayList<ArchiveTimeSeriesRecord> toReturnTimeSeries = toAddTimeSeries.isEmpty() ? result : new ArrayList<>(toAddTimeSeries.values());

		toReturnTimeSeries.forEach(ArchiveTimeSeriesRecord::compress);
		return toReturnTimeSeries;
	}

	/**
	 * Returns the numeric value of the first attribute with the given name, or the default when
	 * there is none or it is not numeric. The matches go into a Set, so with duplicate names which
	 * one is read is not fixed.
	 */
	private static float getAttributeValue(Variable variable, @SuppressWarnings("SameParameterValue") String attributeName, float defaultValue)
	{
		Set<Attribute> foundAttributes = variable.getAttributes().stream().filter(attribute -> attribute.getName().equals(attributeName)).collect(Collectors.toSet());
		if (foundAttributes.isEmpty())
			return defaultValue;
		Number value= foundAttributes.iterator().next().getNumericValue();
		if (value == null)
			return defaultValue;
		return value.floatValue();
	}

	/**
	 * Sends the changed files, as paths relative to the open archive directory with duplicates
	 * removed, to the archive server for harvesting. Nothing is sent unless this is a registered
	 * archive or a NetCDF harvester. A failed send is only logged and does not throw.
	 */
	public static void runImmediateHarvester(boolean isRegistered, boolean netCdfHarvester, String archiveServer, File baseOpenArchiveDirectory,
											 Set<File> changedFiles, HttpHeadersProvider httpHeadersProvider, boolean netcdfStorageFormat) throws IOException
	{
		if (!isRegistered && !netCdfHarvester)
			return;

		List<String> alteredFiles = changedFiles.stream().map(changedFile -> ArchiveUtil.getRelativeFile(changedFile, baseOpenArchiveDirectory).toString()).distinct().collect(Collectors.toList());
		// Registered archives and the NetCDF storage format both use the netcdfstorage harvest;
		// all other cases use openarchive.
		String harvestType = isRegistered || netcdfStorageFormat ? "netcdfstorage" : "openarchive";
		if (!ArchiveUtil.informArchiveAboutChangedDataSets(alteredFiles, Collections.emptyList(), archiveServer, harvestType, httpHeadersProvider, false))
			log.warn("It was not possible to send the list with changes to the archve server.");
	}

	/**
	 * An explicit time step id in the XML wins. Otherwise the step is rebuilt from its castor
	 * definition in GMT, without named time steps or a config file, and its encoded form is
	 * returned.
	 */
	public static String getEncodedId(TimeSeriesSetComplexType timeSeriesSetComplexType) throws Exception
	{
		if (timeSeriesSetComplexType.getTimeStep().getId() != null)
			return timeSeriesSetComplexType.getTimeStep().getId();
		TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(timeSeriesSetComplexType.getTimeStep(), TimeSteps.NONE, TimeZoneUtils.GMT, ConfigFile.NONE);
		return timeStep.getEncoded();
	}

	/**
	 * A positive step gives an inclusive grid from start to end. For example, start 0, end 7200000
	 * and step 3600000 give 0, 3600000 and 7200000. A step of zero or less means the record stores
	 * its times explicitly, and those are copied.
	 */
	public static long[] getTimesForRecord(NetcdfStorageMetaDataRecord netcdfStorageMetaDataRecord)
	{
		LongArrayBuilder longArrayBuilder = new LongArrayBuilder();
		if (netcdfStorageMetaDataRecord.getTimeStep() > 0)
		{
			long startTime = netcdfStorageMetaDataRecord.getStartTime();
			while (startTime <= netcdfStorageMetaDataRecord.getEndTime())
			{
				longArrayBuilder.add(startTime);
				startTime += netcdfStorageMetaDataRecord.getTimeStep();
			}
		}
		else
			netcdfStorageMetaDataRecord.getTimes().forEach(longArrayBuilder::add);
		return longArrayBuilder.build();
	}

	/**
	 * Returns null both when no active id map file has this id and when building the map fails. In
	 * the failure case the error is logged, so callers must handle null.
	 */
	public static IdMap getIdMap(String idMapId, Config config, RegionConfig regionConfig)
	{
		ConfigFile configFile = config.getDefaultConfigFiles().getActiveIdMapFiles().get(idMapId);
		if (configFile == null)
			return null;
		try
		{
			return IdMapFactory.createFromConfigFile(configFile, regionConfig, true, Long.MAX_VALUE);
		}
		catch (Exception e)
		{
			String errorMessage = String.format("An error was thrown when trying to create an id map with id %s", idMapId);
			log.error(errorMessage);
			log.error(e);
		}
		return null;
	}
	
	/**
	 * The main-only ensemble is stored as none for both ensemble and member. For any other
	 * ensemble, only its first member is recorded.
	 */
	public static ExternalTimeSeriesRecord createExternalForecastRecordFromTimeSeriesSet(String forecastTime, String locationId
			, Ensemble ensemble)
	{
		String ensembleId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.getEnsembleId();
		String ensembleMemberId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.get(0).getId();
		return new ExternalTimeSeriesRecord(forecastTime, locationId, ensembleId, ensembleMemberId);
	}

	/**
	 * Empty qualifier lists, the main-only ensemble and two fixed fields are all written as the
	 * literal "none", so records share one placeholder value.
	 */
	public static TimeSeriesRecord createRecordFromTimeSeriesSet(TimeSeriesSet timeSeriesSet, Location location, String moduleInstanceId
		, Ensemble ensemble)
	{
		String parameterId = timeSeriesSet.getParameter().getId();
		String[] qualifierIds = new String[timeSeriesSet.getQualifierSet().size()];
		for (int index = 0; index < qualifierIds.length; ++index)
			qualifierIds[index] = timeSeriesSet.getQualifierSet().get(index).getId();
		String qualifiersId = qualifierIds.length == 0 ? "none" : ElasticSearchUtil.createQualifiersIdentifiers(qualifierIds);
		String ensembleId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.getEnsembleId();
		String ensembleMemberId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.get(0).getId();
		int archiveTimeSeriesType = ElasticSearchUtil.getArchiveTimeSeriesType(timeSeriesSet.getTimeSeriesType().toString());
		return new TimeSeriesRecord(location.getId(), "none", parameterId,"none", moduleInstanceId, timeSeriesSet.getTimeStep().getEncoded(), qualifiersId, ensembleId, ensembleMemberId, archiveTimeSeriesType);
	}

	public static TimeSeriesRecord createRecordFromHeader(FewsTimeSeriesHeader header)
	{
		return createRecordFromHeader(header, header.getTimeSeriesType());
	}

	public static TimeSeriesRecord createRecordFromHeader(TimeSeriesHeader header, TimeSeriesType timeSeriesType)
	{
		String moduleInstanceId = header.getModuleInstanceId();
		String locationId = header.getLocationId();
		String parameterId = header.getParameterId();
		String[] qualifierIds = new String[header.getQualifierCount()];
		for (int index = 0; index < qualifierIds.length; ++index)
			qualifierIds[index] = header.getQualifierId(index);
		String qualifiersId = qualifierIds.length == 0 ? "none" : ElasticSearchUtil.createQualifiersIdentifiers(qualifierIds);
		// A null or "main" ensemble is stored as none. In that case the member id is also forced
		// to none, whatever the header holds.
		String ensembleId = header.getEnsembleId() != null && !TextUtils.equals(header.getEnsembleId(), "main") ? header.getEnsembleId() : "none";
		String ensembleMemberId = ensembleId.equals("none") ? "none" : header.getEnsembleMemberId();
		int archiveTimeSeriesType = ElasticSearchUtil.getArchiveTimeSeriesType(timeSeriesType.toString());
		return new TimeSeriesRecord(locationId, "none", parameterId, "none", moduleInstanceId, header.getTimeStep().getEncoded(), qualifiersId, ensembleId, ensembleMemberId, archiveTimeSeriesType);
	}

	/**
	 * Returns the scheme and token only for a Bearer Authorization header. Despite the method's
	 * name, other schemes such as Basic, a malformed header or a missing header give null.
	 */
	@Nullable
	public static Box<String, String> getUserNameAndPassword(HttpHeadersProvider httpHeadersProvider)
	{
		String authorizationHeader = (String) httpHeadersProvider.getHttpHeaders().firstValue("Authorization").orElse(null);
		if (authorizationHeader != null)
		{
			// The split limit of 2 keeps everything after the first space as one value, even if it
			// contains spaces.
			String[] headerParts = authorizationHeader.split(" ", 2);
			if (headerParts.length != 2)
				return null;
			if ("Bearer".equalsIgnoreCase(headerParts[0]))
				return new Box("Bearer", headerParts[1]);
		}
		return null;
	}
}

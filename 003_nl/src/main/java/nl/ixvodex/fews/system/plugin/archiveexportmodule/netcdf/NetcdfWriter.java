/*
 * Writes archived time series into NetCDF files for forecast, observed and external forecast
 * exports. The static createFromCastor factories read a configured export activity and pass it to
 * getNetcdfWriter, which builds the TimeSeriesSets and ExportMetadata and constructs the writer;
 * setAllowMerge and setAmalgamate adjust it before any write call. Each public write method reads
 * arrays through the caller's TimeSeriesView, drops empty arrays, prepares the target folder and
 * hands off to the private write. That method gathers threshold crossings, records the content
 * with a NetcdfContentCollector, picks a serializer by whether the arrays are scalars or grids,
 * and serializes through a temporary file that is renamed into place. Observed exports also check
 * the data period and, unless merging is allowed, reject series already stored in other files of
 * the folder.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.netcdf;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataWriter;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossing;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.fews.castor.MetadataGroup;
import nl.ixvodex.fews.castor.NcMetaDataComplexType;
import nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType;
import nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType;
import nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.ArchiveExportUtils;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.general.GeneralArchiveSettings;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.general.GeneralForecastSettings;
import nl.ixvodex.fews.system.plugin.dataExport.ExportMetadata;
import nl.ixvodex.fews.system.plugin.dataExport.NetcdfFileWriterPrePostProcessingFunction;
import nl.ixvodex.fews.system.plugin.dataExport.NetcdfGridTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.NetcdfScalarNonEquidistantTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.NetcdfScalarTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.NetcdfTimeSeriesAbstractSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.VariableDecoratorFunction;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepType;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;

import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

/**
 * One instance holds the settings of one export activity; only setAllowMerge and setAmalgamate
 * change its state after construction.
 */
public class NetcdfWriter {

	private static final Logger log = Logger.getLogger(NetcdfWriter.class);

	/**
	 * Name of the file created inside the chosen export folder; verifyPossibleMerge also uses it
	 * to recognise an earlier version of the same file.
	 */
	private final String fileName;
	private final ExportMetadata metadata;
	private final TimeSeriesSets timeSeriesSets;
	/**
	 * Filled from the areaId of the factories; used to derive the observed and external forecast
	 * folders and handed to the content collector.
	 */
	private final String catchmentId;
	private final String sourceId;
	/**
	 * These three defaults are always overwritten by the constructor; the values end up as
	 * serializer properties in write.
	 */
	private boolean includeComments = true;
	private boolean includeFlags = true;
	private boolean includeTSProperties = false;

    /**
     * When null, write skips the threshold search and the collector receives an empty crossing
     * list.
     */
    private ThresholdGroup [] thresholdsGroups = null;
	private ArchiveTimeSeriesType archiveTimeSeriesType = null;

	/**
	 * Read only when the variable decorator runs during serialization, so it must be set before
	 * write is called.
	 */
	private boolean amalgamate = false;
	private final RegionConfig regionConfig;

	/**
	 * When true, verifyPossibleMerge returns at once and existing files in the folder are not
	 * inspected.
	 */
	private boolean allowMerge = false;

	//this is implemented so that the netcdf file remains available during the writing
	private final NetcdfFileWriterPrePostProcessingFunction intermediateNetcdfFileWriterFunction = new NetcdfFileWriterPrePostProcessingFunction() {
		// The serializer writes to the target name plus ".tmp" in the same folder, e.g. "obs.nc"
		// becomes "obs.nc.tmp". postProcess calls this method again to find that file, so both
		// must use the same naming. Keeping the file in the same directory keeps the later moves
		// on one file store, which ATOMIC_MOVE requires.
		public File preProcess(final File netCdfFile) {
			return new File(netCdfFile.getParentFile(), netCdfFile.getName() + ".tmp");
		}

		// The finished file is written in two renames: from ".tmp" to ".new", then from ".new"
		// onto the target name. Both use ATOMIC_MOVE, so the target name always holds either the
		// old complete file or the new one. A rename that fails with AccessDeniedException or
		// another FileSystemException is logged as a warning and rethrown. The new data
		// then stays in the ".tmp" or ".new" file, and the target keeps its old content.
		public void postProcess(final File netCdfFile) throws Exception {
			// For the target "obs.nc" this is "obs.nc.new", next to the ".tmp" file.
			final File newFile = new File(netCdfFile.getParentFile(), netCdfFile.getName() + ".new");

			final File tmpFile = preProcess(netCdfFile);
			try {
				Files.move(tmpFile.toPath(), newFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
				log.debug( "File: "+tmpFile + " renamed to: "+newFile);
				Files.move(newFile.toPath(), netCdfFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
				log.debug( "File: "+newFile + " renamed to: "+netCdfFile);
			} catch (AccessDeniedException ade) {
				log.warn( "File: "+tmpFile + " not renamed to: "+netCdfFile +". Access denied, file might be in use by other process.");
				throw ade;
			} catch (FileSystemException fse) {
				log.warn( "File: "+tmpFile + " not renamed to: "+netCdfFile +", due to file system exception.");
				throw fse;
			}
		}
	};


	/**
	 * Stores every argument as given; the thresholdsGroups array is kept by reference, not copied.
	 */
	public NetcdfWriter(final String fileName,
						final String catchmentId,
						final String sourceId,
						final TimeSeriesSets timeSeriesSets,
						final ExportMetadata metadata,
						final boolean includeComments,
						final boolean includeFlags,
						final boolean includeTSProperties,
						final ThresholdGroup [] thresholdsGroups,
						final ArchiveTimeSeriesType archiveTimeSeriesType,
						final RegionConfig regionConfig) {

		this.fileName = fileName;
		this.metadata = metadata;
		this.timeSeriesSets = timeSeriesSets;
		this.catchmentId = catchmentId;
		this.sourceId = sourceId;
		this.includeComments = includeComments;
		this.includeFlags = includeFlags;
		this.includeTSProperties = includeTSProperties;
		this.thresholdsGroups = thresholdsGroups;
		this.archiveTimeSeriesType = archiveTimeSeriesType;
		this.regionConfig = regionConfig;
	}

	/**
	 * Must be called before writeObserved to take effect, because the merge check reads the field
	 * during that call.
	 */
	public void setAllowMerge(boolean allowMerge) {
		this.allowMerge = allowMerge;
	}

	/**
	 * Must be called before a write method, because the value is read when the serializer
	 * decorates each variable.
	 */
	public void setAmalgamate(boolean amalgamate) {
		this.amalgamate = amalgamate;
	}

	/**
	 * Reads all configured sets in one go. When filterEmptyArrays returns null nothing is written
	 * and no folder is created. Long.MIN_VALUE tells write that there is no external forecast
	 * time, which only changes its log message and the value passed to the collector.
	 */
	public void writeForecast(final TimeSeriesView timeSeriesView,
							  final GeneralForecastSettings generalArchiveSettings,
							  final NetcdfContentCollector metaDataWriter,
							  final File archiveFolder) throws Exception {

		final TimeSeriesArrays arrays = timeSeriesView.read(timeSeriesSets); //todo: what can you do if this returns null - verify if error is thrown
		final TimeSeriesArrays filteredArrays = ArchiveUtil.filterEmptyArrays(arrays);
		if (filteredArrays == null) return;

		// The folder is created only after the data is known to be present, so a run without data
		// leaves no empty folders.
		createExportFolders(archiveFolder);

		write(timeSeriesView,
				generalArchiveSettings.getIdMap(),
				metaDataWriter,
				archiveFolder,
				filteredArrays,
				Long.MIN_VALUE,
				sourceId);
	}

	/**
	 * Leaves an existing folder alone. If mkdirs returns false, the export stops with an exception
	 * rather than writing into a missing folder.
	 */
	private static void createExportFolders(final File exportFolder) throws Exception {
		if (!exportFolder.exists()) {
			final boolean success = exportFolder.mkdirs();
			if (!success) {
				throw new Exception("Could not create directory " + exportFolder);
			}
		}
	}

	/**
	 * Shared by all three public write paths. It builds the export content, validates the headers,
	 * computes threshold crossings, records everything with the collector, and only then
	 * configures and runs the serializer.
	 */
	private void write(final TimeSeriesView timeSeriesView,
					   final IdMap idMap,
					   final NetcdfContentCollector metaDataWriter,
					   final File exportFolder,
					   final TimeSeriesArrays arrays,
					   final long externalForecastTime,
					   final String sourceId) throws Exception {

		// The same value is used as the numeric missing value and, via Float.toString, as the text
		// "-999.0".
		final float missingValue = -999.0f;
		final TimeSeriesExportContent content = new TimeSeriesExportContent(arrays, TimeZone.getTimeZone("GMT"), null, null, null, null, idMap, missingValue, Float.toString(missingValue), false, false, timeSeriesView);

		// Chosen before anything is recorded, so a mix of scalars and grids throws before the
		// collector or the file is touched.
		final NetcdfTimeSeriesAbstractSerializer serializer = getSuitableSerializer(arrays);

		// Kept parallel to arrays: index i holds the external header of array i, and slots may be
		// null. Nulls are removed only for verifyInput. The full array is passed to the collector
		// and the decorator so its indices still match arrays.
		final TimeSeriesHeader[] externalHeaders = new TimeSeriesHeader[arrays.size()];
		for (int i = 0; i < arrays.size(); i++) {
			final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
			externalHeaders[i] = content.getTimeSeriesHeader(fewsTimeSeriesHeader);
		}
		NetcdfWriterUtil.verifyInput( (TimeSeriesHeader[])ObjectArrayUtils.removeNull(externalHeaders) );

		// Stays empty when no threshold groups are configured, but is still handed to the
		// collector.
		final ArrayList<ThresholdCrossings> allCrossings = new ArrayList<ThresholdCrossings>();
		if (thresholdsGroups != null) {
			addThresholds(arrays, allCrossings);
		}
		// Wall-clock time of this write, recorded by the collector alongside the external forecast
		// time.
		long externalTimeStamp = System.currentTimeMillis();
		// This happens before serialization, so a later failure in serialize leaves this record
		// already added to the collector.
		metaDataWriter.addNetcdfContent(fileName, catchmentId, this.archiveTimeSeriesType, arrays, externalHeaders, externalTimeStamp, externalForecastTime, allCrossings, exportFolder, sourceId);

		//TODO: Do this outside the decorator: content.getTimeSeriesHeader (this way the functions are stateless)
		VariableDecoratorFunction variableDecoratorFunction = (externalParameterHeader, externalLocationHeader, ensembleIndicesList) ->
				TimeSeriesSetXmlCreator.createXml(arrays, externalParameterHeader, externalLocationHeader, ensembleIndicesList, content, externalHeaders, amalgamate);

		// The serializer is given this target name; the intermediate function makes it write to
		// the ".tmp" sibling first.
		final File exportFile = new File(exportFolder, fileName);
        serializer.setMetadata(metadata);
		// includeGridExtremes and tryCompactingNetCDFData are always true; the other three come
		// from the export configuration.
		serializer.setProperties(new Properties.Builder()
										.addBoolean("includeComments", includeComments)
										.addBoolean("includeFlags", includeFlags)
										.addBoolean("includeTSProperties", includeTSProperties)
										.addBoolean("includeGridExtremes", true)
										.addBoolean("tryCompactingNetCDFData", true)
										.build());
		serializer.setVariableDecoratorFunction(variableDecoratorFunction);

		// Routes the output through the ".tmp" and ".new" renames, so the target name never points
		// at a half-written file.
		serializer.setNetcdfFileWriterPrePostProcessingFunction(intermediateNetcdfFileWriterFunction);

		if (externalForecastTime != Long.MIN_VALUE) {
			log.info("writing file " + exportFile.getAbsolutePath() + " for external forecast time " + ArchiveUtil.getExternalForecastTimeAsString(externalForecastTime));
		} else {
			log.info("writing file " + exportFile.getAbsolutePath());
		}

		serializer.serialize(content, exportFile);
	}

	/**
	 * Wraps the configured groups once and reuses the wrapper for every array. It produces one
	 * ThresholdCrossings per array, keyed by location, parameter, ensemble and ensemble member. An
	 * array without crossings adds no entry, so the list may be shorter than arrays.
	 */
	private void addThresholds(TimeSeriesArrays filteredArrays, ArrayList<ThresholdCrossings> allCrossings) {
		final ThresholdGroupList selectedThresholdGroups = new UnmodifiableThresholdGroupList(thresholdsGroups);
		for (int j = 0; j < filteredArrays.size(); j++) {
			final TimeSeriesArray array = filteredArrays.get(j);
			final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
			final ThresholdCrossings thresholdCrossings = new ThresholdCrossings(fewsTimeSeriesHeader.getLocationId(),
					array.getHeader().getParameterId(),
					array.getHeader().getEnsembleId(),
					array.getHeader().getEnsembleMemberId());
			searchForThresholdCrossings(fewsTimeSeriesHeader, selectedThresholdGroups, array, thresholdCrossings);
			if (!thresholdCrossings.isEmpty()) allCrossings.add(thresholdCrossings);
		}
	}

	/**
	 * Does nothing when the header has no ThresholdValueSet. Otherwise it takes the smallest and
	 * largest reliable-or-doubtful values, asks the value set which level thresholds fall within
	 * that range for the series' aggregation and the selected groups, and adds one crossing per
	 * threshold with its id and its value for that aggregation.
	 */
	private static void searchForThresholdCrossings(final FewsTimeSeriesHeader fewsTimeSeriesHeader,
													final ThresholdGroupList selectedThresholdGroups,
													final TimeSeriesArray array,
													final ThresholdCrossings thresholdCrossings) {
		if (fewsTimeSeriesHeader.getThresholdValueSet() != null) {
			final ThresholdValueSet thresholdValueSet = fewsTimeSeriesHeader.getThresholdValueSet();
			final int indexOfMin = TimeSeriesUtils.indexOfMinReliableOrDoubtful(array, 0, array.size());
			// When either search gives -1, the value becomes NaN and the next check returns before
			// any threshold lookup.
			final float minValue = indexOfMin==-1 ? Float.NaN : array.getMinFloatValue(indexOfMin);
			final int indexOfMax = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(array, 0, array.size());
			final float maxValue = indexOfMax==-1 ? Float.NaN : array.getMaxFloatValue(indexOfMax);
			if (Float.isNaN(minValue) || Float.isNaN(maxValue)) return;
			final ArrayList<LevelThresholdValue> thresholds = thresholdValueSet.getCrossedLevelThresholdValues(minValue,
																											   maxValue,
																											   fewsTimeSeriesHeader.getAggregationMillis(),
																											   selectedThresholdGroups);
			for (int j = 0; j < thresholds.size(); j++) {
				final String id = thresholds.get(j).getLevelThresholdId();
				final float value = thresholds.get(j).getValue(fewsTimeSeriesHeader.getAggregationMillis());
				final ThresholdCrossing thresholdCrossing = new ThresholdCrossing(id, value);
				thresholdCrossings.addThresholdCrossing(thresholdCrossing);
			}
		}
	}

	/**
	 * Every array must be scalar for the scalar branch and every array must be a coverage for the
	 * grid branch. An array that is neither clears both flags and leads to the exception. For
	 * example, two scalar arrays with a common irregular step get the non-equidistant scalar
	 * serializer, and with a common equidistant step the plain scalar one. With no arrays both
	 * flags stay true and the scalar branch is taken.
	 */
	private static NetcdfTimeSeriesAbstractSerializer getSuitableSerializer(final TimeSeriesArrays timeSeriesArrays) throws Exception {
		boolean onlyScalars = true;
		boolean onlyGrids = true;
		Parameter parameter = null;
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			if (parameter == null) parameter = header.getParameter();

			boolean scalar = timeSeriesArray.isScalar();
			boolean grid = timeSeriesArray.isCoverage();

			if (!scalar) onlyScalars = false;
			if (!grid) onlyGrids = false;
		}
		if (onlyScalars) {
			// Scalars need one shared time step; null here means the arrays differ and the whole
			// file is refused.
			if (timeSeriesArrays.getCommonTimeStep() == null) {
				throw new Exception("Configuration error: time series arrays do not have the same common timestep, they will not be exported");
			} else if (timeSeriesArrays.getCommonTimeStep().getType() == TimeStepType.IRREGULAR) {
				return new NetcdfScalarNonEquidistantTimeSeriesSerializer();
			} else {
				return new NetcdfScalarTimeSeriesSerializer();
			}
		} else if (onlyGrids) {
			return new NetcdfGridTimeSeriesSerializer();
		} else {
			throw new Exception("A single netcdf archive file can only contain scalars or grids, not both types");
		}
	}

	/**
	 * Compares by identity. It returns false when allowedTypes is empty, and an enhanced for over
	 * a null array throws NullPointerException.
	 */
	private static boolean verifyTimeSeriesType(final TimeSeriesType[] allowedTypes, TimeSeriesType foundType) {
		for (TimeSeriesType timeSeriesType : allowedTypes) {
			if (timeSeriesType == foundType)
				return true;
		}
		return false;
	}

	/**
	 * Forecast variant: the area id comes from the caller rather than from the complex type, and
	 * the threshold groups are passed through unchanged.
	 */
	public static NetcdfWriter createFromCastor(final TimeSeriesType[] allowedTypes,
												final NetcdfForecastExportActivityComplexType complexType,
												final RegionConfig regionConfig,
												final TaskRunDescriptor taskRunDescriptor,
												final ModuleInstanceDescriptor moduleInstanceDescriptor,
												final ThresholdGroup [] thresholdGroups,
												final ArchiveTimeSeriesType archiveTimeSeriesType,
												final String areaId) throws Exception {

		final String fileName = complexType.getFileName();
		final TimeSeriesSetComplexType[] timeSeriesSet = complexType.getTimeSeriesSet();
		final NcMetaDataComplexType ncMetaData = complexType.getNcMetaData();
		// With no ncMetaData the metadata group is null, which getNetcdfWriter still wraps and
		// sets as overruling metadata.
		final MetadataGroup metadataGroup = ncMetaData != null ? ncMetaData.getMetadataGroup() : null;
		final String sourceId = complexType.getSourceId();
		final boolean includeComments = complexType.getIncludeComments();
		final boolean includeFlags = complexType.getIncludeFlags();
		final boolean includeTSProperties = complexType.getIncludeTimeSeriesProperties();

		return getNetcdfWriter(archiveTimeSeriesType, allowedTypes, regionConfig, taskRunDescriptor, moduleInstanceDescriptor,
				thresholdGroups, fileName, timeSeriesSet, metadataGroup, areaId, sourceId, includeComments, includeFlags,
				includeTSProperties);
	}


	/**
	 * External forecast variant: the area id is read from the complex type and the given threshold
	 * groups are passed through unchanged.
	 */
	public static NetcdfWriter createFromCastor(final TimeSeriesType[] allowedTypes,
												final NetcdfExternalForecastExportActivityComplexType complexType,
												final RegionConfig regionConfig,
												final TaskRunDescriptor taskRunDescriptor,
												final ModuleInstanceDescriptor moduleInstanceDescriptor,
												final ThresholdGroup [] thresholdGroups,
												final ArchiveTimeSeriesType archiveTimeSeriesType) throws Exception {

		final String fileName = complexType.getFileName();
		final TimeSeriesSetComplexType[] timeSeriesSet = complexType.getTimeSeriesSet();
		final NcMetaDataComplexType ncMetaData = complexType.getNcMetaData();
		final MetadataGroup metadataGroup = ncMetaData != null ? ncMetaData.getMetadataGroup() : null;
		final String areaId = complexType.getAreaId();
		final String sourceId = complexType.getSourceId();
		final boolean includeComments = complexType.getIncludeComments();
		final boolean includeFlags = complexType.getIncludeFlags();
		final boolean includeTSProperties = complexType.getIncludeTimeSeriesProperties();
		return getNetcdfWriter(archiveTimeSeriesType, allowedTypes, regionConfig, taskRunDescriptor, moduleInstanceDescriptor,
				thresholdGroups, fileName, timeSeriesSet, metadataGroup, areaId, sourceId, includeComments, includeFlags,
				includeTSProperties);

	}

	/**
	 * Observed variant: only threshold groups whose ids are listed in the complex type are
	 * selected, looked up by id in configuration order. With no ids the array is null and no
	 * threshold search is done.
	 */
	public static NetcdfWriter createFromCastor(final TimeSeriesType[] allowedTypes,
												final NetcdfObservedExportActivityComplexType complexType,
												final RegionConfig regionConfig,
												final TaskRunDescriptor taskRunDescriptor,
												final ModuleInstanceDescriptor moduleInstanceDescriptor,
												final ThresholdGroups thresholdGroups,
												final ArchiveTimeSeriesType archiveTimeSeriesType) throws Exception {

		final String fileName = complexType.getFileName();
		final TimeSeriesSetComplexType[] timeSeriesSet = complexType.getTimeSeriesSet();
		final NcMetaDataComplexType ncMetaData = complexType.getNcMetaData();
		final MetadataGroup metadataGroup = ncMetaData != null ? ncMetaData.getMetadataGroup() : null;
		final String areaId = complexType.getAreaId();
		final String sourceId = complexType.getSourceId();
		final boolean includeComments = complexType.getIncludeComments();
		final boolean includeFlags = complexType.getIncludeFlags();
		final boolean includeTSProperties = complexType.getIncludeTimeSeriesProperties();

		final ThresholdGroup[] selectedThresholdsGroups;
		if (complexType.getThresholdGroupIdCount() > 0) {
			selectedThresholdsGroups = new ThresholdGroup[complexType.getThresholdGroupIdCount()];
			for (int i = 0; i < selectedThresholdsGroups.length; i++) {
				final String thresholdGroupId = complexType.getThresholdGroupId(i);
				selectedThresholdsGroups[i] = thresholdGroups.get(thresholdGroupId);
			}
		} else {
			selectedThresholdsGroups = null;
		}


		return getNetcdfWriter(archiveTimeSeriesType, allowedTypes, regionConfig, taskRunDescriptor, moduleInstanceDescriptor,
				selectedThresholdsGroups, fileName, timeSeriesSet, metadataGroup, areaId, sourceId, includeComments, includeFlags,
				includeTSProperties);

	}

	/**
	 * Converts the castor sets with the task run and warns about each set whose type is not
	 * allowed. It builds GMT export metadata from the task run, module instance and workflow. For
	 * simulated archives it switches every set to complete-forecast reading before constructing
	 * the writer.
	 */
	private static NetcdfWriter getNetcdfWriter(ArchiveTimeSeriesType archiveTimeSeriesType, TimeSeriesType[] allowedTypes, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, ThresholdGroup[] selectedThresholdGroups, String fileName, TimeSeriesSetComplexType[] timeSeriesSet, MetadataGroup metadataGroup, String areaId, String sourceId, boolean includeComments, boolean includeFlags, boolean includeTSProperties) throws Exception {
		TimeSeriesSets timeSeriesSets = TimeSeriesSet.createFromCastor(timeSeriesSet, taskRunDescriptor);

		for (int i = 0; i < timeSeriesSets.size(); i++) {
			final TimeSeriesType timeSeriesType = timeSeriesSets.get_2(i).getTimeSeriesType();
			// An unexpected type is only logged; the set stays in the export.
			if (!verifyTimeSeriesType(allowedTypes, timeSeriesType)) log.warn("Warning unexpected type " + timeSeriesType);
		}

		final WorkflowDescriptor workflowDescriptor = taskRunDescriptor.getRunTime().getWorkflowDescriptor();
		final String userId = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId();
		// Identifies the export as "archive", with time zero, module instance, workflow and user
		// taken from the task run.
		ExportMetadata metadata = new ExportMetadata("archive", TimeZone.getTimeZone("GMT"), taskRunDescriptor.getTime0(),
				moduleInstanceDescriptor.getId(),
				moduleInstanceDescriptor.getName(), moduleInstanceDescriptor.getDescription(),
				workflowDescriptor.getId(), workflowDescriptor.getName(), workflowDescriptor.getDescription(), userId);
		// The configured metadata group, possibly null, is wrapped in an export metadata type so
		// it can overrule the defaults built above.
		TimeSeriesExportMetadataComplexType type = new TimeSeriesExportMetadataComplexType();
		type.setMetadataGroup(metadataGroup);
		metadata.setOverrulingMetadataFromCastor(type);

		// Simulated series are re-created with READ_COMPLETE_FORECAST, and the converted array
		// replaces the original sets in the same order.
		if (archiveTimeSeriesType == ArchiveTimeSeriesType.SIMULATED) {
			TimeSeriesSet[] convertedSet = new TimeSeriesSet[timeSeriesSets.size()];
			for (int i = 0; i < timeSeriesSets.size(); i++) {
				convertedSet[i] = timeSeriesSets.get_2(i).createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
			}
			timeSeriesSets = new TimeSeriesSets(convertedSet);
		}

		// The area id becomes the writer's catchmentId.
		return new NetcdfWriter(fileName, areaId, sourceId, timeSeriesSets, metadata, includeComments, includeFlags,
				includeTSProperties, selectedThresholdGroups, archiveTimeSeriesType, regionConfig);
	}

	/**
	 * Turns on duplicate removal on the caller's view and reads all sets. It checks the period for
	 * daily exports and skips empty data. It then chooses a daily or amalgamated folder for
	 * startTime and, unless merging is allowed, checks that folder for duplicates before creating
	 * it and writing.
	 */
	public void writeObserved(final TimeSeriesView timeSeriesView,
							  final GeneralArchiveSettings generalArchiveSettings,
							  final NetcdfContentCollector metaDataWriter,
							  final File archiveFolder,
							  final long startTime,
							  final boolean dailyExport) throws Exception {

		// Set before the read so that this read already returns no duplicate series; nothing shown
		// resets the flag afterwards.
		timeSeriesView.setRemoveDuplicateTimeSeries(true);

		final TimeSeriesArrays arrays = timeSeriesView.read(timeSeriesSets); //todo: what can you do if this returns null - verify if error is thrown
		// Runs on the unfiltered arrays, so empty arrays also count toward the period limit.
		verifyPeriod(dailyExport, arrays);

		final TimeSeriesArrays filteredArrays = ArchiveUtil.filterEmptyArrays(arrays);
		if (filteredArrays == null) return;

		final File exportFolder = dailyExport ?	ArchiveUtil.getObservedExportFolder(archiveFolder, startTime, catchmentId)
											  : ArchiveUtil.getAmalgamatedObservedFolder(archiveFolder, startTime, catchmentId);
		// Runs before the folder is created; for a folder that does not exist yet, listFiles gives
		// null and the check passes.
		verifyPossibleMerge(exportFolder, timeSeriesView, arrays);

		createExportFolders(exportFolder);
		write(timeSeriesView,
			  generalArchiveSettings.getIdMap(),
			  metaDataWriter,
			  exportFolder,
			  filteredArrays,
			  Long.MIN_VALUE,
			  sourceId);
	}

	/**
	 * Refuses to add series to a folder whose other files already contain them. New and stored
	 * series are both turned into TEMPORARY sets, so their TimeSeriesGroups compare independently
	 * of the stored type. Any failure while reading a stored file, including a found duplicate, is
	 * logged and rethrown as IOException.
	 */
	private void verifyPossibleMerge(final File exportFolder, final TimeSeriesView timeSeriesView,
									 final TimeSeriesArrays timeSeriesArrays)
			throws IOException {
		if (allowMerge) return;
		final File[] list = exportFolder.listFiles();
		if (list == null) return; // This is a new folder
		// We don't need to verify if the file being written is of the same name
		for (final File file : list) if (TextUtils.equals(file.getName(), fileName)) return;

		final Set<TimeSeriesGroup> newGroups = new HashSet<TimeSeriesGroup>();
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
			// The type is forced to TEMPORARY so the group matches the one built for stored files
			// below.
			final TimeSeriesSet timeSeriesSet = fewsTimeSeriesHeader.getTimeSeriesSet().createForTimeSeriesType(TimeSeriesType.TEMPORARY);
			try {
				newGroups.add(timeSeriesView.createTimeSeriesHeader(timeSeriesSet).getTimeSeriesGroup());
			} catch (DataStoreException e) {
				// This failure happens outside the per-file try, so it surfaces as a
				// RuntimeException, not an IOException.
				throw new RuntimeException(e);
			}
		}

		for (final File file : list) {
			// The metadata file is not a NetCDF dataset, and the target file was handled above.
			if (TextUtils.equals("metaData.xml", file.getName())) continue;
			else if (TextUtils.equals(file.getName(), fileName)) continue;

			NetcdfDataset netcdfDataset = null;
			try {
				// The dataset is opened for each file in the folder and closed in the finally
				// block, even when a duplicate is found.
				netcdfDataset = NetcdfDataset.openDataset(file.getAbsolutePath(), true, null);
				final List<Variable> variables = netcdfDataset.getVariables();
				for (int i = 0; i < variables.size(); i++) {
					final String xml = ArchiveUtil.getTimeSeriesSetXml(variables.get(i));
					// Only variables that carry time series set XML are compared; the others are
					// skipped.
					if (xml == null) continue;
					final TimeSeriesSetsComplexType timeSeriesSetsComplexType =
							(TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, new StringReader(xml));
					// Stored sets are retyped to TEMPORARY before parsing, so the groups match the
					// new series converted above.
					for (int j = 0; j < timeSeriesSetsComplexType.getTimeSeriesSetCount(); j++)
						timeSeriesSetsComplexType.getTimeSeriesSet(j).setTimeSeriesType(TimeSeriesType.TEMPORARY.toString());
					final TimeSeriesSets sets =
							TimeSeriesSets.createFromCastor(timeSeriesSetsComplexType.getTimeSeriesSet(), regionConfig, TimeZone.getTimeZone("GMT"));
					for (int j = 0; j < sets.size(); j++) {
						final TimeSeriesSet timeSeriesSet = sets.get_2(j);
						// Takes the locations for any time, so a location that is valid only for
						// part of the time still takes part in the comparison.
						final Locations locations = timeSeriesSet.getLocations(Period.ANY_TIME);
						for (int k = 0; k < locations.size(); k++) {
							// Splits the set per location so each header describes one series that
							// can be looked up in newGroups.
							final TimeSeriesSet set = timeSeriesSet.createSubSet((Location) locations.get(k));
							final FewsTimeSeriesHeader fewsTimeSeriesHeader = timeSeriesView.createTimeSeriesHeader(set);
							if (newGroups.contains(fewsTimeSeriesHeader.getTimeSeriesGroup()))
								throw new RuntimeException("It is not allowed to export duplicate timeseries to an existing dataset!");
						}
					}
				}
			} catch (Exception e) {
				log.error("Error when verifying the merge", e);
				throw new IOException("Error when trying to verify the merge" + e.getMessage());
			} finally {
				if (netcdfDataset != null) netcdfDataset.close();
			}
		}
	}

	/**
	 * Applies only to daily exports. Any array whose period is longer than the maximum DAY step
	 * aborts the export; a duration exactly equal to that maximum still passes.
	 */
	private static void verifyPeriod(boolean dailyExport, TimeSeriesArrays arrays) throws Exception {
		if (dailyExport) {
			for (int i = 0; i < arrays.size(); i++) {
				if (arrays.get(i).getPeriod().getDuration() > SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
					throw new Exception("The export for observed data should only contain data for a single day!");
				}
			}
		}
	}

	/**
	 * Needs one common time step for all sets. With a period, it writes every external forecast
	 * time found in that period; without one, only the latest time, or nothing when there is none.
	 * Each forecast time is read on its own and gets its own folder, its own metadata writer and,
	 * if the export check passes, its own metaData.xml.
	 */
	public void writeExternalForecasts(final TimeSeriesView timeSeriesView,
									   final GeneralArchiveSettings generalArchiveSettings,
									   final Period period) throws Exception {
		final TimeStep commonTimeStep = timeSeriesSets.getTimeStep();
		if (commonTimeStep == null) {
			throw new Exception("All timeseries which are to be archived in the netcdf-file should have the same timestep");
		}

		final long[] forecastTimes;
		if (period != null) {
			// Configures the view to list every available forecast time in the period, with no
			// count limit. Selection is cleared first so that a selection left from an earlier
			// call does not restrict the search.
			timeSeriesView.setMissingExternalForecastVisible(false);
			timeSeriesView.setForecastSearchCount(Integer.MAX_VALUE);
			timeSeriesView.setForecastSearchPeriod(period);
			timeSeriesView.setSelectedExternalForecastTimes(null);
			forecastTimes = timeSeriesView.getForecastTimes(timeSeriesSets);
		} else {
			// Long.MIN_VALUE means no external forecast is available, which yields an empty loop.
			long lastExternalForecastTime = timeSeriesView.getLastExternalForecastTime(timeSeriesSets);
			if (lastExternalForecastTime != Long.MIN_VALUE) {

				forecastTimes = new long[1];
				forecastTimes[0] = timeSeriesView.getLastExternalForecastTime(timeSeriesSets);
			} else {
				forecastTimes = new long[0];
			}
		}
		for (final long forecastTime : forecastTimes) {
			final long[] selectedForecastTime = {forecastTime};
			// Restricts the next read to this single forecast time; the view keeps the last
			// selection after the loop ends.
			timeSeriesView.setSelectedExternalForecastTimes(selectedForecastTime);
			final TimeSeriesArrays timeSeriesArraysOneFT = timeSeriesView.read(timeSeriesSets);

			final File exportFolder = ArchiveUtil.getExternalForecastExportFolder(generalArchiveSettings.getArchiveFolder(),
					catchmentId,
					sourceId,
					forecastTime);

			final TimeSeriesArrays arrays = ArchiveUtil.filterEmptyArrays(timeSeriesArraysOneFT);
			// Unlike createExportFolders, a failed mkdirs here is only logged, and the loop moves
			// on to the next forecast time.
			if (arrays == null) { //todo: what can you do if this returns null - verify if error is thrown
				continue;
			} else if (!exportFolder.exists() && !exportFolder.mkdirs()) {
				log.error("Could not create directory " + exportFolder);
				continue;
			}

			// Each forecast time gets a new collector that receives content from a single write
			// call before its metaData.xml is written.
			final ExternalForecastMetaDataWriter metaDataWriter = new ExternalForecastMetaDataWriter();
			write(timeSeriesView, generalArchiveSettings.getIdMap(), metaDataWriter, exportFolder, arrays, forecastTime, sourceId);
			// metaData.xml is written only when the export folder passes this check; otherwise the
			// NetCDF file stays without it.
			if (ArchiveExportUtils.verifyExportBeforeWritingMetaData(exportFolder))
				metaDataWriter.write(new File(exportFolder, "metaData.xml"));
		}
	}
}

/*
 * Exports time series from the data store to files or to server URLs, once for each export block
 * in the unmarshalled configuration. run() stores the task context in fields. exportData() then
 * handles each block in turn: it resolves what to read (time series sets, filters or an annotation
 * location set), where to write (a folder and a composed file name with a temporary prefix, or a
 * server URL) and how to write. The writer is a serializer found by export type or loaded by class
 * name, or else one of two legacy writers. Optional settings reach a serializer only when it
 * implements the matching consumer interface. After writing, files lose their temporary prefix and
 * one status per data feed id is merged and stored.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.naming.ConfigurationException;

import nl.ixvodex.fews.castor.AdditionComplexType;
import nl.ixvodex.fews.castor.EmptyElement;
import nl.ixvodex.fews.castor.ExportAttributeType;
import nl.ixvodex.fews.castor.ExportChangesChoice;
import nl.ixvodex.fews.castor.ExportFileNameComplexType;
import nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType;
import nl.ixvodex.fews.castor.HeaderItemComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequence;
import nl.ixvodex.fews.castor.TimeSeriesExportGeneralComplexTypeSequenceChoice;
import nl.ixvodex.fews.castor.TimeSeriesExportMetadataComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportRun;
import nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesExportRunComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.CreationTimeEnumStringType;
import nl.ixvodex.fews.castor.types.EnsembleMemberFormatEnumStringType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.tables.ExportStatusData;
import nl.ixvodex.fews.common.tables.ExportStatusTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.pi.PiTableSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportMetadata;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.ModuleDataSetUpdater;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.AnnotationMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.AttributeUtils;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelectionType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContentFilter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesHeaderFactory;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdController;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.dataImport.TableMetadataCastorUtils;
import nl.ixvodex.fews.system.plugin.export.TransferStatus;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.netcdf.ExportMetadataAttributeFunctionConsumer;
import nl.ixvodex.netcdf.LocationAttributeFunction;
import nl.ixvodex.netcdf.LocationAttributeFunctionConsumer;
import nl.ixvodex.netcdf.MetadataConsumer;
import nl.ixvodex.netcdf.NetcdfMapDPhaseSerializer;
import nl.ixvodex.netcdf.NetcdfTidalTimeSeriesSerializer;
import nl.ixvodex.netcdf.NetcdfTimeSeriesSerializer;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.netcdf.ThresholdExportConsumer;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ColumnSeparatorConsumer;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DateTimePatternConsumer;
import nl.ixvodex.util.DecimalSeparatorConsumer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObfuscationUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoDatumConsumer;
import nl.ixvodex.util.io.AnnotationSerializer;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.ServerSerializer;
import nl.ixvodex.util.timeseries.DefaultMissingValueSupplier;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesContentDelay;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ucar.ma2.ArrayChar;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.Variable;
import ucar.nc2.write.NetcdfFormatWriter;

/**
 * Holds state per call: run() fills the fields below, and every helper reads them, so no helper
 * may be used before run() has set them. Header factory settings on the shared view are changed
 * for each export block and each forecast, so each block sets them again before it reads.
 */
public final class TimeSeriesExport implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Package prefixes handed to ModuleDataSetUpdater and BinDirClassLoader when a serializer
	 * class is loaded from a configured bin directory.
	 */
	private static final String[] REDIRECT_CLASSES = {"nl.ixvodex.util", "nl.ixvodex.csf", "org.apache.log4j", "org.apache.logging.log4j", "com.sun.jna"};
	/**
	 * Placeholder in the configured folder. It is replaced by the task id after the id's invalid
	 * file name characters are turned into '_'.
	 */
	private static final Pattern TASK_ID_PATTERN = Pattern.compile("%TASK_ID%");
	/**
	 * Read from FewsCalendar in the default time zone. It is added to time zero for file naming
	 * and to the legacy writers. When it is non-zero, exported content is wrapped in a
	 * TimeSeriesContentDelay shifted by its negative.
	 */
	private long waterCoachTimeDelayMillis = 0;
	private long timeZero = 0;
	/**
	 * Time zero plus the delay above. Example: a time zero T with a delay of 3600000 ms gives T +
	 * 1 h. This value feeds file name stamps and the FLIWAS, SHEF and TSD writers.
	 */
	private long timeZeroExported = 0;
	private TimeSeriesExportRun exportRun = null;
	/**
	 * One view for the whole call. Its header factory filter, forecast search periods and
	 * threshold visibility are overwritten by every export block.
	 */
	private TimeSeriesView timeSeriesView = null;
	@Deprecated
	private LinkedHashMap<String, String> metadata = null;
	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	private RegionConfig regionConfig = null;
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	private ConfigFile configFile = null;
	/**
	 * Set for each block by injectTimeSeriesTableMetadata. It stays null when the serializer does
	 * not consume table metadata, and exportTimeSeries reads it to add header attributes.
	 */
	private TimeSeriesTableMetadata timeSeriesTableMetadata = null;

	/**
	 * Entry point of the plugin. It rejects ensemble-loop runs, captures the context in fields,
	 * builds the view and time zero, runs all exports and stores the resulting statuses.
	 */
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {
		// The export reads and writes with the main run context only. Inside an ensemble loop it
		// stops with a configuration error before any field is set.
		if (taskRunDescriptor.getRunTime().isRunningInEnsembleLoop())
			throw configFile.error("It is not allowed to run the export module from an ensemble loop");
		if (log.isInfoEnabled()) log.info("Started timeseries export %s", moduleInstanceDescriptor.getName());
		this.dataStore = dataStore;
		this.configFile = configFile;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
		// Unmarshals the module's configuration into the export definition that exportData
		// iterates.
		exportRun = this.configFile.unmarshal(TimeSeriesExportRun.class, taskRunDescriptor);
		timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		timeSeriesView.setResolveMissingUsersForManualEdits(true);
		// Time zero of the task run. It anchors relative periods, default file name stamps and
		// getAllTimeSeriesSets.
		timeZero = taskRunDescriptor.getTime0();

		// The delay must be known before exportData, because file names and writers built there
		// use timeZeroExported.
		waterCoachTimeDelayMillis = new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();
		timeZeroExported = timeZero + waterCoachTimeDelayMillis;

		// Runs every configured export block. It returns one merged status per data feed id; a
		// block that is suspended or has disabled feed info contributes none.
		ExportStatusData[] exportStatusData = exportData();
		try {
			// In-memory test stores skip the database write. removeNull drops null entries before
			// they are added to the table.
			if (!dataStore.isInMemoryTestDataStore()) {
				new ExportStatusTable(dataStore.getDataSource()).addAll(ExportStatusData.clasz.removeNull(exportStatusData));
			}
		}
		catch (DataStoreException e) {
			log.error("TimeSeriesExport.Error: error adding export status %s", e);
		}
		if (log.isInfoEnabled()) log.info("Finished timeSeries export %s", moduleInstanceDescriptor.getName());
	}

	/**
	 * Walks the export blocks in configuration order. For each block it resolves the
	 * configuration, builds the serializer or writer, writes one or more files or requests,
	 * renames temporary files and merges a status. Configuration errors in one block mostly log
	 * and continue with the next block. Some paths throw or return and end the whole call.
	 */
	private ExportStatusData[] exportData() throws Exception {
		TimeSeriesExportRunComplexType[] runs = exportRun.getExport();
		// one export status per data feed id, exports with the same feed are merged
		Map<String, ExportStatusData> exportStatuses = new HashMap<>();
		for (TimeSeriesExportRunComplexType run : runs) {
			// Counts successful and failed files for this block only. The counts go into the
			// block's status record.
			ExportStatusStatistics statistics = new ExportStatusStatistics();
			TimeSeriesExportGeneralComplexType general = run.getGeneral();
			String dataFeedIdOverruling = null;
			EmptyElement disableDataFeedInfo = null;
			// The feed choice either disables the status record for this block or overrides the id
			// it is merged under. An override id is only taken when disableDataFeedInfo is absent.
			if (general.getTimeSeriesExportGeneralComplexTypeChoice4() != null) {
				disableDataFeedInfo = general.getTimeSeriesExportGeneralComplexTypeChoice4().getDisableDataFeedInfo();
				if (disableDataFeedInfo == null && general.getTimeSeriesExportGeneralComplexTypeChoice4().getDataFeedId() != null)
					dataFeedIdOverruling = general.getTimeSeriesExportGeneralComplexTypeChoice4().getDataFeedId();
			}
			// A suspended feed skips the whole block: no file is written and no status is
			// recorded.
			boolean exportSuspended = TransferStatus.isExportSuspended(dataStore, taskRunDescriptor, dataFeedIdOverruling);
			if (exportSuspended)
				continue;
			TimeSeriesExportGeneralComplexTypeChoice choice = general.getTimeSeriesExportGeneralComplexTypeChoice();
			String serializerClass = null, exportType, dataSetName = null;
			File binDir = null;
			// There are three ways to name the export. Free text and the standard enumeration both
			// become exportType. The class name path sets serializerClass, and the class name also
			// serves as exportType in log messages.
			if (choice.getExportType() != null) {
				exportType = choice.getExportType();
			}
			else if (choice.getExportTypeStandard() != null) {
				exportType = choice.getExportTypeStandard().toString();
			}
			else {
				TimeSeriesExportGeneralComplexTypeChoiceSequence complexTypeChoiceSequence = choice.getTimeSeriesExportGeneralComplexTypeChoiceSequence();
				exportType = serializerClass = complexTypeChoiceSequence.getSerializerClassName();
				dataSetName = complexTypeChoiceSequence.getModuleDataSetName();
				// An optional bin directory. When present, the serializer class is loaded from it
				// rather than from the plugin's own class loader.
				binDir = complexTypeChoiceSequence.getBinDir() == null ? null : new File(complexTypeChoiceSequence.getBinDir());
			}
			log.debug("Started exportType %s", exportType);
			TimeZone exportTimeZone = CastorUtils.createTimeZoneFromCastor(general.getExportTimeZone(), configFile);
			// NaN by default. A numeric setting becomes a Float and a text setting becomes a
			// trimmed String. exportTimeSeries tells the two apart by their runtime type.
			Object missingValue = Float.NaN;
			TimeSeriesExportGeneralComplexTypeChoice3 choice3 = general.getTimeSeriesExportGeneralComplexTypeChoice3();
			if (choice3 != null) {
				if (choice3.hasExportMissingValue())
					missingValue = (float)choice3.getExportMissingValue();
				else
					missingValue = choice3.getExportMissingValueString().trim();
			}
			// Without a creation-time setting, or with NONE, the view gets Long.MIN_VALUE.
			// Otherwise it gets the current virtual time, read once for this block.
			timeSeriesView.setDefaultCreationTime(getCreationTime(general.getCreationTime()));
			// True only for the INDEX member format. It is passed on as
			// setRequireEnsembleMemberIndices on the content.
			boolean perEnsembleMember = general.getEnsembleMemberFormat() == EnsembleMemberFormatEnumStringType.INDEX;
			boolean convertValuesToEnumerationLabels = general.getConvertValuesToEnumerationLabels();
			boolean convertAnnotationEnumerationPropertyValuesToLabels = general.getConvertAnnotationEnumerationPropertyValuesToLabels();
			TimeSeriesSets timeSeriesSets = null;
			Filters filters = Filters.NONE;
			TimeSeriesExportRunComplexTypeChoice option = run.getTimeSeriesExportRunComplexTypeChoice();
			boolean isAnnotationExport = false;
			// Maps each parameter of a grouped time series set to that group's z parameter.
			// putIfAbsent keeps the first group's z parameter when a parameter appears in several
			// groups.
			final HashMap<Parameter, Parameter> zParameterMap = new HashMap<>();
			// Selection precedence: nothing configured reads every set added by this task run;
			// then single sets, grouped sets with z parameters, filter ids, and finally an
			// annotation location set.
			if (option == null) {
				timeSeriesSets = getAllTimeSeriesSets();
			}
			else if (option.getTimeSeriesSetCount() > 0) {
				try {
					timeSeriesSets = TimeSeriesSet.createFromCastor(option.getTimeSeriesSet(), taskRunDescriptor, configFile);
				}
				catch (ValidationException e) {
					log.error("Config.Error:%s", e);
					// An invalid set skips this block only; later blocks still run.
					continue;
				}
			}
			else if (option.getTimeSeriesSetsCount() > 0) {
				try {
					ArrayBuilder<TimeSeriesSets> setsBuilder = TimeSeriesSets.clasz.newArrayBuilder();
					// Each group is converted separately so that its z parameter can be attached
					// to all parameters of that group. An unknown z parameter id fails through
					// requireNonNull with the config file's message.
					ObjectArrayUtils.forEach(option.getTimeSeriesSets(), zLayer -> {
						TimeSeriesSets timeSeriesSets2 = TimeSeriesSet.createFromCastor(zLayer.getTimeSeriesSet(), taskRunDescriptor, configFile);
						setsBuilder.add(timeSeriesSets2);
						String zParameterId = zLayer.getZParameter();
						if (zParameterId == null) return;
						Parameter zParameter = ObjectUtils.requireNonNull(regionConfig.getParameters().get(zParameterId), configFile.message("zParameter %s not defined", zParameterId));
						timeSeriesSets2.forEach(timeSeriesSet2 -> {
							zParameterMap.putIfAbsent(timeSeriesSet2.getParameter(), zParameter);
						});
					});
					timeSeriesSets = new TimeSeriesSets(setsBuilder.build());
				}
				catch (ValidationException e) {
					log.error("Config.Error:%s", e);
					continue;
				}
			}
			else if (option.getFilterIdCount() > 0) {
				// Filter-based selection leaves timeSeriesSets null. exportTimeSeries reads
				// headers from the filters instead whenever filters is not NONE.
				filters = getFilters(option);
			}
			else if (option.getAnnotationLocationSetId() != null) {
				// Annotation exports read text annotation series for a location set. Further down,
				// they require a serializer that implements AnnotationSerializer.
				timeSeriesSets = getTimeSeriesSetsFromLocationSetId(option);
				isAnnotationExport = true;
			}
			else {
				// The configuration choice is expected to take one of the shapes above. With
				// assertions disabled, timeSeriesSets stays null and filters stays NONE.
				assert false;
			}
			// Read once so that every file name composed for this block uses the same current
			// time.
			final long currentTime = VirtualTime.currentTimeMillis();
			// The task id is made file-name safe before it replaces %TASK_ID% in the folder.
			String taskId = FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getTaskDescriptor().getId(), '_');
			TimeSeriesExportGeneralComplexTypeChoice2 choice2 = general.getTimeSeriesExportGeneralComplexTypeChoice2();
			TimeSeriesExportGeneralComplexTypeChoice2Sequence choice2Sequence = choice2.getTimeSeriesExportGeneralComplexTypeChoice2Sequence();
			File folder = null, exportFile = null;
			URL serverUrl = null, backupUrls[] = null;
			int connectionTimeOutMillis = 5000;
			boolean validate = false;
			String exportFileNameTemporaryPrefix = null;
			ExportFilesConfig exportFilesConfig;
			// A folder sequence means a file export; otherwise the block is configured with a
			// server URL.
			if (choice2Sequence != null) {
				// The file name must have at least one of name, prefix or suffix, or the block is
				// skipped.
				if (!validateFileSequence(choice2Sequence)) {
					log.error("Config.Error: Exporting for exportType %s failed because of the errors in the configuration of the export folder/filename.  " + "One of the elements name, prefix or suffix should be specified", exportType);
					continue;
				}
				// getExportFolder returns null for an empty, relative or uncreatable folder. With
				// a configured name, that null then makes the block fail below.
				folder = getExportFolder(TASK_ID_PATTERN.matcher(choice2Sequence.getFolder()).replaceAll(taskId));
				// The default prefix is "tmp". A configured temporary prefix is composed like any
				// other addition and is null when none of its options gives text.
				exportFileNameTemporaryPrefix = getTemporaryPrefix(choice2Sequence.getExportFileName().getTemporaryPrefix(), timeZeroExported, currentTime, exportTimeZone);

				// A configured name fixes one export file for the block. Without one, the file
				// name is filled in later by exportTimeSeries.
				exportFilesConfig = new ExportFilesConfig(folder, choice2Sequence.getExportFileName().getExportFileNameComplexTypeChoice() == null ? null : choice2Sequence.getExportFileName().getExportFileNameComplexTypeChoice().getName(), choice2Sequence, exportFileNameTemporaryPrefix, timeZeroExported, currentTime, exportTimeZone, false);

				// exportFile is only built when a name is configured. It needs a valid folder and
				// a temporary prefix, otherwise the block is skipped.
				if (exportFilesConfig.getFileName() != null) {
					exportFile = folder != null && exportFileNameTemporaryPrefix != null ? getExportFile(exportFilesConfig) : null;
					if (exportFile == null) {
						log.error("Exporting for exportType %s failed because of the errors in the configuration of the export folder/filename", exportType);
						continue;
					}
				}
				// validate is only passed to the legacy writers and to getSerializer.
				validate = choice2Sequence.hasValidate() && choice2Sequence.getValidate();
			}
			else { // URL
				// URL exports get a config without folder, name or prefix, so no local file name
				// is composed for them.
				exportFilesConfig = new ExportFilesConfig(null, null, null, null, timeZeroExported, currentTime, exportTimeZone, false);
				TimeSeriesExportGeneralComplexTypeChoice2Sequence2 complexTypeChoice2Sequence2 = choice2.getTimeSeriesExportGeneralComplexTypeChoice2Sequence2();
				try {
					// A malformed primary URL returns an empty array at once. This ends the whole
					// call, not just this block, so no status from any earlier block is returned.
					serverUrl = new URL(complexTypeChoice2Sequence2.getServerUrl());
				}
				catch (MalformedURLException e) {
					log.error("Import.Error: import %s failed:%s", complexTypeChoice2Sequence2.getServerUrl(), e);
					return ExportStatusData.clasz.emptyArray();
				}
				// A malformed backup URL is only logged. Its slot in the array stays null and is
				// handed to the serializer as it is.
				String[] urls = complexTypeChoice2Sequence2.getBackupServerUrl();
				backupUrls = new URL[urls.length];
				for (int i = 0; i < urls.length; i++) {
					try {
						backupUrls[i] = new URL(urls[i]);
					}
					catch (MalformedURLException e) {
						log.warn("Invalid backup URL %s:%s", urls[i], e);
					}
				}
				// The connection timeout defaults to 5000 ms when it is not configured.
				connectionTimeOutMillis = complexTypeChoice2Sequence2.hasConnectionTimeOutMillis() ? complexTypeChoice2Sequence2.getConnectionTimeOutMillis() : 5000;
			}
			// Unknown conversion ids give null here. The two checks below only log this, and the
			// export runs without that conversion.
			final UnitConversions unitConversions = taskRunDescriptor.getRunTime().getUnitConversions(general.getUnitConversionsId());
			final FlagConversions flagConversions = taskRunDescriptor.getRunTime().getFlagConversions(general.getFlagConversionsId());
			final CustomFlagSources customFlagSources = regionConfig.getCustomFlagSources();
			final FlagSourceColumns flagSourceColumns = regionConfig.getFlagSourceColumns();
			final AnnotationMetadataSchema annotationMetadataSchema = regionConfig.getAnnotationMetadataSchema();
			Serializer<TimeSeriesContent> serializer = null;
			TimeSeriesWriter writer = null;
			long forecastTime = Long.MIN_VALUE;
			if (general.getUnitConversionsId() != null && unitConversions == null)
				log.error("Exporting %s, unit converter Id does not exist: %s", exportType, general.getUnitConversionsId());
			if (general.getFlagConversionsId() != null && flagConversions == null)
				log.error("Exporting %s, flag converter Id does not exist: %s", exportType, general.getFlagConversionsId());
			// Integer.MIN_VALUE is the value parseNonNegativeInt is given to fall back on when
			// precision is not configured. The result is passed through to the export content.
			int precision = CastorUtils.parseNonNegativeInt(general.getPrecision(), Integer.MIN_VALUE, "precision", configFile);
			// Must run before getSerializer, which hands this field to the MapDPhase serializers.
			metadata = getMetaData(exportType, run.getMetadata());
			final IdMap idMap = taskRunDescriptor.getRunTime().getIdMap(general.getIdMapId());
			// Long.MIN_VALUE when no external forecast time id is configured. A configured id that
			// has no value yet throws a configuration error.
			forecastTime = getForecastTime(general);
			// A class name takes precedence. Otherwise the export type is looked up by name, and a
			// null serializer means no match.
			if (serializerClass != null) {
				serializer = getSerializerFromClass(serializerClass, binDir, dataSetName);
			}
			else {
				serializer = getSerializer(exportType, validate);
			}
			// The legacy writers are only tried when no serializer matched. They are created with
			// exportFile, which may be null for URL or per-location configurations.
			writer = serializer == null ? getWriter(exportType, exportFile) : null;
			if (serializer == null && writer == null) {
				log.error("Config.Error: Export type  %s is not supported !", exportType);
				continue;
			}
			// Thrown as a plain Exception, so this ends the whole call and skips all remaining
			// blocks.
			if (isAnnotationExport && !(serializer instanceof AnnotationSerializer))
				throw new Exception("Current export type does not support annotations: " + exportType);
			long[] availableForecastTimes = null;
			Period forecastIntervalFromCastor = null;
			// A forecast selection period limits the headers to forecasts in that window and lists
			// their forecast times. Without it, the search periods are cleared so that a previous
			// block's window does not carry over.
			if (general.getForecastSelectionPeriod() != null) {
				try {
					forecastIntervalFromCastor = getForecastPeriod(general.getForecastSelectionPeriod());
					timeSeriesView.getHeaderFactory().setForecastSearchPeriods(new Period[]{forecastIntervalFromCastor});
					availableForecastTimes = timeSeriesView.getForecastTimes(timeSeriesSets);
				}
				catch (ValidationException e) {
					// An invalid period only logs. availableForecastTimes and the period then stay
					// null, so the block exports once without a forecast selection.
					log.error("Config.Error: forecastSelection Period for export activity not valid: %s", e);
				}
			}
			else {
				timeSeriesView.getHeaderFactory().setForecastSearchPeriods(Period.clasz.emptyArray());
			}
			Locations locations = null;
			TaskProperties taskProperties = taskRunDescriptor.getRunTime().getTaskProperties();
			// A location selection in the task properties restricts headers to those locations.
			// Duplicate ids collapse in the HashSet.
			if ((taskProperties.getLocationSelection() != null) && (taskProperties.getLocationSelection().length > 0)) {
				Collection<String> locIdCollection = new HashSet<>(Arrays.asList(taskProperties.getLocationSelection()));
				locations = regionConfig.getLocations().get(locIdCollection);
			}
			boolean omitMissingValues = general.hasOmitMissingValues() && general.getOmitMissingValues();
			boolean recentChanges = false, exportManualFlagEdits = false, exportManualValueEdits = false, exportNewManualEntries = false;
			ExportChangesChoice exportChangesChoice = general.getExportChangesChoice();
			RowIdSet rowIdsWithRecentChangesWithRespectToPersistentState = null;
			// Change exports restrict the output to rows modified inside a window ending now.
			// Example: a one-day span at virtual time T gives the period [T - 86400000, T + 1000].
			// The extra second is included at the end of the period.
			if (exportChangesChoice != null) {
				TimeSpanComplexType dbChangeViewPeriodCastor = exportChangesChoice.getExportChanges() != null ? exportChangesChoice.getExportChanges().getDbChangeViewPeriod() : exportChangesChoice.getExportManualChanges().getManualDbChangeViewPeriod();
				// A relative view period on the sets and a change window would both limit time, so
				// having both is rejected. This check reads timeSeriesSets directly.
				if (RelativePeriod.NEVER != timeSeriesSets.getRelativePeriod() && dbChangeViewPeriodCastor != null)
					throw new ConfigurationException("Relative view period should not be present in timeSeriesSet if (manual)DbChangeViewPeriod is defined");

				TimeSpanComplexType dbChangeViewPeriodTmp = dbChangeViewPeriodCastor;
				if (dbChangeViewPeriodTmp != null) {
					long viewPeriodUnit = CastorUtils.createTimeSpanFromCastor(dbChangeViewPeriodTmp, configFile);
					long now = VirtualTime.currentTimeMillis();
					Period dbChangeViewPeriod = new Period(now - viewPeriodUnit, now + 1000);
					log.debug("Only values created in (manual)dbChangeViewPeriod %s will be exported", dbChangeViewPeriod);
					// Pending blob writes are flushed before the query, which reads saved row ids.
					dataStore.getRuns().getTimeSeriesBlobs().flush();
					// Manual change exports query only row ids of manual modifications. Otherwise
					// all modifications in the window count.
					rowIdsWithRecentChangesWithRespectToPersistentState = (exportChangesChoice.getExportManualChanges() == null) ? dataStore.getRuns().getTimeSeriesBlobs().getLocalModificationPeriodSavedRowIds(dbChangeViewPeriod) : dataStore.getRuns().getTimeSeriesBlobs().getLocalModificationPeriodSavedRowIdsForManual(dbChangeViewPeriod);
					if (rowIdsWithRecentChangesWithRespectToPersistentState.isEmpty())
						log.debug("No data found in configured (manual)dbChangeViewPeriod %s", dbChangeViewPeriod);
				}

				// Manual change exports keep only manual changes. Three flags select flag edits,
				// value edits and new manual entries.
				if (exportChangesChoice.getExportManualChanges() != null) {
					recentChanges = true;
					exportManualFlagEdits = exportChangesChoice.getExportManualChanges().getExportManualFlagChanges();
					exportManualValueEdits = exportChangesChoice.getExportManualChanges().getExportManualValueChanges();
					exportNewManualEntries = exportChangesChoice.getExportManualChanges().getExportNewManualEntries();
				}
			}

			// Collects the row-level rules decided above, with no flag source column filter. The
			// same filter object is shared by every file this block writes.
			TimeSeriesExportContentFilter contentFilter = new TimeSeriesExportContentFilter.Builder() //
					.omitMissingValues(omitMissingValues) //
					.omitNonManualChanges(recentChanges) //
					.includeManualFlagChanges(exportManualFlagEdits) //
					.includeManualValueChanges(exportManualValueEdits) //
					.includeNewManualEntries(exportNewManualEntries) //
					.filterOnfFlagSourceColumn(FlagSourceColumn.NONE) //
					.build();

			// When a location selection or a change window applies, the filter limits headers to
			// those locations and, if present, to the changed row ids. Otherwise an unrestricted
			// filter replaces one left by an earlier run.
			if (locations != null || rowIdsWithRecentChangesWithRespectToPersistentState != null) {
				// Only timeseries with an id from the list loadedAndSavedRowIds will be added to the headerfilter.
				TimeSeriesHeaderFactory.FactoryFilter filter = new TimeSeriesHeaderFactory.FactoryFilter( //
						rowIdsWithRecentChangesWithRespectToPersistentState, false, false, null, null, locations, null, null, null, null, null, Long.MIN_VALUE, null, null, null, null, null);
				timeSeriesView.setHeaderFactoryFilter(filter);
			}
			else {
				timeSeriesView.setHeaderFactoryFilter(new TimeSeriesHeaderFactory.FactoryFilter( //
						null, false, false, null, null, null, null, null, null, null, null, Long.MIN_VALUE, null, null, null, null, null));
			}
			// Wraps the configured properties so that each property a serializer reads sets its
			// bit in queriedIndices. Bits still clear at the end are reported as unused.
			Properties properties = CastorUtils.createPropertiesFromCastor(run.getProperties(), configFile);
			long[] queriedIndices = BinaryUtils.createBitSet(properties.size(), null);
			Properties options = properties.withQueriedConsumer(i -> BinaryUtils.setBit(queriedIndices, i));

			boolean exportSuccessful = true;
			// Serializer path. Each inject call only acts when the serializer implements the
			// matching consumer interface. All of them run before any content is written.
			if (serializer != null) {
				injectProperties(serializer, options);
				injectTimeZero(serializer, taskRunDescriptor);
				// Backup URLs and the connection timeout only reach serializers that consume
				// backup server URLs.
				if (serializer instanceof BackupServerUrlConsumer) {
					((BackupServerUrlConsumer)serializer).setBackupServerUrls(backupUrls);
					((BackupServerUrlConsumer)serializer).setConnectionTimeout(connectionTimeOutMillis);
				}
				// Also stored in the field, because exportTimeSeries derives header attributes
				// from the table metadata.
				timeSeriesTableMetadata = injectTimeSeriesTableMetadata(serializer, general, flagSourceColumns, configFile);
				injectDecimalAndColumnSeparator(serializer, general, exportType, configFile);
				injectDateTimePattern(serializer, general, exportType);
				injectThresholdExport(serializer, general);
				injectEaTimeSeriesUnitConverter(serializer, regionConfig);
				injectGeoDatum(serializer, general, exportType);
				String locationNameFunctionString = general.getExternalLocationNameFunction();
				// Without a configured function, NONE is used. Otherwise the text function is
				// built from the region's attribute definitions and location relations.
				TextAttributeFunction locationNameFunction = locationNameFunctionString == null ? TextAttributeFunction.NONE : new TextAttributeFunction(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), TaskRunDescriptor.NONE, locationNameFunctionString, configFile, "");
				AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
				Map<AttributeDef, String> attributeNames = new LinkedHashMap<>();
				// Maps internal attribute definitions to external names in configuration order. A
				// repeated internal id keeps its first position but takes the last external name.
				// Unknown ids are logged and skipped.
				for (ExportAttributeType attr : run.getExportAttribute()) {
					AttributeDef attributeDef = attributeDefs.get(attr.getInternalAttributeId());
					if (attributeDef == null)
						log.error("Config.Error: Export attribute %s does not exist. See export type %s", attr.getInternalAttributeId(), exportType);
					else
						attributeNames.merge(attributeDef, attr.getExternalAttributeId(), (a, newText) -> newText);
				}
				boolean convertDatum = general.hasConvertDatum() && general.getConvertDatum();

				TimeSeriesExportGeneralComplexTypeSequence timeSeriesExportGeneralComplexTypeSequence = general.getTimeSeriesExportGeneralComplexTypeSequence();
				String userName = getUserName(timeSeriesExportGeneralComplexTypeSequence);
				String password = getPassword(timeSeriesExportGeneralComplexTypeSequence);
				// Long.MIN_VALUE means no truncation of cold-start simulated data.
				long coldStartDataExportRelativeStartTime = getColdStartDataExportRelativeStartTime(general);

				boolean exportThresholds = general.getExportThresholds();

				// There are three write modes: all forecasts of the selection window in one file;
				// one file per available forecast time; or a single export. The first is only
				// chosen when neither the prefix nor the suffix is stamped with time zero.
				if (exportAllForecastsToSameFile(exportFilesConfig, forecastIntervalFromCastor)) {
					timeSeriesView.getHeaderFactory().setForecastSearchPeriods(new Period[]{forecastIntervalFromCastor});
					// Lifts the limit on forecasts per search period so that every forecast in the
					// window lands in the one file.
					timeSeriesView.getHeaderFactory().setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
					exportSuccessful = exportTimeSeries(timeSeriesSets, filters, exportType, exportTimeZone, missingValue, choice3 != null, convertDatum, perEnsembleMember, convertValuesToEnumerationLabels, convertAnnotationEnumerationPropertyValuesToLabels, exportFilesConfig, exportFile, serverUrl, userName, password, unitConversions, flagConversions, customFlagSources, flagSourceColumns, idMap, locationNameFunction, annotationMetadataSchema, forecastTime, exportSuccessful, serializer, contentFilter, coldStartDataExportRelativeStartTime, attributeNames, exportThresholds, precision, zParameterMap, run);
					statistics.countFile(exportSuccessful);
				}
				else if (availableForecastTimes != null) {
					// Each forecast time gets a zero-length search period and its own file config.
					// In that config time zero is the forecast time and the forecast flag is set,
					// so getConfiguredFile builds a distinct name for each one. exportFile is
					// passed as null, so each file is renamed right after it is written.
					for (long prognosisTime : availableForecastTimes) {
						Period forecastInterval = new Period(prognosisTime, prognosisTime);
						timeSeriesView.getHeaderFactory().setForecastSearchPeriods(new Period[]{forecastInterval});
						exportSuccessful = exportTimeSeries(timeSeriesSets, filters, exportType, exportTimeZone, missingValue, choice3 != null, convertDatum, perEnsembleMember, convertValuesToEnumerationLabels, convertAnnotationEnumerationPropertyValuesToLabels, new ExportFilesConfig(folder, choice2Sequence.getExportFileName().getExportFileNameComplexTypeChoice() == null ? null : choice2Sequence.getExportFileName().getExportFileNameComplexTypeChoice().getName(), choice2Sequence, exportFileNameTemporaryPrefix, prognosisTime, currentTime, exportTimeZone, true), null, serverUrl, userName, password, unitConversions, flagConversions, customFlagSources, flagSourceColumns, idMap, locationNameFunction, annotationMetadataSchema, prognosisTime, exportSuccessful, serializer, contentFilter, coldStartDataExportRelativeStartTime, attributeNames, exportThresholds, precision, zParameterMap, run);
						statistics.countFile(exportSuccessful);
						// The first failing forecast stops the loop. Its failure is still counted
						// in the statistics.
						if (!exportSuccessful)
							break; // sort of cancel
					}
				}
				else {
					exportSuccessful = exportTimeSeries(timeSeriesSets, filters, exportType, exportTimeZone, missingValue, choice3 != null, convertDatum, perEnsembleMember, convertValuesToEnumerationLabels, convertAnnotationEnumerationPropertyValuesToLabels, exportFilesConfig, exportFile, serverUrl, userName, password, unitConversions, flagConversions, customFlagSources, flagSourceColumns, idMap, locationNameFunction, annotationMetadataSchema, forecastTime, exportSuccessful, serializer, contentFilter, coldStartDataExportRelativeStartTime, attributeNames, exportThresholds, precision, zParameterMap, run);
					statistics.countFile(exportSuccessful);
				}
			}
			else { // old style
				// Legacy BFG/TSD path. It needs a configured file name and writes all series to
				// exportFile.
				exportSuccessful = exportViaOldTypeWriter(exportType, exportTimeZone, missingValue, timeSeriesSets, validate, exportFile, exportFilesConfig, unitConversions, idMap, writer);
				statistics.countFile(exportSuccessful);
			}
			String exportedFileName = "";
			String exportedFolderName = "";
			// After a successful export to a fixed file, every regular file in that file's folder
			// goes through removeTemporaryPrefix. Only names that start with the prefix, ignoring
			// case, are renamed. The status records the name and folder of the last file listed.
			if (exportSuccessful && exportFile != null) {
				// rename file (remove TMP)
				for (File file : exportFile.getParentFile().listFiles()) {
					if (!file.isDirectory()) {
						File newFile = removeTemporaryPrefix(file, exportFileNameTemporaryPrefix);
						log.debug("Finished exporting file: %s", newFile);
						exportedFileName = newFile.getName();
						exportedFolderName = newFile.getParent();
					}
				}
			}
			else {
				log.error("Exporting of the type %s failed !", exportType);
			}
			// Logs the configured properties that no serializer read during this block.
			options.logWarningAboutNonQueriedProperties(queriedIndices);
			// Without an override, the feed id is the exported folder path. That path stays "" for
			// URL exports and failed exports. Statuses with the same id are combined by
			// mergeExportStatusData.
			if (disableDataFeedInfo == null) {
				if (dataFeedIdOverruling == null)
					dataFeedIdOverruling = exportedFolderName;
				String taskRunId = taskRunDescriptor.getId();
				exportStatuses.merge(dataFeedIdOverruling, new ExportStatusData(taskRunDescriptor.getMasterControllerId(), dataFeedIdOverruling, taskRunId, false, exportedFolderName, TransferStatus.getTimeNow(dataStore), exportedFileName, statistics.getSuccessfulCount(), statistics.getFailedCount()), ExportStatusData::mergeExportStatusData);
			}
		}
		// One status per distinct feed id across all blocks that were not skipped.
		return ExportStatusData.clasz.newArrayFrom(exportStatuses.values());
	}

	@NotNull
	private TimeSeriesSets getTimeSeriesSetsFromLocationSetId(TimeSeriesExportRunComplexTypeChoice option) throws ConfigException {
		String locationSetId = option.getAnnotationLocationSetId();
		LocationSet locationSet = regionConfig.getLocationSets().get(locationSetId);
		if (locationSet == null) throw configFile.error("No location set found with id %s", locationSetId);
		TimeSeriesSet timeSeriesSet = regionConfig.getTimeSeriesSetBuilderFactory().create() //
				.setOriginalLocations(locationSet) //
				.setTimeSeriesType(TimeSeriesType.ANNOTATION) //
				.setValueType(TimeSeriesValueType.TEXT) //
				.setTimeStep(IrregularTimeStep.INSTANCE) //
				.setReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) //
				.build();
		return new TimeSeriesSets(timeSeriesSet);
	}

	@NotNull
	private Filters getFilters(TimeSeriesExportRunComplexTypeChoice option) {
		int nFilters = option.getFilterIdCount();
		assert nFilters > 0;
		Filter[] filters = new Filter[nFilters];
		for (int i = 0; i < nFilters; i++) {
			String filterId = option.getFilterId(i);
			Filter filter = regionConfig.getFilters().get(filterId);
			if (filter == null) {
				log.error("Config.Error: No filter found in filters.xml with id %s\n%s", filterId, configFile);
			}
			else {
				filters[i] = filter;
			}
		}
		filters = Filter.clasz.removeNull(filters);
		if (filters.length == 0) {
			log.warn("No filters available for export.");
			return Filters.NONE;
		}
		return new Filters(filters);
	}

	/**
	 * Hands the wrapped properties to a serializer that accepts them. The wrapper records which
	 * properties are read.
	 */
	private static void injectProperties(Serializer<TimeSeriesContent> serializer, Properties properties) {
		if (serializer instanceof PropertiesConsumer) {
			((PropertiesConsumer)serializer).setProperties(properties);
		}
	}

	/**
	 * Gives a time-zero consumer the task run's unshifted time zero, not timeZeroExported.
	 */
	private static void injectTimeZero(Serializer<TimeSeriesContent> serializer, TaskRunDescriptor taskRunDescriptor) {
		if (serializer instanceof TimeZeroConsumer) {
			((TimeZeroConsumer)serializer).setTimeZero(taskRunDescriptor.getTime0());
		}
	}

	/**
	 * Builds table metadata from the table configuration only for table metadata consumers;
	 * otherwise it returns null.
	 */
	private static TimeSeriesTableMetadata injectTimeSeriesTableMetadata(Serializer<TimeSeriesContent> serializer, TimeSeriesExportGeneralComplexType abstractExport, FlagSourceColumns columns, ConfigFile configFile) throws Exception {
		TimeSeriesTableMetadata metadata = null;
		if (serializer instanceof TimeSeriesTableMetadataConsumer) {
			metadata = TableMetadataCastorUtils.getTimeSeriesTableMetadata(abstractExport.getTable(), Function.alwaysNull(), columns, true, configFile); // factors ignored
			((TimeSeriesTableMetadataConsumer)serializer).setTimeSeriesTableMetadata(metadata);
		}
		return metadata;
	}

	/**
	 * Passes the exportThresholds setting to serializers that can write thresholds.
	 */
	private static void injectThresholdExport(Serializer<TimeSeriesContent> serializer, TimeSeriesExportGeneralComplexType abstractImport) {
		if (serializer instanceof ThresholdExportConsumer) {
			((ThresholdExportConsumer)serializer).setExportThresholds(abstractImport.getExportThresholds());
		}
	}

	private static void injectEaTimeSeriesUnitConverter(Serializer<TimeSeriesContent> serializer, RegionConfig regionConfig) {
		// The cast to Object lets the pattern match compile whatever the static relation between
		// the two types. Only EaTimeSeriesSerializer gets the region's time units.
		if ((Object)serializer instanceof EaTimeSeriesSerializer eaSerializer) {
			eaSerializer.setTimeUnitConverter(regionConfig.getTimeUnits());
		}
	}

	/**
	 * A geo datum id that resolves to a datum is applied when the serializer accepts one.
	 * Otherwise it is ignored with a warning.
	 */
	private static void injectGeoDatum(Serializer<TimeSeriesContent> serializer, TimeSeriesExportGeneralComplexType abstractExport, String exportType) {
		String geoDatumId = abstractExport.getGeoDatum();
		GeoDatum geoDatum = geoDatumId != null ? GeoDatum.get(geoDatumId) : null;
		if (geoDatum != null) {
			if (serializer instanceof GeoDatumConsumer) {
				((GeoDatumConsumer)serializer).setGeoDatum(geoDatum);
			}
			else {
				log.warn("Config.Warn: Export attribute geoDatum is not supported for export type %s the attribute is ignored and the default coordinate system will be used", exportType);
			}
		}
	}

	/**
	 * Legacy writers write one named file, so a missing file name fails the block with a
	 * configuration error instead of writing per location.
	 */
	private boolean exportViaOldTypeWriter(String exportType, TimeZone exportTimeZone, Object missingValue, TimeSeriesSets timeSeriesSets, boolean validate, File exportFile, ExportFilesConfig exportFilesConfig, UnitConversions unitConversions, IdMap idMap, TimeSeriesWriter writer) throws Exception {
		boolean exportSuccessful = false;
		if (exportFilesConfig.getFileName() == null) {
			log.error("Config.Error: for the chosen export type the fileName has to be set for the export. Location based export is not supported for type %s", exportType);
		}
		else {
			exportSuccessful = exportTimeSeriesSet(exportFile, timeSeriesSets, idMap, unitConversions, exportTimeZone, missingValue, validate, writer);
		}
		return exportSuccessful;
	}

	/**
	 * Long.MIN_VALUE when not configured. Otherwise it is the configured relative time in
	 * milliseconds, used later as an offset from each run's time zero.
	 */
	private long getColdStartDataExportRelativeStartTime(TimeSeriesExportGeneralComplexType abstractExport) throws Exception {
		long coldStartDataExportRelativeStartTime = Long.MIN_VALUE;
		if (abstractExport.getColdStartDataExportRelativeStartTime() != null)
			coldStartDataExportRelativeStartTime = CastorUtils.getRelativeTimeFromCastor(abstractExport.getColdStartDataExportRelativeStartTime(), configFile);
		return coldStartDataExportRelativeStartTime;
	}

	@Nullable
	private String getPassword(TimeSeriesExportGeneralComplexTypeSequence sequence) throws ConfigException {
		if (sequence == null) return null;
		String password = null;
		TimeSeriesExportGeneralComplexTypeSequenceChoice choice = sequence.getTimeSeriesExportGeneralComplexTypeSequenceChoice();
		if (choice != null) {
			if (choice.getEncryptedPassword() != null) {
				try {
					password = ObfuscationUtils.deobfuscate(choice.getEncryptedPassword());
				}
				catch (Exception e) {
					throw configFile.error("Failed to decrypt password %s\nEncrypt the password with any OC/SA debug clipboard menu", choice.getEncryptedPassword());
				}
			}
			else {
				password = choice.getPassword();
			}
		}
		return password;
	}

	@Nullable
	private static String getUserName(TimeSeriesExportGeneralComplexTypeSequence sequence) {
		String userName = null;
		if (sequence != null)
			userName = sequence.getUser();
		return userName;
	}

	/**
	 * Turns the configured relative forecast window into an absolute period around time zero. With
	 * startOverrulable and a cold state selection, the start is extended to the cold state time.
	 * Example: a cold state 5 days before time zero extends the relative period to -5 days. With
	 * endOverrulable, the end is extended to an overruling end time when one is set, that is, when
	 * it is not Long.MAX_VALUE.
	 */
	private Period getForecastPeriod(RelativePeriodComplexType relativePeriodCastor) throws Exception {
		RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(relativePeriodCastor, configFile);
		StateSelection stateSelection = taskRunDescriptor.getRunTime().getTaskProperties().getStateSelection();
		final boolean startOverrulable = CastorUtils.parseBoolean(relativePeriodCastor.getStartOverrulable(), false, "startOverrulable", configFile);
		if (startOverrulable && stateSelection instanceof ColdStateSelection) {
			long time0 = taskRunDescriptor.getTime0();
			long endTime = stateSelection.getColdStateTime(time0) - time0;
			relativePeriod = relativePeriod.extendTo(endTime);
		}
		long endTimeStamp = taskRunDescriptor.getRunTime().getOverrulingEndTime(Ensemble.ONLY_MAIN);
		boolean endOverrulable = CastorUtils.parseBoolean(relativePeriodCastor.getEndOverrulable(), false, "endOverrulable", configFile);
		if (endOverrulable && (endTimeStamp != Long.MAX_VALUE)) {
			relativePeriod = relativePeriod.extendTo(endTimeStamp - taskRunDescriptor.getTime0());
		}

		return relativePeriod.getPeriod(taskRunDescriptor.getTime0());
	}

	/**
	 * A single file can only hold all forecasts when a window exists and no file name part is
	 * stamped with time zero, since such a stamp would differ per forecast.
	 */
	private static boolean exportAllForecastsToSameFile(ExportFilesConfig exportFilesConfig, Period forecastInterval) {
		if (forecastInterval == null) return false;
		if (exportFilesConfig.getPrefix() != null && exportFilesConfig.getPrefix().getTimeZeroFormattingString() != null) return false;
		if (exportFilesConfig.getSuffix() != null && exportFilesConfig.getSuffix().getTimeZeroFormattingString() != null) return false;
		return true;
	}

	/**
	 * Looks up the forecast time stored under the external id. Long.MIN_VALUE means unset, which
	 * is why an unset id makes this method throw.
	 */
	private long getForecastTime(TimeSeriesExportGeneralComplexType general) throws Exception {
		String forecastTimeId = general.getExternalForecastTimeId();
		if (forecastTimeId == null) return Long.MIN_VALUE;
		long forecastTime = taskRunDescriptor.getRunTime().getExternalForecastTime(forecastTimeId);
		if (forecastTime != Long.MIN_VALUE) return forecastTime;
		throw configFile.error("First run forecast length estimator to set forecast time for %s", forecastTimeId);
	}

	/**
	 * True when an export file name element exists with a name, a prefix or a suffix.
	 */
	private static boolean validateFileSequence(TimeSeriesExportGeneralComplexTypeChoice2Sequence choice2Sequence) {
		ExportFileNameComplexType exportFileName = choice2Sequence.getExportFileName();
		if (exportFileName == null) return false;

		if (exportFileName.getExportFileNameComplexTypeChoice() == null && exportFileName.getPrefix() == null && exportFileName.getSuffix() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Without the separator sequence, nothing happens. Equal separators are rejected. Both
	 * settings are applied only when the serializer implements both interfaces; if either is
	 * missing, neither is set and an error is logged.
	 */
	private static void injectDecimalAndColumnSeparator(Serializer<TimeSeriesContent> serializer, TimeSeriesExportGeneralComplexType abstractType, String exportType, ConfigFile configFile) throws Exception {
		if (abstractType.getTimeSeriesExportGeneralComplexTypeSequence2() == null) return;
		// Only the first character of each configured enumeration value's text is used.
		char columnSeparator = abstractType.getTimeSeriesExportGeneralComplexTypeSequence2().getColumnSeparator().toString().charAt(0);
		char decimalSeparator = abstractType.getTimeSeriesExportGeneralComplexTypeSequence2().getDecimalSeparator().toString().charAt(0);
		if (columnSeparator == decimalSeparator)
			throw configFile.error("Decimal and column separator should not be the same for exportType generalCsv");
		if (!(serializer instanceof DecimalSeparatorConsumer)) {
			log.error("Config.Error: Custom decimal separator not supported by export format %s", exportType);
			return;
		}
		if (!(serializer instanceof ColumnSeparatorConsumer)) {
			log.error("Config.Error: Custom column separator not supported by export format %s", exportType);
			return;
		}
		((DecimalSeparatorConsumer)serializer).setDecimalSeparator(decimalSeparator);
		((ColumnSeparatorConsumer)serializer).setColumnSeparator(columnSeparator);
	}

	/**
	 * The pattern is only passed on to serializers that accept one; otherwise it is reported and
	 * ignored.
	 */
	private static void injectDateTimePattern(Serializer<TimeSeriesContent> serializer, TimeSeriesExportGeneralComplexType abstractType, String exportType) {
		if (abstractType.getDateTimePattern() == null) return;
		if (!(serializer instanceof DateTimePatternConsumer)) {
			log.error("Config.Error: Custom date time pattern not supported by export format %s", exportType);
			return;
		}
		((DateTimePatternConsumer)serializer).setDateTimePattern(abstractType.getDateTimePattern());
	}

	/**
	 * Without a bin directory, the class is loaded by this plugin's class loader, and the loaded
	 * bin directory is shown in error messages. With one, the module data set is first updated
	 * into that directory and a class loader for it is used. Any failure is logged and gives null,
	 * which exportData reports as an unsupported export type.
	 */
	private Serializer<TimeSeriesContent> getSerializerFromClass(final String serializerClassName, final File binDir, final String dataSetName) {
		if (binDir == null) {
			ClassLoader classLoader = getClass().getClassLoader();
			return getTimeSeriesContentSerializer(serializerClassName, BaseBuildUtils.getLoadedBinDir(), classLoader);
		}
		try {
			ModuleDataSetUpdater.updateModuleDataSetBinDir(binDir, dataSetName, taskRunDescriptor, getClass().getClassLoader(), REDIRECT_CLASSES, FewsInstance.getRegionDir(), configFile);
			ClassLoader classLoader = BinDirClassLoader.get(binDir, null, getClass().getClassLoader(), REDIRECT_CLASSES);
			return getTimeSeriesContentSerializer(serializerClassName, binDir, classLoader);
		}
		catch (Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * Loads the class, creates it through its no-argument constructor and checks that it is a
	 * Serializer. Each failure is logged and returns null rather than throwing.
	 */
	private Serializer<TimeSeriesContent> getTimeSeriesContentSerializer(final String serializerClassName, final File binDir, final ClassLoader classLoader) {
		final Class<?> serializerClass;
		try {
			serializerClass = classLoader.loadClass(serializerClassName);
		}
		catch (ClassNotFoundException e) {
			log.error("Can not find class %s in %s %s", serializerClassName, binDir, e);
			return null;
		}
		final Object object;
		try {
			object = serializerClass.newInstance();
		}
		catch (Exception e) {
			log.error("Can not create serializer from class %s %s", serializerClassName, e);
			return null;
		}
		if (!(object instanceof Serializer<?>)) {
			log.error("Class %s should implement a time series serializer interface", serializerClassName);
			return null;
		}
		else {
			//noinspection unchecked
			return (Serializer<TimeSeriesContent>)object;
		}
	}

	/**
	 * Groups headers by location. Within a group, the headers keep their original order. The
	 * groups come out in HashMap order, so files per location are written in no fixed order. Empty
	 * input gives an empty list, and then nothing is written.
	 */
	private static List<FewsTimeSeriesHeaders> splitHeadersByLocation(FewsTimeSeriesHeaders headers) {
		Map<Location, List<FewsTimeSeriesHeader>> locationMap = new HashMap<>();
		List<FewsTimeSeriesHeaders> result = new ArrayList<>();
		for (int i = 0; i < headers.size(); i++) {
			FewsTimeSeriesHeader header = headers.get(i);
			List<FewsTimeSeriesHeader> list = locationMap.get(header.getLocation());
			if (list == null)
				list = new ArrayList<>();
			list.add(header);
			locationMap.put(header.getLocation(), list);
		}
		for (Map.Entry<Location, List<FewsTimeSeriesHeader>> locationEntry : locationMap.entrySet())
			result.add(new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFrom(locationEntry.getValue())));
		return result;
	}

	/**
	 * Writes one export: threshold alert content or regular content, to the configured file or
	 * files or to the server. It returns the incoming exportSuccessful flag unchanged unless an
	 * exception occurs, in which case it returns false.
	 */
	private boolean exportTimeSeries(TimeSeriesSets timeSeriesSets, Filters filters, String exportType, TimeZone exportTimeZone, Object missingValue, boolean exportMissingValueInternal, boolean convertDatum, boolean perEnsembleMember, boolean convertValuesToEnumerationLabels, boolean convertAnnotationEnumerationPropertyValuesToLabels, ExportFilesConfig exportFilesConfig, File exportFile, URL serverUrl, String userName, String password, UnitConversions unitConversions, FlagConversions flagConversions, CustomFlagSources customFlagSources, FlagSourceColumns flagSourceColumns, //
																  IdMap idMap, TextAttributeFunction locationNameFunction, AnnotationMetadataSchema annotationMetadataSchema, long forecastTime, boolean exportSuccessful, Serializer serializer, TimeSeriesExportContentFilter contentFilter, long coldStartStartDataTime, Map<AttributeDef, String> attributeNames, boolean exportThresholds, int precision, Map<Parameter, Parameter> zParameterMap, TimeSeriesExportRunComplexType run) {

		File localFile = null;

		try {
			float defaultMissingValue = Float.NaN;
			String defaultMissingValueText = "NaN";
			// Missing value resolution. When the user configured none, a
			// DefaultMissingValueSupplier serializer gives the number and the text stays "NaN". A
			// configured Float is also formatted as text. A configured String is kept as text and
			// parsed to a float, with NaN as the fallback, e.g. "-999" gives -999.0f.
			if (serializer instanceof DefaultMissingValueSupplier && !exportMissingValueInternal) { // user does not change internal missing value
				defaultMissingValue = ((DefaultMissingValueSupplier)serializer).getDefaultMissingValue();
			}
			else {
				if (missingValue != null) {
					if (missingValue instanceof Float) {
						defaultMissingValue = (float)missingValue;
						defaultMissingValueText = TextUtils.format(defaultMissingValue, '.', 0, MathUtils.getMaxNumberOfDecimals(defaultMissingValue), new char[20]);
					}
					else if (missingValue instanceof String) {
						defaultMissingValueText = (String)missingValue;
						defaultMissingValue = TextUtils.tryParseFloat(defaultMissingValueText, Float.NaN);
					}
				}
			}
			// Alert exports need one named file, so a configuration with one file per location
			// fails at once.
			boolean thresholdsVisible = isExportTypeAlert(exportType);
			if (thresholdsVisible && exportFilesConfig.isFilePerLocationEnabled()) {
				log.error("Config.Error: for export type alert the fileName has to be set for the export. Location based export is not supported.");
				return false;
			}

			timeSeriesView.getHeaderFactory().setThresholdsVisible(thresholdsVisible);

			InternalId internalId = new InternalId();

			ExternalIds externalIds = new ExternalIds();
			internalId.setParameter(null);
			// Alert branch. It reads complete arrays and replaces them with level-crossing and
			// max-level series computed from the thresholds of each series.
			if (thresholdsVisible) {
				// region custom thresholds

				TimeSeriesArrays allTimeSeries = filters.isNone() ? timeSeriesView.read(timeSeriesSets) : timeSeriesView.read(timeSeriesView.createTimeSeriesHeaders(filters));
				ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
				ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();
				// Having no threshold value sets is only logged. The export goes ahead and will
				// have no threshold series.
				if (regionConfig.getThresholdValueSets().getCount() == 0) {
					log.error("Exporting %s, No Thresholds Value Sets found", exportType);
				}
				ThresholdController thresholdController = new ThresholdController(thresholdGroups, thresholdValueSets, dataStore, taskRunDescriptor, false);
				TimeSeriesArrays thresholdExportArray = TimeSeriesExport.getThresholdTimeSeriesArrays(allTimeSeries, thresholdController);
				// The first header, if any, gives ExportMetadata its change information; an empty
				// result passes null.
				FewsTimeSeriesHeader firstExportHeader = thresholdExportArray.isEmpty() ? null : (FewsTimeSeriesHeader)thresholdExportArray.get(0).getHeader();
				setExportMetaData(serializer, exportType, run.getMetadata(), exportTimeZone, firstExportHeader);

				TimeSeriesContent thresholdExportContent = new TimeSeriesExportContent( //
						thresholdExportArray, exportTimeZone, flagConversions, customFlagSources, flagSourceColumns, unitConversions, idMap, locationNameFunction, forecastTime, defaultMissingValue, defaultMissingValueText, convertDatum, convertValuesToEnumerationLabels, //
						convertAnnotationEnumerationPropertyValuesToLabels, contentFilter, attributeNames, annotationMetadataSchema);

				// With a non-zero delay, the content is shifted by the negative delay before
				// serialization.
				Object exportObject = waterCoachTimeDelayMillis == 0 ? thresholdExportContent : new TimeSeriesContentDelay(thresholdExportContent, -waterCoachTimeDelayMillis);

				localFile = getConfiguredFile(exportFilesConfig, exportFile);

				exportContent(exportType, serverUrl, userName, password, serializer, localFile, (TimeSeriesContent)exportObject);

				// With no fixed exportFile, the temporary prefix is removed right away. For a
				// fixed file, exportData renames after all forecasts are written.
				if (exportFile == null && localFile != null) {
					File finalFile = removeTemporaryPrefix(localFile, exportFilesConfig.getTmpPrefix());
					log.debug("Finished exporting file: %s", finalFile);
				}
				// endregion
			}
			else {
				// Regular branch. Headers show thresholds only when exportThresholds is
				// configured.
				timeSeriesView.getHeaderFactory().setThresholdsVisible(exportThresholds);

				FewsTimeSeriesHeaders headers = filters.isNone() ? timeSeriesView.createTimeSeriesHeaders(timeSeriesSets) : timeSeriesView.createTimeSeriesHeaders(filters);
				// Applies the cold-start truncation only when a relative start time is configured.
				if (coldStartStartDataTime != Long.MIN_VALUE) headers = truncateViewPeriode(headers, coldStartStartDataTime);
				List<FewsTimeSeriesHeaders> headersByLocation;
				// With one file per location, each location gets its own content and file;
				// otherwise all headers go into one export.
				if (exportFilesConfig.isFilePerLocationEnabled()) {
					headersByLocation = splitHeadersByLocation(headers);
				}
				else {
					headersByLocation = new ArrayList<>();
					headersByLocation.add(headers);
				}
				// For each group, the file name is set from the location id of the group's first
				// header. With external naming, the external id mapped from that header is used,
				// falling back to the internal id when none is mapped.
				for (FewsTimeSeriesHeaders locationHeaders : headersByLocation) {
					if (exportFilesConfig.isFilePerLocationEnabled()) {
						String locationId = locationHeaders.get(0).getLocationId();
						if (exportFilesConfig.isUseExternalLocationIdAsName()) {
							internalId.copyFrom(locationHeaders.get(0));
							idMap.toExternal(internalId, externalIds);
							if (externalIds.isEmpty()) {
								log.warn("Config.Warn: no external location id was found for location id %s. Using internal id for export file.", locationHeaders.getLocations().get(0));
								exportFilesConfig.setFileName(locationId);
							}
							else {
								locationId = externalIds.get(0).getLocationId();
							}
						}
						exportFilesConfig.setFileName(locationId);
					}
					localFile = getConfiguredFile(exportFilesConfig, exportFile);
					// add all header attributes from the assciated table config file (if available)
					final AttributeDef[] headerAttributeDefs = AttributeUtils.getHeaderAttributeDefs(regionConfig.getAttributeDefs(), timeSeriesTableMetadata);
					for (int i = 0; i < headerAttributeDefs.length; i++) {
						attributeNames.put(headerAttributeDefs[i], headerAttributeDefs[i].getId());
					}
					FewsTimeSeriesHeader firstExportHeader = locationHeaders.isEmpty() ? null : locationHeaders.get(0);
					setExportMetaData(serializer, exportType, run.getMetadata(), exportTimeZone, firstExportHeader);

					// Content reads values lazily through the view for these headers only,
					// applying conversions, the id map, missing value handling and the content
					// filter.
					TimeSeriesContent timeSeriesContent = new TimeSeriesExportContent(timeSeriesView, locationHeaders, exportTimeZone, flagConversions, unitConversions, idMap, locationNameFunction, annotationMetadataSchema, forecastTime, defaultMissingValue, defaultMissingValueText, convertDatum, convertValuesToEnumerationLabels, convertAnnotationEnumerationPropertyValuesToLabels, contentFilter, attributeNames, false, precision, zParameterMap);
					Object exportObject = waterCoachTimeDelayMillis == 0 ? timeSeriesContent : new TimeSeriesContentDelay(timeSeriesContent, -waterCoachTimeDelayMillis);

					// NetCDF location attribute variables are only set up when the serializer
					// accepts them and attributes are configured.
					if (serializer instanceof LocationAttributeFunctionConsumer && run.getExportLocationAttributeAsNetCDFVariableCount() > 0) {
						setLocationAttributeFunctions((LocationAttributeFunctionConsumer)serializer, run, (TimeSeriesExportContent)timeSeriesContent);
					}
					// Archive metadata is attached when the serializer accepts it and the block
					// asks for it.
					if (serializer instanceof ExportMetadataAttributeFunctionConsumer && run.getExportArchiveMetadata()) {
						setArchiveExportMetaData((ExportMetadataAttributeFunctionConsumer)serializer, locationHeaders);
					}
					((TimeSeriesContent)exportObject).setRequireEnsembleMemberIndices(perEnsembleMember);
					exportContent(exportType, serverUrl, userName, password, serializer, localFile, (TimeSeriesContent)exportObject);

					if (exportFile == null && localFile != null) {
						File finalFile = removeTemporaryPrefix(localFile, exportFilesConfig.getTmpPrefix());
						log.debug("Finished exporting file: %s", finalFile);
					}
				}
			}
		}
		catch (Exception e) {
			exportSuccessful = false;
			if (localFile != null)
				log.error("Error while exporting file %s%n%s", localFile, e);
			else
				log.error("Error while exporting to server %s%n%s", serverUrl, e);
		}
		return exportSuccessful;
	}

	/**
	 * Only metadata consumers get metadata. It is built from the cold state time of the active
	 * branch, the overruling end time and the first header, then overridden by configured metadata
	 * when present.
	 */
	private void setExportMetaData(Serializer<TimeSeriesContent> serializer, String exportType, TimeSeriesExportMetadataComplexType export, TimeZone zone, FewsTimeSeriesHeader headerToRetrieveChangeInfo) throws Exception {
		if (!(serializer instanceof MetadataConsumer)) return;
		long coldStartTime = dataStore.getStates().getActiveBranchColdStateTime(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
		long endTime = taskRunDescriptor.getRunTime().getOverrulingEndTime(Ensemble.ONLY_MAIN);
		ExportMetadata exportMetadata = new ExportMetadata(exportType, zone, taskRunDescriptor, moduleInstanceDescriptor, coldStartTime, endTime, regionConfig, headerToRetrieveChangeInfo, configFile);
		if (export != null) {
			exportMetadata.setOverrulingMetadataFromCastor(export);
		}
		//noinspection unchecked,rawtypes
		((MetadataConsumer)serializer).setMetadata(exportMetadata);
	}

	/**
	 * Registers a function that the serializer calls later. Each call collects the distinct task
	 * runs of these headers, compared with equals. More than one run throws
	 * TimeSeriesExportException. A single real run adds its id, description, GMT dispatch time,
	 * controller id, workflow id and user id as attributes.
	 */
	private void setArchiveExportMetaData(ExportMetadataAttributeFunctionConsumer serializer, FewsTimeSeriesHeaders headers) {
		serializer.setExportMetadataAttributeFunction((builder) -> {
			List<TaskRunDescriptor> distinctTaskRuns = new ArrayList<>();
			headers.forEach((header) -> {
				if (!distinctTaskRuns.contains(header.getTaskRunDescriptor())) {
					distinctTaskRuns.add(header.getTaskRunDescriptor());
				}
			});
			if (distinctTaskRuns.size() > 1) {
				log.error("Config.Error: There are timeSeries with different taskRunDescriptors configured to be exported together.");
				throw new TimeSeriesExportException("Config.Error: There are timeSeries with different taskRunDescriptors configured to be exported together.");
			}
			if (!distinctTaskRuns.isEmpty() && distinctTaskRuns.get(0) != null && !distinctTaskRuns.get(0).equals(TaskRunDescriptor.NONE)) {
				FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
				//noinspection ConstantConditions
				builder.addAttribute(new Attribute("taskRunId", distinctTaskRuns.get(0).getId()));
				builder.addAttribute(new Attribute("taskRunDescription", distinctTaskRuns.get(0).getTaskDescriptor().getDescription()));
				builder.addAttribute(new Attribute("dispatchTime", dateFormat.format(distinctTaskRuns.get(0).getDispatchTime())));
				builder.addAttribute(new Attribute("mcId", distinctTaskRuns.get(0).getMasterControllerId()));
				builder.addAttribute(new Attribute("workflowId", distinctTaskRuns.get(0).getTaskDescriptor().getWorkflowId()));
				builder.addAttribute(new Attribute("userId", distinctTaskRuns.get(0).getTaskDescriptor().getUserId()));
			}
			else {
				log.warn("There are no taskRunDescriptors available to export NetCdf metadata. Please check your config;");
			}
		});
	}

	/**
	 * Registers a function that writes chosen location attributes as NetCDF CHAR variables. Each
	 * configured attribute gets a variable of shape location by 255 characters, named by its
	 * NetCDF variable name. The variable carries an attribute named by the attribute id.
	 */
	private void setLocationAttributeFunctions(LocationAttributeFunctionConsumer serializer, TimeSeriesExportRunComplexType castorExport, TimeSeriesExportContent content) {
		final ExportLocationAttributeAsNetCDFVariableComplexType[] attrLocationExport = castorExport.getExportLocationAttributeAsNetCDFVariable();
		serializer.setLocationAttributeFunction(new LocationAttributeFunction() {
			public void addLocationAttributeVariable(NetcdfFormatWriter.Builder output, Dimension locationDim) {
				Arrays.stream(attrLocationExport).forEach((a) -> {
					String attrId = a.getAttributeId();
					String ncVarName = a.getNcVariable();
					var dims = new ArrayList<Dimension>();
					Dimension charLeng = NetcdfUtils.getNewDimension(output, "char_leng_attribute", 255);
					dims.add(locationDim);
					dims.add(charLeng);
					Variable.Builder<?> varBuilder = output.addVariable(ncVarName, DataType.CHAR, dims);
					Attribute attrD = new Attribute(attrId, "location attribute value");
					varBuilder.addAttribute(attrD);
				});
			}

			// One 255-wide character buffer, with one row per header, is reused for every
			// configured attribute. Each row is overwritten on every pass before its variable is
			// written.
			public void writeLocationAttributeVariableValues(NetcdfFormatWriter writer, Collection<TimeSeriesHeader> timeSeriesHeaders) throws Exception {
				final ArrayChar.D2 attrValue = new ArrayChar.D2(timeSeriesHeaders.size(), 255);
				for (ExportLocationAttributeAsNetCDFVariableComplexType netCDFAttribute : attrLocationExport) {
					String attributeName = netCDFAttribute.getAttributeId();
					String variableName = netCDFAttribute.getNcVariable();
					int idx = 0;
					for (TimeSeriesHeader h : timeSeriesHeaders) {
						FewsTimeSeriesHeader header = content.getFewsTimeSeriesHeader(h);
						Location location = header.getLocation();
						// Attributes are taken as they are at the end of the header's view period.
						Attributes attributes = location.getAttributes(header.getViewPeriod().getEndTime());
						AttributeDef locAttrDef = attributes.getDefs().get(attributeName);
						// A location without the attribute gets an empty row and an error log. The
						// remaining rows are still written.
						if (locAttrDef == null) {
							log.error("Config.Error: No attribute %s if configured for location %s to be used for NetCdf export", attributeName, location.getId());
							attrValue.setString(idx, "");
						}
						else {
							String value = attributes.getText(TaskRunDescriptor.NONE, locAttrDef);
							if (value == null || value.isEmpty())
								attrValue.setString(idx, "");
							else
								attrValue.setString(idx, value);
						}
						idx = idx + 1;
					}
					writer.write(variableName, attrValue);
				}
			}
		});

	}

	/**
	 * Returns exportFile unless the config carries a name, in which case the name is composed
	 * again. Forecast files without a time-zero prefix get the GMT yyyyMMddHH stamp of their time
	 * zero in place of their extension. This keeps the file for each forecast distinct.
	 */
	private File getConfiguredFile(ExportFilesConfig exportFilesConfig, File exportFile) {
		File localFile = exportFile;
		// forecast to the correct file
		if (exportFilesConfig != null && exportFilesConfig.getFileName() != null) {
			localFile = getExportFile(exportFilesConfig);
			if (exportFilesConfig.isForecast() && (localFile != null)) {
				if (exportFilesConfig.getPrefix() == null || exportFilesConfig.getPrefix().getTimeZeroFormattingString() == null) {
					String hour = FastDateFormat.getInstance("yyyyMMddHH", TimeZoneUtils.GMT, Locale.US, null).format(exportFilesConfig.getTime0());
					localFile = FileUtils.getFileWithOtherExtension(localFile.getAbsoluteFile(), hour);
				}
			}
		}
		return localFile;
	}

	/**
	 * Server serializers need a URL and run under their own class loader, which matters for
	 * classes loaded from a bin directory. File serializers need a file. A missing target is a
	 * configuration error.
	 */
	private void exportContent(String exportType, URL url, String username, String password, Serializer serializer, File finalFile, TimeSeriesContent exportObject) throws Exception {
		if (serializer instanceof ServerSerializer) {
			if (url == null)
				throw configFile.error("Url should be configured for %s", exportType);
			@SuppressWarnings("unchecked") ServerSerializer<TimeSeriesContent> serverSerializer = (ServerSerializer<TimeSeriesContent>)serializer;
			SystemUtils.runWithOtherClassLoader(() -> serverSerializer.serialize(exportObject, url, username, password), serverSerializer.getClass().getClassLoader());
		}
		else {
			if (finalFile == null)
				throw configFile.error("File should be specified for %s", exportType);
			//noinspection unchecked
			FileUtils.write(finalFile, exportObject, serializer);
		}
	}

	/**
	 * Shortens the view period of simulated headers that come from a cold-start run or an
	 * unexpected cold state. The new start is the later of time zero plus the relative start and
	 * the original start. Example: with a relative start of -2 d and an original start of time
	 * zero minus 10 d, the new start is time zero minus 2 d. Returns the input object unchanged
	 * when no header changed.
	 */
	private static FewsTimeSeriesHeaders truncateViewPeriode(FewsTimeSeriesHeaders headers, long coldStartDataExportRelativeStartTime) {
		boolean modified = false;
		FewsTimeSeriesHeader[] changedHeaders = new FewsTimeSeriesHeader[headers.size()];
		for (int headerIndex = 0, headerSize = headers.size(); headerIndex < headerSize; headerIndex++) {
			FewsTimeSeriesHeader header = headers.get(headerIndex);
			changedHeaders[headerIndex] = header;
			TimeSeriesType timeSeriesType = header.getTimeSeriesType();
			if (!timeSeriesType.isSimulated())
				log.debug("Option coldStartDataExportRelativeStartTime only works for simulated data. Other data types will not be truncated.");
			else {
				TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
				StateSelectionType lastDataStateType = taskRunDescriptor.getTaskDescriptor().getStateSelectionType();
				// Read as COLD || (run is not NONE && unexpected cold state is not NONE).
				if (lastDataStateType == StateSelectionType.COLD || !taskRunDescriptor.isNone() && !taskRunDescriptor.getUnexpectedColdState().isNone()) {
					Period originalViewPeriod = header.getViewPeriod();
					long truncatedStartTime = Math.max(taskRunDescriptor.getTime0() + coldStartDataExportRelativeStartTime, originalViewPeriod.getStartTime());
					Period truncatedViewPeriode = new Period(truncatedStartTime, originalViewPeriod.getEndTime());
					FewsTimeSeriesHeader changedHeader = header.createCopyNewViewPeriod(truncatedViewPeriode); // truncate here

					changedHeaders[headerIndex] = changedHeader;
					modified = true;
				}
			}
		}
		if (modified) return new FewsTimeSeriesHeaders(changedHeaders);
		return headers;
	}

	/**
	 * For each input series, creates a level-crossing and a max-level series on the same times,
	 * with custom labels. ThresholdController.inspect fills both. A series without a threshold
	 * value set is warned about and contributes nothing.
	 */
	private static TimeSeriesArrays getThresholdTimeSeriesArrays(TimeSeriesArrays allTimeSeries, ThresholdController thresholdController) throws Exception {
		TimeSeriesArrays thresholdExportArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
		for (int i = 0, timeSeriesArraysSize = allTimeSeries.size(); i < timeSeriesArraysSize; i++) {
			TimeSeriesArray timeSeriesArray = allTimeSeries.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
			Period viewPeriod = header.getViewPeriod();

			TimeSeriesArray levelCrossingTimeSeriesArray = new TimeSeriesArray(header.createCopyNewCustomLabel("level crossing"));
			levelCrossingTimeSeriesArray.ensureTimes(timeSeriesArray);

			TimeSeriesArray maxLevelTimeSeriesArray = new TimeSeriesArray(header.createCopyNewCustomLabel("max level"));
			maxLevelTimeSeriesArray.ensureTimes(timeSeriesArray);

			ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
			if (thresholdValueSet == null) {
				log.warn(" No Thresholds found for %s", header);
			}
			else {
				thresholdController.inspect(thresholdValueSet, timeSeriesArray, levelCrossingTimeSeriesArray, null, maxLevelTimeSeriesArray, header, viewPeriod, false);
				thresholdExportArrays.add(levelCrossingTimeSeriesArray);
				thresholdExportArrays.add(maxLevelTimeSeriesArray);
			}
		}
		return thresholdExportArrays;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	private static boolean isExportTypeAlert(String exportType) {
		//noinspection SimplifiableIfStatement
		if (!exportType.toLowerCase().contains("alert") || !exportType.toLowerCase().contains("mapdphase")) {
			return false;
		}
		return true;
	}

	@Deprecated
	private boolean exportTimeSeriesSet(File file, TimeSeriesSets timeSeriesSets, IdMap exportMapping, UnitConversions unitConversions, TimeZone exportTimeZone, Object missingValue, boolean validate, TimeSeriesWriter writer) throws Exception {
		log.debug("Writing file: %s", file);
		TimeSeriesArrays timeSeriesArrays = null;
		boolean exportSuccessful = false;
		try {
			timeSeriesArrays = new TimeSeriesArrays(TimeSeriesDescriptor.class, 0);
			InternalId internalId = new InternalId();
			ExternalIds externalIds = new ExternalIds();
			FewsTimeSeriesHeader header;
			final int setCount = timeSeriesSets.size();
			for (int i = 0; i < setCount; i++) {
				TimeSeriesSet set = timeSeriesSets.get(i);
				TimeSeriesArrays allTimeSeries = timeSeriesView.read(set);
				for (int j = 0, timeSeriesArraysSize = allTimeSeries.size(); j < timeSeriesArraysSize; j++) {
					TimeSeriesArray timeSeriesArray = allTimeSeries.get(j);
					header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					internalId.copyFrom(header);
					exportMapping.toExternal(internalId, externalIds);
					if (externalIds.isEmpty()) {
						final StringBuilder messageBuilder = new StringBuilder(16);
						messageBuilder.append("Could not map ids: parameterId=");
						messageBuilder.append(header.getParameter());
						messageBuilder.append(", locationId=");
						messageBuilder.append(header.getLocation());

						log.warn(messageBuilder);
					}
					else {
						for (int k = 0, externalIdsSize = externalIds.size(); k < externalIdsSize; k++) {
							ExternalId externalId = externalIds.get(k);
							TimeSeriesDescriptor descriptor = createTimeSeriesDescriptor(header, externalId, unitConversions);
							TimeSeriesArray descriptorArray = timeSeriesArray.clone(descriptor);
							timeSeriesArrays.add(descriptorArray);
						}
					}
				}
			}
			if (timeSeriesArrays.size() < 1) {
				log.debug("No time series to export.");
				exportSuccessful = false;
			}
			else {
				// The writer's time zone, missing value and validation must be set before write.
				writer.setTimeZone(exportTimeZone);
				writer.setMissingValue(missingValue);
				writer.setValidate(validate);
				try {
					writer.write(timeSeriesArrays);
					exportSuccessful = true;
				}
				catch (TimeSeriesExportException e) {
					log.error("Error while writing time series to the file %s", e);
				}
			}
		}
		catch (DataStoreException e) {
			log.error("Error while exporting time series %s", e);
		}
		return exportSuccessful;
	}

	/**
	 * Returns null after logging for a blank path, a relative path (except paths containing
	 * junit_test_output) or a folder that cannot be created. Otherwise it creates any missing
	 * directories.
	 */
	private File getExportFolder(String exportfolder) {
		if (TextUtils.trimToNull(exportfolder) == null) {
			log.error("Config.Error: Export folder missing or it is configured as an empty string !");
			return null;
		}
		File f = new File(exportfolder);
		if (!f.isAbsolute() && !f.getPath().contains("junit_test_output")) {
			log.error("Config.Error: Absolute path is required, use e.g. $REGION_HOME$ to make it absolute. %s\n%s", f, configFile);
			return null;
		}
		try {
			FileUtils.ensureDirExists(f);
		}
		catch (IOException e) {
			log.error("Export.Error: Folder does not exist and/or cannot be created: %s %s\n%s", f, e.getMessage(), configFile);
			log.error("Parent folder:%s exists: %s", f.getParentFile(), f.getParentFile().exists());
			return null;
		}
		return f;
	}

	/**
	 * Composes the name as temporary prefix + prefix + base name + suffix + '.' + extension.
	 * Example: name "data.xml" with prefix "a_", suffix "_b" and temporary prefix "tmp" gives
	 * "tmpa_data_b.xml". A trailing dot, as in "data.", stays in the base name and no extension is
	 * added. An invalid prefix or suffix, or an empty result, gives null.
	 */
	private static File getExportFile(ExportFilesConfig exportFilesConfig) {
		if (exportFilesConfig.getFileName() == null) {
			log.error("Config.Error: ExportFileName == null");
			return null;
		}
		String externalFileName = exportFilesConfig.getFileName();
		StringBuilder fileName = new StringBuilder(externalFileName.length());
		// add baseName
		String baseName, extension;
		// External location ids can contain dots that are not extensions, so such ids are used
		// whole.
		if (exportFilesConfig.isUseExternalLocationIdAsName()) { // an external location id is used as is, a '.' in it is not an extension
			baseName = externalFileName;
			extension = null;
		}
		else {
			baseName = TextUtils.leftFromLast(externalFileName, '.');
			// When there is no dot and leftFromLast returns null, the whole name serves as the
			// base name.
			if (baseName == null) baseName = externalFileName;
			extension = TextUtils.rightFromLast(externalFileName, '.');
			if (extension != null && extension.isEmpty()) {
				baseName = baseName + '.';
				extension = null;
			}
		}
		// A blank base name is left out, so prefix and suffix alone can form the name.
		if (!baseName.trim().isEmpty())
			fileName.append(baseName);

		// validate complexType
		boolean complexTypeValid = true;
		if (exportFilesConfig.getPrefix() != null) {
			String prefixTemp = getAdditionToFileName(exportFilesConfig.getPrefix(), exportFilesConfig.getTime0(), exportFilesConfig.getCurrentTime(), exportFilesConfig.getExportTimeZone());
			if (prefixTemp != null)
				fileName.insert(0, prefixTemp);
			else {
				complexTypeValid = false;
				log.error("Composing export file name - configuration of the prefix is invalid.");
			}
		}
		if (exportFilesConfig.getSuffix() != null) {
			String suffixTemp = getAdditionToFileName(exportFilesConfig.getSuffix(), exportFilesConfig.getTime0(), exportFilesConfig.getCurrentTime(), exportFilesConfig.getExportTimeZone());
			if (suffixTemp != null)
				fileName.append(suffixTemp);
			else {
				complexTypeValid = false;
				log.error("Composing export file name - configuration of the suffix is invalid.");
			}
		}
		// append extension at the end
		if (extension != null)
			fileName.append('.').append(extension);

		File exportFile = null;
		if (complexTypeValid && fileName.length() > 0) {
			// The temporary prefix is added last, in front of everything, which is where
			// removeTemporaryPrefix expects it.
			fileName.insert(0, exportFilesConfig.getTmpPrefix());
			exportFile = new File(exportFilesConfig.getFolder(), fileName.toString());
		}
		return exportFile;
	}

	/**
	 * Returns "tmp" when nothing is configured. A configuration with no usable part gives null
	 * after an error log, and with a null prefix no renaming takes place later.
	 */
	private static String getTemporaryPrefix(AdditionComplexType additionComplexType, long time0, long currentTime, TimeZone exportTimeZone) {
		String temporaryPrefix = "tmp";
		if (additionComplexType != null) {
			temporaryPrefix = getAdditionToFileName(additionComplexType, time0, currentTime, exportTimeZone);
			if (temporaryPrefix == null) {
				log.error("Composing export file name - configuration of the temporarty prefix is invalid.");
			}
		}
		return temporaryPrefix;
	}

	/**
	 * Renames "tmpdata.xml" to "data.xml", also when the name starts with "TMP", since the match
	 * ignores case. An existing target is deleted first. The move is atomic with a 5-second
	 * timeout. On any failure, or when the file does not exist or does not match, the original
	 * file is returned.
	 */
	private static File removeTemporaryPrefix(File previousFile, String temporaryPrefix) {
		if (temporaryPrefix == null) return previousFile;
		if (!previousFile.exists()) return previousFile;

		String previousFileName = previousFile.getName();
		File previousParent = previousFile.getParentFile();
		if (previousFileName.regionMatches(true, 0, temporaryPrefix, 0, temporaryPrefix.length())) {
			String fileName = previousFileName.substring(temporaryPrefix.length(), previousFileName.length());
			File renamedFile = new File(previousParent, fileName);
			try {
				FileUtils.deleteIfExists(renamedFile);
			}
			catch (IOException e) {
				log.error("Can not overwrite existing file %s %s", renamedFile, e);
				return previousFile;
			}
			try {
				FileUtils.move(previousFile, renamedFile, Timeout.start(5000), StandardCopyOption.ATOMIC_MOVE);
			}
			catch (IOException e) {
				log.error("Can not rename temporary file " + previousFile.getAbsolutePath() + "  to the file " + renamedFile.getAbsolutePath() + " " + e.getMessage());
				return previousFile;
			}
			return renamedFile;
		}
		else {
			return previousFile;
		}
	}

	@Deprecated
	private static TimeSeriesDescriptor createTimeSeriesDescriptor(FewsTimeSeriesHeader header, ExternalId externalId, UnitConversions unitConversions) {
		String typeUnit = header.getParameterType().getName();
		String unit = header.getUnit();
		if (unitConversions != null) {
			final UnitConversion unitConverter = unitConversions.getUnitConverter(unit);
			if (unitConverter != null) unit = unitConverter.getOutputUnitType(); // convert unit
		}
		return new TimeSeriesDescriptor(externalId.getLocationId(), externalId.getParameterId(), typeUnit, unit, header.getLocationName(), header.getTimeStep(), header.getViewPeriod());
	}

	/**
	 * A non-blank simple string is used first. Otherwise time zero is formatted with its pattern,
	 * then the current time with its pattern. When no option gives text, the result is null, which
	 * callers treat as invalid.
	 */
	private static String getAdditionToFileName(AdditionComplexType complexType, long time0, long currentTime, TimeZone exportTimeZone) {
		String prefixFormattingString = complexType.getSimpleString();
		if (prefixFormattingString == null || prefixFormattingString.trim().length() < 1) {
			prefixFormattingString = getFormattedDateTime(time0, complexType.getTimeZeroFormattingString(), exportTimeZone);
			if (prefixFormattingString == null) {
				prefixFormattingString = getFormattedDateTime(currentTime, complexType.getCurrentTimeFormattingString(), exportTimeZone);
			}
		}
		return prefixFormattingString;
	}

	/**
	 * Formats with the export time zone and a US locale. A missing or blank pattern gives null.
	 */
	private static String getFormattedDateTime(long time, String formattingString, TimeZone exportTimeZone) {
		String formattedDateTime = null;
		if (formattingString != null && !formattingString.trim().isEmpty()) {
			formattedDateTime = FastDateFormat.getInstance(formattingString, exportTimeZone, Locale.US, null).format(new Date(time));
		}
		return formattedDateTime;
	}

	@Deprecated
	private TimeSeriesWriter getWriter(String fileType, final File exportFile) {
		TimeSeriesWriter writer = null;

		if (fileType.compareToIgnoreCase("BFG") == 0) {
			writer = new BfgTimeSeriesWriter(exportFile);
		}
		else if (fileType.compareToIgnoreCase("TSD") == 0) {
			writer = new TsdTimeSeriesWriter(exportFile, timeZeroExported);
		}
		else {
			log.error("File type '%s' not supported !", fileType);
		}
		return writer;
	}

	/**
	 * The factory is asked first. Then substring checks run in order, so a type containing both
	 * "netcdf" and "mapdphase" is matched before the "netcdf-cf" rule. PI versions need exact
	 * names, ignoring case; plain "pi" gives version 1.2. Unknown types return null.
	 */
	private Serializer<TimeSeriesContent> getSerializer(final String exportType, final boolean validate) {
		Serializer<TimeSeriesContent> serializer;

		serializer = TimeSeriesSerializerFactory.create(exportType);
		if (serializer != null) return serializer;

		if (exportType.toLowerCase().contains("netcdf") && exportType.toLowerCase().contains("mapdphase")) {
			NetcdfMapDPhaseSerializer netcdfMapDPhaseSerializer = new NetcdfMapDPhaseSerializer();
			netcdfMapDPhaseSerializer.setMetadata(metadata);
			serializer = netcdfMapDPhaseSerializer;
		}
		else if (exportType.toLowerCase().contains("netcdf-cf")) {
			serializer = new NetcdfTimeSeriesSerializer(exportType);
		}
		else if (exportType.toLowerCase().contains("netcdf-stf")) {
			serializer = new NetcdfTimeSeriesSerializer(exportType);
		}
		else if (exportType.toLowerCase().contains("netcdf-vertical-profile")) {
			// Every type that contains "netcdf-vertical-profile" is passed on as the fixed type
			// name NETCDF-VERTICAL_PROFILE.
			serializer = new NetcdfTimeSeriesSerializer("NETCDF-VERTICAL_PROFILE");
		}
		else if (exportType.toLowerCase().contains("netcdf-tidal_timeseries")) {
			serializer = new NetcdfTidalTimeSeriesSerializer();
		}
		else if (exportType.toLowerCase().contains("alert") && exportType.toLowerCase().contains("mapdphase")) {
			AlertMapDPhaseSerializer alertMapDPhaseSerializer = new AlertMapDPhaseSerializer();
			alertMapDPhaseSerializer.setMetadata(metadata);

			serializer = alertMapDPhaseSerializer;
		}
		else if (exportType.equalsIgnoreCase("fliwas")) {
			serializer = new FliwasTimeSeriesSerializer(timeZeroExported);
		}
		else if (exportType.equalsIgnoreCase("pi")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_2);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.2")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_2);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.3")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_3);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.4")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_4);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.5")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_5);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.6")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_6);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.10")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_10);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.11")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_11);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.12")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_12);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.13")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_13);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.14")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_14);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.19")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_19);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.23")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_23);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.24")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_24);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.25")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_25);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.26")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_26);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi_tables")) {
			serializer = new PiTableSerializer();
		}
		else if (exportType.equalsIgnoreCase("pi 1.27")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_27);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.28")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_28);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.29")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_29);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.30")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_30);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi 1.31")) {
			PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_31);
			serializer = piSerializer;
		}
		else if (exportType.equalsIgnoreCase("SHEF")) {
			ShefTimeSeriesSerializer shefSerializer = new ShefTimeSeriesSerializer(this.timeZeroExported);
			serializer = shefSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi_ascii_map_stack")) {
			PiMapStackSerializer piAsciiMapStackSerializer = new PiMapStackSerializer(PiGridFileType.ASCII);
			serializer = piAsciiMapStackSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi_usgs_map_stack")) {
			PiMapStackSerializer piUsgsMapStackSerializer = new PiMapStackSerializer(PiGridFileType.USGS);
			serializer = piUsgsMapStackSerializer;
		}
		else if (exportType.equalsIgnoreCase("pi_pcr_map_stack")) {
			PiMapStackSerializer piPcrMapStackSerializer = new PiMapStackSerializer(PiGridFileType.PCRGRID);
			serializer = piPcrMapStackSerializer;
		}

		return serializer;
	}

	@Deprecated

	private static LinkedHashMap<String, String> getMetaData(String exportType, TimeSeriesExportMetadataComplexType metadataType) {
		if (metadataType == null) return null;
		LinkedHashMap<String, String> metadata = new LinkedHashMap<>();
		if (exportType.toLowerCase().contains("netcdf") && exportType.toLowerCase().contains("mapdphase")) {

			if (metadataType.getNetcdfMapDPhase() != null)
				readMetaData(metadata, metadataType.getNetcdfMapDPhase().enumerateAttribute());

		}
		else if (exportType.toLowerCase().contains("alert") && exportType.toLowerCase().contains("mapdphase")) {
			if (metadataType.getAlertMapDPhase() != null)
				readMetaData(metadata, metadataType.getAlertMapDPhase().enumerateAttribute());
		}
		return metadata;
	}

	@Deprecated

	private static void readMetaData(final LinkedHashMap<String, String> metaData, final Enumeration attributes) {
		HeaderItemComplexType attribute;
		while (attributes.hasMoreElements()) {
			attribute = (HeaderItemComplexType)attributes.nextElement();
			metaData.put(attribute.getId(), attribute.getValue());
		}
	}

	/**
	 * Reads the time series sets added by the current task run.
	 *
	 * @return the time series sets
	 * @throws DataStoreException database error
	 */
	public TimeSeriesSets getAllTimeSeriesSets() throws DataStoreException {
		TimeSeriesView view = dataStore.createTimeSeriesView(taskRunDescriptor, timeZero);
		view.setCalculatedStatistics(TimeSeriesInfoStatistics.DEFAULT);
		view.getHeaderFactory().setOverrulingViewPeriod(Period.ANY_TIME);
		view.getHeaderFactory().setOverruleViewPeriodAlways(true);
		view.getHeaderFactory().setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);

		dataStore.getRuns().getTimeSeriesBlobs().markDatabaseReading();
		try {
			return view.readInfos(new SystemActivityDescriptor[]{taskRunDescriptor.getSystemActivityDescriptor()}).getTimeSeriesSets();
		}
		finally {
			dataStore.getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
		}
	}

	/**
	 * NONE or an absent setting gives Long.MIN_VALUE, read by the view as no default creation
	 * time. Any other value gives the current virtual time.
	 */
	private static long getCreationTime(CreationTimeEnumStringType creationTimeType) {
		if (creationTimeType == null || creationTimeType == CreationTimeEnumStringType.NONE)
			return Long.MIN_VALUE;
		return VirtualTime.currentTimeMillis();
	}
}

/*
 * Runs the configured time-series exports as a workflow plugin. run stores the data store, task
 * run, region configuration and parsed export configuration in fields, then exportData handles
 * each configured export entry in turn. For each entry it resolves the format, missing value,
 * series selection, destination (a folder and file name, or a server URL), credentials,
 * conversions and metadata. It then picks a Serializer or a legacy TimeSeriesWriter and writes
 * through exportTimeSeries or exportTimeSeriesSet. Files are written under a temporary name prefix
 * and renamed when writing succeeds. Every other method reads the fields that run sets, so run
 * must be called first.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.naming.ConfigurationException;

import nl.ixvodex.fews.castor.AdditionComplexType;
import nl.ixvodex.fews.castor.ExportAttributeType;
import nl.ixvodex.fews.castor.ExportFileNameComplexType;
import nl.ixvodex.fews.castor.ExportManualChangesComplexType;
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
import nl.ixvodex.fews.castor.types.CreationTimeEnumStringType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.AttributeUtils;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContentFilter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdController;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.dataImport.TableMetadataCastorUtils;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.netcdf.MetadataConsumer;
import nl.ixvodex.netcdf.NetcdfMapDPhaseSerializer;
import nl.ixvodex.netcdf.NetcdfTimeSeriesSerializer;
import nl.ixvodex.netcdf.ThresholdExportConsumer;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ColumnSeparatorConsumer;
import nl.ixvodex.util.DateTimePatternConsumer;
import nl.ixvodex.util.DecimalSeparatorConsumer;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoDatumConsumer;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.ServerSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesContentDelay;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * A workflow plugin is driven through run, which fills the per-run fields below before any export
 * work starts. A single instance therefore holds the state of one run at a time.
 */
public class TimeSeriesExport implements WorkflowPlugin

{

	private static final Logger log = LogManager.getLogger();
	public static final int version = 2;
	/**
	 * Package prefixes handed, together with this class's own loader, to ModuleDataSetUpdater and
	 * BinDirClassLoader.get when a serializer class is loaded from a configured bin directory.
	 */
	private static final String[] REDIRECT_CLASSES = { "nl.ixvodex.util", "nl.ixvodex.csf", "org.apache.log4j", "org.apache.logging.log4j", "com.sun.jna" };
	/**
	 * Delay from a FewsCalendar in the default time zone. It is added to timeZero to give
	 * timeZeroExported. When it is non-zero, exported content is wrapped in a
	 * TimeSeriesContentDelay shifted by the negated delay.
	 */
	private long waterCoachTimeDelayMillis = 0l;
	private long timeZero = 0l;
	/**
	 * Time zero plus the delay. It is used for temporary prefixes and file-name timestamps, and is
	 * handed to the TSD writer and to the fliwas and SHEF serializers.
	 */
	private long timeZeroExported = 0l;
	/**
	 * Parsed export configuration from run. exportData iterates its export entries.
	 */
	private TimeSeriesExportRun exportRun = null;
	/**
	 * One view shared by every export entry of the run. Creation time and forecast search periods
	 * are set again for each entry. The per-series overruling view period is set only by entries
	 * that configure a manual change view period, and it then stays on the view for the entries
	 * that follow.
	 */
	private TimeSeriesView timeSeriesView = null;

	@Deprecated
	private LinkedHashMap<String, String> metadata = null;
	/**
	 * Formats a forecast time as a ten-digit year, month, day and hour string for forecast file
	 * names. No time zone is set on it, so SimpleDateFormat uses the JVM default zone.
	 */
	private final DateFormat forecastDateFormat = new SimpleDateFormat(FORECAST_DATE_FORMAT_PATTERN);

	/**
	 * Shared run context set by run and read by almost every other method.
	 */
	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	private RegionConfig regionConfig = null;
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	private ConfigFile configFile = null;
	/**
	 * Set for each entry when the serializer consumes table metadata, and null otherwise.
	 * exportTimeSeries passes it to AttributeUtils.getHeaderAttributeDefs.
	 */
	private TimeSeriesTableMetadata timeSeriesTableMetadata = null;
	
	/**
	 * The field initializer of forecastDateFormat can use this constant because static final
	 * String constants are inlined at compile time.
	 */
	private static final String FORECAST_DATE_FORMAT_PATTERN = "yyyyMMddHH";

	/**
	 * Holds no state of its own; all fields are filled by run.
	 */
	public TimeSeriesExport()
	{
	}

	/**
	 * Entry point. It binds the run context, parses the configuration and computes the exported
	 * time zero before exportData runs. Export failures of single entries are logged, while
	 * configuration errors such as a failed password decryption or equal separators are thrown to
	 * the caller.
	 */
	@Override
	public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final Ensemble ensemble, final ConfigFile configFile) throws Exception
	{
		// Exports are refused inside an ensemble loop; the exception aborts the run before any
		// field is set.
		if (taskRunDescriptor.getRunTime().isRunningInEnsembleLoop())
		{
			throw new Exception("It is not allowed to run the export module from an ensemble loop");
		}
		if (log.isInfoEnabled())
		{
			log.info("Started timeseries export " + moduleInstanceDescriptor.getName());
		}
		this.dataStore = dataStore;
		this.configFile = configFile;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
		// This unmarshal goes through this.configFile, so the configFile assignment above must
		// come first.
		this.exportRun = (TimeSeriesExportRun)this.configFile.unmarshal(TimeSeriesExportRun.class, taskRunDescriptor);
		// The view is created for the given ensemble and task run, and all later reads and header
		// lookups of exportData go through it.
		this.timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		this.timeZero = taskRunDescriptor.getTime0();
		this.waterCoachTimeDelayMillis = new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();
		// Example: with time zero T and a delay of 3600000 ms, file-name timestamps and the TSD,
		// fliwas and SHEF formats use T plus one hour.
		this.timeZeroExported = this.timeZero + this.waterCoachTimeDelayMillis;

		exportData();

		if (log.isInfoEnabled())
		{
			log.info("Finished timeSeries export " + moduleInstanceDescriptor.getName());
		}
	}

	/**
	 * Handles each export entry independently. Most configuration problems in one entry log an
	 * error and skip to the next entry through continue. Exceptions from password decryption,
	 * separator checks, the manual-change check and the forecast-time lookup end the whole run.
	 */
	private void exportData() throws Exception
	{

		final TimeSeriesExportRunComplexType[] exportTypes = this.exportRun.getExport();
		for (final TimeSeriesExportRunComplexType exportType : exportTypes)
		{
			final TimeSeriesExportGeneralComplexType generalExport = exportType.getGeneral();
			// Generic serializer possible
			String type;
			File serializerJarFile;
			String serializerClassName = null;
			String moduleDataSetName = null;
			// The format is given in one of three ways: a free export type string, a standard type
			// enumeration, or a generic serializer class with an optional bin dir and module data
			// set. serializerClassName is non-null only in the third case, which later routes
			// serializer creation to getSerializerFromClass.
			final TimeSeriesExportGeneralComplexTypeChoice exportTypeChoice = generalExport.getTimeSeriesExportGeneralComplexTypeChoice();
			if (exportTypeChoice.getExportType() != null)
			{
				type = exportTypeChoice.getExportType();
				serializerJarFile = null;
			}
			else if (exportTypeChoice.getExportTypeStandard() != null)
			{
				type = exportTypeChoice.getExportTypeStandard().toString();
				serializerJarFile = null;
			}
			else
			{
				final TimeSeriesExportGeneralComplexTypeChoiceSequence genericSerializerEx = exportTypeChoice.getTimeSeriesExportGeneralComplexTypeChoiceSequence();
				serializerClassName = genericSerializerEx.getSerializerClassName();
				type = serializerClassName;
				moduleDataSetName = genericSerializerEx.getModuleDataSetName();
				// Without a bin dir, getSerializerFromClass loads the class through this plugin's
				// own class loader.
				serializerJarFile = genericSerializerEx.getBinDir() == null ? null : new File(genericSerializerEx.getBinDir());                  
			}
			if (log.isDebugEnabled())
			{
				log.debug("Started exportType " + type);
			}
			final TimeZone exportTimeZone = CastorUtils.createTimeZoneFromCastor(generalExport.getExportTimeZone());
			// The default missing value is a Float NaN. A configured numeric missing value stays a
			// Float, and a string value is trimmed and kept as a String. exportTimeSeries handles
			// both types.
			Object missingValue = Float.NaN;
			final TimeSeriesExportGeneralComplexTypeChoice3 choice3 = generalExport.getTimeSeriesExportGeneralComplexTypeChoice3();
			if (choice3 != null)
			{
				if (choice3.hasExportMissingValue())
				{
					missingValue = new Float(choice3.getExportMissingValue());
				}
				else
				{
					missingValue = choice3.getExportMissingValueString().trim();
				}
			}
			boolean omitMissingValues = false;
			if (generalExport.hasOmitMissingValues())
			{
				omitMissingValues = generalExport.getOmitMissingValues();
			}
			// Long.MIN_VALUE when no creation time is configured, otherwise the wall-clock time at
			// this point. getCreationTime shows both cases.
			this.timeSeriesView.setDefaultCreationTime(getCreationTime(generalExport.getCreationTime()));

			boolean convertDatum = false;
			if (generalExport.hasConvertDatum())
			{
				convertDatum = generalExport.getConvertDatum();
			}

			final String datumStr = generalExport.getGeoDatum();
			final GeoDatum geoDatum = datumStr != null ? GeoDatum.get(datumStr) : null;

			boolean convertValuesToEnumerationLabels = generalExport.getConvertValuesToEnumerationLabels();

			// Series selection follows a priority order. Explicit timeSeriesSets come first;
			// without them, the filter ids are resolved against the region filters. With neither,
			// every series written by this task run is taken from getAllTimeSeriesSets.
			// Filters.NONE marks that filters are not in use.
			TimeSeriesSets timeSeriesSets = null;
			Filters filters = Filters.NONE;
			final TimeSeriesExportRunComplexTypeChoice choices = exportType.getTimeSeriesExportRunComplexTypeChoice();

			if (choices.getTimeSeriesSetCount() > 0)
			{
				try
				{
					timeSeriesSets = TimeSeriesSet.createFromCastor(choices.getTimeSeriesSet(), this.taskRunDescriptor, this.configFile);
				}
				catch (final ValidationException e)
				{
					log.error("Config.Error:" + ExceptionUtils.getMessage(e), e);
					// An invalid timeSeriesSet configuration skips only this export entry.
					continue;
				}
			}
			else
			{
				if (choices.getFilterIdCount() > 0)
				{
					final int nrFilters = choices.getFilterIdCount();
					final Filter[] filterList = new Filter[nrFilters];
					for (int i = 0; i < nrFilters; i++)
					{
						final String filterId = choices.getFilterId(i);
						final Filter filter = this.regionConfig.getFilters().get(filterId);
						if (filter == null)
						{
							log.error("Config.Error: No filter found in filters.xml" +
									" with id " + filterId + "\n" + this.configFile);
						}
						else
						{
							filterList[i] = filter;
						}
					}
					// Unknown filter ids leave null slots that removeNull drops. Example: three
					// ids with one unknown give a Filters of two.
					final Filter[] array = Filter.clasz.removeNull(filterList);
					if (array.length == 0)
					{
						log.warn("No filters available for export.");
						return;
					}
					filters = new Filters(array);
				}
				else
				{
					timeSeriesSets = getAllTimeSeriesSets();
				}
			}

			// Wall-clock start of this entry. It feeds the current-time formatting patterns of
			// prefixes and suffixes.
			final long startGettingTime = System.currentTimeMillis();
			// The task id with characters that are invalid in file names replaced by underscores,
			// for substitution of %TASK_ID% in the folder.
			final String taskId = FileUtils.replaceInvalidFileNameChars(this.taskRunDescriptor.getTaskDescriptor().getId(), '_');
			final TimeSeriesExportGeneralComplexTypeChoice2 exportDestination = generalExport.getTimeSeriesExportGeneralComplexTypeChoice2();

			final TimeSeriesExportGeneralComplexTypeChoice2Sequence exportFileSequence = exportDestination.getTimeSeriesExportGeneralComplexTypeChoice2Sequence();
			URL serverUrl = null;
			URL[] backupUrls = null;
			// Default HTTP connection timeout in milliseconds, replaced only for server
			// destinations that configure one.
			int connectionTimeout = 5000;
			boolean validate = false;
			ExportFileNameComplexType exportFileNameInfo;
			String temporaryPrefix = null;
			File destinationFolder = null;
			String fileLocation = null;
			File destinationFile = null;
			ExportFilesConfig ConfigContainer = null;
			// The destination is either a folder with a file-name specification or an HTTP server.
			// ConfigContainer is filled in both cases, so later code can ask it for a file name.
			if (exportFileSequence != null)
			{
				if (!validateFileSequence(exportFileSequence))
				{
					log.error("Config.Error: Exporting for exportType " +
							type + " failed because of the errors in the configuration of the export " +
							"folder/filename.  One of the elements name, prefix or suffix should be " +
							"specified");
					continue;
				}
				
				fileLocation = exportFileSequence.getFolder();
				fileLocation = fileLocation.replaceAll("%TASK_ID%", taskId);
				// getExportFolder returns null for blank, relative or uncreatable folders. With an
				// explicit file name, that leads to the error and continue below.
				destinationFolder = getExportFolder(fileLocation);

				exportFileNameInfo = exportFileSequence.getExportFileName();
				// Defaults to "tmp". A configured prefix that yields no text gives null, and then
				// no destination file is built.
				temporaryPrefix = getTemporaryPrefix(exportFileNameInfo.getTemporaryPrefix(), timeZeroExported, startGettingTime, exportTimeZone);
				final String exportFileName = exportFileNameInfo.getExportFileNameComplexTypeChoice() == null ? null : exportFileNameInfo.getExportFileNameComplexTypeChoice().getName();
				ConfigContainer = new ExportFilesConfig(destinationFolder, exportFileName, exportFileSequence, temporaryPrefix, timeZeroExported, startGettingTime, exportTimeZone, false);

				// With an explicit name the destination file is fixed now. Without one, names are
				// set per location later, through setFileName in exportTimeSeries.
				if (exportFileName != null)
				{
					if (destinationFolder != null && temporaryPrefix != null)
					{
						destinationFile = getExportFile(ConfigContainer);
					}
					if (destinationFile == null)
					{
						log.error("Exporting for exportType " + type + " failed because of the errors in the configuration of the export folder/filename");
						continue;
					}
				}

				// validate is used only by the fliwas serializer and the legacy writers.
				if (exportFileSequence.hasValidate())
				{
					validate = exportFileSequence.getValidate();
				}
			}
			else
			{
				// A server destination has no folder, name or file-name sequence, so
				// getConfiguredFile returns no file for it.
				ConfigContainer = new ExportFilesConfig(null, null, null, null, timeZeroExported, startGettingTime, exportTimeZone, false);
				final TimeSeriesExportGeneralComplexTypeChoice2Sequence2 httpExportEx = exportDestination.getTimeSeriesExportGeneralComplexTypeChoice2Sequence2();
				try
				{
					serverUrl = new URL(httpExportEx.getServerUrl());
				}
				catch (final MalformedURLException e)
				{
					log.error("Import.Error: import " + httpExportEx.getServerUrl() + " failed:" +
							ExceptionUtils.getMessage(e), e);
					// A malformed main server URL logs an error and returns from exportData.
					return;
				}
				final String[] confBackupUrls = httpExportEx.getBackupServerUrl();
				backupUrls = new URL[confBackupUrls.length];
				// Backup URLs that cannot be parsed leave null slots in backupUrls after the
				// warning.
				for (int i = 0; i < confBackupUrls.length; ++i)
				{
					try
					{
						backupUrls[i] = new URL(confBackupUrls[i]);
					}
					catch (final MalformedURLException e)
					{
						log.warn("Invalid backup URL " + confBackupUrls[i] + ':' + ExceptionUtils.getMessage(e),  e);
					}
				}
				connectionTimeout = httpExportEx.hasConnectionTimeOutMillis() ? httpExportEx.getConnectionTimeOutMillis() : 5000;
			}

			String user = null;
			String password = null;
			// Credentials are optional. The password is either decrypted from its encrypted form
			// with EncryptionUtils or taken as plain text. A decryption failure throws and ends
			// the run.
			final TimeSeriesExportGeneralComplexTypeSequence repository = generalExport.getTimeSeriesExportGeneralComplexTypeSequence();
			if (repository != null)
			{
				user = repository.getUser();
				final TimeSeriesExportGeneralComplexTypeSequenceChoice pw = repository.getTimeSeriesExportGeneralComplexTypeSequenceChoice();
				if (pw == null)
				{
					password = null;
				}
				else
				{
					if (pw.getEncryptedPassword() != null)
					{
						try
						{
							password = EncryptionUtils.decrypt(pw.getEncryptedPassword(), "ENCRYPTION_KEY_PLACEHOLDER");
						}
						catch (final Exception e)
						{

							throw new Exception("Config.Error: Failed to decrypt password" +
									'\n' + "Encrypt the password with any OC/SA debug clipboard menu");
						}
					}
					else
					{
						password = pw.getPassword();
					}
				}
			}

			// A conversion id that does not resolve is logged, and the export continues with null
			// conversions.
			UnitConversions unitConversions = this.taskRunDescriptor.getRunTime().getUnitConversions(generalExport.getUnitConversionsId());
			FlagConversions flagConversions = this.taskRunDescriptor.getRunTime().getFlagConversions(generalExport.getFlagConversionsId());
			CustomFlagSources customFlagSources = this.regionConfig.getCustomFlagSources();
			FlagSourceColumns flagSourceColumns = this.regionConfig.getFlagSourceColumns();

			if (generalExport.getUnitConversionsId() != null && unitConversions == null)
			{
				log.error("Exporting " + type + ", unit converter Id does not exist: " +
					generalExport.getUnitConversionsId());
			}

			if (generalExport.getFlagConversionsId() != null && flagConversions == null)
			{
				log.error("Exporting " + type + ", flag converter Id does not exist: " +
					generalExport.getFlagConversionsId());
			}

			// Integer.MIN_VALUE is passed as the default used when no precision is configured.
			int precision = CastorUtils.parseNonNegativeInt(generalExport.getPrecision(),
				Integer.MIN_VALUE, "precision");

			final TimeSeriesExportMetadataComplexType castorMetadata = exportType.getMetadata();
			// The legacy metadata map must be rebuilt here because getSerializer, called below,
			// reads this.metadata.
			this.metadata = getMetaData(type, castorMetadata);

			final WorkflowDescriptor workflowDescriptor = this.taskRunDescriptor.getRunTime().getWorkflowDescriptor();
			// Metadata for MetadataConsumer serializers, built from the module, workflow and user
			// of the task. Values from the configured metadata element overrule it.
			final ExportMetadata exportMetadata = new ExportMetadata(type, exportTimeZone, this.taskRunDescriptor.getTime0(),
				this.moduleInstanceDescriptor.getId(), this.moduleInstanceDescriptor.getName(), this.moduleInstanceDescriptor.getDescription(),
				workflowDescriptor.getId(), workflowDescriptor.getName(), workflowDescriptor.getDescription(),
				this.taskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId());
			if (castorMetadata != null)
			{
				exportMetadata.setOverrulingMetadataFromCastor(castorMetadata);
			}
			final IdMap idMap = this.taskRunDescriptor.getRunTime().getIdMap(generalExport.getIdMapId());
			// Long.MIN_VALUE unless an external forecast time id is configured. See
			// getForecastTime.
			final long forecastTime = getForecastTime(generalExport);

			Serializer<TimeSeriesContent> serializer;
			if (serializerClassName == null)
			{
				serializer = getSerializer(type, validate);
			}
			else
			{
				serializer = getSerializerFromClass(serializerClassName, serializerJarFile, moduleDataSetName);
			}
			// The legacy writer is tried only when no serializer matched. It is created with
			// destinationFile, which is null for location-based and server exports.
			final TimeSeriesWriter writer = serializer == null ? getWriter(type, destinationFile) : null;
			if (serializer == null && writer == null)
			{
				log.error("Config.Error: Export type  " + type + " is not supported !");
				continue;
			}

			boolean success = true;
			long[] forecastTimes = null;
			// With a forecast selection period, the view searches forecasts in that period
			// relative to time zero. Each found forecast time is exported separately below.
			final RelativePeriodComplexType forecastSelectionPeriod = generalExport.getForecastSelectionPeriod();
			if (forecastSelectionPeriod != null)
			{
				try
				{
					final Period searchPeriod = CastorUtils.createPeriodFromCastor(this.taskRunDescriptor.getTime0(), forecastSelectionPeriod);
					this.timeSeriesView.setForecastSearchPeriods(searchPeriod);
					forecastTimes = this.timeSeriesView.getForecastTimes(timeSeriesSets);
				}
				catch (final ValidationException e)
				{
					log.error("Config.Error: forecastSelection Period for export activity not valid:" +
							ExceptionUtils.getMessage(e), e);
				}
			}
			else
			{
				// The empty array clears search periods left on the shared view by an earlier
				// entry.
				this.timeSeriesView.setForecastSearchPeriods(Period.clasz.emptyArray());
			}

			boolean exportNonManualChanges = false;
			boolean exportManualFlagChanges = false;
			boolean exportManualValueChanges = false;
			boolean exportNewManualEntries = false;

			final ExportManualChangesComplexType exportManualChanges = generalExport.getExportManualChanges();
			// Manual-change export switches on omitNonManualChanges, so series content is reduced
			// to the manual changes the three flags below include.
			if (exportManualChanges != null)
			{
				// A relative view period in the sets cannot be combined with a manual change view
				// period. The ConfigurationException ends the run.
				if(timeSeriesSets != null && RelativePeriod.NEVER != timeSeriesSets.getRelativePeriod())
				{
					if (exportManualChanges.getManualDbChangeViewPeriod() != null)
					{
						throw new ConfigurationException(
								"Relative view period should not be present in timeSeriesSet if manualDbChangeViewPeriod is defined");
					}
				}
				exportNonManualChanges = true;

				if (exportManualChanges.getManualDbChangeViewPeriod() != null)
				{
					final long span = CastorUtils.createTimeSpanFromCastor(exportManualChanges.getManualDbChangeViewPeriod());

					final long currentTime = Calendar.getInstance().getTimeInMillis();
					// The change window runs from now minus the span to one second after now.
					// Example: a span of 86400000 gives [now-86400000, now+1000].
					final Period changeViewPeriod = new Period(currentTime - span, currentTime + 1000L);

					// The map is keyed by TripleKey(time series group, task persistent id,
					// ensemble member). Each series on the view gets the period stored under its
					// own key, and setOverruleViewPeriodAlways applies that period regardless of
					// other view settings.
					final Map manualViewPeriodsForBlobCreationPeriod = this.dataStore.getRuns().getTimeSeriesBlobs().
						getManualViewPeriodsForBlobCreationPeriod(changeViewPeriod);

					this.timeSeriesView.setOverrulingViewPeriodPerTimeSeries(
						(timeSeriesGroup, task, ensembleMember) -> {
							return (Period)manualViewPeriodsForBlobCreationPeriod.get(
									new TripleKey<>(timeSeriesGroup, task.getPersistentId(), ensembleMember));
						});
					this.timeSeriesView.setOverruleViewPeriodAlways(true);
				}

				exportManualFlagChanges = exportManualChanges.getExportManualFlagChanges();
				exportManualValueChanges = exportManualChanges.getExportManualValueChanges();
				exportNewManualEntries = exportManualChanges.getExportNewManualEntries();
			}

			// Long.MIN_VALUE disables cold-start truncation. Otherwise the relative time is added
			// to each series' task time zero in truncateViewPeriode.
			long coldStartDataExportStartTime = Long.MIN_VALUE;
			if (generalExport.getColdStartDataExportRelativeStartTime() != null)
			{
				coldStartDataExportStartTime = CastorUtils.getRelativeTimeFromCastor(generalExport.getColdStartDataExportRelativeStartTime());
			}

			final TimeSeriesExportContentFilter exportContentFilter =
  				new TimeSeriesExportContentFilter.Builder()
  					.omitMissingValues(omitMissingValues)
  					.omitNonManualChanges(exportNonManualChanges)
  					.includeManualFlagChanges(exportManualFlagChanges)
  					.includeManualValueChanges(exportManualValueChanges)
  					.includeNewManualEntries(exportNewManualEntries)
  					.filterOnfFlagSourceColumn(FlagSourceColumn.NONE)
  					.build();

			// prepare properties
			final Properties properties0 = CastorUtils.createPropertiesFromCastor(exportType.getProperties(), this.configFile.getShortUrl());
			// One bit per configured property, set by the wrapper whenever a property is read.
			// After the entry, properties that no serializer read are reported as warnings.
			final long[] queriedBits = BinaryUtils.createBitSet(properties0.size(), null); // track queried properties
			final Properties properties = properties0.withQueriedConsumer(i -> BinaryUtils.setBit(queriedBits, i)); // marks each queried property

			// export data
			if (serializer != null)
			{
				// Optional settings reach the serializer only through the marker interfaces it
				// implements, so a new serializer must implement the matching interface to receive
				// them.
				if (serializer instanceof PropertiesConsumer)
				{
					((PropertiesConsumer)serializer).setProperties(properties);
				}

				if (serializer instanceof MetadataConsumer)
				{
					((MetadataConsumer)serializer).setMetadata(exportMetadata);
				}

				if (serializer instanceof TimeZeroConsumer)
				{
					final long time0 = this.taskRunDescriptor.getTime0();
					((TimeZeroConsumer)serializer).setTimeZero(time0);
				}

				if (serializer instanceof BackupServerUrlConsumer)
				{
					((BackupServerUrlConsumer)serializer).setBackupServerUrls(backupUrls);
					((BackupServerUrlConsumer)serializer).setConnectionTimeout(connectionTimeout);
				}

				if (serializer instanceof TimeSeriesTableMetadataConsumer)
				{
					// Stored in the field because exportTimeSeries derives the header attribute
					// definitions from it.
					this.timeSeriesTableMetadata = TableMetadataCastorUtils.getTimeSeriesTableMetadata(generalExport.getTable(), Function.none(), flagSourceColumns, true);
					((TimeSeriesTableMetadataConsumer)serializer).setTimeSeriesTableMetadata(this.timeSeriesTableMetadata);
				}
				else
				{
					this.timeSeriesTableMetadata = null;
				}

				// Throws when the column and decimal separators are equal, which ends the run.
				injectDecimalAndColumnSeparator(generalExport, serializer, type);
				injectDateTimePattern(generalExport, type, serializer);

				if (serializer instanceof ThresholdExportConsumer)
				{
					((ThresholdExportConsumer)serializer).setExportThresholds(generalExport.getExportThresholds());
				}

				// A configured datum that the serializer cannot take is ignored with a warning.
				if (geoDatum != null)
				{
					if (serializer instanceof GeoDatumConsumer)
					{
						((GeoDatumConsumer)serializer).setGeoDatum(geoDatum);
					}
					else
					{
						log.warn("Config.Warn: Export attribute geoDatum is not supported for export type " +
								type + " the attribute is ignored and the default coordinate system will be used");
					}
				}


				// Maps each configured internal attribute to its external id, in configured order.
				// exportTimeSeries adds header attributes to this same map, so entries accumulate
				// across forecast iterations.
				Map<AttributeDef, String> specialHeadersAttributeDefs = new LinkedHashMap<AttributeDef, String>();

				final AttributeDefs attributeDefs = regionConfig.getAttributeDefs();

				final int nrAttributes = exportType.getExportAttributeCount();
				for (int i = 0; i < nrAttributes; ++i)
				{
					ExportAttributeType attrMapping = exportType.getExportAttribute(i);

					AttributeDef attributeDef = attributeDefs.get(attrMapping.getInternalAttributeId());
					if (attributeDef == null)
					{
						log.error("Config.Error: Export attribute " + attrMapping.getInternalAttributeId() +
								" does not exist. See export type " + type);
					}
					else
					{
						specialHeadersAttributeDefs.put(attributeDef, attrMapping.getExternalAttributeId());
					}
				}

				final boolean exportThresholds = generalExport.getExportThresholds();

				if (forecastTimes != null)
				{
					// Each forecast time is exported on its own with a zero-length search period
					// at that time. Its ExportFilesConfig has the forecast flag set and uses the
					// forecast time as time zero, so names differ per forecast. The first failure
					// stops the loop.
					for (long forecastTime_ : forecastTimes)
					{
						if (!success)
						{
							break;
						}
						final Period searchPeriod = new Period(forecastTime_, forecastTime_);
						this.timeSeriesView.setForecastSearchPeriods(searchPeriod);
						ExportFilesConfig exportFileInfo = new ExportFilesConfig(
							destinationFolder,
							exportFileSequence == null || exportFileSequence.getExportFileName().getExportFileNameComplexTypeChoice() == null
								? null : exportFileSequence.getExportFileName().getExportFileNameComplexTypeChoice().getName(),
							exportFileSequence,
							temporaryPrefix,
							forecastTime_,
							startGettingTime,
							exportTimeZone,
							true);

						// destinationFile is passed as null, so exportTimeSeries renames each
						// forecast file itself.
						success = exportTimeSeries(timeSeriesSets, filters, type, exportTimeZone, missingValue, convertDatum,convertValuesToEnumerationLabels, exportFileInfo, null, serverUrl, user, password, unitConversions, flagConversions,
								customFlagSources, flagSourceColumns, idMap, forecastTime_, success, serializer, exportContentFilter, coldStartDataExportStartTime, specialHeadersAttributeDefs, exportThresholds, precision);
					}
				}
				else
				{
					success = exportTimeSeries(timeSeriesSets, filters, type, exportTimeZone, missingValue, convertDatum,convertValuesToEnumerationLabels, ConfigContainer, destinationFile, serverUrl, user, password, unitConversions, flagConversions,
							customFlagSources, flagSourceColumns, idMap, forecastTime, success, serializer, exportContentFilter, coldStartDataExportStartTime, specialHeadersAttributeDefs, exportThresholds, precision);
				}
			}
			else
			{
					// The legacy writers can only write one named file; location-based naming is
					// rejected.
					if (ConfigContainer.getFileName() == null)
					{
						log.error("Config.error: for the chosen export type the fileName has to be set for the export. " +
								"Location based export is not supported for type " + type);
						success = false;
					}
					else
					{
						success = exportTimeSeriesSet(destinationFile, timeSeriesSets, idMap, unitConversions, exportTimeZone, missingValue, validate, writer);
					}
			}

			if (success)
			{
				// Server and location-based exports have no destinationFile; their files were
				// renamed inside exportTimeSeries.
				if (destinationFile != null)
				{
					if (forecastSelectionPeriod != null)
					{
						// For forecast exports every file in the destination folder is passed to
						// removeTemporaryPrefix. Files whose names do not start with the prefix
						// come back unchanged.
						final File[] files = destinationFile.getParentFile().listFiles();
						for (File f : files)
						{
							final File file = removeTemporaryPrefix(f, temporaryPrefix);
							if (log.isDebugEnabled())
							{
								log.debug("Finished exporting file: " + file.getAbsolutePath());
							}
						}
					}
					else
					{
						final File file = removeTemporaryPrefix(destinationFile, temporaryPrefix);
						if (log.isDebugEnabled())
						{
							log.debug("Finished exporting file: " + file.getAbsolutePath());
						}
					}
				}
			}
			else
			{
				log.error("Exporting of the type " + type + " failed !");
			}
			// Runs after success or failure, so properties unread by this entry's serializer are
			// always reported.
			properties.logWarningAboutNonQueriedProperties(queriedBits); // warn about left-overs
		}
	}

	/**
	 * Returns Long.MIN_VALUE when no external forecast time id is configured. Otherwise it returns
	 * the value the run time holds for that id. If the run time holds Long.MIN_VALUE, the
	 * estimator has not run yet, and the exception ends the run.
	 */
	private long getForecastTime(TimeSeriesExportGeneralComplexType generalEx) throws Exception
	{
		String forecastLengthId = generalEx.getExternalForecastTimeId() ;
		if(forecastLengthId == null)
		{
			return Long.MIN_VALUE ;
		}
		long forecastLength = this.taskRunDescriptor.getRunTime().getExternalForecastTime(forecastLengthId) ;
		if(forecastLength != Long.MIN_VALUE)
		{
			return forecastLength ;
		}
		throw new Exception("First run forecast length estimator to set forecast time for " + forecastLengthId) ;

	}

	/**
	 * Accepts a file sequence only if it has an export file name element with at least one of a
	 * name, a prefix or a suffix. Prefix-only or suffix-only names are completed in getExportFile.
	 */
	private static boolean validateFileSequence(final TimeSeriesExportGeneralComplexTypeChoice2Sequence exportFileEx)
	{
		final ExportFileNameComplexType exportFilename = exportFileEx.getExportFileName();
		if (exportFilename == null)
		{
			return false;
		}
		if (exportFilename.getExportFileNameComplexTypeChoice() == null && exportFilename.getPrefix() == null && exportFilename.getSuffix() == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Does nothing without a separator element. Each separator is the first character of its
	 * configured enumeration value. Equal characters throw. Both separators are set only if the
	 * serializer takes both; otherwise the first missing interface is logged and neither is set.
	 */
	private static void injectDecimalAndColumnSeparator(TimeSeriesExportGeneralComplexType generalNeww, Serializer<TimeSeriesContent> serializer, final String type) throws Exception
	{
		if (generalNeww.getTimeSeriesExportGeneralComplexTypeSequence2() == null) return;

		final char columnSeparator = generalNeww.getTimeSeriesExportGeneralComplexTypeSequence2().getColumnSeparator().toString().charAt(0);
		final char decimalSeparator = generalNeww.getTimeSeriesExportGeneralComplexTypeSequence2().getDecimalSeparator().toString().charAt(0);

		if (columnSeparator == decimalSeparator)
		{
	    throw new Exception("Config.Error: Decimal and column separator should not be the same for exportType generalCsv");
		}
		if (!(serializer instanceof DecimalSeparatorConsumer))
		{
			log.error("Config.Error: Custom decimal separator not supported by export format " + type);
		}
		else
		{
			if (!(serializer instanceof ColumnSeparatorConsumer))
			{
				log.error("Config.Error: Custom column separator not supported by export format " + type);
			}
			else
			{
				((DecimalSeparatorConsumer)serializer).setDecimalSeparator(decimalSeparator);
				((ColumnSeparatorConsumer)serializer).setColumnSeparator(columnSeparator);
			}
		}
	}
	/**
	 * A configured pattern is passed on unchanged, and a serializer that cannot take one gets an
	 * error log instead.
	 */
	private static void injectDateTimePattern(final TimeSeriesExportGeneralComplexType generalNeww, final String type, final Serializer<TimeSeriesContent> serializer) 
	{
		if (generalNeww.getDateTimePattern() == null) 
			return;

		if (!(serializer instanceof DateTimePatternConsumer))
		{
			log.error("Config.Error: Custom date time pattern not supported by export format " + type);
		}
		else
		{
			((DateTimePatternConsumer)serializer).setDateTimePattern(generalNeww.getDateTimePattern()); 
		}
	}

	/**
	 * Loads a serializer by class name. Without a bin dir, it uses this class's loader, and the
	 * bin dir from BaseBuildUtils appears only in the log message. With a bin dir, the module data
	 * set is updated first and a BinDirClassLoader is used. Every failure returns null, which
	 * exportData reports as an unsupported type.
	 */
	private Serializer<TimeSeriesContent> getSerializerFromClass(String className, File serializerJarFile, String moduleDataSet) 
	{
		ClassLoader classLoader;
		if (serializerJarFile == null)
		{
			classLoader = this.getClass().getClassLoader();
			serializerJarFile = BaseBuildUtils.getLoadedBinDir();
		}
		else
		{
			try
			{
				ModuleDataSetUpdater.updateModuleDataSetBinDir(serializerJarFile, moduleDataSet,  
					this.taskRunDescriptor, this.getClass().getClassLoader(), REDIRECT_CLASSES, FewsInstance.getRegionDir());
				classLoader = BinDirClassLoader.get(serializerJarFile, null, this.getClass().getClassLoader(),  REDIRECT_CLASSES);
			}
			catch (IOException e)
			{
				log.error(e.getMessage(), e);
				return null;
			}
		}
	
		final Class serializerClass;
		try
		{
			serializerClass = classLoader.loadClass(className);
		}
		catch (ClassNotFoundException e)
		{
			log.error("Can not find class " + className + " in " + serializerJarFile, e);
			return null;
		}
	
		Object serializerInstance;
		try
		{
			// Class.newInstance requires an accessible no-argument constructor; any failure is
			// logged and gives null.
			serializerInstance = serializerClass.newInstance();
		}
		catch (Exception e)
		{
			log.error("Can not create serializer from class " + className, e);
			return null;
		}
	
		if (!(serializerInstance instanceof Serializer))
		{
			log.error("Class " + className + " should implement a time series serializer interface");
			return null;
		}
		// Only the raw Serializer interface is checked, not the content type parameter.
		return (Serializer<TimeSeriesContent>) serializerInstance;
	}

	/**
	 * Groups headers by location, one FewsTimeSeriesHeaders per location, keeping input order
	 * within each group. The groups come out in HashMap iteration order. Example: A@L1, B@L2, C@L1
	 * give the groups [A, C] and [B] in an unspecified order.
	 */
	private static List<FewsTimeSeriesHeaders> splitHeadersByLocation(FewsTimeSeriesHeaders headers)
	{
		final Map<Location, List<FewsTimeSeriesHeader>> locationToHeader = new HashMap<Location, List<FewsTimeSeriesHeader>>();
		final List<FewsTimeSeriesHeaders> result = new ArrayList<FewsTimeSeriesHeaders>();

		for (int i = 0; i < headers.size(); i++)
		{
			FewsTimeSeriesHeader hdr = headers.get(i);
			List<FewsTimeSeriesHeader> hdrs = locationToHeader.get(hdr.getLocation());
			if (hdrs == null)
				hdrs = new ArrayList<FewsTimeSeriesHeader>();
			hdrs.add(hdr);
			locationToHeader.put(hdr.getLocation(), hdrs);
		}

		for (Map.Entry<Location, List<FewsTimeSeriesHeader>> e : locationToHeader.entrySet())
		{
			result.add(new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFrom(e.getValue())));
		}
		return result;
	}
	
	/**
	 * Builds export content from the view and writes it through exportContent. The success
	 * argument is returned unchanged unless an exception occurs; then it is false and the error is
	 * logged with the file or server. Alert types read threshold data into one content, and other
	 * types write one content per header group.
	 */
	private boolean exportTimeSeries(final TimeSeriesSets timeSeriesSets,
		Filters filters,
		final String type,
		final TimeZone exportTimeZone,
		final Object missingValue,
		final boolean convertDatum,
		final boolean convertValuesToEnumerationLabel,
		final ExportFilesConfig exportFileInfo,
		File destinationFile,
		final URL serverUrl,
		final String user,
		final String password,
		final UnitConversions unitConversions,
		final FlagConversions flagConversions,
		CustomFlagSources customFlagSources,
		FlagSourceColumns flagSourceColumns,
		final IdMap idMap,
		final long forecastTime,
		boolean success,
		Serializer<TimeSeriesContent> serializer,
		TimeSeriesExportContentFilter exportContentFilter,
		long coldStartDataExportStartTime,
		Map<AttributeDef, String> specialHeadersAttributeDefs, 
		boolean exportThresholds,				
		int precision) 
	{
		final String defaultMissingValueString = "NaN";
		float defaultMissingValue = Float.NaN;
		String temporaryLocationId;
		File exportFile = null;
		
		try
		{
			// Normalises the missing value into a float and a string. Example: the Float -999
			// gives -999f and its decimal text. The String "-999" gives "-999" and -999f, while
			// "n/a" keeps "n/a" with NaN as the float.
			String missingValueString = defaultMissingValueString;
			if (missingValue != null)
			{
				if (missingValue instanceof Float)
				{
					defaultMissingValue = (Float)missingValue;
					missingValueString = TextUtils.format(defaultMissingValue, '.', 0, 
							MathUtils.getMaxNumberOfDecimals(defaultMissingValue), new char[20]);
				}
				else if (missingValue instanceof String)
				{
					missingValueString = (String)missingValue;
					defaultMissingValue = TextUtils.tryParseFloat(missingValueString, Float.NaN);
				}
			}

			final boolean alertExport = isExportTypeAlert(type);

			// The alert format needs a fixed file name, so it refuses per-location files.
			if (alertExport && exportFileInfo.isFilePerLocationEnabled())
			{
				log.error("Config.Error: for export type alert the fileName has to be set for the export. " +
						"Location based export is not supported.");
				return false;
			}

			// Thresholds are made visible before reading alert data. The non-alert branch
			// overrides this with exportThresholds.
			this.timeSeriesView.setThresholdsVisible(alertExport);

			final InternalId internalId = new InternalId();
			final ExternalIds externalIds = new ExternalIds();
			// The parameter stays null, so id mapping below resolves external location ids only.
			internalId.setParameter(null);

			if (alertExport )
			{
				TimeSeriesArrays timeSeriesArrays;
				if (filters != Filters.NONE)
				{
					FewsTimeSeriesHeaders headers = this.timeSeriesView.createTimeSeriesHeaders(filters);
					timeSeriesArrays = this.timeSeriesView.read(headers);
				}
				else
				{
					timeSeriesArrays = this.timeSeriesView.read(timeSeriesSets);
				}

				final ThresholdGroups thresholdGroups = this.regionConfig.getThresholdGroups();
				final ThresholdValueSets thresholdValueSets = this.regionConfig.getThresholdValueSets();
				// Missing threshold value sets are only logged; the export still goes ahead.
				if(this.regionConfig.getThresholdValueSets().getCount() == 0)
				{
					log.error("Exporting " + type + ", No Thresholds Value Sets found");
				}
				timeSeriesArrays = getThresholdTimeSeriesArrays(timeSeriesArrays, new ThresholdController(thresholdGroups, thresholdValueSets, this.dataStore, this.taskRunDescriptor, false));
				final TimeSeriesExportContent content = new TimeSeriesExportContent(timeSeriesArrays, exportTimeZone, 
					flagConversions, 
					customFlagSources, 
					flagSourceColumns, 
					unitConversions, 
					idMap, 
					forecastTime, 
					defaultMissingValue, 
					missingValueString,
					convertDatum, convertValuesToEnumerationLabel,
					exportContentFilter, specialHeadersAttributeDefs);

				// When the delay is non-zero, content is shifted by its negation, undoing the
				// delay added to exported times.
				TimeSeriesContent nonDelayContent = waterCoachTimeDelayMillis == 0l ? content : new TimeSeriesContentDelay(content, -waterCoachTimeDelayMillis);
				exportFile = getConfiguredFile(exportFileInfo, destinationFile);
				exportContent(type, serverUrl, user, password, serializer, exportFile, nonDelayContent);

				// Without a fixed destination file the rename happens here, because exportData has
				// no file to rename.
				if (destinationFile == null && exportFile != null)
				{
					final File f = removeTemporaryPrefix(exportFile, exportFileInfo.getTmpPrefix());
					if (log.isDebugEnabled())
					{
						log.debug("Finished exporting file: " + f.getAbsolutePath());
					}
				}
			}
			else
			{
				this.timeSeriesView.setThresholdsVisible(exportThresholds);
				FewsTimeSeriesHeaders headers;
				if (filters != Filters.NONE)
				{
					headers = this.timeSeriesView.createTimeSeriesHeaders(filters);
				}
				else
				{
					headers = this.timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
				}

				// Cold-start truncation applies only in the non-alert branch.
				if (coldStartDataExportStartTime != Long.MIN_VALUE)
				{
					headers = truncateViewPeriode(headers, coldStartDataExportStartTime);
				}

				List<FewsTimeSeriesHeaders> headersList = new ArrayList<FewsTimeSeriesHeaders>();
				if (exportFileInfo.isFilePerLocationEnabled())
				{
					headersList = splitHeadersByLocation(headers);
				}
				else
				{
					headersList.add(headers);
				}
				// With per-location files, each group yields one file named after its location;
				// otherwise the single group uses the configured name.
				for (FewsTimeSeriesHeaders hdrs : headersList)
				{ 
					if (exportFileInfo.isFilePerLocationEnabled())
					{
						// All headers of a group share one location, so the first header's
						// location names the file. With external naming, the first external id
						// from the IdMap is used, and the internal id is kept when none is mapped.
						temporaryLocationId = hdrs.getLocations().get(0).getId();
						if (exportFileInfo.isUseExternalLocationIdAsName())
						{
							internalId.setLocation(hdrs.getLocations().get(0));
							idMap.toExternal(internalId, externalIds);
							if (externalIds.isEmpty())
							{
								log.warn("Config.Warn: no external location id was found for location id " + hdrs.getLocations().get(0) +
										". Using internal id for export file.");
							}
							else
							{
								temporaryLocationId = externalIds.get(0).getLocationId();
							}
						}
						// This mutates the shared ExportFilesConfig, so each group overwrites the
						// previous group's file name before getConfiguredFile builds the path.
						exportFileInfo.setFileName(temporaryLocationId);
					}

					exportFile = getConfiguredFile(exportFileInfo, destinationFile);

					// Header attributes of the region are added to the shared attribute map under
					// their own ids. An attribute already mapped there gets its own id as the
					// value.
					final AttributeDef[] headerAttributeDefs = 					
							AttributeUtils.getHeaderAttributeDefs(regionConfig.getAttributeDefs(), timeSeriesTableMetadata);
					for (int i = 0; i < headerAttributeDefs.length; i++)
					{
						final AttributeDef attrDef = headerAttributeDefs[i];
						specialHeadersAttributeDefs.put(attrDef, attrDef.getId());
					}

					final TimeSeriesExportContent content =
						new TimeSeriesExportContent(this.timeSeriesView,
							hdrs,
							exportTimeZone,
							flagConversions,
							unitConversions,
							idMap,
							forecastTime,
							defaultMissingValue,
							missingValueString,
							convertDatum,
							convertValuesToEnumerationLabel,
							exportContentFilter,
							specialHeadersAttributeDefs,
							false,
							precision);
					TimeSeriesContent nonDelayContent = waterCoachTimeDelayMillis == 0l ? content : new TimeSeriesContentDelay(content, -waterCoachTimeDelayMillis);
					exportContent(type, serverUrl, user, password, serializer, exportFile, nonDelayContent);

					if (destinationFile == null && exportFile != null)
					{
						final File f = removeTemporaryPrefix(exportFile, exportFileInfo.getTmpPrefix());
						if (log.isDebugEnabled())
						{
							log.debug("Finished exporting file: " + f.getAbsolutePath());
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			success = false;
			if (exportFile != null)
			{
				log.error("Error while exporting file " + exportFile.getAbsolutePath() + '\n' +
						ExceptionUtils.getMessage(ex), ex);
			}
			else
			{
				log.error("Error while exporting to server " + serverUrl + '\n' + ExceptionUtils.getMessage(ex), ex);
			}
		}

		return success;
	}

	/**
	 * When the config has a file name, the file is rebuilt from it and the passed destinationFile
	 * is ignored. For forecast exports without a time-zero prefix pattern, the file gets the
	 * formatted forecast time as its extension, so each forecast gets a distinct name. Otherwise
	 * the passed file is returned as is.
	 */
	private File getConfiguredFile(ExportFilesConfig exportFileInfo, File destinationFile)
	{
		if (exportFileInfo != null && exportFileInfo.getFileName() != null)
		{
			destinationFile = getExportFile(exportFileInfo);
			if (exportFileInfo.isForecast() && destinationFile != null && ((exportFileInfo.getPrefix() == null || exportFileInfo.getPrefix().getTimeZeroFormattingString() == null)))
			{
				final String forecastDate = this.forecastDateFormat.format(exportFileInfo.getTime0());
				destinationFile = FileUtils.getFileWithOtherExtension(destinationFile.getAbsoluteFile(), forecastDate);
			}
		}
		return destinationFile;
	}

	/**
	 * The serializer type decides the target, whatever destination was configured. A
	 * ServerSerializer needs the server URL and receives the credentials. Any other serializer
	 * needs a file and is written through FileUtils.write. A missing target throws, and
	 * exportTimeSeries reports that as a failure.
	 */
	private void exportContent(final String type, final URL serverUrl, final String user, final String password, final Serializer<TimeSeriesContent> serializer,
		final File destinationFile, final TimeSeriesContent nonDelayContent) throws Exception
	{
		if (serializer instanceof ServerSerializer)
		{
			if (serverUrl == null)
			{
				throw new Exception("Config.Error. Url should be configured for " + type);
			}
			((ServerSerializer)serializer).serialize(nonDelayContent, serverUrl, user,
				password);
		}
		else
		{
			if (destinationFile != null)
			{
				FileUtils.write(destinationFile, nonDelayContent, serializer);
			}
			else
			{
				throw new Exception("Config.Error. File should be specified for " + type);
			}
		}
	}
	
	/**
	 * Moves the view start of simulated series whose task ran from a cold state, selected or
	 * unexpected, to time zero plus the relative start. A later existing start wins. Example:
	 * time0 1000000, relative 7200000 and view start 500000 give start 8200000; a view start of
	 * 9000000 is kept. Without changes the original headers object is returned.
	 */
	private static FewsTimeSeriesHeaders truncateViewPeriode(final FewsTimeSeriesHeaders headers, long coldStartDataExportStartTime)
	{
		boolean foundChanges = false;
		FewsTimeSeriesHeader info;
		final FewsTimeSeriesHeader[] newHeaders = new FewsTimeSeriesHeader[headers.size()];
		for (int i = 0, size = headers.size(); i < size; ++i)
		{
			info = headers.get(i);
			newHeaders[i] = info;

			if (!info.getTimeSeriesType().isSimulated())
			{
				if(log.isDebugEnabled())
				{
					log.debug("Option coldStartDataExportRelativeStartTime only works for simulated data. Other data types will not be truncated.");
				}
			}
			else
			{
				final TaskRunDescriptor taskRunDesc = info.getTaskRunDescriptor();
				if (taskRunDesc.getTaskDescriptor().getTaskProperties().isColdStateSelected() ||
						(taskRunDesc != TaskRunDescriptor.NONE && taskRunDesc.getUnexpectedColdState() != UnexpectedColdState.NONE))
				{
					final Period viewPeriod = info.getViewPeriod();
					final long startTime = Math.max(taskRunDesc.getTime0() + coldStartDataExportStartTime, viewPeriod.getStartTime());
					final long endTime = viewPeriod.getEndTime();

					newHeaders[i] = info.createCopyNewViewPeriod(new Period(startTime, endTime));
					foundChanges = true;
				}
			}
		}

		if (foundChanges)
		{
			return new FewsTimeSeriesHeaders(newHeaders);
		}

		return headers;
	}

	/**
	 * Turns each input series into two series, one from the controller's threshold inspection and
	 * one for flags. Both get the input's period and header copies with fixed view periods. Series
	 * without a threshold value set are skipped with a warning. Example: three inputs, one without
	 * thresholds, give four outputs.
	 */
	private static TimeSeriesArrays getThresholdTimeSeriesArrays(final TimeSeriesArrays arrays, final ThresholdController controller) throws Exception
	{
		final TimeSeriesArrays thresholdArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
		for (int i = 0, size = arrays.size(); i < size; ++i)
		{
			final TimeSeriesArray array = arrays.get(i);
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

			final Period viewPeriod = header.getViewPeriod();
			final TimeSeriesArray  thresholdHeight = new TimeSeriesArray(header.createCopyNewViewPeriod(new Period(0l,0l)), header.getTimeStep());
			thresholdHeight.ensurePeriod(array.getPeriod());
			final TimeSeriesArray flagsArray = new TimeSeriesArray(header.createCopyNewViewPeriod(new Period(0l,1l)), header.getTimeStep());
			flagsArray.ensurePeriod(array.getPeriod());

			final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
			if(thresholdValueSet == null)
			{
				log.warn(" No Thresholds found for "+  header);
				continue;
			}

			controller.inspect(thresholdValueSet, array, thresholdHeight, null, flagsArray, header, viewPeriod, false);

			thresholdArrays.add(thresholdHeight);
			thresholdArrays.add(flagsArray);
		}
		return thresholdArrays;
	}

	/**
	 * Case-insensitive test for both words, for example "Alert MapDPhase". getSerializer and
	 * getMetaData use the same pair of words.
	 */
	private static boolean isExportTypeAlert(final String type)
	{
		return type.toLowerCase().contains("alert") && type.toLowerCase().contains("mapdphase");
	}
	
	/**
	 * Legacy export of the time series sets through a TimeSeriesWriter.
	 */
	@Deprecated
	private boolean exportTimeSeriesSet(final File destinationFile, final TimeSeriesSets timeSeriesSets,
		final IdMap idMap,
		final UnitConversions unitConversions,
		final TimeZone exportTimeZone,
		final Object missingValue,
		final boolean validate,
		final TimeSeriesWriter writer) throws Exception
	{
		// Legacy path. Each series of each set is read and mapped to external ids, and the writer
		// receives one clone per external id with a mapped descriptor. Series without a mapping
		// are only warned about. Without any series the writer is not called and false is
		// returned. DataStoreException is caught, and other exceptions reach exportData.
		if (log.isDebugEnabled())
		{
			log.debug("Writing file: " +  destinationFile.getAbsolutePath());
		}

		boolean success = false;
		try
		{
			// Typed with TimeSeriesDescriptor because the clones carry the descriptors from
			// createTimeSeriesDescriptor.
			final TimeSeriesArrays exportTimeSeries = new TimeSeriesArrays(TimeSeriesDescriptor.class,  0);

			final InternalId internalId = new InternalId();
			final ExternalIds externalIds = new ExternalIds();
			for (int i = 0, set_size = timeSeriesSets.size(); i < set_size; i++)
			{
				final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
				final TimeSeriesArrays timeSeriesArrays = this.timeSeriesView.read(timeSeriesSet);
				for (int j = 0, array_size = timeSeriesArrays.size(); j < array_size; j++)
				{
					final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);

					final FewsTimeSeriesHeader timeSeriesInfo = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

					internalId.copyFrom(timeSeriesInfo);
					idMap.toExternal(internalId, externalIds);
					if (externalIds.isEmpty())
					{
						StringBuilder message = new StringBuilder(16);
						message.append("Could not map ids: parameterId=")
							.append(timeSeriesInfo.getParameter())
							.append(", locationId=")
							.append(timeSeriesInfo.getLocation());
						log.warn(message);
					}
					else
					{
						for (int k = 0, id_size = externalIds.size(); k < id_size; k++)
						{
							final TimeSeriesDescriptor timeSeriesDescriptor =
									createTimeSeriesDescriptor(timeSeriesInfo, externalIds.get(k), unitConversions);
							final TimeSeriesArray exportTimeSerie = timeSeriesArray.clone(timeSeriesDescriptor);
							exportTimeSeries.add(exportTimeSerie);
						}
					}
				}
			}
			if (exportTimeSeries.size() < 1)
			{
				if (log.isDebugEnabled())
				{
					log.debug("No timeseries to export.");
				}
			}
			else
			{
				writer.setTimeZone(exportTimeZone);
				writer.setMissingValue(missingValue);
				writer.setValidate(validate);
				try
				{
					writer.write(exportTimeSeries);
					success = true;
				}
				catch (TimeSeriesExportException e)
				{
					log.error("Error while writing timeseries to the file " +
							ExceptionUtils.getMessage(e), e);
				}
			}
		}
		catch (final DataStoreException e)
		{
			log.error("Error while exporting timeseries " + ExceptionUtils.getMessage(e), e);
		}
		return success;
	}

	/**
	 * Returns the folder, or null with an error log when it is blank, relative or cannot be
	 * created. Relative paths pass only when the path contains junit_test_output. The folder is
	 * created if missing.
	 */
	private File getExportFolder(final String folder)
	{
		if (TextUtils.trimToNull(folder) == null)
		{
			log.error("Config.Error: Export folder missing or it is configured as an empty string !");
			return null;
		}
		File destinationFolder = new File(folder);

		// relative paths are only accepted for test output folders
		if (!destinationFolder.isAbsolute() && !destinationFolder.getPath().contains("junit_test_output"))
		{
			log.error("Config.Error: Absolute path is required, use e.g. $REGION_HOME$ to make it absolute. " +
				destinationFolder + '\n' + this.configFile);
			return null;
		}
		try
		{
			FileUtils.ensureDirExists(destinationFolder);
		}
		catch (IOException e)
		{
			log.error("Export.Error: Folder does not exist and/or cannot be created: " + destinationFolder +
					" " + e.getMessage() +'\n' + this.configFile);
			log.error("Parent folder:" + destinationFolder.getParentFile() +
					" exists: " + destinationFolder.getParentFile().exists());
			return null;
		}
		return destinationFolder;
	}

	/**
	 * Builds the file from name, prefix, suffix and temporary prefix. With TextUtils splitting at
	 * the last dot, "data.xml" with prefix "A_", suffix "_B" and "tmp" gives "tmpA_data_B.xml". A
	 * name ending in a dot keeps it before the suffix. A blank base name leaves only the prefix
	 * and suffix. A prefix or suffix that cannot be formatted gives null.
	 */
	private static File getExportFile(final ExportFilesConfig exportFileInfo)
	{

		if(exportFileInfo.getFileName() == null)
		{
			log.error("Config.Error: ExportFileName == null");
			return null;
		}

		final String file = exportFileInfo.getFileName();
		StringBuilder fileName = new StringBuilder(file.length());

		String name_ = TextUtils.leftFromLast(file, '.');
		if (name_ == null) name_ = file;

		String ext = TextUtils.rightFromLast(file, '.');
		if (ext != null && ext.isEmpty())
		{
			ext = null;
			// The trailing dot moves into the base name, so "data." with suffix "_B" becomes
			// "data._B" with no extension.
			name_ += ".";
		}
		if (!name_.trim().isEmpty())
		{
			fileName.append(name_);
		}

		boolean ok = true;
		if (exportFileInfo.getPrefix() != null)
		{
			final String prefix = getAdditionToFileName(exportFileInfo.getPrefix(), exportFileInfo.getTime0(), exportFileInfo.getCurrentTime(), exportFileInfo.getExportTimeZone());
			if (prefix != null)
			{
				fileName.insert(0, prefix);
			}
			else
			{
				ok = false;
				log.error("Composing export file name - configuration of the prefix is invalid.");
			}
		}
		if (exportFileInfo.getSuffix() != null)
		{
			final String suffix = getAdditionToFileName(exportFileInfo.getSuffix(), exportFileInfo.getTime0(), exportFileInfo.getCurrentTime(), exportFileInfo.getExportTimeZone());
			if (suffix != null)
			{
				fileName.append(suffix);
			}
			else
			{
				ok = false;
				log.error("Composing export file name - configuration of the suffix is invalid.");
			}
		}
		if (ext != null)
		{
			fileName.append('.');
			fileName.append(ext);
		}

		File destinationFile = null;
		if (ok && fileName.length() > 0)
		{
			fileName.insert(0, exportFileInfo.getTmpPrefix());
			destinationFile = new File(exportFileInfo.getFolder(), fileName.toString());
		}
		return destinationFile;
	}

	/**
	 * Returns "tmp" when no temporary prefix is configured. A configured prefix goes through
	 * getAdditionToFileName and may yield null, which callers take to mean no destination file can
	 * be built.
	 */
	private static String getTemporaryPrefix(
		final AdditionComplexType rawPrefix, 
		long timeZero, 
		long currentTime, 
		TimeZone timeZone)
	{
		String tmpPrefix  = "tmp";
		if (rawPrefix != null)
		{
			tmpPrefix = getAdditionToFileName(rawPrefix, timeZero, currentTime, timeZone);
			if (tmpPrefix == null)
			{
				log.error("Composing export file name - configuration of the temporarty prefix is invalid.");
			}
		}
		return tmpPrefix;
	}

	/**
	 * Strips the temporary prefix by renaming, matching it case-insensitively. Example:
	 * "tmpdata.xml" with "tmp" becomes "data.xml", replacing an existing "data.xml". A null
	 * prefix, a missing file or a non-matching name returns the file as is. If the delete or the
	 * atomic move fails, the temporary file is returned.
	 */
	private static File removeTemporaryPrefix(final File file, final String tmpPrefix)
	{
		if (tmpPrefix == null)
		{
			return file;
		}
		if (!file.exists())
		{
			return file;
		}
		final String fileName = file.getName();
		final File dir = file.getParentFile();
		if (fileName.length() >= tmpPrefix.length() && fileName.substring(0, tmpPrefix.length()).equalsIgnoreCase(tmpPrefix))
		{
			final File rFile = new File(dir, fileName.substring(tmpPrefix.length(), fileName.length()));
			try
			{
				FileUtils.deleteIfExists(rFile);
			}
			catch (final IOException e)
			{
				log.error("Can not overwrite existing file " + rFile, e);
				return file;
			}
			try
			{
			  FileUtils.move(file, rFile, StandardCopyOption.ATOMIC_MOVE);
			}
			catch (final IOException e)
			{
				log.error("Can not rename temporary file " + file.getAbsolutePath() + "  to the file " +
					rFile.getAbsolutePath() + " " + e.getMessage());
				return file;
			}
			return rFile;
		}
		else
		{
			return file;
		}
	}
	
	/**
	 * Creates the mapped time series descriptor needed by the legacy writers.
	 */
	@Deprecated
	private static TimeSeriesDescriptor createTimeSeriesDescriptor(final FewsTimeSeriesHeader source, 
		final ExternalId externalId,
		final UnitConversions unitConversions)
	{
		// Builds the descriptor from the external location and parameter ids. The output unit of a
		// matching unit converter replaces the source unit.
		final String parameterType = source.getParameterType().getName();
		String unit = source.getUnit();
		if (unitConversions != null)
		{
			final UnitConversion converter = unitConversions.getUnitConverter(unit);
			if (converter != null)
			{
				unit = converter.getOutputUnitType();
			}
		}				 

		return new TimeSeriesDescriptor(
			externalId.getLocationId(),
			externalId.getParameterId(), 
			parameterType, 
			unit, 
			source.getLocationName(),
			source.getTimeStep(), 
			source.getViewPeriod()
		);
	}

	/**
	 * A non-blank simple string is used as is. Otherwise the time-zero pattern is applied, and if
	 * it gives nothing, the current-time pattern. With none configured the result is null, which
	 * callers treat as an invalid addition.
	 */
	private static String getAdditionToFileName(final AdditionComplexType part,
		final long timeZero,
		final long currentTime,
		final TimeZone exportTimeZone)
	{
		String rString = part.getSimpleString();
		if (rString == null || rString.trim().length() < 1)
		{
			rString = getFormattedDateTime(timeZero, part.getTimeZeroFormattingString(), exportTimeZone);
			if (rString == null)
			{
				rString = getFormattedDateTime(currentTime, part.getCurrentTimeFormattingString(), exportTimeZone);
			}
		}

		return rString;
	}

	/**
	 * Returns null for a null or blank pattern. A new SimpleDateFormat is built per call in the
	 * export time zone. An invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
	 */
	private static String getFormattedDateTime(final long time,
		final String pattern,
		final TimeZone exportTimeZone)
	{
		String rString = null;
		if (pattern != null && !pattern.trim().isEmpty())
		{
			SimpleDateFormat dtfFormat = new SimpleDateFormat(pattern);
			dtfFormat.setTimeZone(exportTimeZone);
			rString = dtfFormat.format(new Date(time));
		}
		return rString;
	}

	/**
	 * TODO get rid of this legacy writer stuff
	 * @param fileType
	 * @param destinationFile
	 * @return a legacy TimeSeriesWriter
	 */
	@Deprecated
	private TimeSeriesWriter getWriter(final String fileType, final File destinationFile)
	{
		// Only BFG and TSD, case-insensitive, have legacy writers; the TSD writer also gets the
		// exported time zero. Any other type logs an error and returns null.
		TimeSeriesWriter writer = null;

		if (fileType.compareToIgnoreCase("BFG") == 0)
		{
			writer = new BfgTimeSeriesWriter(destinationFile);
		}
		else if (fileType.compareToIgnoreCase("TSD") == 0)
		{
			writer = new TsdTimeSeriesWriter(destinationFile, this.timeZeroExported);
		}
		else
		{
			log.error("File type '" + fileType + "' not supported !");
		}
		return writer;
	}
	
	/**
	 * The serializer factory is asked first. Then substring tests for NetCDF and alert types are
	 * checked in this order, so a type containing both netcdf and mapdphase never reaches the
	 * alert branch. Exact, case-insensitive names follow. Both "pi" and "pi 1.2" select PI version
	 * 1.2. An unknown type returns null.
	 */
	private Serializer<TimeSeriesContent> getSerializer(final String type, final boolean validate)
	{
		
		Serializer<TimeSeriesContent> serializer = TimeSeriesSerializerFactory.create(type);
		if (serializer != null) 
			return  serializer;			

		if (type.toLowerCase().contains("netcdf") && type.toLowerCase().contains("mapdphase"))
		{
			final NetcdfMapDPhaseSerializer mapdSerializer = new NetcdfMapDPhaseSerializer();
			mapdSerializer.setMetadata(this.metadata);
			serializer = mapdSerializer;
		}
		else if (type.toLowerCase().contains("netcdf-cf"))
		{
			serializer = new NetcdfTimeSeriesSerializer(type);
		}
		else if (type.toLowerCase().contains("netcdf-stf"))
		{
			serializer = new NetcdfTimeSeriesSerializer(type);
		}
		else if (type.toLowerCase().contains("netcdf-vertical-profile"))
		{
			serializer = new NetcdfTimeSeriesSerializer("NETCDF-VERTICAL_PROFILE");
		}
		else if (type.toLowerCase().contains("alert") && type.toLowerCase().contains("mapdphase"))
		{
			final AlertMapDPhaseSerializer alertSerializer = new AlertMapDPhaseSerializer();
			alertSerializer.setMetadata(this.metadata);
			serializer = alertSerializer;
		}
		else if (type.equalsIgnoreCase("fliwas"))
		{
			serializer = new FliwasTimeSeriesSerializer(this.timeZeroExported, validate);
		}
		else if (type.equalsIgnoreCase("pi"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_2);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.2"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_2);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.3"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_3);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.4"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_4);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.5"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_5);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.6"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_6);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.10"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_10);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.11"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_11);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.12"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_12);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.13"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_13);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.14"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_14);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.19"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_19);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi 1.23"))
		{
			final PiTimeSeriesSerializer piSerializer = new PiTimeSeriesSerializer();
			piSerializer.setVersion(PiVersion.VERSION_1_23);
			serializer = piSerializer;
		}
		else if (type.equalsIgnoreCase("pi_tables"))
		{
			serializer = new PiTableSerializer();
		}
		else if (type.equalsIgnoreCase("SHEF"))
		{
			serializer = new ShefTimeSeriesSerializer(this.timeZeroExported);
		}
		else if (type.equalsIgnoreCase("pi_ascii_map_stack"))
		{
			serializer = new PiMapStackSerializer(PiGridFileType.ASCII);
		}
		else if (type.equalsIgnoreCase("pi_usgs_map_stack"))
		{
			serializer = new PiMapStackSerializer(PiGridFileType.USGS);
		}
		else if (type.equalsIgnoreCase("pi_pcr_map_stack"))
		{
			serializer = new PiMapStackSerializer(PiGridFileType.PCRGRID);
		}
		return serializer;
	}

	/**
	 * Returns null without a metadata element. Otherwise it returns the header items of the block
	 * matching the type, netcdf or alert with mapdphase. Other types get an empty map.
	 */
	@Deprecated
	private static LinkedHashMap<String, String> getMetaData(final String type,
		final TimeSeriesExportMetadataComplexType castorMetadata)
	{
		if (castorMetadata == null)
		{
			return null;
		}
		final LinkedHashMap<String, String> metadata = new LinkedHashMap<>();
		if (type.toLowerCase().contains("netcdf") && type.toLowerCase().contains("mapdphase"))
		{
			if (castorMetadata.getNetcdfMapDPhase() != null)
			{
				readMetaData(metadata, castorMetadata.getNetcdfMapDPhase().enumerateAttribute());
			}
		}
		else if (type.toLowerCase().contains("alert") && type.toLowerCase().contains("mapdphase"))
		{
			if (castorMetadata.getAlertMapDPhase() != null)
			{
				readMetaData(metadata, castorMetadata.getAlertMapDPhase().enumerateAttribute());
			}
		}
		return metadata;
	}

	/**
	 * Copies header items in order. A repeated id keeps its first position and takes the last
	 * value, as LinkedHashMap does.
	 */
	@Deprecated
	private static void readMetaData(final LinkedHashMap<String, String> metadata, final Enumeration en)
	{
		while (en.hasMoreElements())
		{
			final HeaderItemComplexType header = (HeaderItemComplexType)en.nextElement();
			metadata.put(header.getId(), header.getValue());
		}
	}

	/**
	 * Reads, from a separate view at time zero, the sets of all series added by this task run's
	 * system activity, over any time period. The database-reading marker is set before the read
	 * and cleared in finally, so it is cleared even when reading throws.
	 */
	public TimeSeriesSets getAllTimeSeriesSets() throws DataStoreException
	{
		final TimeSeriesView view = this.dataStore.createTimeSeriesView(this.taskRunDescriptor, this.timeZero);
		view.setCalculatedStatistics(TimeSeriesInfoStatistics.DEFAULT);
		view.setOverrulingViewPeriod(Period.ANY_TIME);
		view.setOverruleViewPeriodAlways(true);
		view.setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
		this.dataStore.getRuns().getTimeSeriesBlobs().markDatabaseReading();
		try
		{
			return view.readInfos(
				new SystemActivityDescriptor[]{this.taskRunDescriptor.getSystemActivityDescriptor()}).getTimeSeriesSets();
		}
		finally
		{
			this.dataStore.getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
		}
	}
	
	/**
	 * Long.MIN_VALUE for no configured creation time or NONE; any other value gives the current
	 * wall-clock time.
	 */
	private static long getCreationTime(CreationTimeEnumStringType creationTime)
	{
		if (creationTime == null || creationTime == CreationTimeEnumStringType.NONE)
		{
			return Long.MIN_VALUE;
		}
		else
		{
			return System.currentTimeMillis();
		}
	}
}

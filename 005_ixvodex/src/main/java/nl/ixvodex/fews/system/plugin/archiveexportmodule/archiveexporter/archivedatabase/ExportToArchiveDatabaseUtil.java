/*
 * Loads an archive database plugin by reflection, wires it into the running environment, and
 * provides helpers for reading workflow-selected time series and handing them to an exporter. Each
 * of the three load methods follows the same steps. It reads the archive database settings from
 * the system config, picks a class loader, creates the plugin through a static factory method and
 * pushes the URL and credentials into it. It then returns one facet: the migrator, the time series
 * exporter or the reader. The migrator and exporter also receive properties, optional unit and
 * time converters, the latest config revision and a location and parameter lookup; the reader
 * receives only the connection settings.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.GeneralExportToArchiveDatabaseSection;
import nl.ixvodex.fews.castor.WorkflowTimeSeriesSelectionComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.configupload.ConfigRevisionSetsTable;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportArchiveWorkflowSettings;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.system.ArchiveDatabaseSettings;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabase;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseFewsEnvironmentSettings;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseRegionConfigInfoProvider;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesExporter;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.LocationInfo;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.OpenArchiveToArchiveDatabaseMigrator;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ParameterInfo;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.ArchiveExportException;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class ExportToArchiveDatabaseUtil {

    private static final Logger log = LogManager.getLogger();

    private ExportToArchiveDatabaseUtil() {
    }

    /**
     * For each group produced from the workflow selections, reads that group's headers through the
     * given view in one call and passes the resulting arrays to the consumer. A DataStoreException
     * while reading one group is logged and the loop goes on with the next group, so a bad group
     * does not stop the others. A RuntimeException thrown by the consumer is not caught: it leaves
     * forEach and skips all groups after it.
     */
    public static void writeToArchiveDatabaseWithWorkflowSelection(
            final TimeSeriesType[] timeSeriesTypes,
            final Consumer<TimeSeriesArrays<FewsTimeSeriesHeader>, RuntimeException> writeToArchiveConsumer,
            final ExportArchiveWorkflowSettings archiveWorkflowSettings,
            final TimeSeriesView timeSeriesView,
            final WorkflowTimeSeriesSelectionComplexType[] selections) throws Exception {
        ArchiveExportUtils.createGroupedTimeSeriesFromWorkfowSelection(timeSeriesTypes,
                                                                       archiveWorkflowSettings,
                                                                       selections)
                          .forEach((timeSeriesInfo, headers) -> {
                      try {
                          // Wrapping the group's headers in FewsTimeSeriesHeaders lets the view
                          // read the whole group at once, so the consumer gets one
                          // TimeSeriesArrays per group rather than one per series.
                          TimeSeriesArrays<FewsTimeSeriesHeader> fewsTimeSeriesHeaderTimeSeriesArrays = timeSeriesView.read(new FewsTimeSeriesHeaders(headers));
                          writeToArchiveConsumer.accept(fewsTimeSeriesHeaderTimeSeriesArrays);
                      } catch (final DataStoreException e) {
                          // The exception is logged first and a context message second, and then
                          // the lambda returns normally.
                          log.error(e);
                          log.error("An error occurred when trying to read time series for the archive export");
                      }
                  });
    }

    /**
     * Builds a class loader over the given plugin directory with the given parent, passing the
     * listed package prefixes to BinDirClassLoader along with it. An IOException is wrapped in an
     * ArchiveExportException that names the directory, so callers deal with a single exception
     * type for loading problems.
     */
    public static ClassLoader getClassLoader(final String pluginDirectory, final ClassLoader parentClassLoader)
            throws ArchiveExportException {
        try {
            return BinDirClassLoader.get(new File(pluginDirectory), null, parentClassLoader,
                                         "nl.ixvodex.netcdf",
                                         "nl.ixvodex.fews",
                                         "nl.ixvodex.archive",
                                         "org.apache.log4j",
                                         "org.apache.logging.log4j",
                                         "com.sun.jna",
                                         "nl.ixvodex.util");
        } catch (final IOException e) {
            throw new ArchiveExportException(String.format("IO error when trying to load plugin class from bin dir %s",
                                                           pluginDirectory), e);
        }
    }

    /**
     * Loads the named class through the given loader and looks up a public method with no
     * parameters under the factory method name. It invokes that method with a null receiver, so
     * the method must be static; its return value is the plugin instance. Any failure along the
     * way, such as a missing class, a missing method, an exception inside the factory or a failed
     * cast to ArchiveDatabase, is rethrown as an ArchiveExportException naming both the class and
     * the method.
     */
    private static ArchiveDatabase<FewsTimeSeriesHeader> loadPluginClass(
            final ClassLoader pluginClassLoader,
            final String pluginClass,
            final String factoryMethod) throws ArchiveExportException {
        try {
            final ArchiveDatabase<FewsTimeSeriesHeader> archiveDatabase =
                    (ArchiveDatabase<FewsTimeSeriesHeader>) pluginClassLoader.loadClass(pluginClass)
                                                                                     .getMethod(factoryMethod)
                                                                                     .invoke(null);
            return archiveDatabase;
        } catch (final Exception e) {
            throw new ArchiveExportException(String.format("An error was thrown when trying to load %s with method %s",
                                                           pluginClass,
                                                           factoryMethod), e);
        }
    }

    /**
     * Delegates with a null period, so no overruling view period is set.
     */
    public static TimeSeriesView createTimeSeriesView(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        return ExportToArchiveDatabaseUtil.createTimeSeriesView(dataStore, taskRunDescriptor, null);
    }

    /**
     * Creates a view on the run's region config at the run's time zero. The optional read period
     * becomes the overruling view period only when it is non-null, while the "overrule always"
     * flag is set in both cases.
     */
    public static TimeSeriesView createTimeSeriesView(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final Period readPeriod) throws DataStoreException {
        TimeSeriesView view = dataStore.createTimeSeriesView(taskRunDescriptor.getRunTime().getRegionConfig(),
                                                             taskRunDescriptor.getTime0());
        // Together these two flags move an invalid end time back to an earlier valid time and an
        // invalid start time forward to a later one, so the requested period is narrowed rather
        // than widened.
        view.setShiftInvalidEndTimeToEarlierValidTime(true);
        view.setShiftInvalidStartTimeToLaterValidTime(true);

        if (readPeriod != null)
        {
            view.setOverrulingViewPeriod(readPeriod);
        }
        view.setOverruleViewPeriodAlways(true);

        return view;
    }

    /**
     * Returns the migration facet of the plugin with both connection and environment settings
     * injected. The steps run in a fixed order: settings, class loader, plugin instance,
     * connection settings, facet, and then environment settings. The migrator is passed where
     * ArchiveDatabaseFewsEnvironmentSettings is expected, so it accepts the same properties,
     * converters, revision and region lookup as the exporter.
     */
    public static OpenArchiveToArchiveDatabaseMigrator loadMigrateArchivePlugin(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final GeneralExportToArchiveDatabaseSettings settings,
            final ClassLoader parentClassLoader) throws ArchiveExportException {
        final ArchiveDatabaseSettings archiveDatabaseSettings = dataStore.getConfig()
                                                                         .getSystemConfig()
                                                                         .getArchives()
                                                                         .getArchiveDatabaseSettings();

        // When pluginDirectory is not set, assume that the class is on the classpath and can be loaded directly
        final ClassLoader pluginClassLoader = archiveDatabaseSettings.pluginDirectory() == null ?
                settings.getClass().getClassLoader() :
                getClassLoader(archiveDatabaseSettings.pluginDirectory(), parentClassLoader);

        // Class name and factory method name both come from the system config, so which plugin is
        // used is decided there and not by the caller.
        final ArchiveDatabase<FewsTimeSeriesHeader> archiveDatabase =
                loadPluginClass(pluginClassLoader, archiveDatabaseSettings.pluginClass(), archiveDatabaseSettings.factoryMethod());

        insertConnectionSettings(archiveDatabaseSettings, archiveDatabase);

        final OpenArchiveToArchiveDatabaseMigrator openArchiveToArchiveDatabaseMigrator = archiveDatabase.getOpenArchiveToArchiveDatabaseMigrator();
        insertFewsEnvironmentSettingsIntoPlugin(dataStore, taskRunDescriptor, settings, openArchiveToArchiveDatabaseMigrator);
        return openArchiveToArchiveDatabaseMigrator;
    }

    /**
     * Copies the database URL and the user name and password from the system config into the
     * plugin instance, before any facet is taken from it by the callers.
     */
    private static void insertConnectionSettings(
            final ArchiveDatabaseSettings archiveDatabaseSettings,
            final ArchiveDatabase<FewsTimeSeriesHeader> archiveDatabase) {
        archiveDatabase.setArchiveDatabaseUrl(archiveDatabaseSettings.archiveDatabaseURL());
        archiveDatabase.setUserNamePassword(archiveDatabaseSettings.userName(),
                                            archiveDatabaseSettings.password());
    }

    /**
     * Applies the environment settings to a migrator or exporter facet in this order: properties,
     * then converters (only those configured), then the config revision, then the region lookup. A
     * failure to read the config revision is logged inside insertConfigRevision and does not stop
     * the remaining steps.
     */
    private static void insertFewsEnvironmentSettingsIntoPlugin(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final GeneralExportToArchiveDatabaseSettings settings,
            final ArchiveDatabaseFewsEnvironmentSettings archiveDatabaseFewsEnvironmentSettings) {
        archiveDatabaseFewsEnvironmentSettings.setProperties(settings.properties());
        insertUnitAndTimeConverter(taskRunDescriptor,
                                 settings.exportUnitConversionId(),
                                 settings.localTimeZone(),
                                 archiveDatabaseFewsEnvironmentSettings);
        insertConfigRevision(dataStore, archiveDatabaseFewsEnvironmentSettings);
        // The provider keeps a reference to the task run descriptor and looks locations and
        // parameters up in its region config only when the plugin asks, not when the provider is
        // created.
        archiveDatabaseFewsEnvironmentSettings.setRegionConfigInfoProvider(new ArchiveDatabaseRegionConfigInfoProvider() {
            @Override
            public LocationInfo getLocationInfo(String locationId) {
                final Location location = taskRunDescriptor.getRunTime()
                                                           .getRegionConfig()
                                                           .getLocations()
                                                           .get(locationId);
                // An unknown location id gives null rather than an exception, so the plugin has to
                // handle a missing location itself.
                if (location == null) return null;
                return new LocationInfo(locationId,
                                        location.getName(),
                                        location.getShortName());
            }
            @Override
            public ParameterInfo getParameterInfo(String parameterId) {
                final Parameter parameter = taskRunDescriptor.getRunTime().getRegionConfig()
                                                             .getParameters().get(parameterId);
                if (parameter == null) return null;
                // The unit reported for a parameter is taken from its parameter group, not from
                // the parameter.
                return new ParameterInfo(parameterId,
                                         parameter.getName(),
                                         parameter.getShortName(),
                                         parameter.getGroup().getUnit());
            }
        });
    }


    /**
     * Same steps as loadMigrateArchivePlugin, except that the time series exporter facet is taken
     * and receives the environment settings.
     */
    public static ArchiveDatabaseTimeSeriesExporter<FewsTimeSeriesHeader> loadTimeSeriesExporterPlugin(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final GeneralExportToArchiveDatabaseSettings settings,
            final ClassLoader parentClassLoader) throws ArchiveExportException {
        final ArchiveDatabaseSettings archiveDatabaseSettings = dataStore.getConfig()
                                                                         .getSystemConfig()
                                                                         .getArchives()
                                                                         .getArchiveDatabaseSettings();

        // When pluginDirectory is not set, assume that the class is on the classpath and can be loaded directly
        final ClassLoader pluginClassLoader = archiveDatabaseSettings.pluginDirectory() == null ?
                settings.getClass().getClassLoader() :
                getClassLoader(archiveDatabaseSettings.pluginDirectory(), parentClassLoader);

        final ArchiveDatabase<FewsTimeSeriesHeader> archiveDatabase =
                loadPluginClass(pluginClassLoader, archiveDatabaseSettings.pluginClass(), archiveDatabaseSettings.factoryMethod());

        insertConnectionSettings(archiveDatabaseSettings, archiveDatabase);

        final ArchiveDatabaseTimeSeriesExporter<FewsTimeSeriesHeader> timeSeriesExporter = archiveDatabase.getArchiveTimeSeriesExporter();
        insertFewsEnvironmentSettingsIntoPlugin(dataStore, taskRunDescriptor, settings, timeSeriesExporter);
        return timeSeriesExporter;
    }

    /**
     * Returns the reader facet with only the connection settings applied: no properties,
     * converters, config revision or region lookup are injected. Unlike the two other load
     * methods, it falls back to the given parent loader, not the settings object's loader, when no
     * plugin directory is configured.
     */
    public static ArchiveDatabaseTimeSeriesReader loadTimeSeriesReaderPlugin(
            final DataStore dataStore,
            final ClassLoader parentClassLoader) throws ArchiveExportException {
        final ArchiveDatabaseSettings archiveDatabaseSettings = dataStore.getConfig()
                                                                         .getSystemConfig()
                                                                         .getArchives()
                                                                         .getArchiveDatabaseSettings();

        // When pluginDirectory is not set, the parent class loader is used directly
        final ClassLoader pluginClassLoader = archiveDatabaseSettings.pluginDirectory() == null ?
                parentClassLoader :
                getClassLoader(archiveDatabaseSettings.pluginDirectory(), parentClassLoader);

        final ArchiveDatabase<FewsTimeSeriesHeader> archiveDatabase =
                loadPluginClass(pluginClassLoader, archiveDatabaseSettings.pluginClass(), archiveDatabaseSettings.factoryMethod());

        insertConnectionSettings(archiveDatabaseSettings, archiveDatabase);

        return archiveDatabase.getArchiveDataBaseTimeSeriesReader();
    }

    /**
     * Turns the parsed configuration section into immutable settings through the generated
     * builder. Each optional value is set only when present, so absent fields keep the builder's
     * defaults. TimeZone.getTimeZone returns GMT for an ID it does not recognise, so
     * "Europe/Amsterdam" gives that zone, while a misspelt name silently gives GMT.
     */
    static GeneralExportToArchiveDatabaseSettings createGeneralExportToArchiveDatabaseSettings(
            final GeneralExportToArchiveDatabaseSection castorSettings,
            final ConfigFile configFile) throws Exception {

        GeneralExportToArchiveDatabaseSettings.Builder settings = (GeneralExportToArchiveDatabaseSettings.Builder) GeneralExportToArchiveDatabaseSettings.clasz
                .newBuilder();

        if (castorSettings.getTimeZoneName() != null) {
            // Each setter's return value is assigned back to the builder variable, so the chain
            // keeps working whether the builder returns itself or a new instance.
            settings = settings.setLocalTimeZone(TimeZone.getTimeZone(castorSettings.getTimeZoneName()));
        }
        if (castorSettings.getExportUnitConversionsId() != null) {
            settings = settings.setExportUnitConversionId(castorSettings.getExportUnitConversionsId());
        }
        if (castorSettings.getOptions() != null) {
            // The option elements are converted into a properties object, which later reaches the
            // plugin through setProperties.
            settings = settings.setProperties(CastorUtils.createPropertiesFromCastor(castorSettings.getOptions()));
        }
        return settings.build();
    }

    /**
     * Reads the latest revision from the config revision sets table on the data store's data
     * source and hands its id to the plugin. Any exception on this path is logged and swallowed,
     * so the plugin is then left without a config revision while loading carries on.
     */
    public static void insertConfigRevision(
            final DataStore dataStore,
            final ArchiveDatabaseFewsEnvironmentSettings archiveDatabaseFewsEnvironmentSettings) {
        try {
            archiveDatabaseFewsEnvironmentSettings.setConfigRevision(new ConfigRevisionSetsTable(dataStore.getDataSource()).getLatestRevision()
                                                                                                                          .getRevisionId());
        } catch (final Exception e) {
            log.error(e);
            log.error("It was not possible to inject the config revision.");
        }
    }

    /**
     * Each converter is installed only when its input is configured. With a unit conversions id,
     * that set is looked up on the run time and wrapped in a unit converter. With a time zone, a
     * time converter for that zone is installed. When an input is null, the matching setter is not
     * called at all.
     */
    public static void insertUnitAndTimeConverter(
            final TaskRunDescriptor taskRunDescriptor,
            final String exportUnitConversionsId,
            final TimeZone localTimeZone,
            final ArchiveDatabaseFewsEnvironmentSettings archiveDatabaseFewsEnvironmentSettings) {
        if (exportUnitConversionsId != null) {
            UnitConversions exportUnitConversions = taskRunDescriptor.getRunTime().getUnitConversions(exportUnitConversionsId);
            archiveDatabaseFewsEnvironmentSettings.setUnitConverter(new ExportArchiveDatabaseUnitConverter(exportUnitConversions));
        }
        if (localTimeZone != null) {
            archiveDatabaseFewsEnvironmentSettings.setTimeConverter(new ExportArchiveDatabaseTimeConverter(localTimeZone));
        }
    }

}

/*
 * Immutable settings for the archive time series exporters, built from a castor workflow time
 * series configuration and the current task run. createFromCastor resolves every default and
 * derived value once: the file name prefix, the id map, the properties, the daily-or-monthly
 * choice, the observed export periods and the NetCDF metadata group. The getters only return these
 * values.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.castor.MetadataGroup;
import nl.ixvodex.fews.castor.NcMetaDataComplexType;
import nl.ixvodex.fews.castor.WorkflowTimeSeriesComplexType;
import nl.ixvodex.fews.castor.types.DataSetPeriodStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;

public final class TimeSeriesExporterConfig {

    /**
     * Null when unset, which lets each exporter use its own default prefix.
     */
    private final String fileNamePrefix;
    private final IdMap idMap;
    private final Properties properties;
    /**
     * The export periods the observed exporter loops over; createFromCastor fills them with daily
     * or month periods.
     */
    private final Period[] observedPeriods;
    private final String areaId;
    private final String sourceId;
    /**
     * Holds the workflow id of the task run, which the simulated exporter uses to build its
     * folder.
     */
    private final String prefix;
    private final MetadataGroup metadataGroup;
    private final boolean dailyExport;
    private final boolean includeComments;
    private final boolean includeFlags;
    private final boolean includeTimeSeriesProperties;
    private final boolean verifyExportedTimeSeries;

    /**
     * config2 is used only to resolve the configured relative period; everything else comes from
     * config and the task run.
     */
    public static TimeSeriesExporterConfig createFromCastor(TaskRunTime taskRunTime, WorkflowTimeSeriesComplexType config, ConfigFile config2) throws Exception {
        // A configured prefix is passed through FileUtils.getNameWithoutExt, while null stays
        // null.
        String fileNamePrefix = config.getFileNamePrefix() != null ? FileUtils.getNameWithoutExt(config.getFileNamePrefix()) : null;
        String areaId = config.getAreaId();
        String sourceId = config.getSourceId();
        // Stays Properties.NONE when the config has no properties element.
        Properties properties = Properties.NONE;
        if (config.getProperties() != null) {
            properties = CastorUtils.createPropertiesFromCastor(config.getProperties());
        }
        IdMap idMap = taskRunTime.getIdMap(config.getIdMapId());
        // Daily when no data set period is configured or it is DAY; any other value selects month
        // periods.
        boolean dailyExport = config.getDataSetPeriod() == null || config.getDataSetPeriod() == DataSetPeriodStringType.DAY;
        // The relative period is first read from the configuration and then resolved against the
        // task run before any periods are built.
        RelativePeriod archiveRelativePeriod = ArchiveExportUtils.getConfiguredRelativePeriod(config.getRelativePeriod(), config2);
        archiveRelativePeriod = ArchiveExportUtils.getRelativePeriod(taskRunTime.getTaskRunDescriptor(), archiveRelativePeriod);
        Period[] observedPeriods;
        if (dailyExport) {
            observedPeriods = ArchiveExportUtils.createDailyExportPeriod(taskRunTime.getTaskRunDescriptor(), archiveRelativePeriod);
        } else {
            // Month periods cover the absolute period that the relative period gives around the
            // run's time0.
            observedPeriods = ArchiveExportUtils.createMonthPeriods(archiveRelativePeriod.getPeriod(taskRunTime.getTaskRunDescriptor().getTime0()));
        }
        // Stays null without ncMetaData; the exporters pass it on to
        // NetcdfWriter.getExportMetadata.
        MetadataGroup metaDataGroup = null;
        NcMetaDataComplexType ccMetaData = config.getNcMetaData();
        if (ccMetaData != null) {
            metaDataGroup = ccMetaData.getMetadataGroup();
        }

        // The argument order follows the private constructor, with the workflow id in the prefix
        // slot.
        return new TimeSeriesExporterConfig(
                fileNamePrefix,
                idMap,
                properties,
                areaId,
                sourceId,
                taskRunTime.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId(),
                observedPeriods,
                metaDataGroup,
                dailyExport,
                config.getIncludeComments(),
                config.getIncludeFlags(),
                config.getIncludeTimeSeriesProperties(),
                config.getVerifyExportedTimeSeries()
        );
    }

    private TimeSeriesExporterConfig(String fileNamePrefix, IdMap idMap, Properties properties, String areaId, String sourceId, String prefix, Period[] observedPeriods,
                                     MetadataGroup metadataGroup, boolean dailyExport, boolean includeComments, boolean includeFlags, boolean includeTimeSeriesProperties, boolean verifyExportedTimeSeries) {
        this.fileNamePrefix = fileNamePrefix;
        this.idMap = idMap;
        this.properties = properties;
        this.observedPeriods = observedPeriods;
        this.areaId = areaId;
        this.sourceId = sourceId;
        this.prefix = prefix;
        this.metadataGroup = metadataGroup;
        this.dailyExport = dailyExport;
        this.includeComments = includeComments;
        this.includeFlags = includeFlags;
        this.includeTimeSeriesProperties = includeTimeSeriesProperties;
        this.verifyExportedTimeSeries = verifyExportedTimeSeries;
    }

    public String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getAreaId() {
        return areaId;
    }

    public IdMap getIdMap() {
        return idMap;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getPrefix() {
        return prefix;
    }

    public Period[] getObservedPeriod() {
        return observedPeriods;
    }

    public boolean isDailyExport() {
        return dailyExport;
    }

    public MetadataGroup getMetadataGroup() {
        return metadataGroup;
    }

    public boolean isIncludeComments() {
        return includeComments;
    }

    public boolean isIncludeFlags() {
        return includeFlags;
    }

    public boolean isIncludeTimeSeriesProperties() {
        return includeTimeSeriesProperties;
    }

    public boolean isVerifyExportedTimeSeries() {
        return verifyExportedTimeSeries;
    }
}

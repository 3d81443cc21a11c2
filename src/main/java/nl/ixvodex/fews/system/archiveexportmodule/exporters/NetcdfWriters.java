/*
 * Holds the NetCDF writers built from the export activities in a configuration and passes each
 * write or clear call on to every writer, in the order they were added. Instances come only from
 * three static factory overloads, one each for forecast, external forecast and observed export
 * activity types. A factory builds one writer per activity and skips any activity whose writer
 * comes back null or fails to build, so the collection may end up smaller than the configuration
 * or empty. After writing, callers can merge the per-file exported headers of all writers or ask
 * whether any writer exported something.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.archive.util.metadata.observed.MetaDataWriter;
import nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivitiesComplexType;
import nl.ixvodex.fews.castor.NetcdfForecastExportActivitiesComplexType;
import nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The private constructor and private adder mean the writer list is filled only by the factories
 * and is not changed from outside afterwards.
 */
public final class NetcdfWriters {
    private static final Logger log = LogManager.getLogger();

    /**
     * Writers in the order their activities appear in the configuration; every delegating method
     * walks them in this order.
     */
    private final ArrayList<NetcdfWriter> list = new ArrayList<NetcdfWriter>();

    private NetcdfWriters() {
    }

    private void addWriter(final NetcdfWriter writer) {
        this.list.add(writer);
    }

    /**
     * The exported headers are used for verification the exported data.
     *
     * @return map of exported timeseries per exported file FILE{@link File}
     */
    Map<File, Set<FewsTimeSeriesHeader>> getExportedHeaders() {
        // A new map is built on each call, but it holds the writers' own set references rather
        // than copies of the sets.
        Map<File, Set<FewsTimeSeriesHeader>> headers = new HashMap<File, Set<FewsTimeSeriesHeader>>();
        for (NetcdfWriter writer : this.list) {
            // If two writers report the same file, the set from the later writer in the list
            // replaces the earlier one, so the result holds one set per file.
            headers.putAll(writer.exportedHeaders);
        }
        return headers;
    }

    /**
     * Returns true as soon as at least one writer has a non-empty header map; with no writers, or
     * with only writers that exported nothing, the count stays 0 and the result is false.
     */
    boolean isAnySeriesExported() {
        int count = 0;
        for (NetcdfWriter writer : this.list) {
            if(writer.exportedHeaders.isEmpty()){
                continue;
            }
            count++;
        }
        return count != 0;
    }

    /**
     * Calls clear on every writer in list order so the collection can be reused for another
     * export.
     */
    public void clear() {
        for (int i = 0; i < list.size(); i++) {
            NetcdfWriter writer = list.get(i);
            writer.clear();
        }
    }

    public void writeObserved(final TimeSeriesView baseView, final GeneralArchiveSettings generalSettings, MetaDataWriter metaDataWriter, final File baseLogDir, final Period period, final boolean amalgamate) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            NetcdfWriter writer = list.get(i);
            // The observed path always passes null as the last argument, so no value for that
            // parameter is supplied through this collection.
            writer.writeObserved(baseView, generalSettings, metaDataWriter, baseLogDir, period, amalgamate, null);
        }
    }

    public void writeForecasts(final TimeSeriesView baseView, final GeneralForecastSettings generalSettings, final NetcdfContentCollector netcdfContentCollector, final File baseLogDir, final Set<TaskRunDescriptor> linkedRuns) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            NetcdfWriter writer = list.get(i);
            // All writers receive the same view, settings, content collector and linked runs; any
            // exception from a writer stops the loop and reaches the caller, so later writers are
            // not run.
            writer.writeForecast(baseView, generalSettings, netcdfContentCollector, baseLogDir, linkedRuns);
        }
    }

    public void writeExternalForecasts(TimeSeriesView baseView, GeneralArchiveSettings generalSettings, Period amalgamatedPeriod) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            NetcdfWriter writer = list.get(i);
            // As with the other write methods, an exception from one writer is not caught here and
            // ends the loop.
            writer.writeExternalForecasts(baseView, generalSettings, amalgamatedPeriod);
        }
    }

    public static NetcdfWriters createFromCastor(final ArchiveTimeSeriesType archiveForecastTimeSeries, final TimeSeriesType[] timeSeriesImportConfigs, final NetcdfForecastExportActivitiesComplexType netcdfExportActivities, final RegionConfig regionConfig, final TaskRunDescriptor time0FromTaskRun, final ModuleInstanceDescriptor moduleInstanceDescriptor, ThresholdGroup[] thresholdGroups, final String occasion, boolean verifyExportedFiles) {
        final NetcdfWriters writers = new NetcdfWriters();
        // A missing forecast activity block yields an empty collection, whose write methods then
        // do nothing and whose isAnySeriesExported returns false.
        if (netcdfExportActivities == null) {
            return writers;
        }

        for (int i = 0; i < netcdfExportActivities.getNetcdfExportActivityCount(); i++) {
            try {
                // This overload is the only one that passes the occasion string on to each writer.
                final NetcdfWriter writer = NetcdfWriter.createFromCastor(timeSeriesImportConfigs, netcdfExportActivities.getNetcdfExportActivity(i), regionConfig, time0FromTaskRun, moduleInstanceDescriptor, thresholdGroups, archiveForecastTimeSeries, occasion, verifyExportedFiles);
                if (writer != null) {
                    writers.addWriter(writer);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return writers;
    }


    public static NetcdfWriters createFromCastor(final ArchiveTimeSeriesType archiveForecastTimeSeries, final TimeSeriesType[] timeSeriesImportConfigs, final NetcdfExternalForecastExportActivitiesComplexType externalForecasts, final RegionConfig regionConfig, final TaskRunDescriptor time0FromTaskRun, final ModuleInstanceDescriptor moduleInstanceDescriptor, ThresholdGroup[] thresholdGroups, boolean verifyExportedFiles) {
        final NetcdfWriters writers = new NetcdfWriters();

        // This overload and the observed one read the activity count directly from their argument,
        // with no null check before the loop.
        for (int i = 0; i < externalForecasts.getNetcdfExportActivityCount(); i++) {
            try {
                final NetcdfWriter writer = NetcdfWriter.createFromCastor(timeSeriesImportConfigs, externalForecasts.getNetcdfExportActivity(i), regionConfig, time0FromTaskRun, moduleInstanceDescriptor, thresholdGroups, archiveForecastTimeSeries, verifyExportedFiles);
                if (writer != null) {
                    writers.addWriter(writer);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return writers;
    }

    /**
     * The observed overload takes a ThresholdGroups object where the other two overloads take an
     * array of ThresholdGroup.
     */
    public static NetcdfWriters createFromCastor(final ArchiveTimeSeriesType archiveForecastTimeSeries, final TimeSeriesType[] timeSeriesImportConfigs, final NetcdfObservedExportActivitiesComplexType netcdfExportActivities, final RegionConfig regionConfig, final TaskRunDescriptor time0FromTaskRun, final ModuleInstanceDescriptor moduleInstanceDescriptor, ThresholdGroups thresholdGroups, boolean verifyExportedFiles) {
        final NetcdfWriters writers = new NetcdfWriters();

        for (int i = 0; i < netcdfExportActivities.getNetcdfExportActivityCount(); i++) {
            try {
                // Null writers are left out, as in the other factories, so later calls never see
                // null entries in the list.
                final NetcdfWriter writer = NetcdfWriter.createFromCastor(timeSeriesImportConfigs, netcdfExportActivities.getNetcdfExportActivity(i), regionConfig, time0FromTaskRun, moduleInstanceDescriptor, thresholdGroups, archiveForecastTimeSeries, verifyExportedFiles);
                if (writer != null) {
                    writers.addWriter(writer);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return writers;
    }

}

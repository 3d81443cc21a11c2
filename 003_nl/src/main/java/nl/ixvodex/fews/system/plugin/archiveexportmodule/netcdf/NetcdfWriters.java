/*
 * Holds NetcdfWriter instances built from configured NetCDF export activities, and passes each
 * write call on to every writer in the order they were added. Each of the three createFromCastor
 * factories handles one kind of activity (forecast, external forecast, observed) and builds one
 * writer per activity. A writer that fails to build is logged and left out, so the other
 * activities still export. Write methods let exceptions through, so a writer that throws stops the
 * writers after it from running for that call.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.netcdf;

import java.io.File;
import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.netcdf.MetaDataWriter;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivitiesComplexType;
import nl.ixvodex.fews.castor.NetcdfForecastExportActivitiesComplexType;
import nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.general.GeneralArchiveSettings;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.general.GeneralForecastSettings;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

public class NetcdfWriters
{
    private final static Logger log = Logger.getLogger(NetcdfWriters.class.getName());

    /**
     * Writers in the same order as the activities they were built from; only the factories below
     * add to it.
     */
    private ArrayList<NetcdfWriter> list = new ArrayList<NetcdfWriter>();

    /**
     * Instances come only from the createFromCastor factories, so the list is always filled from
     * configuration.
     */
    private NetcdfWriters()
    {
    }

    private void addWriter(NetcdfWriter netcdfWriter) {
        list.add(netcdfWriter);
    }

    /**
     * Passes the same view, settings, collector and folder to each writer in turn; the first
     * exception stops the loop.
     */
    public void writeForecasts(TimeSeriesView timeSeriesView, GeneralForecastSettings generalArchiveSettings, NetcdfContentCollector metaDataWriter, File archiveFolder) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).writeForecast(timeSeriesView,generalArchiveSettings,metaDataWriter,archiveFolder);
        }
    }

    /**
     * Same fan-out as writeForecasts, also passing the start time and daily-export flag to each
     * writer unchanged.
     */
    public void writeObserved(TimeSeriesView timeSeriesView, GeneralArchiveSettings generalArchiveSettings,  MetaDataWriter metaDataWriter, File archiveFolder, long startTime, boolean dailyExport) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).writeObserved(timeSeriesView,generalArchiveSettings,metaDataWriter,archiveFolder, startTime, dailyExport);
        }
    }
    
    /**
     * A null activities element gives a writer set with no writers, so later write calls do
     * nothing.
     */
    public static NetcdfWriters createFromCastor(ArchiveTimeSeriesType archiveTimeSeriesType, TimeSeriesType[] timeSeriesType, NetcdfForecastExportActivitiesComplexType complexType, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, ThresholdGroup[] thresholdGroups, String areaId) {
        NetcdfWriters netcdfWriters = new NetcdfWriters();

        if (complexType == null) {
            return netcdfWriters;
        }

        for (int i = 0; i < complexType.getNetcdfExportActivityCount(); i++) {
            // Errors are caught per activity, so one bad activity does not stop the remaining ones
            // from being built.
            try {
                NetcdfWriter netcdfWriter = NetcdfWriter.createFromCastor(timeSeriesType, complexType.getNetcdfExportActivity(i), regionConfig, taskRunDescriptor, moduleInstanceDescriptor, thresholdGroups, archiveTimeSeriesType,areaId);
                netcdfWriters.addWriter(netcdfWriter);
            } catch (Exception e) {
                // The failed activity is logged with its stack trace and simply has no writer in
                // the result.
                log.error(e.getMessage(), e);
            }
        }
        return netcdfWriters;
    }

    /**
     * Builds writers for external forecast activities; unlike the forecast variant it takes no
     * area id.
     */
    public static NetcdfWriters createFromCastor(ArchiveTimeSeriesType archiveTimeSeriesType, TimeSeriesType[] timeSeriesType, NetcdfExternalForecastExportActivitiesComplexType complexType, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, ThresholdGroup[] thresholdGroups) {
        NetcdfWriters netcdfWriters  = new NetcdfWriters();
        for (int i = 0; i < complexType.getNetcdfExportActivityCount(); i++) {
            try {
                NetcdfWriter netcdfWriter = NetcdfWriter.createFromCastor(timeSeriesType, complexType.getNetcdfExportActivity(i), regionConfig, taskRunDescriptor, moduleInstanceDescriptor, thresholdGroups, archiveTimeSeriesType);
                netcdfWriters.addWriter(netcdfWriter);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return netcdfWriters;
    }

    /**
     * Observed activities take a ThresholdGroups object rather than a ThresholdGroup array.
     */
    public static NetcdfWriters createFromCastor(ArchiveTimeSeriesType archiveTimeSeriesType, TimeSeriesType[] timeSeriesType, NetcdfObservedExportActivitiesComplexType complexType, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, ThresholdGroups thresholdGroups) {
        NetcdfWriters netcdfWriters = new NetcdfWriters();
        for (int i = 0; i < complexType.getNetcdfExportActivityCount(); i++) {
            try {
                NetcdfWriter netcdfWriter = NetcdfWriter.createFromCastor(timeSeriesType, complexType.getNetcdfExportActivity(i), regionConfig, taskRunDescriptor, moduleInstanceDescriptor, thresholdGroups, archiveTimeSeriesType);
                netcdfWriters.addWriter(netcdfWriter);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return netcdfWriters;
    }

    /**
     * Each writer gets the same period; an exception from one writer stops the rest.
     */
    public void writeExternalForecasts(TimeSeriesView timeSeriesView, GeneralArchiveSettings generalArchiveSettings, Period period) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).writeExternalForecasts(timeSeriesView, generalArchiveSettings, period);
        }
    }
}

package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import nl.ixvodex.netcdf.NetcdfGridTimeSeriesSerializer;

public class NetcdfWriter {
import nl.ixvodex.netcdf.NetcdfGridTimeSeriesSerializer;
    /**
     * Adds the task runs of the read series to the caller's taskRunDescriptors and records their
     * what-if scenario names in the export metadata before writing. When every array is empty,
     * nothing is written and the set is not touched.
     */
    public void writeForecast(
            TimeSeriesView timeSeriesView,
            GeneralForecastSettings exportSettings,
            NetcdfContentCollector netcdfContentCollector,
            File exportFolder,
            Set<TaskRunDescriptor> taskRunDescriptors) throws Exception{

        TimeSeriesArrays ta = timeSeriesView.read(timeSeriesSets);

        // remove the empty arrays, if all arrays are empty, we do not write a file.
        ta = ArchiveUtil.filterEmptyArrays(ta);
        if (ta == null)
            return;

        Set<WhatIfScenarioDescriptor> whatIfScenarios = new HashSet<WhatIfScenarioDescriptor>();
        for (int i = 0; i < ta.size(); i++) {
            FewsTimeSeriesHeader tsHeader = (FewsTimeSeriesHeader)ta.get(i).getHeader();
            // Series without a task run (NONE) add nothing, and task runs without a what-if
            // scenario add no name.
            if (tsHeader.getTaskRunDescriptor() != TaskRunDescriptor.NONE) {
                taskRunDescriptors.add(tsHeader.getTaskRunDescriptor());
                if (tsHeader.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE)
                    whatIfScenarios.add(tsHeader.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor());
            }
        }
        StringBuilder sb = new StringBuilder();
        // Names are joined with commas, e.g. "A,B" for two scenarios. The order follows HashSet
        // iteration and is not fixed.
        whatIfScenarios.forEach(descriptor -> {
            if (!sb.toString().isEmpty())
                sb.append(",");
            sb.append(descriptor.getName());
        });
        if (!sb.toString().isEmpty())
            metadata.addStringAttribute("What-if scenario", sb.toString());

        createExportFolders(exportFolder);
        write(
            timeSeriesView,
            exportSettings.getIdMap(),
            netcdfContentCollector,
            exportFolder,
            ta,
            Long.MIN_VALUE,
            sourceId);
    }
        } else if (exportAsGrid) {
            return new NetcdfGridTimeSeriesSerializer();
    /**
     * For each selected external forecast time, reads the series and writes them into that
     * forecast's own folder. It then rewrites and verifies metaData.xml there.
     */
    void writeExternalForecasts(
            TimeSeriesView timeSeriesView,
            GeneralArchiveSettings exportSettings,
            Period exportPeriod) throws Exception {

        long [] externalForecasts;

        Period searchPeriods = exportPeriod;

        // Create a list of externalForecasts that we should export
        if (timeSeriesSets.getTimeStep() == null) {
            throw new Exception("All timeseries which are to be archived in the netcdf-file should have the same timestep");
        }
        // With a period, every forecast time in it is exported. Without one, only the last
        // forecast that is neither what-if nor modifier is exported, and none when that time is
        // Long.MIN_VALUE.
        if (searchPeriods != null) {
                // Get the list of available external forecasts for the requested period
                timeSeriesView.setMissingExternalForecastVisible(false);
                // Integer.MAX_VALUE puts no limit on the forecasts found per search period.
                timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
                timeSeriesView.setForecastSearchPeriods(searchPeriods);
                // Clears selected times, such as the last one the loop below set in an earlier
                // call, so they cannot restrict the search.
                timeSeriesView.setSelectedExternalForecastTimes(null);
                externalForecasts = timeSeriesView.getForecastTimes(timeSeriesSets);
        } else if (timeSeriesView.getLastNonWhatIfNonModifierExternalForecastTime(timeSeriesSets) == Long.MIN_VALUE)
            externalForecasts = Clasz.longs.emptyArray();
        else {
            // only the last external forecast is exported.
            externalForecasts = new long[1];
            externalForecasts[0] = timeSeriesView.getLastNonWhatIfNonModifierExternalForecastTime(timeSeriesSets);
        }

        for (long externalForecastTime : externalForecasts) {
            // One forecast time per read, so each written file holds a single external forecast.
            timeSeriesView.setSelectedExternalForecastTimes(new long[] {externalForecastTime});
            TimeSeriesArrays ta = timeSeriesView.read(timeSeriesSets);
            File externalForecastFolder =
                    ArchiveUtil.getExternalForecastExportFolder(
                            exportSettings.getArchiveFolder(),
                            catchmentId,
                            sourceId,
                            externalForecastTime);

            // Empty results are skipped before any folder is created.
            ta = ArchiveUtil.filterEmptyArrays(ta);
            if (ta == null)
                continue;

            // Unlike createExportFolders, a folder that cannot be created only logs and moves on
            // to the next forecast.
            if (!externalForecastFolder.exists() && !externalForecastFolder.mkdirs()) {
                log.error("Could not create directory " + externalForecastFolder);
                continue;
            }
            File metaDataFile = new File(externalForecastFolder, "metaData.xml");

            // The writer starts with the entries already in metaData.xml and is passed to write()
            // as the collector. The rewritten file therefore keeps earlier netcdf entries and adds
            // the new one.
            ExternalForecastMetaDataWriter metaDataWriter =
                    getExternalForecastMetaDataWriter(metaDataFile);
            write(
                    timeSeriesView,
                    exportSettings.getIdMap(),
                    metaDataWriter,
                    externalForecastFolder,
                    ta,
                    externalForecastTime,
                    sourceId);

            // metaData.xml is only written and verified when this call returns true.
            if (ArchiveExportUtils.removeEmptyExportFolder(externalForecastFolder)) {
                metaDataWriter.write(metaDataFile);

                ExternalForecastMetaData externalForecastMetaData =
                        ExternalForecastMetaDataReader.readMetaData(metaDataFile);

                ArchiveExportUtils.verifyMetaDataFile(externalForecastFolder, null, externalForecastMetaData);
            }

        }
    }

    /**
     * Returns an empty writer when no metaData.xml exists yet; otherwise it returns one holding
     * every netcdf entry of the existing file.
     */
    private static ExternalForecastMetaDataWriter getExternalForecastMetaDataWriter(File metaDataFile)
            throws IOException {
        ExternalForecastMetaDataWriter externalForecastMetaDataWriter = new ExternalForecastMetaDataWriter();

        if (metaDataFile.exists()) {
            ExternalForecastMetaData externalForecastMetaData =
                    ExternalForecastMetaDataReader.readMetaData(metaDataFile);

            int nrNetcdfFiles = externalForecastMetaData.netcdfFileCount();
            for (int i = 0; i < nrNetcdfFiles; i++) {
                externalForecastMetaDataWriter.addNetcdfContent(externalForecastMetaData.getNetcdf(i));
            }

        }
        return externalForecastMetaDataWriter;
    }
}

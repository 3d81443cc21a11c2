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
}

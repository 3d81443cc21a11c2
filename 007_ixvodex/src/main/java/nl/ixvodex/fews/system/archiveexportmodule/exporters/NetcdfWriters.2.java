package nl.ixvodex.fews.system.archiveexportmodule.exporters;

public final class NetcdfWriters {
    public void writeForecasts(final TimeSeriesView baseView, final GeneralForecastSettings generalSettings, final NetcdfContentCollector netcdfContentCollector, final File baseLogDir, final Set<TaskRunDescriptor> linkedRuns) throws Exception {
        // Writers run in creation order. An exception from one writer stops the ones after it.
        for (int i = 0; i < list.size(); i++) {
            NetcdfWriter writer = list.get(i);
            writer.writeForecast(baseView, generalSettings, netcdfContentCollector, baseLogDir, linkedRuns);
        }
    }
}

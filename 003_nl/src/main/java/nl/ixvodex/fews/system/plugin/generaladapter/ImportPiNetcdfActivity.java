/*
 * Imports grid time series from a netCDF file into the time series sets built from the import
 * configuration. The constructor reads the placeholder flag and file name, and builds the sets
 * with the region configuration, config file and workflow time zone. run makes a content handler
 * for those sets and casts it to an import handler to get the wanted headers and period. It passes
 * those to the grid parser before parsing the resolved import file, and wraps any failure in a
 * GeneralAdapterException.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.plugin.dataImport.NetcdfTimeSeriesGridParser;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Import Activity to deal with Netcdf input files.
 */
public class ImportPiNetcdfActivity extends ImportActivity implements TimeSeriesSetsProvider {
    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportPlaceholder;
    private final String importFileName;

    public ImportPiNetcdfActivity(final ImportTimeSeriesActivityComplexType activityConfig,
                                  final GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        exportPlaceholder = activityConfig.getExportPlaceholderFile();
        importFileName = activityConfig.getImportFile();
        final GeneralAdapter ga = getGeneralAdapter();
        timeSeriesSets = TimeSeriesSets.createForImportFromCastor(activityConfig.getTimeSeriesSets().getTimeSeriesSet(),
                ga.getRegionConfig(),
                ga.getConfigFile(),
                ga.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeStepTimeZone());
    }

    @Override
    public void run() throws Exception {
        // The casts below assume the adapter returns a TimeSeriesImportContentHandler; a failed
        // cast is caught and wrapped like any other error.
        final TimeSeriesContentHandler contentHandler = getGeneralAdapter().createTimeSeriesContentHandler(timeSeriesSets);
        final NetcdfTimeSeriesGridParser parser = new NetcdfTimeSeriesGridParser();
        try {
            // Headers and period must be set before parse, because parse is the last call made on
            // the parser.
            parser.setTimeSeriesHeaders(((TimeSeriesImportContentHandler) contentHandler).getWantedHeaders());
            parser.setPeriod(((TimeSeriesImportContentHandler) contentHandler).getWantedPeriod());
            parser.parse(getImportFile(), contentHandler);
        } catch (Exception e) {
            // Keeps the original message and cause, so callers see one exception type for import
            // failures.
            throw new GeneralAdapterException(e.getMessage(), e);
        }
    }

    @Override
    public File getImportFile() {
        // Resolved on each call rather than cached; the same raw name drives the ensemble-loop
        // check.
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    @Override
    public FileType getImportFileType() {
        return FileType.NETCDF;
    }

    @Override
    public boolean getExportPlaceholder() {
        return exportPlaceholder;
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // True only when the adapter finds an ensemble member index tag in the raw import file
        // name.
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    @Override
    public String toString() {
        final List<Object> res = new ArrayList<Object>(4);
        res.add("ImportNetcdfActivity:");
        res.add(getImportFile());
        res.add(super.toString());
        return TextUtils.join(res, ' ');
    }

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }
}

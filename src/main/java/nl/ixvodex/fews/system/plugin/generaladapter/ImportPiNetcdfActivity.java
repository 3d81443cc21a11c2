/*
 * Imports a PI NetCDF grid file into the configured time series sets. The constructor builds the
 * sets for import from the configuration, the region configuration, the adapter's config file and
 * the workflow's time-step time zone. run() asks the adapter for a content handler bound to those
 * sets and passes the handler's wanted headers to the NetCDF grid parser. It then parses the
 * resolved import file into that handler. Any failure during this setup or parsing is rethrown as
 * a GeneralAdapterException carrying the original message and cause.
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
 * Import a PI NetCDF file
 */
public class ImportPiNetcdfActivity extends ImportActivity implements TimeSeriesSetsProvider {

    private final TimeSeriesSets timeSeriesSets;
    private final String importFileName;

    public ImportPiNetcdfActivity(ImportTimeSeriesActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.importFileName = activityConfig.getImportFile();

        GeneralAdapter ga = getGeneralAdapter();
        this.timeSeriesSets = TimeSeriesSets.createForImportFromCastor(activityConfig.getTimeSeriesSets().getTimeSeriesSet(),
            ga.getRegionConfig(), ga.getConfigFile(), ga.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
    }


    public void run() throws Exception {
        TimeSeriesContentHandler contentHandler = getGeneralAdapter().createTimeSeriesContentHandler(timeSeriesSets);
        final NetcdfTimeSeriesGridParser parser = new NetcdfTimeSeriesGridParser();
        try {
            // The handler must be a TimeSeriesImportContentHandler; any other type fails this
            // cast, and that failure is wrapped like the others below.
            parser.setTimeSeriesHeaders(((TimeSeriesImportContentHandler) contentHandler).getWantedHeaders());
            parser.parse(getImportFile(), contentHandler);
        } catch (Exception e) {
            // The original message is kept, so the activity reports the underlying error text.
            throw new GeneralAdapterException(e.getMessage(), e);
        }
    }

    public File getImportFile() {
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    public FileType getImportFileType() {
        return FileType.NETCDF;
    }

    /**
     * True when the raw import file name contains the ensemble member index tag.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    @Override
    public String toString() {
        List<Object> res = new ArrayList<>(4);
        res.add("ImportNetcdfActivity:");
        res.add(getImportFile());
        res.add(super.toString());
        return TextUtils.join(res.toArray(), ' ');
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }
}

/*
 * Imports a PI map stack file into the time series sets configured for the activity. The
 * constructor builds those sets for import from the activity configuration, the region
 * configuration, the adapter's config file and the workflow's time-step time zone. run() resolves
 * the import file and fails early when it does not exist. It then parses the file with a PI map
 * stack parser that feeds a content handler the adapter creates for those sets.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.pi.PiMapStackParser;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class ImportMapStacksActivity extends ImportActivity implements TimeSeriesSetsProvider {
    private final TimeSeriesSets timeSeriesSets;
    private final String importFileName;

    public ImportMapStacksActivity(ImportTimeSeriesActivityComplexType activityConfig, GeneralAdapter generalAdapter)
        throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        // Kept unresolved; each call to getImportFile resolves it again through the adapter, and
        // the ensemble-member check reads this raw name.
        this.importFileName = activityConfig.getImportFile();
        TimeSeriesSetComplexType[] timeSeriesSetsCastor = activityConfig.getTimeSeriesSets().getTimeSeriesSet();

        this.timeSeriesSets = TimeSeriesSets.createForImportFromCastor(
            timeSeriesSetsCastor, generalAdapter.getRegionConfig(), generalAdapter.getConfigFile(),
            generalAdapter.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone()
        );
    }

    public void run() throws Exception {
        File importFile = getImportFile();
        if (!importFile.exists())
            throw new GeneralAdapterException("GA.Import.MapStacks: Import file does not exist: " + importFile);

        TimeSeriesContentHandler contentHandler = getGeneralAdapter().createTimeSeriesContentHandler(timeSeriesSets);
        // Parsing returns nothing; the imported data reaches the adapter only through the content
        // handler passed here.
        FileUtils.parse(importFile, (Parser) new PiMapStackParser(), contentHandler);
    }

    public File getImportFile() {
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    public FileType getImportFileType() {
        return FileType.MAP_STACK;
    }

    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Joins the label, the resolved import file and the activity description with single spaces.
     */
    public String toString() {
        List<Object> res = new ArrayList<Object>(3);
        res.add("ImportMapStackActivity:");
        res.add(getImportFile());
        res.add(super.toString());
        return TextUtils.join(res.toArray(), ' ');
    }
}

/*
 * Imports a PI longitudinal-profiles file and stores its series in the adapter's active time
 * series view. run() reads the file with a PI profiles reader that uses the adapter's time zone as
 * its default. A header factory built from the configured sets then maps each series header to
 * FEWS headers. For each mapped series, ensureProfileGeometry reshapes every profile onto the
 * branch geometry of the mapped location. The series can then have the location height subtracted,
 * and is cloned with its FEWS header. The collected series are shifted from external to internal
 * time and written in one call.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.pi.PiProfilesReader;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class ImportProfilesActivity extends ImportActivity implements TimeSeriesSetsProvider {

    private static final Logger log = Logger.getLogger(ImportProfilesActivity.class);

    private final TimeSeriesSets timeSeriesSets;
    private final String importFileName;

    public ImportProfilesActivity(ImportTimeSeriesActivityComplexType activityConfig, GeneralAdapter generalAdapter)
        throws Exception {
        super(activityConfig.getDescription(), generalAdapter);
        this.importFileName = activityConfig.getImportFile();
        TimeSeriesSetComplexType[] castorTimeSeriesSets = activityConfig.getTimeSeriesSets().getTimeSeriesSet();

        GeneralAdapter ga = getGeneralAdapter();
        this.timeSeriesSets = TimeSeriesSets.createForImportFromCastor(castorTimeSeriesSets,
            ga.getRegionConfig(), ga.getConfigFile(), ga.getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone()
        );
    }

    public void run() throws Exception {
        File importFile = getImportFile();
        if (!importFile.exists())
            throw new GeneralAdapterException("GA.Import.Profiles: Import file does not exist: " + importFile);

        PiProfilesReader piProfilesReader = new PiProfilesReader(importFile);
        GeneralAdapter ga = getGeneralAdapter();
        // The adapter's time zone becomes the reader's default zone when parsing times from the
        // file.
        piProfilesReader.setDefaultTimeZone(ga.getTimeZone());
        TimeSeriesArrays timeSeriesArrays = piProfilesReader.read();

        //transform profiles
        TimeSeriesArrays out = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        // Built from the configured sets; it turns one PI header into zero or more FEWS headers.
        TimeSeriesImportContentHandler headerFactory = ga.createFewsHeaderFactory(timeSeriesSets);
        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray tsa = timeSeriesArrays.get(i);
            TimeSeriesHeader header = tsa.getHeader();
            FewsTimeSeriesHeaders fewsHeaders = headerFactory.createFewsHeaders(header);
            // A series that maps to nothing is skipped with a warning instead of failing the
            // import.
            if (fewsHeaders.isEmpty())
                log.warn("Can not map parameter and location id:" + header.getParameterId() + ':' + header.getLocationId());
            else {
                FewsTimeSeriesHeader fewsHeader = fewsHeaders.get(0);
                // Only the first FEWS header is used; any further mappings are logged as an error
                // and ignored.
                if (fewsHeaders.size() > 1)
                    log.error("GA.Import.MapStack: Mapping to multiple time series not supported:" + fewsHeader);
                // The branch is looked up by the mapped location id, and its geometry becomes the
                // target for every profile in this series.
                Branch branch = ga.getTaskRunDescriptor().getRegionConfig().getBranches().get(fewsHeader.getLocationId());
                assert branch != null;
                ensureProfileGeometry(tsa, branch.getGeometry(), fewsHeader.getParameter().getGroup().getValueResolution());
                // Subtracts the location's z height, the inverse of the export's datum shift, e.g.
                // 3.5 at a location with z 2.0 becomes 1.5; this changes tsa itself before it is
                // cloned.
                if (fewsHeader.getParameter().getGroup().hasDatum() && getGeneralAdapter().isConvertDatum()) {
                    float height = (float) fewsHeader.getLocation().getGeoPoint().getZ();
                    TimeSeriesUtils.put(tsa, TwoArgFloatMathFunctions.SUBTRACT, tsa, height);
                }
                // The clone swaps the PI header for the FEWS header under which the view stores
                // the series.
                out.add(tsa.clone(fewsHeader));
            }
        }
        //convert external time to internal time
        out.applyDelay(-ga.getExternalTimeShift());
        // Written only after every series is processed, so an exception earlier in run() stores
        // nothing.
        ga.createActiveTimeSeriesView().write(out);
    }

    /**
     * Reshapes, in place, each time step's profile coverage in tsa onto the target geometry. Null
     * coverages, and coverages already on that geometry, are left as they are. For the others, an
     * index map pairs points whose labels match between the two geometries. The parameter group's
     * value resolution is set as the coverage's default, and the converted coverage then replaces
     * the value at that time index.
     */
    private static void ensureProfileGeometry(TimeSeriesArray tsa, ProfileGeometry geometry, float valueResolution) {
        int n = tsa.size();
        for (int i = 0; i < n; i++) {
            Coverage gridCoverage = tsa.getCoverage(i);
            if (gridCoverage == null || gridCoverage.getGeometry().equals(geometry))
                continue;
            IndexMap indexMap = gridCoverage.getGeometry().getLabelEqualsIndexMap(geometry);
            gridCoverage.setDefaultValueResolution(valueResolution);
            Coverage convertedCoverage = gridCoverage.create(geometry, indexMap);
            tsa.setValue(i, convertedCoverage);
        }
    }

    public File getImportFile() {
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    public FileType getImportFileType() {
        return FileType.LONGITUDINAL_PROFILE;
    }

    /**
     * True when the raw import file name contains the ensemble member index tag.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);        
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    public String toString() {
        List<Object> res = new ArrayList<Object>(3);
        res.add("ImportProfilesActivity:");
        res.add(getImportFile());
        res.add(super.toString());
        return TextUtils.join(res.toArray(), ' ');
    }
}

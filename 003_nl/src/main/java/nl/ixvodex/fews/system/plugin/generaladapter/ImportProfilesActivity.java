/*
 * Imports longitudinal profile time series from a PI profiles file into the active time series
 * view. The constructor reads the import file name, the placeholder flag and the time series sets
 * from the activity configuration. When configured, it drops sets whose location set does not
 * exist. run reads every array from the file and maps its header to a FEWS header through a
 * handler built from those sets. It then reshapes each coverage onto the location's profile
 * geometry, subtracts the location datum when required, and writes the relabelled arrays after
 * undoing the external time shift.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequence;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivitySequenceChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.pi.PiProfilesReader;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.LabelEqualsIndexMapFactory;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportProfilesActivity extends ImportActivity implements TimeSeriesSetsProvider {
    private final static Logger log = LogManager.getLogger();

    private final TimeSeriesSets timeSeriesSets;
    private final boolean exportPlaceholder;
    private final String importFileName;

    public ImportProfilesActivity(ImportTimeSeriesActivityComplexType importTimeSeriesActivityComplexType, GeneralAdapter generalAdapter)
            throws Exception {
        super(importTimeSeriesActivityComplexType.getImportTimeSeriesActivitySequence().getDescription(), generalAdapter);
        ImportTimeSeriesActivitySequence twoColumnSeriesSequence = importTimeSeriesActivityComplexType.getImportTimeSeriesActivitySequence();
        final ConfigFile configFile = generalAdapter.getConfigFile();

        // The choice must hold the import-file sequence; if it is null, requireNonNull fails with
        // the configured message, so a profiles import without an import file is rejected during
        // construction.
        final ImportTimeSeriesActivitySequenceChoiceSequence sequence = (ImportTimeSeriesActivitySequenceChoiceSequence) ObjectUtils.requireNonNull(
                twoColumnSeriesSequence.getImportTimeSeriesActivitySequenceChoice().getImportTimeSeriesActivitySequenceChoiceSequence(),
                configFile.message("specify an import file for import profiles activity"));
        exportPlaceholder = sequence.getExportPlaceholderFile();
        importFileName = sequence.getImportFile();

        TimeSeriesSetComplexType[] timeSeriesSetComplexTypes = twoColumnSeriesSequence.getTimeSeriesSets().getTimeSeriesSet();
        LocationSets locationSets = generalAdapter.getRegionConfig().getLocationSets();
        // With this flag set, time series sets that refer to a location set absent from the region
        // config are filtered out here, so they are not passed to createForImportFromCastor.
        if (twoColumnSeriesSequence.getIgnoreNonExistingLocationSets()) {
            timeSeriesSetComplexTypes = Clasz.get(TimeSeriesSetComplexType.class).newArrayFromWhere(timeSeriesSetComplexTypes,
                    (t1) -> !DataStoreCastorUtils.referencesNonExistingLocationSet(t1, locationSets));
        }
        // The sets are built in the workflow time zone, while run reads the file with the
        // adapter's time zone as default.
        timeSeriesSets = TimeSeriesSets.createForImportFromCastor(timeSeriesSetComplexTypes, generalAdapter.getRegionConfig(),
                configFile, generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
    }

    // Activity

    @Override
    public void run() throws Exception {
        // With no sets no header can be mapped, so the import ends before the file's existence is
        // even checked.
        if (timeSeriesSets.isEmpty())
            return;

        File file = getImportFile();
        if (!file.exists())
            throw new GeneralAdapterException("GA.Import.Profiles: Import file does not exist: " + file);

        PiProfilesReader reader = new PiProfilesReader(file);

        GeneralAdapter generalAdapter = getGeneralAdapter();
        reader.setDefaultTimeZone(generalAdapter.getTimeZone());
        TimeSeriesArrays fromFile = reader.read();

        TimeSeriesArrays toFews = new TimeSeriesArrays(FewsTimeSeriesHeader.class, fromFile.size());
        // The handler is used only to translate each external header into FEWS headers; the arrays
        // themselves are copied below, not streamed through it.
        TimeSeriesImportContentHandler timeSeriesContentHandler = generalAdapter.createFewsHeaderFactory(timeSeriesSets);
        for (int i = 0, size = fromFile.size(); i < size; i++) {
            TimeSeriesArray array = fromFile.get(i);

            TimeSeriesHeader header = array.getHeader();
            FewsTimeSeriesHeaders fewsHeaders = timeSeriesContentHandler.createFewsHeaders(header);
            if (fewsHeaders.isEmpty()) {
                if (log.isDebugEnabled())
                    log.debug("Can not map parameter and location id:" + header.getParameterId() + ':' + header.getLocationId());
                continue;
            }

            // Only the first mapped header is used; when there are several, an error is logged but
            // the array is still imported under that first header.
            FewsTimeSeriesHeader fewsHeader = fewsHeaders.get(0);
            if (fewsHeaders.size() > 1)
                log.error("GA.Import.MapStack: Mapping to multiple time series not supported:" + fewsHeader);

            // Lookup profile geometry from location
            ProfileGeometry profileGeometry = fewsHeader.getLocation().getProfileGeometry(generalAdapter.getTaskRunDescriptor().getTime0());
            assert profileGeometry != null;

            // Coverages are moved onto the target geometry before datum subtraction, so the
            // subtraction works on values already on the location's profile.
            ensureProfileGeometry(array, profileGeometry, fewsHeader.getParameter().getValueResolution());
            // Datum conversion needs both a parameter group with a datum and the adapter's convert
            // setting; the z of the location's geo point at time Long.MAX_VALUE is subtracted from
            // every value, e.g. a level of 12.5 at a location with z 2.0 is stored as 10.5.
            if (fewsHeader.getParameter().getGroup().hasDatum() && getGeneralAdapter().isConvertDatum()) {
                float datum = (float) fewsHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                TimeSeriesUtils.put(array, TwoArgFloatMathFunctions.SUBTRACT, array, datum);
            }
            // The clone carries the FEWS header; toFews is sized for every file array but holds
            // only those that mapped.
            toFews.add(array.clone(fewsHeader));
        }

        // The external shift is negated and applied as a delay, so the series move back by that
        // shift before they are written.
        toFews.applyDelay(-generalAdapter.getExternalTimeShift());
        generalAdapter.createActiveTimeSeriesView().write(toFews);
    }

    /**
     * Rewrites the array in place: every non-null coverage whose geometry differs from the target
     * is replaced by a new coverage on the target geometry with the parameter's value resolution.
     * That new coverage is filled from the old one through an index map that pairs equal labels.
     * Coverages already on the target geometry keep their object.
     */
    private static void ensureProfileGeometry(TimeSeriesArray array, ProfileGeometry targetGeometry, float resolution) {
        for (int i = 0, size = array.size(); i < size; i++) {
            Coverage coverage = array.getCoverage(i);
            if (coverage == null)
                continue;
            if (coverage.getGeometry().equals(targetGeometry))
                continue;

            IndexMap selection = LabelEqualsIndexMapFactory.create(coverage.getGeometry(), targetGeometry);
            Coverage targetCoverage = new Coverage(targetGeometry, resolution);
            targetCoverage.put(coverage, selection);
            array.setValue(i, targetCoverage);
        }
    }

    // Importable

    @Override
    public File getImportFile() {
        return getGeneralAdapter().resolveImportFile(importFileName);
    }

    @Override
    public FileType getImportFileType() {
        return FileType.LONGITUDINAL_PROFILE;
    }

    @Override
    public boolean getExportPlaceholder() {
        return exportPlaceholder;
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The ensemble member loop is needed only when the configured file name contains the
        // ensemble member index tag, as judged by the adapter.
        return getGeneralAdapter().importFileContainsEnsembleMemberIndexTag(importFileName);
    }

    // TimeSeriesSetsProvider

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    // Object

    @Override
    public String toString() {
        // The text joins a label, the resolved import file and the superclass text with single
        // spaces.
        List<Object> objects = new ArrayList<>(3);
        objects.add("ImportProfilesActivity:");
        objects.add(getImportFile());
        objects.add(super.toString());
        return TextUtils.join(objects, ' ');
    }
}

/*
 * Exports rating curves for configured locations to a PI rating curve file. The constructor
 * resolves either a location set or a list of location ids against the region configuration and
 * fails at once on an unknown id. run reads the curves over the run period, optionally trims the
 * arrays to the latest available curve, and optionally resamples each non-linear curve into a
 * linear table at a fixed stage step. It then serializes the curves with a stage decimal count
 * derived from that step. The step is passed through the inverse of the stage parameter's unit
 * conversion so it matches the units of the stored stages.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.ExportRatingCurveActivityComplexType;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportRatingCurveActivity extends ExportActivity {
    private final static Logger log = LogManager.getLogger();

    private final String exportFileName;
    private final boolean onlyLatestAvailable;
    private final Locations locations;
    private final PiVersion piVersion;
    /**
     * NaN means no resampling; a value is set only when the configuration provides a linear table
     * stage resolution.
     */
    private float linearTableStageResolution = Float.NaN;
    /**
     * Default stage decimals for the writer; run replaces this when a decimal count can be derived
     * from the resolution.
     */
    private int stageNumberOfDecimals = 6;

    ExportRatingCurveActivity(ExportRatingCurveActivityComplexType export, GeneralAdapter generalAdapter) throws Exception {
        super(export.getDescription(), generalAdapter);
        exportFileName = export.getExportFile();
        onlyLatestAvailable = export.getOnlyLatestAvailable();

        if (export.hasLinearTableStageResolution())
            linearTableStageResolution = (float) export.getLinearTableStageResolution();

        String locationSetId = export.getExportRatingCurveActivityComplexTypeChoice().getLocationSetId();
        // The configuration choice holds either a location set id or explicit location ids; a null
        // set id selects the id list.
        if (locationSetId == null)
            locations = getLocations(getGeneralAdapter().getRegionConfig().getLocations(), export.getExportRatingCurveActivityComplexTypeChoice().getLocationId());
        else
            locations = getLocations(getGeneralAdapter().getRegionConfig().getLocationSets(), locationSetId);

        piVersion = generalAdapter.getPiVersion();
    }

    @Override
    public void run() throws Exception {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        File exportFile = getExportFile();
        generalAdapter.ensureDirExists(exportFile.getParentFile());
        // The view is anchored at the task run's time0.
        TimeSeriesView timeSeriesView = generalAdapter.getDataStore().createTimeSeriesView(generalAdapter.getTaskRunDescriptor(), generalAdapter.getTaskRunDescriptor().getTime0());
        Period runPeriod = generalAdapter.getRunPeriod();
        log.debug("Exporting rating curves for the run period {}", runPeriod);
        // Forcing the run period as the view period, and always overruling with it, makes the read
        // cover the run period whatever view period the headers would otherwise bring.
        timeSeriesView.setOverrulingViewPeriod(runPeriod);
        timeSeriesView.setOverruleViewPeriodAlways(true);
        FewsTimeSeriesHeaders headers = timeSeriesView.createReadRatingCurvesHeaders(locations);
        TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(headers);
        if (log.isDebugEnabled()) {
            log.debug("Rating curves are available for (loc.id's): " + headers.getLocations());
        }
        // Trimming happens before resampling, so only the curves that remain are converted to
        // linear tables.
        if (onlyLatestAvailable)
            timeSeriesArrays = TimeSeriesUtils.trimToLastNonMissing(timeSeriesArrays);

        if (!Float.isNaN(linearTableStageResolution)) {
            applyLinearTableStageResolution(linearTableStageResolution, timeSeriesArrays);
            int decimals = TextUtils.getMaxNumberOfDecimalsFromResolution(linearTableStageResolution);
            // Integer.MAX_VALUE is taken as no usable decimal count, and the default of 6 is kept.
            if (decimals != Integer.MAX_VALUE) {
                stageNumberOfDecimals = decimals;
            }
        }

        // The export content carries the time zone, flag sources, export unit converter and export
        // id map, and passes the missing value both as a float and as its text form.
        TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(timeSeriesArrays, generalAdapter.getTimeZone(), null,
                generalAdapter.getRegionConfig().getCustomFlagSources(), generalAdapter.getRegionConfig().getFlagSourceColumns(),
                generalAdapter.getExportUnitConverter(), generalAdapter.getExportIdMap(), timeSeriesView.getSamples(),
                generalAdapter.getMissingValue(), Float.toString(generalAdapter.getMissingValue()), generalAdapter.isConvertDatum(), false);
        PiRatingCurveSerializer piRatingCurveSerializer = new PiRatingCurveSerializer(piVersion);
        piRatingCurveSerializer.setStageNumberOfDecimals(stageNumberOfDecimals);
        // The time zone is written only when it has no daylight saving time.
        piRatingCurveSerializer.setWriteTimeZone(!generalAdapter.getTimeZone().useDaylightTime());
        FileUtils.write(exportFile, timeSeriesExportContent, (Serializer) piRatingCurveSerializer);
    }


    @Override
    public File getExportFile() {
        return getGeneralAdapter().resolveExportFile(exportFileName);
    }

    @Override
    public FileType getExportFileType() {
        return FileType.RATING_CURVE;
    }


    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        // The ensemble loop is required only when the configured export file name contains the
        // ensemble member index tag.
        return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
    }

    @Override
    public String toString() {
        ArrayList<Object> list = new ArrayList<>(4);
        list.add("RatingCurveActivity:");
        list.add(getExportFile());
        list.add(super.toString());
        return TextUtils.join(list, ' ');
    }

    /**
     * Looks up every id in order and fails the whole export on the first unknown id; an empty id
     * array yields empty Locations.
     */
    private static Locations getLocations(RegionLocations regionLocations, String[] locationIds) throws GeneralAdapterException {
        ArrayList<Location> list = new ArrayList<>(locationIds.length);
        for (String locationId : locationIds) {
            Location location = regionLocations.get(locationId);
            if (location == null)
                throw new GeneralAdapterException("GA.Export.RatingCurve.Failed: configured location Id " + locationId + " does not exist.");
            list.add(location);
        }
        return LocationUtils.asList(list);
    }

    /**
     * The location set itself is returned as the Locations; an unknown set id fails the export.
     */
    private static Locations getLocations(LocationSets regionLocations, String locationSetId) throws GeneralAdapterException {
        LocationSet locations = regionLocations.get(locationSetId);
        if (locations == null)
            throw new GeneralAdapterException("GA.Export.RatingCurve.Failed: configured locationSet Id " + locationSetId + " does not exist.");
        return locations;
    }

    /**
     * Replaces each non-linear curve with a linear table sampled at every resolution step from the
     * minimum to the maximum stage, modifying the arrays in place.
     */
    private void applyLinearTableStageResolution(final float linearTableStageResolution, TimeSeriesArrays timeSeriesArrays) {
        float resolution = linearTableStageResolution;
        UnitConversion stageUc = getStageUnitConversion();
        if (stageUc != null) {
            // The resolution is converted back into the stored stage unit so the steps below are
            // taken in the same units as the curve's stages.
            resolution = stageUc.invertConvert(linearTableStageResolution);
        }
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            for (int j = 0, arraySize = timeSeriesArray.size(); j < arraySize; j++) {
                RatingCurve ratingCurve = timeSeriesArray.getRatingCurve(j);
                if (ratingCurve == null || ratingCurve.getInterpolationMethod() == RatingCurveInterpolationMethod.LINEAR)
                    continue; // skip if curve not exists or is already linear

                float[] stages = new float[ratingCurve.size()];
                ratingCurve.readStages(stages);

                float maxStage = ratingCurve.getMaxStage();
                // An infinite maximum stage is replaced by the last stage read from the curve, so
                // the sampling loop has a finite end.
                if (Float.isInfinite(maxStage))
                    maxStage = stages[stages.length - 1];

                float minStage = ratingCurve.getMinStage();
                // Is full stage range contained in one linear section?
                if (minStage + resolution >= maxStage) {
                    continue; // skip, no need for intermediate points
                }

                //discharges=calculate flows given linear table stage resolution
                float[] linearStages = new float[1000];
                float[] linearDischarges = new float[1000];
                float stage = minStage;
                float discharge = ratingCurve.toDischarge(stage);
                // Starting at -1 means the first sample is kept whenever its discharge is above
                // -1.
                float prevDischarge = -1;
                int rcValueCount = 0;

                while (stage <= maxStage) {
                    if (rcValueCount > linearStages.length - 1) {
                        linearStages = Clasz.floats.ensureCapacity(linearStages, rcValueCount + 1);
                        linearDischarges = Clasz.floats.ensureCapacity(linearDischarges, rcValueCount + 1);
                    }

                    // Only add values where discharges > prevDischarge
                    if (discharge > prevDischarge) {
                        linearStages[rcValueCount] = stage;
                        linearDischarges[rcValueCount] = discharge;
                        prevDischarge = discharge;
                        ++rcValueCount;
                    }

                    // The stage adds up unrounded, but the discharge is looked up at the stage
                    // rounded to the resolution. Example: minStage 0, resolution 0.5, maxStage 1.2
                    // samples 0, 0.5 and 1.0 and stops at 1.5, so maxStage itself is not sampled
                    // unless it falls on a step.
                    stage += resolution;
                    discharge = ratingCurve.toDischarge(MathUtils.roundToResolution(stage, resolution));
                }

                // Both arrays are cut to the number of kept points before the table is built.
                TableRatingCurve linearRatingCurve = new TableRatingCurve(Clasz.floats.copyOfArrayRange(linearStages, 0, rcValueCount),
                        Clasz.floats.copyOfArrayRange(linearDischarges, 0, rcValueCount));
                linearRatingCurve.setInterpolationMethod(RatingCurveInterpolationMethod.LINEAR);
                // The original minimum and maximum stage, which may be infinite, are restored
                // rather than the substitute used for sampling.
                linearRatingCurve.setMinStage(ratingCurve.getMinStage());
                linearRatingCurve.setMaxStage(ratingCurve.getMaxStage());
                // The new table replaces the original curve at the same time step.
                timeSeriesArray.putValue(timeSeriesArray.getTime(j), linearRatingCurve);
            }
        }
    }

    /**
     * Returns null when the region has no rating curve parameters or no unit conversions;
     * otherwise returns the converter for the unit of the stage parameter's group.
     */
    private UnitConversion getStageUnitConversion() {
        RegionParameters rp = getGeneralAdapter().getRegionConfig().getParameters();
        RatingCurveParameters rcp = rp.getRatingCurveParameters();
        if (rcp == null) return null;
        UnitConversions converters = rp.getConfigUnitConversions();
        if (converters == null) return null;
        return converters.getExistingUnitConverter(rcp.getRatingCurveStageParameter().getGroup().getUnit());
    }
}

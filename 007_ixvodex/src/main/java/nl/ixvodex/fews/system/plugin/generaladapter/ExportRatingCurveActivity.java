/*
 * Writes rating curves for a configured location list or location set to one export file in PI
 * rating curve format. The constructor resolves the locations once and throws if any id is
 * unknown. run reads the curves over the adapter's run period and can trim the data to the latest
 * available. It can also replace non-linear curves by linear tables sampled at a fixed stage step,
 * then serializes the result. The same step sets how many decimals stages are written with,
 * through the mutable stageNumberOfDecimals field.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
	private static final Logger log = LogManager.getLogger();
	private final String exportFileName;
	private final boolean onlyLatestAvailable;
	/**
	 * NaN means no linear table resampling; the field is set only when the config supplies a
	 * resolution.
	 */
	private float linearTableStageResolution = Float.NaN;
	/**
	 * Default used by the writer; run replaces it with the count derived from the resolution when
	 * one is configured.
	 */
	private int stageNumberOfDecimals = 6;
	private final Locations locations;
	private final PiVersion piVersion;

	public ExportRatingCurveActivity(ExportRatingCurveActivityComplexType ruleCurveActivity, GeneralAdapter generalAdapter) throws Exception {
		super(ruleCurveActivity.getDescription(), generalAdapter);
		this.exportFileName = ruleCurveActivity.getExportFile();
		this.onlyLatestAvailable = ruleCurveActivity.getOnlyLatestAvailable();
		if (ruleCurveActivity.hasLinearTableStageResolution()) linearTableStageResolution = (float)ruleCurveActivity.getLinearTableStageResolution();
		// A location set id takes precedence; without one, the individual location ids of the same
		// choice are used.
		String locationSetId = ruleCurveActivity.getExportRatingCurveActivityComplexTypeChoice().getLocationSetId();
		if (locationSetId == null)
			locations = getLocations(getGeneralAdapter().getRegionConfig().getLocations(),
					ruleCurveActivity.getExportRatingCurveActivityComplexTypeChoice().getLocationId());
		else
				locations = getLocations(getGeneralAdapter().getRegionConfig().getLocationSets(), locationSetId);
		this.piVersion = generalAdapter.getPiVersion();
	}

	public void run() throws Exception {
		GeneralAdapter ga = getGeneralAdapter();

		// create required paths before writing file
		File rcFile = getExportFile();
		ga.ensureDirExists(rcFile.getParentFile());

		// read data
		TimeSeriesView tsv = ga.getDataStore().createTimeSeriesView(ga.getTaskRunDescriptor(), ga.getTaskRunDescriptor().getTime0());
		Period period = ga.getRunPeriod();
		if (log.isDebugEnabled()) log.debug("Exporting rating curves for the run period " + period);
		// The run period overrules the view period on every read, so rating curves are fetched for
		// that period.
		tsv.setOverrulingViewPeriod(period);
		tsv.setOverruleViewPeriodAlways(true);
		FewsTimeSeriesHeaders headers = tsv.createReadRatingCurvesHeaders(locations);
		TimeSeriesArrays data = tsv.read(headers);
		if (log.isDebugEnabled()) log.debug("Rating curves are available for (loc.id's): " + headers.getLocations());

		// Only latest available
		if (onlyLatestAvailable) data = TimeSeriesUtils.trimToLastNonMissing(data);

		// Additional linear tables
		if (!Float.isNaN(linearTableStageResolution)) {
			data = applyLinearTableStageResolution(linearTableStageResolution, data);
			// Integer.MAX_VALUE is treated as no usable result and leaves the current decimal
			// count in place.
			int maxNumberOfDecimals = TextUtils.getMaxNumberOfDecimalsFromResolution(linearTableStageResolution);
			if (maxNumberOfDecimals != Integer.MAX_VALUE) stageNumberOfDecimals = maxNumberOfDecimals;
		}
		// write
		TimeSeriesExportContent tsContent = new TimeSeriesExportContent(data,
				ga.getTimeZone(), null, ga.getRegionConfig().getCustomFlagSources(), ga.getRegionConfig().getFlagSourceColumns(),
				ga.getExportUnitConverter(), ga.getExportIdMap(),
				ga.getMissingValue(), Float.toString(ga.getMissingValue()), ga.isConvertDatum(), false);

		PiRatingCurveSerializer writer = new PiRatingCurveSerializer(piVersion);
		writer.setStageNumberOfDecimals(stageNumberOfDecimals);
		// A time zone is written only for zones without daylight saving time.
		writer.setWriteTimeZone(!ga.getTimeZone().useDaylightTime());
		FileUtils.write(rcFile, tsContent, (Serializer) writer);
	}

	@Override
	public File getExportFile() {
		return getGeneralAdapter().resolveExportFile(exportFileName);
	}

	public FileType getExportFileType(){
		return FileType.RATING_CURVE;
	}

	public boolean isRunEnsembleMemberLoopRequired() {
		return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
	}

	@Override
	public String toString() {
		List<Object> sb = new ArrayList<Object>(4);
		sb.add("RatingCurveActivity:");
		sb.add(getExportFile());
		sb.add(super.toString());
		// Joins the label, export file and base class description with single spaces.
		return TextUtils.join(sb, ' ');
	}

	// private
	private static Locations getLocations(RegionLocations regionLocations, String[] locationsIds) throws GeneralAdapterException {
		// Ids are looked up in order, and the first unknown id aborts with an exception naming it.
		ArrayList<Location> locations = new ArrayList<Location>(locationsIds.length);
		for (int i = 0; i < locationsIds.length; i++) {
			Location location = regionLocations.get(locationsIds[i]);
			if (location == null)
				throw new GeneralAdapterException("GA.Export.RatingCurve.Failed: configured location Id " + locationsIds[i] + " does not exist.");
			locations.add(location);
		}
		return LocationUtils.asList(locations);
	}

	private static Locations getLocations(LocationSets locationSets, String locationSetId) throws GeneralAdapterException {
		LocationSet locationSet = locationSets.get(locationSetId);
		if (locationSet == null)
			throw new GeneralAdapterException("GA.Export.RatingCurve.Failed: configured locationSet Id " + locationSetId + " does not exist.");
		// A location set is itself a Locations, so it is returned as is.
		return locationSet;
	}

	/**
	 * Replaces each non-linear curve in place with a linear TableRatingCurve sampled every
	 * resolution step from min stage up to max stage, and returns the same data object. When the
	 * stage unit has a converter, the resolution is first passed through its invertConvert.
	 */
	private TimeSeriesArrays applyLinearTableStageResolution(float linearTableStageResolution, TimeSeriesArrays data) {
		UnitConversion unitConversion = getStageUnitConversion();
		if (unitConversion != null) linearTableStageResolution = (float)unitConversion.invertConvert(linearTableStageResolution);
		for (int t = 0, tCount = data.size(); t < tCount; t++) {
			TimeSeriesArray timeSeries = data.get(t);
			for (int vIndex = 0, vCount = timeSeries.size(); vIndex < vCount; vIndex++) {
				RatingCurve ratingCurve = timeSeries.getRatingCurve(vIndex);
				// Null entries and curves that are already linear are left unchanged.
				if (ratingCurve == null || ratingCurve.getInterpolationMethod() == RatingCurveInterpolationMethod.LINEAR) continue;
				float[] stages = new float[ratingCurve.size()];
				ratingCurve.readStages(stages);

				// find max stage
				float maxStage = ratingCurve.getMaxStage();
				// An unbounded max stage falls back to the last tabulated stage.
				if (Float.isInfinite(maxStage)) maxStage = stages[stages.length - 1];

				// find min stage
				float minStage = ratingCurve.getMinStage();

				// Skips curves whose range is no wider than one step, e.g. min 1.0, max 1.4 and
				// step 0.5.
				if (minStage + linearTableStageResolution >= maxStage) continue;

				// dynamic arrays with stages and discharges
				float[] linStages = new float[1000];
				// Start with room for 1000 points; both arrays grow together below.
				float[] linDischarges = new float[1000];

				// Starting at -1 lets the first point in with any discharge above -1, zero
				// included.
				float discharge, lastDischarge = -1;
				int count = 0;

				// add initial point
				float stage = minStage;
				// fill tables until max stage is reached
				discharge = ratingCurve.toDischarge(stage);
				// The loop ends once the stage passes max, so the max itself is kept only when a
				// step lands on it. For example, min 0.0, step 0.5 and max 1.2 give the stages
				// 0.0, 0.5 and 1.0.
				while (stage <= maxStage) {
					// Both arrays are enlarged before index count is written.
					if (count > linStages.length - 1) {
						linStages = Clasz.floats.ensureCapacity(linStages, count + 1);
						linDischarges = Clasz.floats.ensureCapacity(linDischarges, count + 1);
					}

					// Keeps discharges strictly increasing. A NaN discharge also fails this test
					// and is skipped, while its stage still advances.
					if (!(discharge > lastDischarge)) {
						// ignore points where discharge is not higher than the preceding one
						stage += linearTableStageResolution;
						// The stage is rounded to the resolution only for the discharge lookup;
						// the accumulated, unrounded stage is what gets stored.
						discharge = ratingCurve.toDischarge(MathUtils.roundToResolution(stage, linearTableStageResolution));
						continue;
					}
					linStages[count] = stage;
					linDischarges[count] = discharge;
					lastDischarge = discharge;
					count++;
					// next stage
					stage += linearTableStageResolution;
					discharge = ratingCurve.toDischarge(MathUtils.roundToResolution(stage, linearTableStageResolution));
				}
				// Copies only the first count points into the new table.
				TableRatingCurve newRatingCurve = new TableRatingCurve(Clasz.floats.copyOfArrayRange(linStages, 0, count), Clasz.floats.copyOfArrayRange(linDischarges, 0, count));
				newRatingCurve.setInterpolationMethod(RatingCurveInterpolationMethod.LINEAR);
				// The original curve's stage bounds are kept instead of the sampled range.
				newRatingCurve.setMinStage(ratingCurve.getMinStage());
				newRatingCurve.setMaxStage(ratingCurve.getMaxStage());
				// The new curve overwrites the old one at the same time step.
				timeSeries.putValue(timeSeries.getTime(vIndex), newRatingCurve);
			}
		}
		return data;
	}

	/**
	 * Returns the converter for the unit of the rating curve stage parameter, or null when rating
	 * curve parameters or unit conversions are not configured.
	 */
	private UnitConversion getStageUnitConversion() {
		RegionParameters parameters = getGeneralAdapter().getRegionConfig().getParameters();
		RatingCurveParameters ratingCurveParameters = parameters.getRatingCurveParameters();
		if (ratingCurveParameters == null) return null;
		UnitConversions unitConversions = parameters.getConfigUnitConversions();
		if (unitConversions == null) return null;
		String stageUnit = ratingCurveParameters.getRatingCurveStageParameter().getGroup().getUnit();
		return unitConversions.getExistingUnitConverter(stageUnit);
	}
}

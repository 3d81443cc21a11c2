/*
 * Reads the rating curves of the configured locations from a time series view, drops series
 * without data, and writes the rest as a PI rating curve file in the area's rating curves export
 * folder. When a stage resolution is configured, each non-linear curve is first resampled into a
 * linear table at that resolution. The file is then recorded in the archive metadata.
 * createFromCastor builds a writer from configuration by resolving either a location set id or a
 * list of location ids. write updates the fileName and stageNumberOfDecimals fields, so
 * getFileName reflects the name produced by the last write.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.ratingcurves;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurves;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaData;
import nl.ixvodex.fews.castor.RatingCurvesExportActivityComplexType;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RatingCurvesWriter {
	private static final Logger log = LogManager.getLogger();

	private final RegionConfig regionConfig;
	private final SimpleDateFormat prefixDateFormat;
	private final String areaId;
	/**
	 * Not final: write prepends the formatted system time to it when prefixDateFormat is set.
	 */
	private String fileName;
	/**
	 * NaN means no resampling; write checks it with Float.isNaN before calling
	 * applyLinearTableStageResolution.
	 */
	private float linearTableStageResolution = Float.NaN;
	/**
	 * Decimals used for stage values by the serializer; six unless a resolution is set and yields
	 * a usable count.
	 */
	private int stageNumberOfDecimals = 6;
	private final Locations locations;

	public RatingCurvesWriter(String areaId, String fileName, float linearTableStageResolution, Locations
			locations, RegionConfig regionConfig, SimpleDateFormat prefixDateFormat) {
		this.fileName = fileName;
		this.linearTableStageResolution = linearTableStageResolution;
		this.locations = locations;
		this.regionConfig = regionConfig;
		this.prefixDateFormat = prefixDateFormat;
		this.areaId = areaId;
	}

	public void write(RatingCurvesMetaData metaData, TimeSeriesView timeSeriesView,
					  GeneralArchiveSettings settings) throws Exception {
		File folder = ArchiveUtil.getRatingCurvesExportFolder(settings.getArchiveFolder(), areaId);
		// When every series is empty, filterEmptyArrays returns null, so no folder is created, no
		// file is written and no metadata record is added.
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesView.createReadRatingCurvesHeaders(locations));
		timeSeriesArrays = filterEmptyArrays(timeSeriesArrays);
		if(timeSeriesArrays == null){ return; }
		if (!Float.isNaN(linearTableStageResolution)) {
			timeSeriesArrays = applyLinearTableStageResolution(linearTableStageResolution, timeSeriesArrays);
			int tableStageNumberOfDecimals = TextUtils.getMaxNumberOfDecimalsFromResolution(linearTableStageResolution);
			// Integer.MAX_VALUE is treated as "no usable count", which keeps the current decimal
			// setting.
			if (tableStageNumberOfDecimals != Integer.MAX_VALUE) {
				stageNumberOfDecimals = tableStageNumberOfDecimals;
			}
		}
		// -999 is the missing value (the export content has no separate text form).
		float missingValue = -999.0F;
		TimeSeriesExportContent timeSeriesContent = new TimeSeriesExportContent(timeSeriesArrays, TimeZone.getTimeZone("GMT"), null, settings.getUnitConversions(), settings.getIdMap(), missingValue, false, false);
		// The file name prefix uses the view's system time, while the metadata record below uses
		// the wall clock.
		long currentTimeMillis = timeSeriesView.getSystemTime();
		if (prefixDateFormat != null) {
			String ret = prefixDateFormat.format(new Date(currentTimeMillis));
			fileName = ret + fileName;
		}
		File ratingCurvesFile = new File(folder, fileName);
		// The folder is created only when it is missing, and always before the file is written
		// into it.
		if (!folder.exists()) {
			ArchiveUtil.createFolder(folder);
		}
		PiRatingCurveSerializer serializer = new PiRatingCurveSerializer(PiVersion.VERSION_1_13);
		serializer.setStageNumberOfDecimals(stageNumberOfDecimals);
		log.info("Writing rating curves to file " + ratingCurvesFile.getAbsolutePath());
		FileUtils.write(ratingCurvesFile, timeSeriesContent, (Serializer) serializer);
		// Only the bare file name is stored, not the path, together with the area id and the
		// current wall-clock time; with null metaData the record is dropped.
		RatingCurves ratingCurvesRecord = new RatingCurves(ratingCurvesFile.getName(), areaId, System.currentTimeMillis());
		if (metaData != null) {
			metaData.addRatingCurves(ratingCurvesRecord);
		}
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The resolution stays NaN when none is configured. When the choice has no location set id,
	 * its list of location ids is resolved instead. An unknown id throws IllegalArgumentException,
	 * so no writer is built.
	 */
	public static RatingCurvesWriter createFromCastor(RatingCurvesExportActivityComplexType config, RegionConfig regionConfig, SimpleDateFormat prefixDateFormat) throws Exception {
		String fileName = config.getFileName();
		float resolution = Float.NaN;
		if (config.hasLinearTableStageResolution()) {
			resolution = (float) config.getLinearTableStageResolution();
		}
		String locationSetId = config.getRatingCurvesExportActivityComplexTypeChoice().getLocationSetId();

		Locations locations;
		if (locationSetId == null) {
			locations = getLocations(regionConfig.getLocations(), config.getRatingCurvesExportActivityComplexTypeChoice().getLocationId());
		} else {
			locations = getLocations(regionConfig.getLocationSets(), locationSetId);
		}

		String areaId = config.getAreaId();

		return new RatingCurvesWriter(areaId, fileName, resolution, locations, regionConfig, prefixDateFormat);
	}

	/**
	 * The location set itself is returned as the Locations; a missing id fails at once rather than
	 * yielding an empty set.
	 */
	private static Locations getLocations(LocationSets locationSets, String id) {
		LocationSet set = locationSets.get(id);
		if (set == null) {
			throw new IllegalArgumentException("ExportArchive.ExportRatingCurvesActivity.Error: configured locationSet Id " +
					id +
					" does not exist.");
		} else {
			return set;
		}
	}

	/**
	 * Keeps the configured order of the ids. The first unknown id throws, so a partial list is
	 * never returned.
	 */
	private static Locations getLocations(RegionLocations regionLocations, String[] ids) {
		ArrayList<Location> list = new ArrayList<Location>(ids.length);
		for (String id : ids) {
			Location location = regionLocations.get(id);
			if (location == null) {
				throw new IllegalArgumentException("ExportArchive.ExportRatingCurvesActivity.Error: configured location Id " +
						id +
						" does not exist.");
			}
			list.add(location);
		}
		return LocationUtils.asList(list);
	}

	/**
	 * The resolution is configured in the stage parameter's unit; when a conversion exists,
	 * invertConvert maps it back to the stored unit before sampling. Curves that are null or
	 * already LINEAR are left as they are. Every other curve is replaced in the same series, at
	 * the same time, by a linear table, and the same collection is returned.
	 */
	private TimeSeriesArrays applyLinearTableStageResolution(float linearTableStageResolution, TimeSeriesArrays expRatingCurves) {
		UnitConversion stageConverter = getStageUnitConversion();
		if (stageConverter != null) {
			linearTableStageResolution = stageConverter.invertConvert(linearTableStageResolution);
		}
		float[] tableStages = null;
		float[] tableDischarges = null;

		for (int timeSeriesIndex = 0, n = expRatingCurves.size(); timeSeriesIndex < n; timeSeriesIndex++) {
			TimeSeriesArray timeSeries = expRatingCurves.get(timeSeriesIndex);
			for (int i = 0, m = timeSeries.size(); i < m; i++) {
				RatingCurve curve = timeSeries.getRatingCurve(i);
				if (curve != null && curve.getInterpolationMethod() != RatingCurveInterpolationMethod.LINEAR) {
					float[] stages = new float[curve.size()];
					curve.readStages(stages);
					float maxStage = curve.getMaxStage();
					// An unbounded maximum is replaced by the last tabulated stage, so the loop
					// below terminates.
					if (Float.isInfinite(maxStage)) {
						maxStage = stages[stages.length - 1];
					}
					float minStage = curve.getMinStage();
					// A curve whose range fits in one step is not resampled; for example, min 0,
					// max 0.5 and resolution 1 gives 1 >= 0.5, so it is skipped.
					if (minStage + linearTableStageResolution >= maxStage) {
						continue;
					}
					// sample the curve at the resolution, keeping only strictly increasing discharges
					tableStages = new float[1000];
					tableDischarges = new float[1000];
					float stage = minStage;
					float discharge = curve.toDischarge(stage);
					// Starting at -1 keeps the first sample whenever its discharge is above -1.
					float previousDischarge = -1f;
					int nStages = 0;
					// The maximum stage itself is sampled when the rounded stage lands exactly on
					// it.
					while (stage <= maxStage) {
						if (nStages > tableStages.length - 1) {
							tableStages = Clasz.floats.ensureCapacity(tableStages, nStages + 1);
							tableDischarges = Clasz.floats.ensureCapacity(tableDischarges, nStages + 1);
						}
						// Example: discharges 0, 0 and 2 at stages 1.0, 1.1 and 1.2 keep only 1.0
						// and 1.2, which leaves the table strictly increasing.
						if (discharge > previousDischarge) {
							tableStages[nStages] = stage;
							tableDischarges[nStages] = discharge;
							previousDischarge = discharge;
							nStages++;
						}
						stage += linearTableStageResolution;
						// Repeated float addition drifts, since adding 0.1 ten times is not
						// exactly 1.0. The stage is therefore rounded to the resolution after
						// each step.
						stage = MathUtils.roundToResolution(stage, linearTableStageResolution);
						discharge = curve.toDischarge(stage);
					}
					// Trims both buffers to the number of kept samples.
					tableStages = Clasz.floats.copyOfArrayRange(tableStages, 0, nStages);
					tableDischarges = Clasz.floats.copyOfArrayRange(tableDischarges, 0, nStages);

					TableRatingCurve newRatingCurve = new TableRatingCurve(tableStages, tableDischarges);
					newRatingCurve.setInterpolationMethod(RatingCurveInterpolationMethod.LINEAR);
					// The source curve's bounds are copied unchanged, including an infinite
					// maximum, even though sampling stopped at the last stored stage.
					newRatingCurve.setMinStage(curve.getMinStage());
					newRatingCurve.setMaxStage(curve.getMaxStage());
					timeSeries.putValue(timeSeries.getTime(i), newRatingCurve);
				}
			}
		}

		return expRatingCurves;
	}

	/**
	 * Returns null when the region has no rating curve parameters or no unit conversions.
	 * Otherwise it returns the converter registered for the unit of the stage parameter's group.
	 */
	private UnitConversion getStageUnitConversion() {
		RegionParameters configRegionParameters = regionConfig.getParameters();
		RatingCurveParameters ratingCurveParameters = configRegionParameters.getRatingCurveParameters();
		if (ratingCurveParameters == null) {
			return null;
		}
		UnitConversions configUnitConversions = configRegionParameters.getConfigUnitConversions();
		if (configUnitConversions == null) {
			return null;
		}
		return configUnitConversions.getExistingUnitConverter(ratingCurveParameters.getRatingCurveStageParameter().getGroup().getUnit());
	}

	/**
	 * Builds a new collection with the same header class. It returns null instead of an empty
	 * collection, which callers must check.
	 */
	private static TimeSeriesArrays filterEmptyArrays(TimeSeriesArrays ats) {
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(ats.getHeaderClass(), 0);
		for (int i = 0; i < ats.size(); i++) {
			TimeSeriesArray timeSeriesArray = ats.get(i);
			if (!timeSeriesArray.isEmpty()) {
				timeSeriesArrays.add(timeSeriesArray);
			}
		}
		if (timeSeriesArrays.isEmpty()) { return null; }
		return timeSeriesArrays;
	}
}

/*
 * Collects the rating curve writers configured for an export and runs them in insertion order,
 * passing the same metadata, view and settings to each one.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.ratingcurves;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaData;
import nl.ixvodex.fews.castor.RatingCurvesExportActivitiesComplexType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RatingCurvesWriters {
	private static final Logger log = LogManager.getLogger();

	private ArrayList<RatingCurvesWriter> list = new ArrayList<RatingCurvesWriter>();

	public void addWriter(RatingCurvesWriter ratingCurvesWriter) {
		list.add(ratingCurvesWriter);
	}

	public void write(RatingCurvesMetaData metaData, TimeSeriesView timeSeriesView, GeneralArchiveSettings settings) throws Exception {
		// An exception from one writer propagates and stops the remaining writers.
		for (RatingCurvesWriter writer : list) {
			writer.write(metaData, timeSeriesView, settings);
		}
	}

	public static RatingCurvesWriters createFromCastor(RatingCurvesExportActivitiesComplexType exportActivities, RegionConfig regionConfig, SimpleDateFormat prefixDateFormat ) {
		RatingCurvesWriters writers = new RatingCurvesWriters();
		for (int i = 0; i < exportActivities.getRatingCurvesExportActivityCount(); i++) {
			// A configuration error in one activity is logged and that activity is skipped, so the
			// result may hold fewer writers than there are activities.
			try {
				writers.addWriter(RatingCurvesWriter.createFromCastor(exportActivities.getRatingCurvesExportActivity(i), regionConfig, prefixDateFormat));
			} catch (Exception e) {
				log.error(e);
			}
		}
		return writers;
	}
}

/*
 * Exports rating curves from time series to the archive through RatingCurvesWriters. With no
 * relative period configured, it exports without a time limit and also collects and writes a
 * metaData.xml in the archive folder. With a relative period, it restricts the view to the row ids
 * the time series blobs report as locally saved in that period, and writes no metadata here. The
 * period is taken at the task run's time zero.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;
import java.util.Locale;

import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaData;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaDataWriter;
import nl.ixvodex.fews.castor.ExportRatingCurvesComplexType;
import nl.ixvodex.fews.castor.PrefixComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesHeaderFactory;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.ratingcurves.RatingCurvesWriters;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;

public class ExportRatingCurvesActivity implements ArchiveExporter {

	private ExportRatingCurvesComplexType complexType;

	public ExportRatingCurvesActivity(ExportRatingCurvesComplexType complexType) {
		this.complexType = complexType;
	}

	@Override public void exportArchive(DataStore dataStore
		, TaskRunDescriptor taskRunDescriptor
		, ModuleInstanceDescriptor moduleInstanceDescriptor
		, Ensemble ensemble
		, ConfigFile configFile) throws Exception {

		// ANY_TIME is the default and is later tested by reference to tell the two modes apart.
		RelativePeriod relativePeriod = RelativePeriod.ANY_TIME;

		if (complexType.getGeneral().getRelativePeriod() != null) {
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(complexType.getGeneral()
				.getRelativePeriod(), "relativePeriod", configFile);
		}

		PrefixComplexType prefix = complexType.getGeneral().getPrefix();

		FastDateFormat timeZeroFormat = null;
		if (prefix != null) {
			// Time zero formatting for the prefix uses GMT and the US locale; without a prefix,
			// the format stays null.
			timeZeroFormat = FastDateFormat.getInstance(prefix.getTimeZeroFormattingString(), TimeZoneUtils.GMT, Locale.US, null);
		}

		// Modifiers are excluded unless includeModifiers is set in the config.
		boolean includeModifiers = false;
		if (complexType.getGeneral().hasIncludeModifiers()) {
			includeModifiers = complexType.getGeneral().getIncludeModifiers();
		}

		Period period = relativePeriod.getPeriod(taskRunDescriptor.getTime0());

		GeneralArchiveSettings generalArchiveSettings = GeneralArchiveSettings.createFromCastor(complexType.getGeneral(),
			taskRunDescriptor.getRunTime());

		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);

		if (relativePeriod != RelativePeriod.ANY_TIME) {
			// In the bounded mode, the header filter is built from the set of row ids returned for
			// the period.
			RowIdSet localModificationPeriodSavedRowIds = dataStore.getRuns()
				.getTimeSeriesBlobs()
				.getLocalModificationPeriodSavedRowIds(period);
			timeSeriesView.setHeaderFactoryFilter(new TimeSeriesHeaderFactory.FactoryFilter(localModificationPeriodSavedRowIds
				, true));
		} else {
			timeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
		}
		// The overruling setting is applied in both modes.
		timeSeriesView.setOverruleViewPeriodAlways(true);

		timeSeriesView.setModifiersVisible(includeModifiers);

		RatingCurvesWriters ratingCurvesWriters = RatingCurvesWriters.createFromCastor(complexType.getActivities()
			.getRatingCurvesExportActivities(), taskRunDescriptor.getRunTime().getRegionConfig(), timeZeroFormat);

		// Metadata is collected only for an unbounded export; otherwise the writers receive null.
		RatingCurvesMetaData ratingCurvesMetaData = null;

		File metaDataFile = new File(generalArchiveSettings.getArchiveFolder(), "metaData.xml");
		if(relativePeriod == RelativePeriod.ANY_TIME) {
			ratingCurvesMetaData = new RatingCurvesMetaData(metaDataFile);
		}
		ratingCurvesWriters.write(ratingCurvesMetaData, timeSeriesView, generalArchiveSettings);

		// An empty metadata collection writes nothing.
		if (ratingCurvesMetaData != null && !ratingCurvesMetaData.isEmpty()) {
			RatingCurvesMetaDataWriter.organiseAndWriteContent(generalArchiveSettings.getArchiveFolder()
				, ratingCurvesMetaData);
		}
	}


}

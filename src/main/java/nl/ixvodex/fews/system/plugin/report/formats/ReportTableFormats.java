/*
 * Gathers each table format in one reports declaration object into maps keyed by id.
 * configureTableFormats calls one collector per declaration kind in a fixed order. Eight kinds go
 * only into the shared, untyped tableFormats map, and five go into tableFormats and a typed map of
 * their own. The rating curve, row-per-location and row-per-event-time formats go only into their
 * typed maps. Because many kinds share one map, the call order decides which entry stays when two
 * kinds use the same id.
 */
package nl.ixvodex.fews.system.plugin.report.formats;

import java.util.Map;

import nl.ixvodex.fews.castor.ForecastPerformanceTableFormatComplexType;
import nl.ixvodex.fews.castor.ForecastStatisticsTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexType;
import nl.ixvodex.fews.castor.ReportFlagCountsTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportFlagSourceCountsTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType;
import nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType;
import nl.ixvodex.fews.castor.ReportModifierSummariesTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportRatingCurveTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportThresholdCrossingCountsTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType;
import nl.ixvodex.fews.castor.ReportsDeclarationsComplexType;
import nl.ixvodex.fews.castor.RowPerEventTimeHtmlTableComplexType;
import nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexType;
import nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType;
import nl.ixvodex.fews.castor.SystemStatusTableComplexType;

public class ReportTableFormats {

	/**
	 * Read by every collector; set once by the constructor and never changed here.
	 */
	private ReportsDeclarationsComplexType declarations;

	public ReportTableFormats(final ReportsDeclarationsComplexType declarations) {
		this.declarations = declarations;
	}

	/**
	 * All maps belong to the caller and are only added to, so existing entries stay unless a new
	 * one has the same id. tableFormats is a raw Map whose values are of many declaration types,
	 * so code reading it must check the type of what it gets back.
	 */
	public void configureTableFormats(final Map tableFormats, final Map<String,
			RowPerLocationCsvTableComplexType> rowPerLocationCsvTableFormats,
			final Map<String, RowPerLocationHtmlTableComplexType> rowPerLocationHtmlTableFormats,
			final Map<String, RowPerEventTimeHtmlTableComplexType> rowPerEventTimeHtmlTableFormats,
			final Map<String, ReportRatingCurveTableFormatComplexType> ratingCurveTableFormats,
			final Map<String, ReportMergedPrecipitationTableComplexType> mergedPrecipitationTables,
			final Map<String, ReportMaximumStatusTableComplexType> maximumStatusTables,
			final Map<String, ReportEnsembleThresholdsTableComplexType> ensembleThresholdsTables,
			final Map<String, ReportThresholdsCrossingsTableComplexType> thresholdsCrossingsTables,
			final Map<String, SystemStatusTableComplexType> systemStatusTables) {

		// Plain and HTML table formats are put first, so any later kind that reuses one of their
		// ids replaces them in tableFormats. For example, a table format and a system status table
		// both with id "t1" leave only the system status table, which is put last.
		getAllTableFormats(tableFormats);
		getAllHtmlTableFormats(tableFormats);
		// These four calls fill only their own typed maps and never touch tableFormats.
		getAllRatingCurveTableFormats(ratingCurveTableFormats);
		getAllRowPerEventTimeHtmlTableFormats(rowPerEventTimeHtmlTableFormats);
		getAllRowPerLocationHtmlTableFormats(rowPerLocationHtmlTableFormats);
		getAllRowPerLocationCsvTableFormats(rowPerLocationCsvTableFormats);
		// From here every collector writes to tableFormats. The thresholds crossings, ensemble
		// thresholds, maximum status, merged precipitation and system status collectors also put
		// the same object into their typed map under the same id.
		getAllThresholdCrossingsTableFormats(tableFormats, thresholdsCrossingsTables);
		getAllThresholdCrossingCountsTableFormats(tableFormats);
		getAllFlagCountsTableFormats(tableFormats);
		getAllFlagSourceCountsTableFormats(tableFormats);
		getAllThresholdCrossingsTableFormatCastor(tableFormats, ensembleThresholdsTables);
		getMaximumTableFormatesCastor(tableFormats, maximumStatusTables);
		getAllMergedPrecipitationTableFormatsCastor(tableFormats, mergedPrecipitationTables);
		getAllModifierSummariesTableFormatsCastor(tableFormats);
		getAllForecastPerformanceTableFormats(tableFormats);
		getAllForecastStatisticsTableFormats(tableFormats);
		getAllSystemStatusFormats(tableFormats, systemStatusTables);
	}

	/**
	 * Each table goes into both maps under its id, so the two maps hold the same object for it.
	 */
	private void getAllSystemStatusFormats(final Map tableFormats, final Map<String,
			SystemStatusTableComplexType> systemStatusTables) {
		for (int i = 0; i < declarations.getSystemStatusTableCount(); i++) {
			final SystemStatusTableComplexType systemStatusTable = declarations.getSystemStatusTable(i);
			tableFormats.put(systemStatusTable.getId(), systemStatusTable);
			systemStatusTables.put(systemStatusTable.getId(), systemStatusTable);
		}
	}

	/**
	 * Walks the declared count by index; with no such declarations nothing is added, and a
	 * repeated id keeps the last declaration.
	 */
	private void getAllRowPerLocationCsvTableFormats(final Map<String, RowPerLocationCsvTableComplexType>
			rowPerLocationCsvTableFormats) {
		for (int i = 0; i < declarations.getRowPerLocationCsvTableFormatCount(); i++) {
			final RowPerLocationCsvTableComplexType rowPerLocationCsvTableFormat = declarations.
					getRowPerLocationCsvTableFormat(i);
			rowPerLocationCsvTableFormats.put(rowPerLocationCsvTableFormat.getId(), rowPerLocationCsvTableFormat);
		}
	}

	private void getAllRowPerLocationHtmlTableFormats(final Map<String, RowPerLocationHtmlTableComplexType>
			rowPerLocationHtmlTableFormats) {
		for (int i = 0; i < declarations.getRowPerLocationHtmlTableFormatCount(); i++) {
			final RowPerLocationHtmlTableComplexType rowPerLocationHtmlTableFormat = declarations.
					getRowPerLocationHtmlTableFormat(i);
			rowPerLocationHtmlTableFormats.put(rowPerLocationHtmlTableFormat.getId(), rowPerLocationHtmlTableFormat);
		}
	}

	private void getAllRowPerEventTimeHtmlTableFormats(final Map<String, RowPerEventTimeHtmlTableComplexType>
			rowPerEventTimeHtmlTableFormats) {
		for (int i = 0; i < declarations.getRowPerEventTimeHtmlTableFormatCount(); i++) {
			final RowPerEventTimeHtmlTableComplexType rowPerEventTimeHtmlTableFormat = declarations.
					getRowPerEventTimeHtmlTableFormat(i);
			rowPerEventTimeHtmlTableFormats.put(rowPerEventTimeHtmlTableFormat.getId(), rowPerEventTimeHtmlTableFormat);
		}
	}

	/**
	 * Fills only ratingCurveTableFormats; these formats are never visible through tableFormats.
	 */
	private void getAllRatingCurveTableFormats(final Map<String, ReportRatingCurveTableFormatComplexType>
			ratingCurveTableFormats) {
		for (int i = 0; i < declarations.getRatingCurveTableFormatCount(); i++) {
			final ReportRatingCurveTableFormatComplexType ratingCurveTableFormat = declarations.
					getRatingCurveTableFormat(i);
			ratingCurveTableFormats.put(ratingCurveTableFormat.getId(), ratingCurveTableFormat);
		}
	}

	/**
	 * HTML table formats share tableFormats with plain table formats and are added after them, so
	 * an HTML format whose id matches a plain one replaces it.
	 */
	private void getAllHtmlTableFormats(final Map tableFormats) {
		for (int i = 0; i < declarations.getHtmlTableFormatCount(); i++) {
			final ReportHtmlTableFormatComplexType htmlTableFormat = declarations.
					getHtmlTableFormat(i);
			tableFormats.put(htmlTableFormat.getId(), htmlTableFormat);
		}
	}

	private void getAllTableFormats(final Map tableFormats) {
		for (int i = 0; i < declarations.getTableFormatCount(); i++) {
			final ReportTableFormatComplexType tableFormat = declarations.getTableFormat(i);
			tableFormats.put(tableFormat.getId(), tableFormat);
		}
	}

	/**
	 * Each merged precipitation table is put into tableFormats and mergedPrecipitationTables under
	 * the same id.
	 */
	private void getAllMergedPrecipitationTableFormatsCastor(final Map tableFormats, final Map<String,
			ReportMergedPrecipitationTableComplexType> mergedPrecipitationTables) {
		for (int i = 0; i < declarations.getMergedPrecipitationTableCount(); i++) {
			final ReportMergedPrecipitationTableComplexType mergedPrecipitationTable =
					declarations.getMergedPrecipitationTable(i);
			tableFormats.put(mergedPrecipitationTable.getId(), mergedPrecipitationTable);
			mergedPrecipitationTables.put(mergedPrecipitationTable.getId(), mergedPrecipitationTable);
		}
	}

	/**
	 * Each maximum status table is put into tableFormats and maximumStatusTables under the same
	 * id.
	 */
	private void getMaximumTableFormatesCastor(final Map tableFormats, final Map<String,
			ReportMaximumStatusTableComplexType> maximumStatusTables) {
		for (int i = 0; i < declarations.getMaximumStatusTableCount(); i++) {
			final ReportMaximumStatusTableComplexType maximumStatusTable = declarations.getMaximumStatusTable(i);
			tableFormats.put(maximumStatusTable.getId(), maximumStatusTable);
			maximumStatusTables.put(maximumStatusTable.getId(), maximumStatusTable);
		}
	}

	/**
	 * Collects the ensemble thresholds tables, putting each into tableFormats and
	 * ensembleThresholdsTables.
	 */
	private void getAllThresholdCrossingsTableFormatCastor(final Map tableFormats,
			final Map<String, ReportEnsembleThresholdsTableComplexType> ensembleThresholdsTables) {
		for (int i = 0; i < declarations.getEnsembleThresholdsTableCount(); i++) {
			final ReportEnsembleThresholdsTableComplexType ensembleThresholdsTable =
					declarations.getEnsembleThresholdsTable(i);
			tableFormats.put(ensembleThresholdsTable.getId(), ensembleThresholdsTable);
			ensembleThresholdsTables.put(ensembleThresholdsTable.getId(), ensembleThresholdsTable);
		}
	}

	/**
	 * This collector and the flag counts and threshold crossing counts collectors below put their
	 * formats only into tableFormats; none has a typed map.
	 */
	private void getAllFlagSourceCountsTableFormats(final Map tableFormats) {
		for (int i = 0; i < declarations.getFlagSourceCountsTableFormatCount(); i++) {
			final ReportFlagSourceCountsTableFormatComplexType flagSourceCountsTableFormat =
					declarations.getFlagSourceCountsTableFormat(i);
			tableFormats.put(flagSourceCountsTableFormat.getId(), flagSourceCountsTableFormat);
		}
	}

	private void getAllFlagCountsTableFormats(final Map tableFormats) {
		for (int i = 0; i < declarations.getFlagCountsTableFormatCount(); i++) {
			final ReportFlagCountsTableFormatComplexType flagCountsTableFormat =
					declarations.getFlagCountsTableFormat(i);
			tableFormats.put(flagCountsTableFormat.getId(), flagCountsTableFormat);
		}
	}

	private void getAllThresholdCrossingCountsTableFormats(final Map tableFormats) {
		for (int i = 0; i < declarations.getThresholdCrossingCountsTableFormatCount(); i++) {
			final ReportThresholdCrossingCountsTableFormatComplexType thresholdCrossingCountsTableFormat =
					declarations.getThresholdCrossingCountsTableFormat(i);
			tableFormats.put(thresholdCrossingCountsTableFormat.getId(), thresholdCrossingCountsTableFormat);
		}
	}

	/**
	 * Collects the thresholds crossings tables. Ensemble thresholds tables are handled separately
	 * by getAllThresholdCrossingsTableFormatCastor.
	 */
	private void getAllThresholdCrossingsTableFormats(final Map tableFormats,
			final Map<String, ReportThresholdsCrossingsTableComplexType> thresholdsCrossingsTables) {
		for (int i = 0; i < declarations.getThresholdsCrossingsTableCount(); i++) {
			final ReportThresholdsCrossingsTableComplexType thresholdsCrossingsTable =
					declarations.getThresholdsCrossingsTable(i);
			tableFormats.put(thresholdsCrossingsTable.getId(), thresholdsCrossingsTable);
			thresholdsCrossingsTables.put(thresholdsCrossingsTable.getId(), thresholdsCrossingsTable);
		}
	}

	/**
	 * Unlike the index-based collectors above, this one and the two below it iterate what the
	 * declarations getter returns directly; an empty result adds nothing.
	 */
	private void getAllForecastStatisticsTableFormats(Map tableFormats) {
		for (final ForecastStatisticsTableFormatComplexType formats : declarations.getForecastStatisticsTableFormat()) {
			tableFormats.put(formats.getId(), formats);
		}
	}

	private void getAllForecastPerformanceTableFormats(Map tableFormats) {
		for (final ForecastPerformanceTableFormatComplexType formats
				: declarations.getForecastPerformanceTableFormat()) {
			tableFormats.put(formats.getId(), formats);
		}
	}

	/**
	 * Modifier summaries formats are put only into tableFormats. Here they are added after the
	 * forecast formats in file order but before them in call order, so a forecast format with the
	 * same id replaces them.
	 */
	private void getAllModifierSummariesTableFormatsCastor(final Map tableFormats) {
		for (final ReportModifierSummariesTableFormatComplexType formats : declarations.getModifierSummariesTableFormat()) {
			tableFormats.put(formats.getId(), formats);
		}
	}
}

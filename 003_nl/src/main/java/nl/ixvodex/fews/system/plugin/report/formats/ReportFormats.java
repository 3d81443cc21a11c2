/*
 * Collects the report format declarations into maps the caller supplies, keyed by id, and turns
 * number formats into Format objects. configureReportFormats runs five collectors in turn, all
 * reading the declarations object given at construction. Status-format queries are edited in place
 * on that shared object, with the active task run id put in for the tag. The first select seen for
 * each status format is kept in originalSelects, so repeated calls with different run ids each
 * start from it.
 */
package nl.ixvodex.fews.system.plugin.report.formats;

import java.text.Format;
import java.text.MessageFormat;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.fews.castor.ChartFormatComplexType;
import nl.ixvodex.fews.castor.FloodScenarioFormatComplexType;
import nl.ixvodex.fews.castor.ReportQueryListFormatComplexType;
import nl.ixvodex.fews.castor.ReportSummaryFormatComplexType;
import nl.ixvodex.fews.castor.ReportValueComplexType;
import nl.ixvodex.fews.castor.ReportsDeclarationsComplexType;
import nl.ixvodex.fews.system.plugin.report.FixedLengthFormatWrapper;
import nl.ixvodex.util.TextUtils;

public class ReportFormats {

	private static final String ACTIVE_TASK_RUN_ID_TAG = "$activetaskrunid$";

    private ReportsDeclarationsComplexType declarations;

    /**
     * Keyed by object identity rather than equals, so each declaration object keeps its own
     * first-seen select even when two objects compare equal.
     */
    private final Map<ReportQueryListFormatComplexType, String> originalSelects = new IdentityHashMap<ReportQueryListFormatComplexType, String>();

    public ReportFormats(ReportsDeclarationsComplexType declarations) {
        this.declarations = declarations;
    }

    public void configureReportFormats(String activeTaskRunId, Map<String, ReportQueryListFormatComplexType> statusFormats, 
    								   Map<String, ReportSummaryFormatComplexType> summaryFormats,
    								   Map<String, ChartFormatComplexType> chartFormats,
    								   Map<String, FloodScenarioFormatComplexType> floodScenarioFormats, 
    								   Map<String, Format> numberFormats, 
    								   Locale locale) {

    	getAllStatusFormatsCastor(activeTaskRunId, statusFormats);
    	getAllSummaryFormatsCastor(summaryFormats);
    	getAllChartFormatsCastor(chartFormats);
    	getAllFloodScenarioFormatsCastor(floodScenarioFormats);
    	processNumberFormats(numberFormats, locale);
    }

	private void getAllStatusFormatsCastor(final String activeTaskRunId, 
			final Map<String, ReportQueryListFormatComplexType> statusFormats) {
		for (int i = 0; i < declarations.getStatusFormatCount(); i++) {
			ReportQueryListFormatComplexType statusFormat = declarations.getStatusFormat(i);
			String originalSelect = originalSelects.get(statusFormat);
			// Only the first call for a status format records its select, because from then on the
			// stored query already holds a substituted run id and must not be read back as the
			// template.
			if (originalSelect == null) {
				originalSelect = statusFormat.getQuery().getSelect();
				originalSelects.put(statusFormat, originalSelect);
			}
			// The whole select is lowercased before the search, so the tag matches whatever its
			// case. The run id is added afterwards in single quotes with its case kept: a select
			// ending in "= $ActiveTaskRunId$" with run id "R7" ends in "= 'R7'".
			String select = TextUtils.replaceAll(originalSelect.toLowerCase(),
					ACTIVE_TASK_RUN_ID_TAG, "'" + activeTaskRunId + "'");
			// This rewrites the shared declaration in place, always starting from the original
			// select, so a later call uses its own run id.
			statusFormat.getQuery().setSelect(select);
			statusFormats.put(statusFormat.getId(), statusFormat);
		}

	}

	private void getAllSummaryFormatsCastor(final Map<String, ReportSummaryFormatComplexType> summaryFormats) {
		for (int i = 0; i < declarations.getSummaryFormatCount(); i++) {
			ReportSummaryFormatComplexType summaryFormat = declarations.getSummaryFormat(i);
			summaryFormats.put(summaryFormat.getId(), summaryFormat);
		}

	}

	private void getAllChartFormatsCastor(Map<String, ChartFormatComplexType> chartFormats) {
		for (int i = 0; i < declarations.getChartFormatCount(); i++) {
			ChartFormatComplexType chartFormat = declarations.getChartFormat(i);
			chartFormats.put(chartFormat.getId(), chartFormat);
		}
	}

	private void getAllFloodScenarioFormatsCastor(Map<String, FloodScenarioFormatComplexType> floodScenarioFormats) {
		for (int i = 0; i < declarations.getFloodScenarioFormatCount(); i++) {
			FloodScenarioFormatComplexType floodScenarioFormat = declarations.getFloodScenarioFormat(i);
			floodScenarioFormats.put(floodScenarioFormat.getId(), floodScenarioFormat);
		}
	}

	private void processNumberFormats(Map<String, Format> numberFormats, Locale locale) {
	    for (int i = 0; i < declarations.getNumberFormatCount(); i++) {	    	
	        ReportValueComplexType numberFormat = declarations.getNumberFormat(i);
	        // The content is used as a MessageFormat pattern, with the locale choosing the number
	        // symbols. A malformed pattern makes the constructor throw IllegalArgumentException,
	        // which ends the loop with later formats not added.
	        Format format = new MessageFormat(numberFormat.getContent(), locale);
	        // Formats with a fixed length are wrapped in FixedLengthFormatWrapper using that
	        // length and right alignment; all others are stored unwrapped.
	        if (numberFormat.hasFixedLength()) {
	        	format = new FixedLengthFormatWrapper(format, numberFormat.getFixedLength(), 
	        			FixedLengthFormatWrapper.Alignment.RIGHT);
	        }
	        
	        numberFormats.put(numberFormat.getId(), format);
	    }
	}

}

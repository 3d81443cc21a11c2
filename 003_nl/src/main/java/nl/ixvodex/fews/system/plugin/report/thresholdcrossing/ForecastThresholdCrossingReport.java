/*
 * Writes a threshold crossing report file by filling a text template. The template is given the
 * serialized ensemble XML and four timestamps. The content object is serialized through
 * ExportXmlReport with a time-zone-aware serializer. Each %...% placeholder is then replaced in
 * turn. The previous and next generation times come from runs and task descriptors of the same
 * workflow as the current task run. The filled template is written to reportFile last.
 */
package nl.ixvodex.fews.system.plugin.report.thresholdcrossing;

import java.io.File;
import java.text.Format;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.common.util.TaskUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskScheduling;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.ExportXmlReport;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class ForecastThresholdCrossingReport {

    private ForecastThresholdCrossingReport() {
    }

    public static void createForecastThresholdCrossingReportXml(final DataStore dataStore, final long currentTime, final TaskRunDescriptor descriptor, final TimeZone timeZone,
                                                                final File reportFile, final String template, final ForecastThresholdCrossingScenario[] scenarios,
                                                                final TimeSeriesArrays<FewsTimeSeriesHeader> ensembleForecasts,
                                                                final TimeSeriesArrays<FewsTimeSeriesHeader> observationsForecast,
                                                                final Format exceedanceFormat, final AttributeDef metaAttribute,
                                                                final AttributeDef backgroundAttribute, final String exceedanceSort,
                                                                final Map<String, String> floodClassById, final String[] parameterComments, final SiteFigure[] siteFigures,
                                                                final ForecastThresholdCrossingExceedance exceedance, final Locations locations) throws Exception {
        Arguments.require.notNull(reportFile);
        final ForecastThresholdCrossingReportContent content = new ForecastThresholdCrossingReportContent(descriptor, scenarios, ensembleForecasts, observationsForecast, exceedanceFormat,
                metaAttribute, backgroundAttribute, exceedanceSort, floodClassById, parameterComments, siteFigures, exceedance, locations);
        final String ensembleXml = ExportXmlReport.export(reportFile, new ForecastThresholdCrossingSerializer(timeZone), content);

        // Drops everything up to and including the first newline of the exported XML before
        // insertion. If there is no newline, indexOf gives -1 and the whole string is kept.
        String report = template.replace("%ENSEMBLE%", ensembleXml.substring(ensembleXml.indexOf('\n') + 1));
        // All times use this pattern in the report's time zone, without a zone suffix, and
        // Locale.US keeps the digits and separators fixed.
        final FastDateFormat formatter = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", timeZone, Locale.US, null);
        report = report.replace("%FORECAST_START_TIME%", formatter.format(descriptor.getTime0()));
        report = report.replace("%GENERATION_TIME%", formatter.format(currentTime));

        final long previousGenerationTime = getLastDispatchTime(dataStore, descriptor);
        // Long.MIN_VALUE means no other run of this workflow was found, so the placeholder reads
        // N/A instead of a formatted extreme date.
        report = report.replace("%PREVIOUS_GENERATION_TIME%", previousGenerationTime == Long.MIN_VALUE ? "N/A" : formatter.format(previousGenerationTime));

        final long nextGenerationTime = getNextDispatchTime(dataStore, descriptor);
        // Long.MAX_VALUE means no repeating schedule exists for the workflow, giving N/A.
        report = report.replace("%NEXT_GENERATION_TIME%", nextGenerationTime == Long.MAX_VALUE ? "N/A" : formatter.format(nextGenerationTime));

        FileUtils.writeText(reportFile, report);
    }

    /**
     * Returns the earliest next due time over all task descriptors of the same workflow, or
     * Long.MAX_VALUE if none qualifies. Due times are computed from the wall clock, not from the
     * currentTime passed to the report method.
     */
    private static long getNextDispatchTime(final DataStore dataStore, final TaskRunDescriptor descriptor) {
        final TaskDescriptor[] taskDescriptors = dataStore.getRuns().getTaskDescriptors().getByWorkflowId(descriptor.getTaskDescriptor().getWorkflowId());
        long nextGenerationTime = Long.MAX_VALUE;
        for (final TaskDescriptor taskDescriptor : taskDescriptors) {
            final TaskScheduling scheduling = taskDescriptor.getScheduling();
            // Descriptors without scheduling, or with a one-off schedule, have no next due time
            // and are skipped.
            if (scheduling != TaskScheduling.NONE && scheduling.isRepeating()) {
                final long dueTime = TaskUtils.getNextDueTime(System.currentTimeMillis(), scheduling.getFirstDueTime(), scheduling.getPendingSinceTime(), scheduling.getRepeatTimeStep());
                if (dueTime < nextGenerationTime) nextGenerationTime = dueTime;
            }
        }
        return nextGenerationTime;
    }

    /**
     * Returns the latest dispatch time among this workflow's task runs, or Long.MIN_VALUE when
     * there are none. Runs matching the current descriptor by fastEquals are excluded, so the run
     * being reported is not counted as the previous one.
     */
    private static long getLastDispatchTime(final DataStore dataStore, final TaskRunDescriptor descriptor) {
        final String workflowId = descriptor.getTaskDescriptor().getWorkflowId();
        final TaskRunDescriptor[] taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowId(workflowId);
        long dispatchTime = Long.MIN_VALUE;
        for (final TaskRunDescriptor runDescriptor : taskRunDescriptors) {
            if (!runDescriptor.fastEquals(descriptor)) {
                long dt = runDescriptor.getDispatchTime();
                if (dt > dispatchTime) dispatchTime = dt;
            }
        }
        return dispatchTime;
    }
}

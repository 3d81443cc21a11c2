/*
 * Produces the forecast threshold crossing report file. It gathers per-location report data,
 * serialises it and fills a text template with that rendering and with run timing. The public
 * method first builds the content object and has ExportXmlReport render it with the serializer. It
 * then splices the rendering into the %ENSEMBLE% placeholder, replaces the time placeholders and
 * writes the result to outputFile. The two private helpers scan the data store for runs and task
 * schedules of the same workflow to find the previous and next report times. All times are
 * formatted in displayTimeZone with no zone offset in the text.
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
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.ExportXmlReport;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public final class ForecastThresholdCrossingReport {
    private ForecastThresholdCrossingReport() {
    }

    public static void createForecastThresholdCrossingReportXml(DataStore dataStore,
                                                                long dateTimeStamp,
                                                                TaskRunDescriptor taskRunDescriptor,
                                                                TimeZone displayTimeZone,
                                                                File outputFile,
                                                                String outputTemplate,
                                                                ForecastThresholdCrossingScenario[] forecastScenarios,
                                                                TimeSeriesArrays<FewsTimeSeriesHeader> ensembles,
                                                                TimeSeriesArrays<FewsTimeSeriesHeader> currentLevels,
                                                                Format currentLevelNumberFormat,
                                                                AttributeDef locationNameAttributeDef,
                                                                AttributeDef externalLocationIdAttributeDef,
                                                                String defaultFloodClass,
                                                                Map<String, String> floodClassNames,
                                                                String[] additionalThresholdIds,
                                                                SiteFigure[] siteFigures,
                                                                ForecastThresholdCrossingExceedance exceedanceSettings,
                                                                Locations locations) throws Exception {

        // Only outputFile is checked up front; outputTemplate and taskRunDescriptor are
        // dereferenced below without a check.
        Arguments.require.notNull(outputFile);

        ForecastThresholdCrossingReportContent content = new ForecastThresholdCrossingReportContent(taskRunDescriptor,
                forecastScenarios,
                ensembles,
                currentLevels,
                currentLevelNumberFormat,
                locationNameAttributeDef,
                externalLocationIdAttributeDef,
                defaultFloodClass,
                floodClassNames,
                additionalThresholdIds,
                siteFigures,
                exceedanceSettings, locations);

        // The returned text is what gets spliced into the template below.
        String sitePortion = ExportXmlReport.export(outputFile, new ForecastThresholdCrossingSerializer(displayTimeZone), content);

        // Everything up to and including the first line break is dropped before splicing, so
        // "A\nB\nC" becomes "B\nC". With no line break, indexOf gives -1 and substring(0) keeps
        // the whole text. String.replace is literal and replaces every occurrence of the
        // placeholder.
        String templateWorkFile = outputTemplate.replace("%ENSEMBLE%", sitePortion.substring(sitePortion.indexOf('\n') + 1));
        // The pattern has no zone designator, so the written times are wall-clock times in
        // displayTimeZone. Locale.US keeps the formatted digits and symbols independent of the
        // machine's locale.
        FastDateFormat formatter = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", displayTimeZone, Locale.US, null);

        String builtContent = templateWorkFile.replace("%FORECAST_START_TIME%", formatter.format(taskRunDescriptor.getTime0()))
                .replace("%GENERATION_TIME%", formatter.format(dateTimeStamp));
        // Long.MIN_VALUE here means no other run of this workflow was found, and it is written as
        // N/A.
        long previousExportTime = getLastDispatchTime(dataStore, taskRunDescriptor);
        builtContent = builtContent.replace("%PREVIOUS_GENERATION_TIME%", previousExportTime == Long.MIN_VALUE ? "N/A" : formatter.format(previousExportTime));
        // Long.MAX_VALUE here means no task of the workflow repeats, and it is likewise written as
        // N/A.
        long nextExportTime = getNextDispatchTime(dataStore, taskRunDescriptor);
        builtContent = builtContent.replace("%NEXT_GENERATION_TIME%", nextExportTime == Long.MAX_VALUE ? "N/A" : formatter.format(nextExportTime));
        FileUtils.writeText(outputFile, builtContent);
    }

    /**
     * Takes the earliest next due time over all tasks of this run's workflow. TaskUtils computes
     * each one from the current wall-clock time, so the result depends on when the report is
     * generated. Tasks with neither a repeat interval nor a repeat time step are skipped. For
     * example, tasks next due at 12:00 and 06:00 give 06:00.
     */
    private static long getNextDispatchTime(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) {
        TaskDescriptor[] workflowTasks = dataStore.getRuns().getTaskDescriptors().getByWorkflowId(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        long nextDispatchTime = Long.MAX_VALUE;
        for (TaskDescriptor workflowTask : workflowTasks) {
            long firstDueTime = workflowTask.getFirstDueTime();
            long pendingSinceTime = workflowTask.getPendingSinceTime();
            long repeatTime = workflowTask.getRepeatTimeMillis();
            TimeStep repeatTimeStep = workflowTask.getRepeatTimeStep();
            if (repeatTime == Long.MIN_VALUE && repeatTimeStep == null) {
                continue;
            }
            long nextDueTime = TaskUtils.getNextDueTime(System.currentTimeMillis(), firstDueTime, pendingSinceTime, repeatTime, repeatTimeStep);
            if (nextDueTime < nextDispatchTime) {
                nextDispatchTime = nextDueTime;
            }
        }
        return nextDispatchTime;
    }

    /**
     * Finds the latest dispatch time among the workflow's other runs. The current run is excluded
     * by equals, so its own dispatch is never reported as the previous one. The order of the runs
     * does not matter because only the maximum is kept.
     */
    private static long getLastDispatchTime(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) {
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        TaskRunDescriptor[] taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowId(workflowId);
        long latestDispatchTime = Long.MIN_VALUE;
        for (TaskRunDescriptor descriptor : taskRunDescriptors) {
            if (descriptor.equals(taskRunDescriptor)) {
                continue;
            }
            long time = descriptor.getDispatchTime();
            if (time > latestDispatchTime) {
                latestDispatchTime = time;
            }
        }
        return latestDispatchTime;
    }
}

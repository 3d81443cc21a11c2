/*
 * Implements PERIOD, which formats the start, the end or both ends of a time period. args[0]
 * selects START, END or STARTEND, args[1] names the variable and args[2] the date format. Optional
 * args[3] and args[4] shift the start and end by a number of seconds. With a variable id, the
 * period comes from that variable's time series. With an empty id, it is the report's data filter
 * period or, failing that, the span of all input series times.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.DateFormat;

import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.ReportTimeSeriesUtils;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.VariableTimeSeriesProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

final class PeriodFunction implements TemplateFunction, VariableIdProvider {

    private final Template template;

    PeriodFunction(Template template1) {
        template = template1;
    }

    @Override
    public String getVariableId(final String[] args) {
        return args[1];
    }

    public String getKey() {
        return "PERIOD";
    }

    public String parse(String[] args) throws Exception {
        // Corrections are given in seconds and are 0 when absent; e.g. "3600" shifts the time by
        // 3,600,000 ms.
        long startCorrection = args.length > 3 ? getTimeSpanMillis(args[3]) : 0;
        long endCorrection = args.length > 4 ? getTimeSpanMillis(args[4]) : 0;

        if (args[1].isEmpty()) {

            // The empty-id form works only when the settings provider is a
            // VariableTimeSeriesProvider; otherwise IllegalArgumentException is thrown.
            if (!(template.getSettingsProvider() instanceof VariableTimeSeriesProvider))
                throw new IllegalArgumentException("PERIOD function without variableId is supported only in Reports so far");

            // The cast also requires that provider to be a ReportSettings, or a ClassCastException
            // follows.
            final ReportSettings settingsProvider = (ReportSettings) template.getSettingsProvider();
            final Period period = settingsProvider.getDataFilterPeriod();


            if ( period != null)
                return getResult(args[0], period, startCorrection, endCorrection, template.getSettingsProvider().getDateFormat(args[2]));

            // Without a data filter period, the first and last entries of the combined times
            // become the period bounds. An empty array gives the no-data text.
            long[] allTimes = ReportTimeSeriesUtils.toAllTimesArray(settingsProvider.getSeriesInputArrays());
            if ( allTimes.length < 1) {
                return template.getSettingsProvider().getNoDataAvailableText();
            } else {
                return getResult(args[0],
                        new Period(allTimes[0], allTimes[allTimes.length - 1]),
                        startCorrection,
                        endCorrection,
                        template.getSettingsProvider().getDateFormat(args[2]));
            }

        } else {
            TimeSeriesArrays timeSeries = FunctionUtils.getTimeSeriesArrays(template, args[1]);
            if (timeSeries == null) return template.getSettingsProvider().getNoDataAvailableText();
            Period period = timeSeries.getPeriod();
            return getResult(args[0], period, startCorrection, endCorrection, template.getSettingsProvider().getDateFormat(args[2]));
        }
    }

    public int minArgCount() {
        return 3;
    }

    public int maxArgCount() {
        return 5;
    }

    /**
     * Casting 1000 to long makes the multiplication long, so large spans do not overflow int; e.g.
     * 3,000,000 seconds gives 3,000,000,000 ms.
     */
    private static long getTimeSpanMillis(String timeSpanAsString) {
        return (long) 1000 * FunctionUtils.parseInteger(timeSpanAsString);
    }

    /**
     * Period.NEVER is compared by identity and yields the no-data text. Type names are matched
     * case-sensitively, and anything other than START, END or STARTEND throws. STARTEND joins both
     * formatted dates with a spaced dash.
     */
    private String getResult(String type, Period period, long startCorrection, long endCorrection, DateFormat formatter) throws Exception {
        if (period == Period.NEVER) {
            return template.getSettingsProvider().getNoDataAvailableText();
        } else if (type.equals("START")) {
            return formatter.format(period.getStartTime() + startCorrection);
        } else if (type.equals("END")) {
            return formatter.format(period.getEndTime() + endCorrection);
        } else if (type.equals("STARTEND")) {
            String startDateText = formatter.format(period.getStartTime() + startCorrection);
            String endDateText = formatter.format(period.getEndTime() + endCorrection);
            return startDateText + "   -   " + endDateText;
        } else {
            throw new Exception("Unknown function type: " + type + ", should be START or END or STARTEND");
        }
    }
}

/*
 * Produces an astronomical tide number, or a high/low water label, for one value of a time series
 * referenced from a template. parse resolves the series named by the fourth argument and finds the
 * index selected by the third. It can read a numeric location attribute named by the second
 * argument as a correction time. It then returns the number from AstronomicalNumberFunction or
 * derives a label from that number's last digit. A missing series or an unmatched index gives the
 * settings provider's no-data text instead of an error, while an unknown type in the first
 * argument throws.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.AstronomicalNumberFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class AstronomicalPeaksAndLowsFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    AstronomicalPeaksAndLowsFunction(Template template) {
        this.template = template;
    }

    /**
     * The series id is the fourth argument, the same one parse uses for its lookup, so callers
     * collecting variable ids see the series this function reads.
     */
    @Override
    public String getVariableId(String[] args) {
        return args[3];
    }

    @Override
    public String getKey() {
        return "ASTRONOMICAL_PEAKS_AND_LOWS";
    }

    @Override
    public String parse(String[] args /*  type, attribute, date, timeseries */) throws Exception {

        TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, args[3]);
        if (timeSeriesArray == null) return template.getSettingsProvider().getNoDataAvailableText();

        int timeSeriesIndex = FunctionUtils.getTimeSeriesIndex(template, timeSeriesArray, args[2]);
        if (timeSeriesIndex == -1) return template.getSettingsProvider().getNoDataAvailableText();

        long time = timeSeriesArray.getTime(timeSeriesIndex);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

        // An empty attribute argument skips the attribute lookup entirely and uses a correction of
        // 0.
        double correctionTime = args[1].isEmpty() ? 0 :
                getCorrectionTime(template.getSettingsProvider().getRegionConfig(),
                        header.getLocation(), args[1], time);

        switch (args[0]) {
            case "NUMBER":
                return getAstronomicalNumber(time, correctionTime);
            case "LABEL":
                return getAstronomicalLabel(time, correctionTime);
            default:
                throw new Exception("Unknown function type: " + args[0]);
        }
    }

    /**
     * Reads the location's attribute at the value's time; an unknown attribute id or a NaN
     * attribute value both fall back to 0 rather than failing, so a missing attribute silently
     * means no correction.
     */
    private static double getCorrectionTime(RegionConfig config, Location location, String attributeId, long time) {
        AttributeDef def = config.getAttributeDefs().get(attributeId);
        if (def == null) return 0;

        double number = location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, def);
        if (Double.isNaN(number)) return 0;

        return number;
    }

    private static String getAstronomicalNumber(long time, double correctionTime) {
        return String.valueOf(AstronomicalNumberFunction.getAstronomicalNumber(time, correctionTime));
    }

    /**
     * Only the last character of the number's text decides the label: "13" ends in 3 and gives HW,
     * while "12" ends in 2 and gives NW; final digits 1 and 3 give HW and any other final
     * character gives NW.
     */
    private static String getAstronomicalLabel(long time, double correctionTime) {
        String astronomicalNumber = getAstronomicalNumber(time, correctionTime);
        char digit = astronomicalNumber.charAt(astronomicalNumber.length() - 1);
        return digit == '1' || digit == '3' ? "HW" : "NW";
    }

    @Override
    public int minArgCount() {
        return 4;
    }

    @Override
    public int maxArgCount() {
        return 4;
    }
}

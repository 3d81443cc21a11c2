/*
 * Formats the highest value of a series with a MessageFormat looked up by id. Unreliable and NaN
 * values are skipped. With two arguments the series is the first array of the named set; with one,
 * it is the settings provider's current series and the single argument is the format id.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.MessageFormat;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MaxValueFunction extends AbstractFunction {
	public MaxValueFunction(Template aTemplate) {
        super(aTemplate);
    }

    public String getKey() {
        return "MAXVALUE";
    }

    public String parse(String[] arguments) throws Exception {
        TemplateSettingsProvider templateSettingsProvider = template.getSettingsProvider();
        TimeSeriesArray timeSeriesArray;
        MessageFormat numberFormat;
        if (arguments.length == 2) {
            String timeSeriesSetId = arguments[0];
            TimeSeriesArrays timeSeriesArrays = templateSettingsProvider.getTimeSeriesArrays(timeSeriesSetId);
            // An empty named set returns the no-data text before any format lookup.
            if (timeSeriesArrays.isEmpty()) return templateSettingsProvider.getNoDataAvailableText();
            timeSeriesArray = timeSeriesArrays.get(0);

            String numberFormatId = arguments[1];
            numberFormat = templateSettingsProvider.getNumberFormat(numberFormatId);
        } else {
            // This assert only fires when assertions are enabled; without them, any count other
            // than two takes this branch.
            assert arguments.length == 1;
            timeSeriesArray = templateSettingsProvider.getTimeSeriesArray();

            String numberFormatId = arguments[0];
            numberFormat = templateSettingsProvider.getNumberFormat(numberFormatId);
        }

        // The scan starts from negative infinity so that the first usable value always replaces
        // it. For example, values NaN, 2.5 (unreliable) and 1.0 give a maximum of 1.0.
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            if (timeSeriesArray.isValueUnreliable(i))
                continue;
            float value = timeSeriesArray.getValue(i);
            if (!Float.isNaN(value) && value > max) {
                max = value;
            }
        }

        // The start value surviving the scan means there was no usable value, so the no-data text
        // is returned instead of a formatted number.
        if (max == Float.NEGATIVE_INFINITY)
            return template.getSettingsProvider().getNoDataAvailableText();
        // The maximum is boxed into a one-element array, so the pattern refers to it as {0}.
        return numberFormat.format(new Object[] {new Float(max)});
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 2;
    }
}

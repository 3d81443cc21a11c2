/*
 * Formats the most recent reliable or doubtful value of a series with a MessageFormat looked up by
 * id. With two arguments the series is the first array of the named set. With one, it is the
 * settings provider's current series.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.text.MessageFormat;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LastValueFunction extends AbstractFunction {
	public LastValueFunction(Template template) {
        super(template);
    }

    public String getKey() {
        return "LASTVALUE";
    }

    public String parse(String[] arguments) throws Exception {
        TemplateSettingsProvider templateSettingsProvider = template.getSettingsProvider();
        TimeSeriesArray timeSeriesArray;
        MessageFormat numberFormat;
        // An empty named set returns the no-data text before the number format is looked up.
        if (arguments.length == 2) {
            String timeSeriesSetId = arguments[0];
            TimeSeriesArrays timeSeriesArrays = templateSettingsProvider.getTimeSeriesArrays(timeSeriesSetId);
            if (timeSeriesArrays.isEmpty()) return templateSettingsProvider.getNoDataAvailableText();
            timeSeriesArray = timeSeriesArrays.get(0);

            String numberFormatId = arguments[1];
            numberFormat = templateSettingsProvider.getNumberFormat(numberFormatId);
        } else {
            // This assert only fires when assertions are enabled; without them, any count other
            // than two uses the provider's current series and treats args[0] as the format id.
            assert arguments.length == 1;
            timeSeriesArray = templateSettingsProvider.getTimeSeriesArray();

            String numberFormatId = arguments[0];
            numberFormat = templateSettingsProvider.getNumberFormat(numberFormatId);
        }
        // The search starts at the last index, size() - 1, and moves back to the latest reliable
        // or doubtful value. A result of -1 means none was found and yields the no-data text.
        int index = timeSeriesArray.indexOfPreviousReliableOrDoubtful(timeSeriesArray.size() - 1, true);
        if (index == -1)
            return templateSettingsProvider.getNoDataAvailableText();
        float mostRecentReliableOrDoubtfulValue = timeSeriesArray.getValue(index);
        // The value is boxed into a one-element array, so the pattern refers to it as argument
        // {0}.
        return numberFormat.format(new Object[] {new Float(mostRecentReliableOrDoubtfulValue)});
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

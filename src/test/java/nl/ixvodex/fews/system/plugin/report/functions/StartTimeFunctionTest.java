/*
 * Parses report tags in a Template whose settings provider is a dynamic proxy returning an empty
 * set of time series and a no-data text. STARTTIME inside a line, and a row of other tags on their
 * own, must print that text instead of a value.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

class StartTimeFunctionTest {

    @Test
    void aSetWithoutArraysGivesTheNoDataText() throws Exception {
        // the report's location groups filtered every series of the set away
        TemplateSettingsProvider settings = (TemplateSettingsProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TemplateSettingsProvider.class}, (proxy, method, args) -> switch (method.getName()) {
                    // The same empty set, with room for one array, comes back whatever set is
                    // asked for.
                    case "getTimeSeriesArrays" -> new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 1);
                    case "getNoDataAvailableText" -> "no data";
                    // Every other method answers null, so the template must reach no method with a
                    // primitive return type, which would throw on unboxing.
                    default -> null;
                });
        // The '$' character marks where a tag starts and ends within a line.
        Template template = new Template("", null, settings, '$');
        assertEquals("from no data", template.parseLine("from $STARTTIME(Observed;date)$"));
        // parseTag takes a tag without its $ delimiters.
        for (String tag : new String[]{"ENDTIME(Observed;date)", "EXTERNALFORECASTINGSTARTTIME(Observed;date)",
                "FORECASTNAME(Observed)", "LASTVALUE(Observed;number)", "LASTVALUETIME(Observed;date)",
                "LOCATIONNAME(Observed)", "MAXTIME(Observed;date)", "MAXVALUE(Observed;number)",
                "MAXWARNINGLEVEL(Observed)", "MINTIME(Observed;date)", "MINVALUE(Observed;number)"})
            assertEquals("no data", template.parseTag(tag), tag);
    }
}

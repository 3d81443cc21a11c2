/*
 * Resolves the FIRSTVALUECOMMENT template function. It looks up the series named by the single
 * argument and finds its first reliable or doubtful value, searching from index 0. It then returns
 * the comment stored at that index. A missing or empty series, no qualifying value, or a null
 * comment each yield the settings provider's no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class FirstValueCommentFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    FirstValueCommentFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String getKey() {
        return "FIRSTVALUECOMMENT";
    }

    public String parse(String[] args) throws Exception {
        // Null or empty args are rejected with IllegalArgumentException before args[0] is read.
        if (args == null)
            throw new IllegalArgumentException("args == null");
        if (args.length == 0)
            throw new IllegalArgumentException("args.length == 0");
        TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (timeSeriesArray == null || timeSeriesArray.isEmpty())
            return template.getSettingsProvider().getNoDataAvailableText();
        int i = timeSeriesArray.indexOfReliableOrDoubtful(0, true);
        if (i == -1)
            return template.getSettingsProvider().getNoDataAvailableText();
        String comment = timeSeriesArray.getComment(i);
        // Only null counts as missing, so an empty comment string is returned as it is.
        if (comment == null)
            return template.getSettingsProvider().getNoDataAvailableText();
        return comment;
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }
}

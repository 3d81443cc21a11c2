/*
 * Returns the comment stored on the last reliable or doubtful element of the series named by
 * args[0]. It falls back to the no-data text when the series is missing or empty, when no such
 * element exists, or when that element has no comment.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class LastValueCommentFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    LastValueCommentFunction(Template template) {
        this.template = template;
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String getKey() {
        return "LASTVALUECOMMENT";
    }

    public String parse(String[] args) throws Exception {
        // Null or empty args fail at once with IllegalArgumentException, because args[0] is
        // required.
        if (args == null)
            throw new IllegalArgumentException("args == null");
        if (args.length == 0)
            throw new IllegalArgumentException("args.length == 0");

        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, args[0]);
        if (timeSeries == null || timeSeries.isEmpty())
            return template.getSettingsProvider().getNoDataAvailableText();

        final int lastValueIndexFound =
                timeSeries.indexOfPreviousReliableOrDoubtful(timeSeries.size() - 1, true);
        if (lastValueIndexFound == -1)
            return template.getSettingsProvider().getNoDataAvailableText();

        // The comment is read at the found index rather than the last index, so trailing elements
        // that are neither reliable nor doubtful are passed over.
        final String comment = timeSeries.getComment(lastValueIndexFound);
        if (comment == null)
            return template.getSettingsProvider().getNoDataAvailableText();
        else return comment;
    }

    public int minArgCount() {
        return 1;
    }

    public int maxArgCount() {
        return 1;
    }

}

/*
 * Report template function that returns the comment stored with the first reliable or doubtful
 * value of a variable's time series. Every failure case falls back to the settings provider's
 * no-data text: a missing or empty series, no qualifying value, or a null comment.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class FirstValueCommentFunction implements TemplateFunction, VariableIdProvider {
    private final Template template;

    FirstValueCommentFunction(Template template) {
        this.template = template;
    }

    public String getKey() {
        return "FIRSTVALUECOMMENT";
    }

    public String getVariableId(String[] args) {
        return args[0];
    }

    public String parse(String[] args) throws Exception {
        if (args == null) throw new IllegalArgumentException("args == null");
        if (args.length == 0) throw new IllegalArgumentException("args.length == 0");

        String variableId = args[0];
        TimeSeriesArray timeSeriesArray = FunctionUtils.getTimeSeriesArray(template, variableId);
        if (timeSeriesArray == null || timeSeriesArray.isEmpty()) {
            return template.getSettingsProvider().getNoDataAvailableText();
        } else {
            // Searches forward from index 0, and -1 means no value qualified. Without this check,
            // getComment would be called with an invalid index.
            int index = timeSeriesArray.indexOfReliableOrDoubtful(0, true);
            if (index == -1) return template.getSettingsProvider().getNoDataAvailableText();
            String comment = timeSeriesArray.getComment(index);
            // An empty comment string is returned as it is; only null is replaced by the no-data
            // text.
            if (comment == null) return template.getSettingsProvider().getNoDataAvailableText();
            return comment;
        }
    }

    /**
     * Exactly one argument, the variable id, because no format applies to a comment.
     */
    public int minArgCount() {
        // Include VariableID argument
        return 1;
    }

    public int maxArgCount() {
        // Include VariableID argument
        return 1;
    }
}

/*
 * Template function keyed LASTVALUECOMMENT. It returns the comment stored at the latest reliable
 * or doubtful value of the series named by its single argument. Each way the lookup can come up
 * short returns the template's no-data text: no series, an empty series, no qualifying value, or a
 * null comment at that value.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class LastValueCommentFunction implements TemplateFunction, VariableIdProvider {
	private final Template template;

	LastValueCommentFunction(final Template template) {
		this.template = template;
	}

    public String getVariableId(final String[] args) {
        return args[0];
    }

	public String getKey() {
		return "LASTVALUECOMMENT";
	}

	@Override
	public String parse(final String[] args) throws Exception {
		if (args == null) throw new IllegalArgumentException("args == null");
		if (args.length == 0) throw new IllegalArgumentException("args.length == 0");

        TimeSeriesArray series = FunctionUtils.getTimeSeriesArray(template, args[0]);
		if (series == null || series.isEmpty()) {
			return template.getSettingsProvider().getNoDataAvailableText();
		}

		int seriesIndex = series.size()-1;
		// Looks up, from the last index, the nearest value flagged reliable or doubtful; the code
		// treats -1 as no such value.
		int lastReliableValueIndex = series.indexOfPreviousReliableOrDoubtful(seriesIndex, true);
		if(lastReliableValueIndex == -1) {
			return template.getSettingsProvider().getNoDataAvailableText();
		}

		String lastValueDoubtfulComment = series.getComment(lastReliableValueIndex);

		if(lastValueDoubtfulComment == null) {
			return template.getSettingsProvider().getNoDataAvailableText();
		}

		return lastValueDoubtfulComment;
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}

}

/*
 * Template function keyed LASTVALUE that renders the latest reliable or doubtful value of the
 * series named by args[0]. If the series has labels visible and no number-format argument is
 * given, the display label at that value's time is shown. Otherwise the value is formatted with
 * the number format from FunctionUtils and passed through removeRedundantMinusSign. Missing data
 * at any step yields the template's no-data text.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class LastValueFunction implements TemplateFunction, VariableIdProvider {
	/**
	 * Per-instance table options, used only to decide whether labels apply and to fetch the label
	 * text for a time.
	 */
	private final DefaultTableOptions displayOptions = new DefaultTableOptions();
	private final Template template;

	LastValueFunction(final Template template) {
		this.template = template;
	}

	public String getVariableId(final String[] args) {
		return args[0];
	}

	public String getKey() {
		return "LASTVALUE";
	}

	@Override
	public String parse(final String[] args) throws Exception {
		TimeSeriesArray series = FunctionUtils.getTimeSeriesArray(template, args[0]);
		if (series == null || series.isEmpty()) {
			return template.getSettingsProvider().getNoDataAvailableText();
		}

		int seriesIndex = series.size()-1;
		int lastReliableValueIndex = series.indexOfPreviousReliableOrDoubtful(seriesIndex, true);
		if(lastReliableValueIndex == -1) {
			return template.getSettingsProvider().getNoDataAvailableText();
		}

		float lastReliableOrDoubtfulValue = series.getValue(lastReliableValueIndex);
		if (displayOptions.isLabelsVisible(series) && !FunctionUtils.containsNumberFormat(template, maxArgCount(), args)) {
			return displayOptions.getLabel(series, series.getTime(lastReliableValueIndex));
		}
		else {
			return TextUtils.removeRedundantMinusSign(FunctionUtils.getNumberFormat(template, args).format(new Object[]{TextUtils.toDoublePreserveStringPresentation(lastReliableOrDoubtfulValue)}));
		}

	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 2;
	}

}

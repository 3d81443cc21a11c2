/*
 * Statistics time series header that copies an existing header and adds a statistical function, an
 * optional label and a time text. The label falls back to the function's type name. A component
 * label or a line style is offered only when the function implements the matching provider
 * interface, and null is returned otherwise. Equality adds a label comparison on top of the
 * parent's check.
 */
package nl.ixvodex.fews.util;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserSettingsComponentLabelProvider;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;

public class FewsStatisticHeader extends FewsTimeSeriesHeader {
	private TimeSeriesStatisticalFunction timeSeriesStatisticalFunction;
	private String functionLabel;
	private String timeText;

	public FewsStatisticHeader(FewsTimeSeriesHeader fewsHeader, TimeSeriesStatisticalFunction timeSeriesStatisticalFunction, String functionLabel, String timeText) {
		super(fewsHeader);
		this.timeSeriesStatisticalFunction = timeSeriesStatisticalFunction;
		this.functionLabel = functionLabel;
		this.timeText = timeText;
	}

	public TimeSeriesStatisticalFunction.FunctionType getFunctionType() { return timeSeriesStatisticalFunction.getFunctionType(); }
	/**
	 * A null label resolves to the name for the function's type, so two headers can match on
	 * resolved labels.
	 */
	public String getFunctionLabel() { return functionLabel != null ? functionLabel : TimeSeriesStatisticalFunction.getFunctionName(timeSeriesStatisticalFunction.getFunctionType()); }

	public String getUserSettingsComponentLabel() {
		// The result is null unless the function implements UserSettingsComponentLabelProvider.
		if (timeSeriesStatisticalFunction instanceof UserSettingsComponentLabelProvider)
			return ((UserSettingsComponentLabelProvider) timeSeriesStatisticalFunction).provideUserSettingsComponentLabel();
		return null;
	}

	/**
	 * Only functions that provide a line style give one; otherwise this returns null.
	 */
	public String getLineStyle() {
		if (timeSeriesStatisticalFunction instanceof nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.LineStyleProvider)
			return ((nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.LineStyleProvider) timeSeriesStatisticalFunction).provideLineStyle();
		return null;
	}

	public String getTimeText() { return timeText; }

	public TimeSeriesStatisticalFunction getTimeSeriesStatisticalFunction() { return timeSeriesStatisticalFunction; }

	@Override
	public String toString() { return super.toString() + " Statistics"; }

	@Override
	public boolean equals(Object o) {
		// The parent's equality must hold first, and then the resolved labels must match. The
		// function object and the time text are ignored.
		if (!super.equals(o)) return false;
		if (!(o instanceof FewsStatisticHeader)) return false;
		return TextUtils.equals(getFunctionLabel(), ((FewsStatisticHeader) o).getFunctionLabel());
	}

}

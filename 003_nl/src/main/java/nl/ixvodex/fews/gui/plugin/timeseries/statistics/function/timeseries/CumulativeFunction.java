/*
 * Produces a running total of a regular series over the current zoom period, with missing values
 * counted as zero. The zoom period is pushed in through setZoomPeriod and starts as Period.NEVER,
 * and calculate cuts the source to that period before summing. A checkbox, restored from and saved
 * to user settings, tells the caller whether to hide the source series. A configured line style is
 * stored and handed back unchanged.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredLineStyleConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.LineStyleProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class CumulativeFunction extends TimeSeriesStatisticalFunction implements SingleTimeSeriesBasedStatisticalFunction, ConfiguredLineStyleConsumer
		, LineStyleProvider, UserInputComponentProvider, ActionListenerConsumer, ZoomPeriodConsumer {
	private final JCheckBox hideOriginalTimeSeriesCheckBox = MnemonicUtils.createCheckBox(Messages.get("Statistics.HideOriginalSeries"));
	private String lineStyle = null;
	private Period zoomPeriod = Period.NEVER;

	@Override
	public void setZoomPeriod(final Period zoomPeriod) {
		this.zoomPeriod = zoomPeriod;
	}

	public CumulativeFunction(final FunctionType type) {
		super(type, 0L, false);
	}

	@Override
	public void init(final TimeSeriesArrays displays) {
		hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
		hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
	}

	@Override
	public JComponent provideUserInputComponent(final TimeSeriesArrays displays) {
		return hideOriginalTimeSeriesCheckBox;
	}

	@Override
	public TimeSeriesArray calculate(final TimeSeriesArray sourceArray) {
		// The cleared duplicate keeps the source header and time step but has no values. It is the
		// empty result returned for irregular series.
		TimeSeriesArray cumulative = sourceArray.duplicate();
		cumulative.clear();
		if(!sourceArray.getTimeStep().isRegular()) {
			return cumulative;
		}
		// Only the part inside the zoom period is summed, so the total starts from zero at the
		// start of that part.
		cumulative = createCumulative(sourceArray.subArray(zoomPeriod));
		return cumulative;
	}

	private static TimeSeriesArray createCumulative(final TimeSeriesArray sourceArray) {
		if(sourceArray.getTimeStep() == IrregularTimeStep.INSTANCE) throw new IllegalArgumentException("array.timeStep == IrregularTimeStep.INSTANCE");

		final TimeSeriesArray cumulative = new TimeSeriesArray(sourceArray.getType(), sourceArray.getHeader(), sourceArray.getTimeStep(), sourceArray.size());
		// An empty source returns an empty result before the period setup reads the time at index
		// 0.
		if(sourceArray.isEmpty()) return cumulative;

		final long startTime = sourceArray.getTime(0);
		final long lastTime = sourceArray.getTime(sourceArray.size() - 1);
		// The period from the first to the last source time gives the result one slot per source
		// index, so setValue by index lines up with the source.
		cumulative.ensurePeriod(new Period(startTime, lastTime));

		// missing values count as zero in the running sum
		float sum = 0;
		for (int index = 0; index < sourceArray.size(); index++) {
			// Example: source values 1, NaN and 3 give 1, 1 and 4. The sum is kept as a float.
			sum += Float.isNaN(sourceArray.getValue(index)) ? 0: sourceArray.getValue(index);
			cumulative.setValue(index, sum);
		}

		return cumulative;
	}

	@Override
	public void setLineStyle(final String lineStyle) {
		this.lineStyle = lineStyle;
	}

	@Override
	public String provideLineStyle() {
		return lineStyle;
	}

	@Override
	public boolean isHideOriginalTimeSeries() {
		return hideOriginalTimeSeriesCheckBox.isSelected();
	}

	@Override public void setActionListener(final ActionListener l) {
		// The caller's listener is attached only to the checkbox, so it fires when the checkbox is
		// toggled.
		hideOriginalTimeSeriesCheckBox.addActionListener(l);
	}

	@Override public void removeActionListener(final ActionListener l) {
		hideOriginalTimeSeriesCheckBox.removeActionListener(l);
	}

	/**
	 * Writes the checkbox state under the same settings key the init method reads.
	 */
	private void hideOriginalTimeSeriesUserSettingsListener(final @SuppressWarnings("UnusedParameters") ActionEvent e) {
		UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
	}
}

/*
 * Builds a sum-aggregated copy of one scalar time series at a coarser step that the user picks
 * from configured time spans or time steps. The configured arrays are set before init. init
 * selects the first span, or else the first step, and builds the selection panel with a
 * hide-original checkbox whose state is stored in user settings. A combo box change stores the new
 * selection and notifies the listener registered through setActionListener with a null event.
 * calculate then runs the transformation module's serial statistics function with SUM, from the
 * original into a new series on the target step.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.StatisticsSerialComplexType;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeSpanConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeStepsConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeSpanSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeStepSelectionPanel;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSerialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccumulationAggregationFunction extends TimeSeriesStatisticalFunction implements InputValidationProvider, SingleTimeSeriesBasedStatisticalFunction,
                                                                                              UserInputComponentProvider, ActionListenerConsumer, ConfiguredTimeSpanConsumer,
                                                                                              ConfiguredTimeStepsConsumer {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Stays empty until setConfiguredTimeSpans is called; when it is non-empty, init gives spans
	 * precedence over steps.
	 */
	private long[] configuredTimeSpans = Clasz.longs.emptyArray();
	private TimeStep[] configuredTimeSteps = (TimeStep[]) TimeStep.clasz.emptyArray();

	/**
	 * Long.MIN_VALUE marks that nothing is chosen yet; init replaces it with the first span, or
	 * with 0 when neither spans nor steps are configured.
	 */
	private long selectedTimeSpan = Long.MIN_VALUE;
	private TimeStep selectedTimeStep = null;

	private ActionListener actionListener = null;

	/**
	 * Set only by init, and at most one of the two becomes true; with both false, calculate
	 * returns an empty copy of the original.
	 */
	private boolean showTimeSpans = false;
	private boolean showTimeSteps = false;

	private JPanel userSettingsPanel = null;

	private final JCheckBox hideOriginalTimeSeriesCheckBox = new JCheckBox(MESSAGES.getString("Statistics.HideOriginalSeries"));

	public AccumulationAggregationFunction(final FunctionType functionType) {
		super(functionType, 0, false);
	}

	/**
	 * The selected index points into whichever array init built the panel from; -1 means the combo
	 * has no selection and is ignored.
	 */
	private void comboBoxItemListener(ItemEvent event){
		final JComboBox<?> combobox = (JComboBox<?>)event.getSource();
		int index = combobox.getSelectedIndex();
		if (index == -1) return;
		if (showTimeSpans)
			selectedTimeSpan = configuredTimeSpans[index];
		else
			selectedTimeStep = configuredTimeSteps[index];

		// Tells the registered listener that the selection changed; the event argument is always
		// null.
		actionListener.actionPerformed(null);
	}

	private void hideOriginalTimeSeriesUserSettingsListener(ActionEvent event) {
		UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
	}

	@Override
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
		// The same listener also receives checkbox toggles, so hiding or showing the original
		// notifies it too.
		hideOriginalTimeSeriesCheckBox.addActionListener(actionListener);
	}

	@Override
	public void removeActionListener(ActionListener listener) {
		this.actionListener = null;
		hideOriginalTimeSeriesCheckBox.removeActionListener(listener);
	}

	@Override
	public void setConfiguredTimeSpans(long[] configuredTimeSpans) {
		this.configuredTimeSpans = configuredTimeSpans;
	}

	@Override
	public void setConfiguredTimeSteps(TimeStep[] timeSteps) {
		this.configuredTimeSteps = timeSteps;
	}

	@Override
	public JComponent provideUserInputComponent(TimeSeriesArrays visibleTimeSeries) {
		// Holds null until init has built the panel.
		return userSettingsPanel;
	}

	private JPanel getUserSettingsPanel(){
		if (showTimeSpans)
			return new TimeSpanSelectionPanel(configuredTimeSpans, this::comboBoxItemListener);
		if (showTimeSteps)
			return new TimeStepSelectionPanel(configuredTimeSteps, this::comboBoxItemListener);

		return new JPanel();
	}

	@Override
	public void init(TimeSeriesArrays visibleTimeSeries) {
		// Example: with spans {3600000} and a daily step both configured, only the span panel is
		// shown and the steps are never offered.
		if (configuredTimeSpans.length > 0) {
			selectedTimeSpan = configuredTimeSpans[0];
			showTimeSpans = true;
		}else if (configuredTimeSteps.length > 0) {
			selectedTimeStep = configuredTimeSteps[0];
			showTimeSteps = true;
		}else{
			// With nothing configured, only a plain panel holding the checkbox is shown, and
			// calculate yields an empty series because both show flags stay false.
			selectedTimeSpan = 0;
		}
		userSettingsPanel = getUserSettingsPanel();
		userSettingsPanel.add(hideOriginalTimeSeriesCheckBox);

		// The stored preference is read only once UserSettings is initialized; otherwise the
		// checkbox keeps its unchecked default.
		if (UserSettings.isInitialized()){
			hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
		}
		// Each user toggle writes the checkbox state back under the same section and key that are
		// read above.
		hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
	}
	@Override
	public boolean validateInputTimeSeries(TimeSeriesArrays visibleTimeSeries) {
		// Input is accepted as soon as any visible series is scalar and has an equidistant
		// millisecond step; an empty list gives false.
		for (int i = 0, size = visibleTimeSeries.size(); i < size; i++) {
			TimeSeriesArray timeSeries = visibleTimeSeries.get(i);
			if (timeSeries.isScalar() && timeSeries.getHeader().getTimeStep().isEquidistantMillis()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an empty copy of the original when no target step is selected or the original step
	 * is irregular. If the transformation fails, the error is logged and an empty series is
	 * returned.
	 */
	public TimeSeriesArray calculate(TimeSeriesArray original) {
		// The clone keeps the original header and step but drops all values; this empty series is
		// what the fallback cases return.
		TimeSeriesArray accumulated = original.clone();
		accumulated.clear();
		TimeStep targetTimeStep = null;
		if (showTimeSpans){
			// The span becomes an equidistant step anchored at the start time of the original's
			// period.
			targetTimeStep = RelativeEquidistantTimeStep.getInstance(selectedTimeSpan, original.getPeriod().getStartTime());
		}else if (showTimeSteps){
			// The configured step is moved to the original's time zone, so its boundaries fall in
			// that zone.
			targetTimeStep = selectedTimeStep.forTimeZone(original.getTimeStep().getTimeZone());
		}

		if (targetTimeStep != null) {
			if (original.getTimeStep().isRegular()) {
				TimeSeriesHeader originalHeader = original.getHeader();
				final TimeSeriesHeader accumulatedHeader;
				// Either branch gives a new header that carries the target step, and the original
				// header is left unchanged.
				if (originalHeader instanceof FewsTimeSeriesHeader) {
					FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)originalHeader;
					accumulatedHeader = fewsHeader.createCopyNewTimeStep(targetTimeStep);
				} else {
					DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader(originalHeader);
					header.setTimeStep(targetTimeStep);
					accumulatedHeader = header;
				}
				accumulated = new TimeSeriesArray(accumulatedHeader, targetTimeStep);
				// The output covers the original's period, made to fit the target step, so the
				// sums have slots to land in.
				accumulated.ensurePeriod(TimeStepUtils.makePeriodValidAccordingToTimeStep(original.getPeriod(), targetTimeStep));

				StatisticsSerialFunction statisticsSerialFunction = new StatisticsSerialFunction();

				// The parameter object is passed as created; SUM is the only setting made.
				StatisticsSerialComplexType transformationModuleParameters = new StatisticsSerialComplexType();
				statisticsSerialFunction.setStatisticsType(StatisticsType.SUM);

				try {
					// These names bind the single input array and the single output array, by
					// position, in the transformation call.
					String[] statisticsVariableName = new String[]{"inputVariable"};
					String[] aggregationVariableName = new String[]{"outputVariable"};
					TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{original}, statisticsVariableName, statisticsSerialFunction, aggregationVariableName, new TimeSeriesArray[]{accumulated}, transformationModuleParameters, null);
				} catch (Exception ex) {
					log.error("error in accumulationAggregation function: " + ex.getMessage(), ex);
					// Clearing discards any partial sums, but the returned series keeps the target
					// header and step.
					accumulated.clear();
				}
			}
		}
		return accumulated;
	}

	@Override
	public boolean isHideOriginalTimeSeries() {
		// Reads the checkbox live, so the answer follows the user's latest toggle.
		return this.hideOriginalTimeSeriesCheckBox.isSelected();
	}
}

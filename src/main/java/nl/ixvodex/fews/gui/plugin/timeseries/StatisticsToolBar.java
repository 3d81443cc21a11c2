/*
 * Swing panel for picking one configured statistical function to run on the displayed time series.
 * The owner calls update with the current arrays, and the panel rebuilds its choices from them.
 * The choices are the function combo box, a slider over spans, time steps or sample counts, a
 * reference level for peaks and lows, and X/Y series letters for scatterplots. Every user change
 * calls the owner's action listener with a null event, and the owner then calls
 * calculateSelectedFunction. The disableEvents flag keeps the panel's own rebuilding from reaching
 * that listener.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction.FunctionType;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunctionFactory;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions.ConfiguredTimeSeriesStatisticalFunction;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.jfree.data.xy.IntervalXYDataset;

public class StatisticsToolBar extends JPanel {
	private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
	/**
	 * Placeholder entry for "no statistics"; it is always the first combo item and is recognised
	 * by identity, and its description is set in the static block.
	 */
	private static final ConfiguredTimeSeriesStatisticalFunction NONE_FUNCTION = new ConfiguredTimeSeriesStatisticalFunction(null, false);
	private final Collection<ConfiguredTimeSeriesStatisticalFunction> statisticalFunctions;
	private JSlider timeSpanSlider = new JSlider();
	/**
	 * Slider index to span in milliseconds; updateSlider fills only one of these three maps for
	 * the selected function, so the lookups for the other two return null.
	 */
	private final Map<Integer, Long> timeSpansMap = new HashMap<Integer, Long>();
	private final Map<Integer, TimeStep> timeStepsMap = new HashMap<Integer, TimeStep>();
	private final Map<Integer, Long> sampleSpansMap = new HashMap<Integer, Long>();
	private JComboBox comboBox = new JComboBox();
	private ActionListener actionListener = null;

	private JLabel sliderLabel = new JLabel();
	private JPanel sliderPanel;
	/**
	 * Set while the combo box and series labels are changed in code, so the listeners below ignore
	 * the events those changes fire.
	 */
	private boolean disableEvents = false;
	private JFormattedTextField referenceField;
	private JPanel referencePanel = new JPanel();
	/**
	 * Used when the reference field holds no value; updateReferenceField sets it to an extreme,
	 * which calculateSelectedFunction reads as "no level entered".
	 */
	private float defaultReferenceValue;
	/**
	 * Series are named by single letters from this string, so at most 52 series can be offered for
	 * scatterplot selection.
	 */
	private static String ALPHABET;
	private JPanel selectSeriesPanel = new JPanel();
	private JLabel selectedXSeries = new JLabel();
	private JLabel selectedYSeries = new JLabel();
	private String[] seriesListData;
	/**
	 * Last X/Y choice confirmed in the selection dialog; it survives later calls to update and
	 * overrides the default letters.
	 */
	private String returnedXSeries ;
	private String [] returnedYSeriesList = new String[0];
    private final Map<String, TimeSeriesArray> seriesMap = new HashMap<String, TimeSeriesArray>();
	/**
	 * Arrays from the last update call; while null, a combo change notifies the owner without
	 * rebuilding the slider or reference panel.
	 */
	private TimeSeriesArrays updatedTimeSeriesArrays = null;

	/**
	 * An empty collection is accepted; initSwing then hides the whole panel.
	 */
	public StatisticsToolBar(Collection<ConfiguredTimeSeriesStatisticalFunction> statisticalFunctions) {
		if (statisticalFunctions == null)
			throw new IllegalArgumentException("statisticalFunctions == null");
		this.statisticalFunctions = statisticalFunctions;
		initSwing();
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	private ActionListener statisticsListActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			// The calculation that follows reads the time span and reference level of the newly chosen function.
			if (updatedTimeSeriesArrays != null) {
				updateSlider(updatedTimeSeriesArrays);
				updateReferenceField();
			}
			// The owner is notified with a null event; it is expected to call
			// calculateSelectedFunction.
			actionListener.actionPerformed(null);
		}
	};

	private ChangeListener timeSpanChangeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			if (disableEvents) return;
			// Ignore intermediate values while the knob is dragged; only the released position
			// triggers a recalculation.
			if (timeSpanSlider.getModel().getValueIsAdjusting()) return;
			actionListener.actionPerformed(null);
		}
	};

	/**
	 * XY-curve types (frequency, Gauss, scatterplot, boxplot) return a dataset; the other types
	 * append their result series to the passed timeSeriesArrays and return null. Null is also
	 * returned without side effects when there are no scalars, nothing is selected, no array
	 * qualifies, or the factory rejects the parameters.
	 */
	public IntervalXYDataset calculateSelectedFunction(TimeSeriesArrays timeSeriesArrays) {
        if(!timeSeriesArrays.containsScalars())
            return null;

		ConfiguredTimeSeriesStatisticalFunction selected = getSelectedFunction();
		if (selected == NONE_FUNCTION)
			return null;
		if (!isAvailable(timeSeriesArrays, selected))
			return null;

		TimeSeriesStatisticalFunction.FunctionType type = selected.getFunctionType();
		assert type != null;

		// Only the map that updateSlider filled answers for the slider index, so normally one of
		// these is set and the rest are 0 or null.
		long selectedSample = getSelectedSample();
		long selectedTimeSpan = getSelectedTimeSpan();
		TimeStep timeStep = getSelectedTimeStep();
		float referenceLevel = getReferenceValue();

		if (!TimeSeriesStatisticalFunctionFactory.canCreateTimeSeriesStatisticalFunction(type, selectedTimeSpan, selected.getIgnoreMissings(), timeStep, selectedSample, referenceLevel))
			return null;
		TimeSeriesStatisticalFunction statisticalFunction =
			TimeSeriesStatisticalFunctionFactory.createTimeSeriesStatisticalFunction(type, selectedTimeSpan, selected.getIgnoreMissings(), timeStep, selectedSample, referenceLevel);
		String sliderText = sliderLabel.getText();
		// For peaks/lows with a typed level, the level itself becomes the label text, e.g. 2.5
		// gives "2.5"; the ±Float.MAX_VALUE defaults keep the slider label.
		if (isPeaksOrLowsSelected() && referenceLevel>-Float.MAX_VALUE && referenceLevel <Float.MAX_VALUE)
			sliderText = "" + referenceLevel;

		// A scatterplot uses only the X and Y series chosen in the selection dialog.
		if(isSelectSeries())
			timeSeriesArrays = getFilteredArrays(timeSeriesArrays);

		if(isXYCurveSelected())
			return statisticalFunction.calculateStatistics(timeSeriesArrays, sliderText);
		else {
			TimeSeriesArrays results = statisticalFunction.calculate(timeSeriesArrays, sliderText);
			if (results != null && !results.isEmpty())
                timeSeriesArrays.addAll(results);
			return null;
		}
	}


    private TimeSeriesArrays getFilteredArrays(TimeSeriesArrays arrays)
    {
        // With no Y series chosen, every array is passed on unfiltered.
        if(arrays == null || arrays.isEmpty() || returnedYSeriesList.length == 0) return arrays;
        int size = returnedYSeriesList.length + 1;
        TimeSeriesArrays filteredArrays = new TimeSeriesArrays(arrays.getHeaderClass(), size);
        TimeSeriesArray xArray = seriesMap.get(returnedXSeries);
        // The X series goes first, then each chosen Y series that exists, is non-empty and has a
        // header different from X's. For example, X "A" and Y ["B", "A"] give [A, B]. An unknown
        // or empty X leaves the input unchanged.
        if(xArray!=null && xArray.size() > 0)
        {
            filteredArrays.add(xArray);
            for(String item : returnedYSeriesList) {
                TimeSeriesArray yArray = seriesMap.get(item);
                if (yArray != null && yArray.size() !=0 && !yArray.getHeader().equals(xArray.getHeader()))
                    filteredArrays.add(seriesMap.get(item));
            }
        if(!filteredArrays.isEmpty()) arrays = filteredArrays;
        }
        return arrays;
    }

    /**
     * Null when the selected function uses samples or spans rather than time steps.
     */
    private TimeStep getSelectedTimeStep() {
		return timeStepsMap.get(timeSpanSlider.getValue());
	}

    /**
     * The field's value is null until a number has been committed; before peaks or lows was ever
     * chosen, the default is still 0.
     */
    private float getReferenceValue() {
		float value = defaultReferenceValue;
		if (referenceField.getValue() != null)
			value = ((Number)referenceField.getValue()).floatValue();
		return value;
	}

	/**
	 * Choices come from samples first, then time steps, then spans. A time step is offered if at
	 * least one non-empty array can be aggregated to it. A span is offered if some array has a
	 * fixed millisecond step that divides it, e.g. 3600000 with a 900000 step, but not 1000000.
	 * The slider index is the position in this filtered list.
	 */
	private void updateSlider(TimeSeriesArrays timeSeriesArrays) {
		ConfiguredTimeSeriesStatisticalFunction function = getSelectedFunction();

		timeSpansMap.clear();
		timeStepsMap.clear();
		sampleSpansMap.clear();
		int sliderIndex = 0;
		if (!function.getSamples().isEmpty()) {
			for (Long sample : function.getSamples()) {
				sampleSpansMap.put(sliderIndex, sample);
				sliderIndex++;
			}
		}
		else if (!function.getTimeSteps().isEmpty()) {
			for (TimeStep timeStep : function.getTimeSteps()) {
				for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
					TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
					TimeStep arrayTimeStep = timeSeriesArray.getTimeStep();
					if (!timeSeriesArray.isEmpty()) {
						// The configured step is moved into the array's own time-zone offset
						// before testing aggregation from the array's first time.
						TimeZone arrayTimeZone = TimeZoneUtils.getTimeZone(arrayTimeStep.getTimeZoneOffset());
						TimeStep currentTimeStep = timeStep.forTimeZone(arrayTimeZone);
						if (TimeStepUtils.canAggregate(currentTimeStep, arrayTimeStep, timeSeriesArray.getTime(0))) {
							timeStepsMap.put(sliderIndex, currentTimeStep);
							sliderIndex++;
							// One slider entry per configured time step, even when several arrays
							// accept it.
							break;
						}
					}
				}
			}
		}
		else {
			for (Long timeSpan: function.getTimeSpans()) {
				for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
					TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
					TimeStep timeStep = timeSeriesArray.getTimeStep();
					// The modulo is only reached for steps of fixed length, as the first test
					// short-circuits.
					if (timeStep.isEquidistantMillis() && (timeSpan % timeStep.getStepMillis() == 0)) {
						timeSpansMap.put(sliderIndex, timeSpan);
						sliderIndex++;
						break;
					}
				}
			}
		}

		timeSpanSlider.setMinimum(0);
		// With no entries the range is 0..0, and index 0 then finds nothing in the maps.
		timeSpanSlider.setMaximum(Math.max(0, sliderIndex - 1));
		// One option still applies through index 0, but there is nothing to choose, so the slider
		// stays hidden.
		sliderPanel.setVisible(sliderIndex > 1);

		TimeStep timeStep = getSelectedTimeStep();
		// Label cases: a span as text (empty for 0); a sample count, plus a localized word for
		// Gauss and frequency; or the time step's own text.
		if (timeStep == null&&sampleSpansMap.isEmpty())
			sliderLabel.setText(getTimeSpanText(getSelectedTimeSpan()));
		else if (timeStep == null) {
			ConfiguredTimeSeriesStatisticalFunction selectedFunction = getSelectedFunction();
			String label=" ";
			if(isGaussSelected() || isFrequencySelected())
				label += MESSAGES.getString("Statistics.Samples." + selectedFunction.getFunctionType());
			sliderLabel.setText(getSamplesText(getSelectedSample())+label);
		}
		else
			sliderLabel.setText(timeStep.toString());
	}


	/**
	 * NONE_FUNCTION is added before the early return, so getSelectedFunction has an entry even
	 * when the panel is hidden. In that case sliderPanel and referenceField are never created;
	 * update returns early and no function can be chosen, so they are never read.
	 */
	private void initSwing() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		comboBox.addItem(NONE_FUNCTION);
		comboBox.setSelectedItem(NONE_FUNCTION);
		comboBox.addActionListener(statisticsListActionListener);
		if (statisticalFunctions.isEmpty()) {
			setVisible(false);
			return;
		}
		// Snapping to unit ticks keeps the value an integer index into the maps.
		timeSpanSlider.setMajorTickSpacing(1);
		timeSpanSlider.setPaintTicks(true);
		timeSpanSlider.setPaintTrack(true);
		timeSpanSlider.setSnapToTicks(true);
		timeSpanSlider.setMinimum(0);
		timeSpanSlider.setMaximum(1);
		timeSpanSlider.addChangeListener(timeSpanChangeListener);

		sliderLabel.setBorder(new EmptyBorder(2, 2, 2, 2));

		sliderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sliderPanel.add(timeSpanSlider);
		sliderPanel.add(sliderLabel);
		sliderPanel.setVisible(false);

		JLabel referenceLabel = new JLabel(MESSAGES.getString("Statistics.ReferenceLevel"));
		referenceLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
		// Parses with the default locale's number format; the value only changes once an edit is
		// committed.
		referenceField = new JFormattedTextField(NumberFormat.getNumberInstance());
		referenceField.setColumns(10);
		referenceField.setHorizontalAlignment(JTextField.RIGHT);
		referenceLabel.setLabelFor(referenceField);
		JButton referenceApply = new JButton();
		referenceApply.setMnemonic(MESSAGES.getMnemonic("Global.Apply"));
		referenceApply.setText(MESSAGES.getString("Global.Apply"));
		// Apply only re-notifies the owner, which then reads the committed reference value.
		referenceApply.addActionListener(applyButtonActionListener);

		referencePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		referencePanel.add(referenceLabel);
		referencePanel.add(referenceField);
		referencePanel.add(referenceApply);
		referencePanel.setVisible(false);

		JLabel label = new JLabel(MESSAGES.getString("Statistics.Title"));
		add(label);
		add(comboBox);
		add(sliderPanel);
		add(referencePanel);
		add(getSelectSeriesPanel());

	}
	private JPanel getSelectSeriesPanel()
    {
        // The colon is passed as argument {0} of the localized pattern.
        JLabel xSeriesLabel = new JLabel(MessageFormat.format(MESSAGES.getString("Statistics.SeriesSelection.xseries"),':'));
        xSeriesLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
        xSeriesLabel.setLabelFor(selectedXSeries);

        JLabel ySeriesLabel = new JLabel(MessageFormat.format(MESSAGES.getString("Statistics.SeriesSelection.yseries"),':'));
        ySeriesLabel.setLabelFor(selectedYSeries);
        ySeriesLabel.setBorder(new EmptyBorder(2, 2, 2, 2));

        selectedXSeries.setBorder(new EmptyBorder(2, 2, 2, 2));
        selectedYSeries.setBorder(new EmptyBorder(2, 2, 2, 2));

        JButton editButton = new JButton();
		editButton.setMnemonic(MESSAGES.getMnemonic("Global.Edit"));
		editButton.setText(MESSAGES.getString("Global.Edit"));
		editButton.addActionListener(editButtonActionListener);

		selectSeriesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		selectSeriesPanel.add(xSeriesLabel);
		selectSeriesPanel.add(selectedXSeries);
		selectSeriesPanel.add(ySeriesLabel);
		selectSeriesPanel.add(selectedYSeries);
		selectSeriesPanel.add(editButton);
		// Shown only by updateSelectSeries, when a scatterplot is selected.
		selectSeriesPanel.setVisible(false);

		return selectSeriesPanel;
    }

	private ActionListener applyButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			actionListener.actionPerformed(null);
		}
	};

    /**
     * The modal dialog blocks until closed and is preloaded with the current labels. Y labels are
     * split on commas and trimmed to undo the ", " join. Cancel leaves the selection and the chart
     * unchanged.
     */
    private ActionListener editButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
            Frame parentFrame = JOptionPane.getFrameForComponent(getRootPane());
            SeriesSelectionDialog selectionDialog = new SeriesSelectionDialog(parentFrame);
            selectionDialog.setModal(true);
            selectionDialog.setLocationRelativeTo(getRootPane());
            selectionDialog.setXCombobox(seriesListData);
            selectionDialog.setYSeriesList(seriesListData);
            selectionDialog.setSelectedXSeries(selectedXSeries.getText());
            String [] ySeries = TextUtils.split(selectedYSeries.getText(), ',');
            TextUtils.trimElements(ySeries);
            selectionDialog.setSelectedYSeriesList(ySeries);
            selectionDialog.setVisible(true);

            if (selectionDialog.isCanceled())
            	return;

            returnedXSeries = selectionDialog.getSelectedXSeries();
            selectedXSeries.setText(returnedXSeries);
            returnedYSeriesList = selectionDialog.getSelectedYSeries();
            selectedYSeries.setText(TextUtils.join(returnedYSeriesList,", "));
            actionListener.actionPerformed(null);
		}
	};


	/**
	 * 0 stands for "no sample count" both in the label text and for the factory.
	 */
	private long getSelectedSample()
    {
        Long selectedSample = sampleSpansMap.get(timeSpanSlider.getValue());
        return selectedSample==null ? 0 : selectedSample;
	}

    /**
     * 0 when the slider index has no span entry.
     */
    private long getSelectedTimeSpan() {
		Long selectedTimeSpan = timeSpansMap.get(timeSpanSlider.getValue());
		return selectedTimeSpan==null ? 0 : selectedTimeSpan;
	}

	private static String getSamplesText(long sample) {
		if (sample == 0)
			return "";
		return "" + sample;
	}
	/**
	 * Integer division drops any remainder; if the largest unit is the hour, 7200000 ms gives "2"
	 * and the hour's localized name.
	 */
	private static String getTimeSpanText(long timeSpan) {
		if (timeSpan == 0)
			return "";
		TimeUnit largestUnit = TimeUnit.getLargestUnit(timeSpan, null);
		int multiplier = (int) (timeSpan/ largestUnit.getMillis());

		return multiplier + " " + largestUnit.getLocaleName();
	}

	/**
	 * NONE_FUNCTION also stands in when the combo box has no selection.
	 */
	public ConfiguredTimeSeriesStatisticalFunction getSelectedFunction() {
		if (statisticalFunctions.isEmpty())
			return NONE_FUNCTION;
		ConfiguredTimeSeriesStatisticalFunction res = (ConfiguredTimeSeriesStatisticalFunction) comboBox.getSelectedItem();
		if (res == null)
			return NONE_FUNCTION;
		return res;
	}

	/**
	 * These types produce a chart dataset instead of extra time series.
	 */
	private boolean isXYCurveSelected() {
	     FunctionType functionType = getSelectedFunction().getFunctionType();
	     return isFrequencySelected()||isGaussSelected()||functionType == FunctionType.SCATTERPLOT||functionType==FunctionType.BOXPLOT;
	}
	private boolean isSelectSeries() {
		FunctionType functionType = getSelectedFunction().getFunctionType();
		return functionType == FunctionType.SCATTERPLOT;
	}

	private boolean isFrequencySelected() {
		FunctionType functionType = getSelectedFunction().getFunctionType();
		return functionType == FunctionType.FREQUENCYDISTRIBUTION;
	}

	private boolean isGaussSelected() {
		FunctionType functionType = getSelectedFunction().getFunctionType();
		return functionType == FunctionType.GAUSSIANCURVE;
	}

	private boolean isPeaksOrLowsSelected()	{
		return isPeaksAboveSelected()||isLowsBelowSelected();
	}
	private boolean isPeaksAboveSelected() {
		FunctionType functionType = getSelectedFunction().getFunctionType();
		return functionType == FunctionType.SHOWPEAKSABOVE;
	}

	private boolean isLowsBelowSelected() {
		FunctionType functionType = getSelectedFunction().getFunctionType();
		return functionType == FunctionType.SHOWLOWSBELOW;
	}

	public boolean isDurationCurveSelected() {
		FunctionType functionType = getSelectedFunction().getFunctionType();
		return functionType == FunctionType.DURATIONEXCEEDENCE || functionType == FunctionType.DURATIONNONEXCEEDENCE;
	}

	/**
	 * The combo box is rebuilt first because the slider, reference and series steps all read the
	 * selected function.
	 */
	public void update(TimeSeriesArrays timeSeriesArrays) {
		if (statisticalFunctions.isEmpty()) return;
		updatedTimeSeriesArrays = timeSeriesArrays;
		updateComboBox(timeSeriesArrays);
		updateSlider(timeSeriesArrays);
		updateReferenceField();
		updateSelectSeries(timeSeriesArrays);
	}

    /**
     * Letters map to arrays by position. With three arrays, the defaults are X "A" and Y "B, C",
     * unless an earlier dialog choice exists. seriesMap is rebuilt only while a scatterplot is
     * selected.
     */
    private void updateSelectSeries(TimeSeriesArrays timeSeriesArrays)
    {
       disableEvents = true;
       try
       {
           if(isSelectSeries())
           {
              String xSeries = "";
              String ySeries = "";
              // Capped at the alphabet length; arrays past the 52nd get no letter.
              seriesListData = new String[Math.min(timeSeriesArrays.size(), ALPHABET.length())];
              String letter ;
              seriesMap.clear();
              for(int i = 0, n = seriesListData.length; i < n; i++)
              {
                  letter = String.valueOf(ALPHABET.charAt(i));
                  seriesMap.put(letter,timeSeriesArrays.get(i));
                  seriesListData[i] = letter;
                  if(i == 0)
                      xSeries = letter;
                  else
                  {
                      if(!"".equals(ySeries)) ySeries += ", ";
                      ySeries += letter;
                  }
              }

              if(!(returnedXSeries == null || "".equals(returnedXSeries)))
                  xSeries = returnedXSeries;

              if(returnedYSeriesList != null && returnedYSeriesList.length > 0)
                  ySeries = TextUtils.join(returnedYSeriesList,", ");

              selectedXSeries.setText(xSeries);
              selectedYSeries.setText(ySeries);
           }
           selectSeriesPanel.setVisible(isSelectSeries());

       }
       finally {
           disableEvents = false;
       }
    }

    private void updateReferenceField() {
		// For other functions the previous default stays, but the reference panel is hidden.
		if (isPeaksAboveSelected())
			defaultReferenceValue = -Float.MAX_VALUE;
		else if (isLowsBelowSelected())
			defaultReferenceValue = Float.MAX_VALUE;
		referencePanel.setVisible(isPeaksOrLowsSelected());
	}

	private void updateComboBox(TimeSeriesArrays timeSeriesArrays) {
		// The old item is restored if still present. Otherwise the selection stays on
		// NONE_FUNCTION, which became selected as the first item added. Events are suppressed so
		// the rebuild does not trigger a calculation.
		Object oldItem = comboBox.getSelectedItem();
		disableEvents = true;
		try {
			comboBox.removeAllItems();
			comboBox.addItem(NONE_FUNCTION);
			for (ConfiguredTimeSeriesStatisticalFunction configuredFunction : statisticalFunctions) {
				if (!isAvailable(timeSeriesArrays, configuredFunction))
					continue;
				comboBox.addItem(configuredFunction);
			}
			comboBox.setSelectedItem(oldItem);
		}
		finally {
			disableEvents = false;
		}
	}

	/**
	 * True if the function does not need truly equidistant series, or if some array is scalar with
	 * a fixed millisecond step. False for an empty list.
	 */
	private static boolean isAvailable(TimeSeriesArrays timeSeriesArrays, ConfiguredTimeSeriesStatisticalFunction configuredFunction) {
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if ((timeSeriesArray.isScalar() && timeSeriesArray.getTimeStep().isEquidistantMillis()) || !TimeSeriesStatisticalFunctionFactory.requiresRealEquidistantTimeSeries(configuredFunction.getFunctionType()))
				return true;
		}
		return false;
	}

	/**
	 * Identity check against the placeholder, which getSelectedFunction also returns when nothing
	 * is configured.
	 */
	public boolean noFunctionSelected() {
		return getSelectedFunction() == NONE_FUNCTION;
	}

	static {
		// Static initialisers run in textual order, so MESSAGES and NONE_FUNCTION already exist
		// here.
		NONE_FUNCTION.setDescription(MESSAGES.getString("Statistics.Function.None"));
		ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	}
}

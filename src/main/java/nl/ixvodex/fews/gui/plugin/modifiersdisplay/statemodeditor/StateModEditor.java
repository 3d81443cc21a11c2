/*
 * Builds editable state parameters from a modifier and the first set of original time series,
 * shows them as slider panels spread over pages, and writes slider changes back into those
 * parameters. The expected order is setContext and setRootPane, then setModifier,
 * setOriginalTimeSeriesArrays and setPeriod, and finally run. run takes the edit time from the
 * period start, creates the StateParameters, adds maximum values from the module parameter config
 * file when one is found, then builds and fills the GUI. Slider panels report edits through
 * valueChanged, which stores each value under its CompoundKey. getModifier later derives the
 * stored modifier from those parameters.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.CompoundModifierComplexType;
import nl.ixvodex.fews.castor.SliderComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersDisplayUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.api.ValidatableEditor;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * Acts as the SliderPanelListener and ModStatesEnvironment for its own slider container, so edits
 * made in the panels flow back to this editor.
 */
public class StateModEditor extends TimeSeriesEditor implements PeriodConsumer, ValidatableEditor, SliderPanelListener, ModStatesEnvironment, Disposable {
  protected static final String EDITORNAME = "StateModEditor(SACCO)";

  protected static final String NO_UNIT = "NONE";

  private static final Logger log = Logger.getLogger(StateModEditor.class.getName());

  /**
   * Page size for the slider container; for example 13 parameters give 13 / 6 = 2 full pages plus
   * a remainder of 1, so 3 pages.
   */
  private static final int numberParamPerPage = 6;

  private ModStatesSliderPanelsContainer modStatesSliderPanelsContainer;
  private NavigatorToolBar stepThroughToolBar = null;
  private ModStatesInputPanel modStatesInputPanel;

  private DisplayTimeSeriesModifier modifier = null;

  /* Period selection. */
  private Period period = null;
  /**
   * True only after run has created state parameters; it gates the marker refresh in
   * setOriginalTimeSeriesArrays.
   */
  private boolean initialized = false;

  /* Time series arrays used to create the state parameters and their reference values. */
  private TimeSeriesArrays timeSeriesArrays = null;


  private StateParameters stateParameters = null;

  private int numPages = 1;


  /**
   * Method for actual initialization of the editor. It must be called after the setPeriod, setModifier() and
   * setOriginalTimeSeriesArrays() methods.
   */
  public void run() {
    if (getContext() == null) {
      throw new IllegalStateException("StateModEditor not initialize yet, context == null ! Use method setContext() first.");
    }
    if (getRootPane() == null) {
      throw new IllegalStateException("StateModEditor not initialized properly yet. Use setRootPane() to set the rootPane !");
    }
    if (modifier == null) {
      throw new IllegalStateException("StateModEditor not initialize yet, modifier  == null ! Use method setTimeSeriesModifier() first.");
    }
    if (timeSeriesArrays == null) {
      throw new IllegalStateException("StateModEditor not initialize yet, timeSeriesArrays == null ! Use method setTimeSeriesModifier() first.");
    }

    // The period must already be set here, because the edit time for creating the parameters is
    // its start time.
    long editTime = period.getStartTime();

    TimeSeriesModifier defaultModifier;
    // When the editor type supplies no TimeSeriesModifier as its default, a constant NaN modifier
    // over any time is used instead.
    Object defaultModifierObject = getEditorType().getDefaultModifier();
    if (defaultModifierObject instanceof TimeSeriesModifier) {
      defaultModifier = (TimeSeriesModifier) defaultModifierObject;
    } else {
      defaultModifier = new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN);
    }
    boolean paramCreated=true;
    // On IOException a one-slot GUI is built with no data, and stateParameters stays null.
    // getModifier then returns null (nothing to store), and undoChanges and marker updates do nothing.
    try {
      stateParameters = StateParameters.createStateParametersFromTimeSeriesArrays(editTime, defaultModifier, modifier, timeSeriesArrays);
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), getEditorType() + ": " + e.getMessage());
      paramCreated=false;
    }


    if (paramCreated){

      // Read module parameter config file
      WorkflowDescriptor workflowDescriptor = getSegmentWorkflowDescriptor();
      if (workflowDescriptor != null) {
        ConfigFile moduleParameterConfigFile = ModStatesUtils.getModuleParameterConfigFile(stateParameters.getTimeSeriesSets(), workflowDescriptor);
        if (moduleParameterConfigFile != null) {
          // get supported state parameters
          ModifierEditorType modifierEditorType = modifier.getModifierEditorType();
          CompoundModifierComplexType compoundModifierComplexType = (CompoundModifierComplexType) modifierEditorType.getModifierBaseComplexType();
          // One entry per slider configured for the compound modifier: it takes the first
          // parameter id of the slider's current time series filter, with a maximum-allowed
          // parameter id that is null when the slider has no choice or no choice sequence.
          SupportedStateParameter[] supportedStateParameters = new SupportedStateParameter[compoundModifierComplexType.getSliderCount()];
          for (int i = 0; i < supportedStateParameters.length; i++) {
            SliderComplexType sliderComplexType = compoundModifierComplexType.getSlider(i);
            supportedStateParameters[i] = new SupportedStateParameter(sliderComplexType.getCurrentTimeSeries().getTimeSeriesFilterGroup().getParameterId(0), sliderComplexType.getSliderComplexTypeChoice() == null || sliderComplexType.getSliderComplexTypeChoice().getSliderComplexTypeChoiceSequence() == null
                ? null : sliderComplexType.getSliderComplexTypeChoice().getSliderComplexTypeChoiceSequence().getMaximumAllowedValueParameterId());
          }
          // Get max values
          HashMap<String, Double> maxValuesMap = ModStatesUtils.getParameterMaximumValue(moduleParameterConfigFile, supportedStateParameters);
          // The config file name and the maximum values are stored only when at least one maximum
          // was found, so an empty map leaves the parameters unchanged.
          if (!maxValuesMap.isEmpty()) {
            stateParameters.setModuleParameterConfigFileName(moduleParameterConfigFile.getUrl());
            stateParameters.setMaxValues(maxValuesMap);
          }
        }
      } else {
        log.error("No segment selected or the segment has no workflow !");
      }
      stateParameters.setEditTime(editTime);
      // Calculate number of pages
      numPages = stateParameters.size() / numberParamPerPage;
      int rest = stateParameters.size() % numberParamPerPage;
      if (rest > 0) {
        numPages = numPages + 1;
      }
      initGui(numPages, numberParamPerPage);
      // Loading runs only after initGui, because it fills the container and toolbar that initGui
      // creates.
      loadDataInGui(editTime);
    }
    else {
      // A single empty slot is built, and loadDataInGui is not called, so the container receives
      // no parameters.
      initGui(1,1);
    }
    // The period is replaced by the default enabled period for this editor type, after the edit
    // time was already taken from the earlier period.
    period = ModifiersDisplayUtil.getDefaultEnabledPeriod(getEditorType().getName());
    initialized = paramCreated;
  }


  @Override
  public DisplayTimeSeriesModifier getModifier() {
    // Without created state parameters there is no change to store.
    return stateParameters == null ? null : stateParameters.getModifier();
  }

  @Override
  public void dispose() {

  }


  /**
   * Set display modifier.
   *
   * @param modifier The modifier to be edited.
   */
  public void setModifier(DisplayTimeSeriesModifier modifier) {
    // A null modifier is rejected here, so run's own null check only fails when setModifier was
    // never called.
    if (modifier == null) {
      throw new IllegalArgumentException("modifiers  == null");
    }
    this.modifier = modifier;
  }


  @Override
  public void updateOriginalTimeSeriesArrays(TimeSeriesArrays[] originalTimeSeriesArrays) {
    setOriginalTimeSeriesArrays(originalTimeSeriesArrays);
  }

  /**
   * Set the original time series arrays. The original time series will be used for creating the state parameters and
   * as reference for the markers.
   *
   * @param timeSeriesArraysList Array containing the original time series.
   */
  public void setOriginalTimeSeriesArrays(TimeSeriesArrays[] timeSeriesArraysList) {
    if (timeSeriesArraysList == null) {
      throw new IllegalArgumentException("timeSeriesArraysList == null");
    }
    if (timeSeriesArraysList.length < 1) {
      throw new IllegalArgumentException("timeSeriesArraysList.length < 1");
    }

    // Only the first element is used; any further arrays are ignored.
    timeSeriesArrays = timeSeriesArraysList[0];

    // If already initialized we should update the marker too.
    if (initialized) {
      // Each parameter gets a new reference array, which is null when no matching series exists,
      // and then the container redraws its markers.
      for (int i = 0; i < stateParameters.size(); i++) {
        StateParameter stateParameter = stateParameters.get(i);
        TimeSeriesArray forecastTimeSeriesArray = findMatchingForecastTimeSeriesArray(stateParameter.getParameterId());
        stateParameter.setReferenceArray(forecastTimeSeriesArray);
      }
      modStatesSliderPanelsContainer.updateMarkers();
    }
  }


  /**
   * Linear scan that returns the first series whose set is not external and whose parameter id
   * equals the given id, or null. Each header is cast to FewsTimeSeriesHeader, so other header
   * types would throw a ClassCastException.
   */
  private TimeSeriesArray findMatchingForecastTimeSeriesArray(String parameterId) {
    int n = timeSeriesArrays.size();
    for (int i = 0; i < n; i++) {
      TimeSeriesArray seriesArray = timeSeriesArrays.get(i);
      // Check not comes from an external database, because we want to get the result of last forecast
      FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) seriesArray.getHeader();
      if (!fewsTimeSeriesHeader.getTimeSeriesSet().getTimeSeriesType().isExternal() && fewsTimeSeriesHeader.getParameterId().equals(parameterId)) {
        return seriesArray;
      }
    }
    return null;
  }

  /**
   * The container is registered as the navigator listener, but the toolbar is only created for
   * more than one page, so with one page stepThroughToolBar stays null.
   */
  public void initGui(int numberOfPages, int numberOfParamPerPage) {
    // Initialize gui
    setLayout(new BorderLayout());
    modStatesSliderPanelsContainer = new ModStatesSliderPanelsContainer(numberOfPages, numberOfParamPerPage);
    modStatesInputPanel = new ModStatesInputPanel();

    NavigatorListeners stepThroughListeners = new NavigatorListeners();
    stepThroughListeners.add(modStatesSliderPanelsContainer);
    if (numberOfPages > 1) {
      stepThroughToolBar = new NavigatorToolBar(stepThroughListeners);
    }

    JPanel slidersToolBarPanel = new JPanel(new BorderLayout());
    if (stepThroughToolBar != null)
      slidersToolBarPanel.add(stepThroughToolBar, BorderLayout.LINE_END);

    JPanel slidersContentPanel = new JPanel(new BorderLayout());
    slidersContentPanel.add(modStatesSliderPanelsContainer, BorderLayout.CENTER);
    slidersContentPanel.add(slidersToolBarPanel, BorderLayout.SOUTH);

    add(slidersContentPanel, BorderLayout.CENTER);
    add(modStatesInputPanel, BorderLayout.SOUTH);

  }

  /**
   * Splits the parameters into consecutive chunks of numberParamPerPage in order. For example, 13
   * parameters give pages of 6, 6 and 1. The array has numPages slots, which were computed the
   * same way in run.
   */
  private void loadDataInGui(long defaultEditTime) {
    // pass data to gui
    if (stepThroughToolBar != null)
      stepThroughToolBar.initialize(numPages);
    modStatesInputPanel.initialize(this);
    // Distribute parameters at different pages
    StateParameters[] stateParametersPerPage = new StateParameters[numPages];
    int pageNr = 0;
    int count = 0;
    ArrayList<StateParameter> list = new ArrayList<StateParameter>(numberParamPerPage);
    for (int i = 0; i < stateParameters.size(); i++) {
      list.add(stateParameters.get(i));
      count++;
      if (count == numberParamPerPage) {
        stateParametersPerPage[pageNr] = new StateParameters(list);
        pageNr++;
        count = 0;
        list = new ArrayList<StateParameter>(numberParamPerPage);
      }
    }
    // Adds the last partial page; when the size is an exact multiple of the page size the loop has
    // already stored every page.
    if (count > 0) {
      stateParametersPerPage[pageNr] = new StateParameters(list);
    }
    modStatesSliderPanelsContainer.loadData(this, stateParametersPerPage);
    modStatesSliderPanelsContainer.updateGui();

    modStatesInputPanel.setEnabled(true);
    modStatesSliderPanelsContainer.setEnabled(true);
  }

  /**
   * Keys come from the slider panels and must be CompoundKey instances; the cast assumes string
   * parameter and location ids, and any other key type throws an IllegalStateException.
   */
  private void setParameterValue(Object key, float value) {
    if (!(key instanceof CompoundKey)) {
      throw new IllegalStateException("Key must be instance of  CompoundKey, i.e.  CompoundKey<param id, loc id> !");
    }
    CompoundKey<String, String> stateParamKey = (CompoundKey<String, String>) key;
    stateParameters.putValue(stateParamKey, value);
  }

  /**
   * Returns null when no segment is selected in the context or the segment has no descriptor.
   */
  private WorkflowDescriptor getSegmentWorkflowDescriptor() {
    SegmentNode segmentNode = getContext().getSegmentNode();
    if (segmentNode != null) {
      return segmentNode.getWorkflowDescriptor();
    }
    return null;
  }

  /**
   * SliderPanel notifies with a float, which Java widens to this double overload; the value is
   * narrowed back to float before it is stored.
   */
  @Override
  public void valueChanged(Object key, double value) {
    setParameterValue(key, (float) value);
  }

  @Override
  public void valueChanged(Object key, int value) {
    // The int widens to float, so both overloads store through the same path.
    setParameterValue(key, value);

  }

  @Override
  public Color getColor(Object key) {
    // useless method for this stateMod editor.
    return Color.BLACK;
  }


  /**
   * Does nothing when run could not create parameters; otherwise it restores the parameters and
   * refreshes all slider panels.
   */
  @Override
  public void undoChanges() {
    if (stateParameters == null)
      return;
    stateParameters.undoChanges();
    modStatesSliderPanelsContainer.updateGui();
  }

  /**
   * Can be called before or after run. Before run it only stores the period; after run it also
   * moves the edit time and redraws the panels. Unbounded start times are rejected.
   */
  @Override
  public void setPeriod(Period period) {
    if (period == null)
      throw new IllegalArgumentException("period  == null");
    this.period = period;
    long time = this.period.getStartTime();
    if (time == Long.MIN_VALUE || time == Long.MAX_VALUE)
      throw new IllegalStateException("time == Long.MIN_VALUE || time == Long.MAX_VALUE");
    if (stateParameters != null)
      stateParameters.setEditTime(time);
    if (modStatesSliderPanelsContainer != null)
      modStatesSliderPanelsContainer.updateGui();
  }

  /**
   * Accepts any input when no segment is selected. Otherwise the current period start must lie
   * within the period from the segment's start run to the environment's time zero, and a dialog
   * shows the allowed dates when it does not.
   */
  @Override
  public boolean validateUserInput() throws Exception {
    // check editTime is within 'startRun' and 'timeZero' dates
    SegmentNode segmentSelection = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
    if (segmentSelection == null) {
      return true;
    }
    Period allowedPeriod = new Period(segmentSelection.getStartRun(), FewsInstance.getEnvironment().getTimeZero());
    long time = period.getStartTime();
    if (!allowedPeriod.contains(time)) {
      DateFormat dateFormat = FewsInstance.getEnvironment().getDateFormat();
      JOptionPane.showMessageDialog(this,
              String.format("Entered time must be between %s and %s.  Please check also the configuration, startDate must be set on 'startrun'",
                      dateFormat.format(allowedPeriod.getStartDate()),
                      dateFormat.format(allowedPeriod.getEndDate())), "Sacco Editor", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;

  }
}

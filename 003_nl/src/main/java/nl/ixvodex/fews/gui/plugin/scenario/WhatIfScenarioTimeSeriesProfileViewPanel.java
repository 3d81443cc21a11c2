/*
 * Displays and edits a what-if scenario profile for one or several time series sets in a table and
 * chart panel, where the user picks a typical, day, year or historical profile type. A caller
 * first passes either one data set to setProfileData or a map to setProfileDataSets. That fills
 * the combo box with the types allowed by the set's time step and selects the stored type, which
 * runs the selection listener. The listener builds an empty array over a view period derived from
 * the chosen type and copies stored values in only when the stored type matches. The apply button
 * writes changed arrays back into the data set(s), and clear reloads them. The single and multi
 * modes exclude each other, because setting one resets the other's fields.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanContextMenu;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WhatIfScenarioTimeSeriesProfileViewPanel extends JPanel {
  private static final Logger log = LogManager.getLogger();
  private static final Messages MESSAGES = Messages.initLanguage(
      WhatIfScenarioTimeSeriesProfileViewPanel.class.getPackage().getName(), "messages");
  /**
   * Message keys for the combo box labels, in the same order as PROFILE_TYPES, so position k of
   * one belongs to position k of the other.
   */
  private static final String[] COMBOBOX_RESOURCE_KEYS = new String[] {
      "TimeSeriesProfileViewPanel.typical",
      "TimeSeriesProfileViewPanel.day",
      "TimeSeriesProfileViewPanel.year",
      "TimeSeriesProfileViewPanel.historical"
  };
  // typical (time step), day, year, historical
  private static final int[] PROFILE_TYPES = new int[] {0, 1, 2, 3};

  /**
   * Sets of profile types that can be offered together, chosen per time series set by
   * determineProfileChoice; each constant precomputes the combo labels and the matching type
   * codes.
   */
  enum ProfileChoice {
    ALL(true, true, true, true),
    TYPICAL_OR_HISTORICAL(true, false, false, true),
    TYPICAL_YEAR_OR_HISTORICAL(true, false, true, true),
    TYPICAL_DAY_OR_HISTORICAL(true, true, false, true),
    YEAR_PROFILE(false, false, true, false),
    DAY_PROFILE(false, true, false, false),
    TYPICAL_OR_YEAR(true, false, true, false);

    /**
     * Localised labels in combo order; they are resolved once, when the enum class is initialised.
     */
    private final String[] comboboxOptions;
    /**
     * Profile type codes parallel to comboboxOptions, so indices[comboIndex] gives the type shown
     * at that combo position.
     */
    private final int[] indices;

    public String[] getComboBoxOptions() {
      return comboboxOptions;
    }

    public int[] getIndices() {
      return indices;
    }

    /**
     * Counts the enabled flags to size both arrays, then fills them in the fixed order typical,
     * day, year, historical. For example, TYPICAL_DAY_OR_HISTORICAL gives three labels with
     * indices {0, 1, 3}, so combo position 2 maps to historical.
     */
    ProfileChoice(boolean typical, boolean day, boolean year, boolean historical) {
      int l = (typical ? 1 : 0) + (day ? 1 : 0) + (year ? 1 : 0) + (historical ? 1 : 0);
      comboboxOptions = new String[l];
      indices = new int[l];
      int index = 0;
      if (typical) {
        comboboxOptions[index] = MESSAGES.getString(COMBOBOX_RESOURCE_KEYS[0]);
        indices[index++] = PROFILE_TYPES[0];
      }
      if (day) {
        comboboxOptions[index] = MESSAGES.getString(COMBOBOX_RESOURCE_KEYS[1]);
        indices[index++] = PROFILE_TYPES[1];
      }
      if (year) {
        comboboxOptions[index] = MESSAGES.getString(COMBOBOX_RESOURCE_KEYS[2]);
        indices[index++] = PROFILE_TYPES[2];
      }
      if (historical) {
        comboboxOptions[index] = MESSAGES.getString(COMBOBOX_RESOURCE_KEYS[3]);
        indices[index++] = PROFILE_TYPES[3];
      }
    }

  }

  /**
   * Toolbar label showing the sum of an accumulative series; the selection listener clears it
   * before each rebuild.
   */
  private final JLabel accDataValue = new JLabel();
  /**
   * Shared formatter whose maximum fraction digits are reset from the table precision before each
   * sum is shown.
   */
  private final NumberFormat format = NumberFormat.getNumberInstance();
  private final FewsEnvironment environment;
  private final WhatIfTimeSeriesFloatArraysViewPanel2 panel;
  private final WhatIfScenarioTableOptions tableOptions;
  /**
   * Combo labels currently offered, replaced whenever setProfileTypes picks a new ProfileChoice.
   */
  private String[] profiles;
  /**
   * Type codes parallel to the combo entries; null until a data set is given, and while null
   * getProfileSelection returns -1.
   */
  private int[] profileTypes = null;
  private final JComboBox profileTypesComboBox;
  /**
   * Single-set mode source; non-null only after setProfileData, and reset to null by
   * setProfileDataSets.
   */
  private WhatIfScenarioTypicalProfileDataSet dataSet = null;
  private boolean editable = false;
  /**
   * Factor set and array of the single data set; a non-null factorSet adds an editable factor
   * series next to the parameter series in loadViewData.
   */
  private TimeSeriesSet factorSet = null;
  private TimeSeriesArray factorArray = null;
  /**
   * Historical values read as a side effect of createFewsTimeSeriesHeader; added to the view only
   * when editable and the historical type (3) is selected, and null when the read held only
   * missing values.
   */
  private TimeSeriesArray historicArray = null;
  /**
   * Period shown by the panel, recomputed on every selection change and snapped to valid times of
   * the time step.
   */
  private Period viewPeriod = null;
  /**
   * Combo index of the last loaded profile; restored when the user declines to lose edits, and
   * compared so that reselecting the same index asks nothing.
   */
  private int previousSelectedProfile = 0;
  /**
   * Multi-set mode source; non-null only after setProfileDataSets and reset to null by
   * setProfileData. Its non-null state routes selection changes and apply to the multi-set
   * methods.
   */
  private Map<TransformationLocationInfo, WhatIfScenarioTypicalProfileDataSet> dataSets = null;

  /**
   * Creates a panel without relative T0 date formatting and without a year-month-day float
   * parameter.
   */
  public WhatIfScenarioTimeSeriesProfileViewPanel(FewsEnvironment environment) {
    this(environment, false, null);
  }

  /**
   * Builds the table/chart panel and its toolbar. isTimeSeriesTable turns on the relative T0 date
   * format, and a non-null floatAsYearMonthDayParameterId is forwarded to the table options. The
   * combo box starts with all four profile types until a data set narrows them.
   */
  public WhatIfScenarioTimeSeriesProfileViewPanel(FewsEnvironment environment,
      boolean isTimeSeriesTable, String floatAsYearMonthDayParameterId) {
    this.environment = environment;
    setLayout(new BorderLayout());

    TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), environment.getRegionConfig());
    tableOptions = new WhatIfScenarioTableOptions(displayOptions, environment.getDateFormat());
    WhatIfScenarioChartOptions chartOptions = new WhatIfScenarioChartOptions(displayOptions) {};
    if (floatAsYearMonthDayParameterId != null) tableOptions.setFloatAsYearMonthDayParameterId(floatAsYearMonthDayParameterId);
    panel = new WhatIfTimeSeriesFloatArraysViewPanel2(environment.getSystemTime(), tableOptions, chartOptions);
    panel.setUseRelativeT0DateFormat(isTimeSeriesTable);

    // Runs on each table change: for accumulative series only, it sums the non-NaN values, e.g.
    // 1.5, NaN and 2 give 3.5, and shows the sum with the series' table precision.
    Listener<TimeSeriesArray> accumulativeSumListener = new Listener<TimeSeriesArray>(){
      public void performed(TimeSeriesArray data) {
        if (data.getHeader().getParameterType() != ParameterType.ACCUMULATIVE) return;
        float sum = 0f;
        for (int i = 0; i<data.size(); ++i) {
          float value = data.getValue(i);
          if (!Float.isNaN(value)) sum += value;
        }
        format.setMaximumFractionDigits(tableOptions.getPrecision(data));
        accDataValue.setText(MESSAGES.getString("TimeSeriesProfileViewPanel.sum") + format.format(sum));
      }
    };
    panel.getTableBean().addChangeListener(accumulativeSumListener);
    panel.addTableToggle();
    panel.addEditButton();

    // Apply stores the edited arrays into the current data set(s) through storeViewData.
    ActionListener applyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        storeViewData();
      }
    };
    panel.addApplyButton(applyListener);

    // Clear reloads the stored data set(s), dropping unapplied edits. Because
    // previousSelectedProfile is set to the index being selected, the lose-edits dialog is not
    // shown.
    ActionListener clearListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (dataSet != null)
          setProfileData(dataSet);
        if (dataSets != null)
          setProfileDataSets(dataSets);
      }
    };
    panel.addClearButton(clearListener);

    FastDateFormat dateFormat = environment.getDateFormat();
    panel.setDateFormat(dateFormat, environment.getSystemTime());

    panel.setDividerPosition(.4);
    panel.getTableBean().setMaxInterpolationGap(displayOptions.getMaximumInterpolationGap());

    // Starts with every profile type offered; setProfileTypes replaces the model once a data set
    // is known.
    profiles = ProfileChoice.ALL.getComboBoxOptions();
    profileTypesComboBox = new JComboBox(profiles);
    profileTypesComboBox.addActionListener(profileSelectionActionListener);
    accDataValue.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
    // The cast relies on the panel's toolbar being a JToolBarPlus.
    final JToolBarPlus toolBar = (JToolBarPlus) panel.getToolBar();
    toolBar.add(profileTypesComboBox);
    toolBar.add(accDataValue);
    add(panel, BorderLayout.CENTER);
    // The options objects get the beans only after the panel is fully built and added.
    chartOptions.setTableBean(panel.getTableBean(), panel.getChartBean());
    tableOptions.setTableBean(panel.getTableBean());
    tableOptions.setChartBean(panel.getChartBean());
  }

  /**
   * Dispatches on mode: a non-null dataSets map means multi-set mode.
   */
  private void profileSelectionChanged() {
    if (dataSets != null) {
      profileMultiSelectionChanged();
    } else {
      profileSelectionSingleChanged();
    }
  }

  /**
   * Rebuilds the view for every data set in the map after the profile type changes. Unapplied
   * edits first trigger a yes/no dialog. For each set, the chosen type sets the date format and a
   * view period: type 0 uses the set's relative view period, type 1 one day of hours, type 2 one
   * calendar year, and type 3 the set's period. Stored values are copied only when the set's
   * stored type equals the selection. The year type also feeds the first set's historical values
   * to the table context menu.
   */
  private void profileMultiSelectionChanged() {
    if (hasChanged() && previousSelectedProfile != profileTypesComboBox.getSelectedIndex()) {
      final JFrame f = new JDisposableFrame();
      final int confirm = JOptionPane.showConfirmDialog(
          f,
          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.timeSeriesProfile.confirmLoseEdits"), "",
          JOptionPane.YES_NO_OPTION);
      // keep the edits and the previous selection when declined
      if (confirm == JOptionPane.NO_OPTION) {
        // The listener is detached while the index goes back to previousSelectedProfile, so the
        // view is not reloaded and the edits stay.
        profileTypesComboBox.removeActionListener(profileSelectionActionListener);
        // Detaching the listener stops this reset from running the selection handler again and
        // rebuilding the view over the kept edits.
        profileTypesComboBox.setSelectedIndex(previousSelectedProfile);
        profileTypesComboBox.addActionListener(profileSelectionActionListener);
        f.dispose();
        return;
      } else {
        f.dispose();
      }
    }
    List<TimeSeriesArray> timeSeriesArrays = new ArrayList<TimeSeriesArray>();
    List<TimeSeriesSet> timeSeriesSets = new ArrayList<TimeSeriesSet>();
    int selection = getProfileSelection();
    for (WhatIfScenarioTypicalProfileDataSet dataSet : dataSets.values()) {
      // Read again on each iteration because the confirm dialog above may have changed the combo
      // selection.
      selection = getProfileSelection(); //can be changed by dialog

      TimeSeriesSet timeSeriesSet = dataSet.getTimeSeriesSet();
      RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
      final long t0 = environment.getSystemTime();
      FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(),null);
      calendar.setTimeInMillis(t0);
      long t0Time = t0;
      switch (selection) {
        // Typical: keeps the environment date format and the set's own relative view period from
        // system time.
        case 0:
          FastDateFormat dateFormat = environment.getDateFormat();
          panel.setDateFormat(dateFormat, t0Time);
          break;
        // Day: starts at 01 of the current hour field with the minutes of system time kept, and
        // spans 23 hours, e.g. an hourly step shows 24 times labelled HH:mm.
        case 1:
          calendar.set(Calendar.HOUR_OF_DAY, 1);
          t0Time = calendar.getTimeInMillis();
          FastDateFormat hourMinuteFormat = FastDateFormat.getInstance("HH:mm", TimeZone.getDefault(), Locale.getDefault(),null);
          panel.setDateFormat(hourMinuteFormat, t0Time);
          relativeViewPeriod = new RelativePeriod(0L, TimeUnit.HOURS.toMillis(23));
          break;
        // Year: the first findNextLeapYear call only tests whether the set's view period from t0
        // reaches a leap year (Long.MIN_VALUE means none). When it does, a second search over ten
        // years from t0 gives the start of the shown year. Otherwise the start is January 1st
        // 00:00 of the current year. In both cases calendar ends up one year after the start.
        case 2:
          //daily time step with a leap year in the view period: show the next leap year within ten years
          //otherwise: show the current calendar year, ending one millisecond before January 1st of the next year
          if (timeSeriesSet.getTimeStep().equals(SimpleEquidistantTimeStep.getInstance(TimeUnit.DAYS.toMillis(1)))
              && WhatIfScenarioUtil.findNextLeapYear(t0Time, t0Time + relativeViewPeriod.getRelativeEndTime()) != Long.MIN_VALUE) {
            //search up to ten years ahead
            FastGregorianCalendar cal = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
            cal.setTimeInMillis(t0Time);
            cal.add(Calendar.YEAR, 10);
            //find the leap year in calendar dates
            t0Time = WhatIfScenarioUtil.findNextLeapYear(t0Time, cal.getTimeInMillis());
            //set t0 to the moment of the leap year from the calendar
            calendar.setTimeInMillis(t0Time);
            calendar.add(Calendar.YEAR, 1);
          } else { //no leap year
            calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0);
            t0Time = calendar.getTimeInMillis();
            calendar.add(Calendar.YEAR, 1);
          }
          //subtract one millisecond to prevent overflow into next year
          relativeViewPeriod = new RelativePeriod(0L, calendar.getTimeInMillis() - t0Time - 1L);
          FastDateFormat dayMonthFormat = FastDateFormat.getInstance("dd/MM", TimeZone.getDefault(), Locale.getDefault(),null);
          panel.setDateFormat(dayMonthFormat, t0Time);
          break;
        // Historical: same date format and relative view period as typical; historical values join
        // the view only in loadViewMultiData when editable.
        case 3:
          FastDateFormat dateFormat2 = environment.getDateFormat();
          panel.setDateFormat(dateFormat2, t0Time);
          break;
        default:
          throw new UnsupportedOperationException("unknown selection type: " + selection);
      }

      TimeStep timeStep = timeSeriesSet.getTimeStep();
      TimeSeriesArray timeSeriesArray = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
      final Period period;
      // For the year type the period is rebuilt from calendar directly, ending two milliseconds
      // before the year after the start, so the last valid step time falls in the shown year.
      if (selection != 2)
        period = relativeViewPeriod.getPeriod(t0Time);
      else
        period = new Period(t0Time, calendar.getTimeInMillis() - 2L);
      long startTime = period.getStartTime();
      long endTime = period.getEndTime();

      // adjust to timeStep in order not to end up between 2 valid times for alternative historical profiles
      if (!timeStep.isValidTime(startTime)) startTime = timeStep.previousTime(startTime);
      // Example: with an hourly step, an end time of 10:30 becomes 10:00, so the array does not
      // end between two valid times.
      if (!timeStep.isValidTime(endTime)) endTime = timeStep.previousTime(endTime);
      viewPeriod = new Period(startTime, endTime);

      // Regular steps get every time in viewPeriod. Irregular steps with an unbounded period, or
      // the plain irregular step, get a single time at system time; otherwise the step creates its
      // own times over the unsnapped period.
      if (timeStep.isRegular())
        timeSeriesArray.ensurePeriod(viewPeriod);
      else {
        long[] timesArray;
        if (period.equals(Period.NEVER) || period.equals(Period.ANY_TIME) || timeStep.equals(IrregularTimeStep.INSTANCE))
          timesArray = new long[]{environment.getSystemTime()};
        else
          timesArray = timeStep.createTimesArray(period);
        timeSeriesArray.ensureTimes(timesArray);
      }

      // Stored values are only meaningful for the type they were entered in; any other type shows
      // an empty array over the new times.
      if (dataSet.getProfileType() == getProfileSelection()) {
        final TimeSeriesArray dataSetTimeSeriesArray = dataSet.getTimeSeriesArray();
        if (dataSetTimeSeriesArray != null) {
          timeSeriesArray.putAll(dataSetTimeSeriesArray.subArray(viewPeriod));
        }
      }
      timeSeriesArrays.add(timeSeriesArray);
      timeSeriesSets.add(dataSet.getTimeSeriesSet());
    }
    // The lists stay parallel, so index i of timeSeriesArrays belongs to index i of
    // timeSeriesSets.
    loadViewMultiData(timeSeriesArrays, timeSeriesSets);

    TimeSeriesTableBeanContextMenu tableBeanContextMenu = panel.getTableBean().getContextMenu();
    // Historical values can be copied into the table only for the year profile; other types clear
    // them from the context menu.
    if (selection != 2) {
      tableBeanContextMenu.setHistoricalValuesArray(null);
    } else {
      tableBeanContextMenu.setHistoricalValuesArray(getHistoricalTSA(timeSeriesSets.get(0)));
      tableBeanContextMenu.setCopyHistoricalValuesVisible();
    }

  }

  /**
   * Single-set counterpart of profileMultiSelectionChanged, with the same confirm dialog, period
   * rules and copy rule, and an extra factor array that is built over the same times. Factor
   * values are copied only when the parameter array is copied.
   */
  private void profileSelectionSingleChanged() {
    if (hasChanged() && previousSelectedProfile != profileTypesComboBox.getSelectedIndex()) {
      final JFrame f = new JDisposableFrame();
      final int confirm = JOptionPane.showConfirmDialog(
          f,
          ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.timeSeriesProfile.confirmLoseEdits"), "",
          JOptionPane.YES_NO_OPTION);
      // keep the edits and the previous selection when declined
      if (confirm == JOptionPane.NO_OPTION) {
        // The listener is detached during the reset so the view is not rebuilt and the edits stay.
        profileTypesComboBox.removeActionListener(profileSelectionActionListener);
        profileTypesComboBox.setSelectedIndex(previousSelectedProfile);
        profileTypesComboBox.addActionListener(profileSelectionActionListener);
        f.dispose();
        return;
      } else {
        f.dispose();
      }
    }
    TimeSeriesSet timeSeriesSet = dataSet.getTimeSeriesSet();
    TimeSeriesArray timeSeriesArray = dataSet.getTimeSeriesArray();
    TimeSeriesSet newSet = dataSet.getTimeSeriesSet();
    RelativePeriod relativeViewPeriod = newSet.getRelativeViewPeriod();
    final long t0 = environment.getSystemTime();
    FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(),null);
    calendar.setTimeInMillis(t0);
    long t0Time = t0;

    FastDateFormat initialDateFormat = environment.getDateFormat();
    int timeSeriesSelection = getProfileSelection();
    // Same branches as in profileMultiSelectionChanged: 0 and 3 keep the set's period, 1 spans 23
    // hours from 01 of the day, and 2 spans one calendar year.
    switch (timeSeriesSelection) {
      case 0:
        panel.setDateFormat(environment.getDateFormat(), t0Time);
        break;
      case 1:
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        t0Time = calendar.getTimeInMillis();
        FastDateFormat hourMinuteFormat = FastDateFormat.getInstance("HH:mm", TimeZone.getDefault(), Locale.getDefault(),null);
        panel.setDateFormat(hourMinuteFormat, t0Time);
        relativeViewPeriod = new RelativePeriod(0L, TimeUnit.HOURS.toMillis(23));
        break;
      case 2:
        //daily time step with a leap year in the view period: show the next leap year within ten years
        //otherwise: show the current calendar year, ending one millisecond before January 1st of the next year
        if (newSet.getTimeStep().equals(SimpleEquidistantTimeStep.getInstance(TimeUnit.DAYS.toMillis(1)))
            && WhatIfScenarioUtil.findNextLeapYear(t0Time, t0Time + relativeViewPeriod.getRelativeEndTime()) != Long.MIN_VALUE) {
          //search up to ten years ahead
          FastGregorianCalendar cal = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
          cal.setTimeInMillis(t0Time);
          cal.add(Calendar.YEAR, 10);
          //find the leap year in calendar dates
          t0Time = WhatIfScenarioUtil.findNextLeapYear(t0Time, cal.getTimeInMillis());
          //set t0 to the moment of the leap year from the calendar
          calendar.setTimeInMillis(t0Time);
          calendar.add(Calendar.YEAR, 1);
        } else { //no leap year
          calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0);
          t0Time = calendar.getTimeInMillis();
          calendar.add(Calendar.YEAR, 1);
        }
        //subtract one millisecond to prevent overflow into next year
        relativeViewPeriod = new RelativePeriod(0L, calendar.getTimeInMillis() - t0Time - 1L);
        FastDateFormat dayMonthFormat = FastDateFormat.getInstance("dd/MM", TimeZone.getDefault(), Locale.getDefault(),null);
        panel.setDateFormat(dayMonthFormat, t0Time);
        break;
      case 3:
        FastDateFormat dateFormat = environment.getDateFormat();
        panel.setDateFormat(dateFormat, t0Time);
        break;
      default:
        throw new UnsupportedOperationException("unknown selection type: " + timeSeriesSelection);
    }
    TimeStep timeStep = newSet.getTimeStep();
    TimeSeriesArray timeSeriesArray1 = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
    TimeSeriesArray factorTimeSeriesArray = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
    final Period period;
    if (timeSeriesSelection != 2)
      period = relativeViewPeriod.getPeriod(t0Time);
    else
      period = new Period(t0Time, calendar.getTimeInMillis() - 2L);
    long startTime = period.getStartTime();
    long endTime = period.getEndTime();

    // adjust to timeStep in order not to end up between 2 valid times for alternative historical profiles
    if (!timeStep.isValidTime(startTime)) startTime = timeStep.previousTime(startTime);
    if (!timeStep.isValidTime(endTime)) endTime = timeStep.previousTime(endTime);

    viewPeriod =  new Period(startTime, endTime);

    // Both arrays get identical times so the parameter and factor rows line up in the table.
    if (timeStep.isRegular()) {
      timeSeriesArray1.ensurePeriod(viewPeriod);
      factorTimeSeriesArray.ensurePeriod(viewPeriod);
    } else {
      long[] timesArray;
      if (period.equals(Period.NEVER) || period.equals(Period.ANY_TIME) || timeStep.equals(IrregularTimeStep.INSTANCE))
        timesArray = new long[]{environment.getSystemTime()};
      else
        timesArray = timeStep.createTimesArray(period);
      timeSeriesArray1.ensureTimes(timesArray);
      factorTimeSeriesArray.ensureTimes(timesArray);
    }

    // check if we have to copy the data
    if (timeSeriesArray != null && dataSet.getProfileType() == getProfileSelection()) {
      final TimeSeriesArray dataSetTimeSeriesArray = dataSet.getTimeSeriesArray();
      // if a selection has been done
      if (dataSetTimeSeriesArray != null) {
        timeSeriesArray1.putAll(dataSetTimeSeriesArray.subArray(viewPeriod));
        TimeSeriesArray factorDataSetTimeSeriesArray = dataSet.getFactorsArray();
        if (factorDataSetTimeSeriesArray != null)
          factorTimeSeriesArray.putAll(factorDataSetTimeSeriesArray.subArray(viewPeriod));
      }

    }
    // loadViewData also updates previousSelectedProfile, so a later selection compares against
    // this index.
    loadViewData(timeSeriesArray1, factorTimeSeriesArray, newSet);
    TimeSeriesTableBeanContextMenu tableBeanContextMenu = panel.getTableBean().getContextMenu();
    if (timeSeriesSelection != 2) {
      tableBeanContextMenu.setHistoricalValuesArray(null);
    } else {
      tableBeanContextMenu.setHistoricalValuesArray(getHistoricalTSA(newSet));
      tableBeanContextMenu.setCopyHistoricalValuesVisible();
    }
  }

  /**
   * Reads the set's series at its first location in sorted order over all time, by forcing the
   * overruling period to ANY_TIME. Any read failure is rethrown unchecked. A set with no locations
   * fails at list.get(0).
   */
  private TimeSeriesArray getHistoricalTSA(TimeSeriesSet timeSeriesSet) {
    final Locations locations = timeSeriesSet.getLocations(environment.getSystemTime());
    final Locations list = locations.getSorted();
    Location location = (Location) list.get(0);
    //copy historical values
    try {
      final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
      timeSeriesView.setOverruleViewPeriodAlways(true);
      timeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
      FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location);
      return timeSeriesView.read(header);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The combo box is enabled only when editing is allowed; the editable flag also decides, at the
   * next load, whether the panel offers edit series.
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
    profileTypesComboBox.setEnabled(editable);
  }

  /**
   * Enters multi-set mode and clears the single-set fields. The combo box is configured from the
   * first value in the map's iteration order, and the other sets are assumed to fit the same
   * profile types. An empty map fails at selectedDatasets[0]. Returns false when that set's time
   * step gives no profile choice. Otherwise it selects the stored type, which fires the listener
   * and loads all sets.
   */
  public boolean setProfileDataSets(Map<TransformationLocationInfo, WhatIfScenarioTypicalProfileDataSet> dataSets) {
    if (dataSets == null) throw new IllegalArgumentException("datasets");
    this.dataSets = dataSets;
    dataSet = null;
    factorSet = null;
    factorArray = null;
    WhatIfScenarioTypicalProfileDataSet[] selectedDatasets =
        dataSets.values().toArray(new WhatIfScenarioTypicalProfileDataSet[0]);
    WhatIfScenarioTypicalProfileDataSet typicalProfileDataSet = selectedDatasets[0];
    if (typicalProfileDataSet != null) {
      if(!setProfileTypes(typicalProfileDataSet.getTimeSeriesSet()))
        return false;
      // Set before selecting so the selection handler sees no index change and asks no
      // confirmation.
      previousSelectedProfile = getSelectionIndex(typicalProfileDataSet.getProfileType());
      profileTypesComboBox.setSelectedIndex(getSelectionIndex(typicalProfileDataSet.getProfileType()));
      return true;
    }
    return false;
  }

  /**
   * Enters single-set mode, taking the factor set and array from the data set. Returns false when
   * its time step supports no profile. Otherwise it selects the stored profile type, and the combo
   * listener then builds the view.
   */
  public boolean setProfileData(WhatIfScenarioTypicalProfileDataSet dataSet) {
    if (dataSet == null) throw new IllegalArgumentException("dataset");
    dataSets = null;
    this.dataSet = dataSet;
    this.factorSet = dataSet.getFactorsTimeSeriesSet();
    this.factorArray  = dataSet.getFactorsArray();

    if(!setProfileTypes(dataSet.getTimeSeriesSet()))
      return false;
    previousSelectedProfile = getSelectionIndex(dataSet.getProfileType());
    profileTypesComboBox.setSelectedIndex(getSelectionIndex(dataSet.getProfileType()));
    return true;
  }

  /**
   * Inverse of getProfileSelection: returns the combo position of a type code, or 0 (the first
   * offered type) when the code is not offered, e.g. a stored historical type for a day-profile
   * set.
   */
  private int getSelectionIndex(int type) {
    for(int i = 0; i < profileTypes.length; i++)
      if(profileTypes[i] == type) return i;
    return 0;
  }

  /**
   * Chooses the offered types from the value type and time step. Grids always get typical or year.
   * Daily and days-of-month steps get the year type only when the relative view period exceeds one
   * calendar year from its start by 4000 ms. For example, a 366-day period starting in a common
   * year passes, but an exactly 365-day one does not. Unsupported step classes log a warning and
   * return null.
   */
  private ProfileChoice determineProfileChoice(TimeSeriesSet timeSeriesSet) {
    RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
    final long startTime = environment.getSystemTime() + relativeViewPeriod.getRelativeStartTime();
    FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(),null);
    // Keeps the calendar's current time so it can be restored after the one-year measurement
    // below.
    long originalT0 = calendar.getTimeInMillis();
    calendar.setTimeInMillis(startTime);
    calendar.add(Calendar.YEAR, 1);
    //determine whether we're adding Year Parameters
    boolean addYearPro = relativeViewPeriod.getDuration() - 4000 >= calendar.getTimeInMillis() - startTime;
    calendar.setTimeInMillis(originalT0);
    //if a grid is selected
    if (timeSeriesSet.getValueType() == TimeSeriesValueType.GRID) {
      return ProfileChoice.TYPICAL_OR_YEAR;
    } else{

      TimeStep timeStep = timeSeriesSet.getTimeStep();

      if (timeStep instanceof TimesOfDayTimeStep) {
        return ProfileChoice.DAY_PROFILE;
        //for irregular timesteps allow historical and daily typical profiles
      } else if (timeStep instanceof IrregularTimeStep) {
        return ProfileChoice.TYPICAL_DAY_OR_HISTORICAL;
        //for timesteps by days of the month
      } else if (timeStep instanceof DaysOfMonthTimeStep) {
        return addYearPro ? ProfileChoice.TYPICAL_YEAR_OR_HISTORICAL : ProfileChoice.TYPICAL_OR_HISTORICAL;
        //equidistant timesteps
      } else if (timeStep instanceof SimpleEquidistantTimeStep) {
        final long stepMillis = timeStep.getStepMillis();
        // Sub-daily steps allow a day profile, exactly daily steps may allow a year profile, and
        // longer steps allow only typical or historical.
        if (stepMillis < TimeUnit.DAYS.toMillis(1)) {
          return ProfileChoice.TYPICAL_DAY_OR_HISTORICAL;
        } else if (stepMillis == TimeUnit.DAYS.toMillis(1)) {
          return addYearPro ? ProfileChoice.TYPICAL_YEAR_OR_HISTORICAL : ProfileChoice.TYPICAL_OR_HISTORICAL;
        } else {
          return ProfileChoice.TYPICAL_OR_HISTORICAL;
        }
      } else {
        log.warn("Config.Warn: no profile could be set for the selected timeSeriesSet. Only the following timestep types are supported: TimesOfDayTimeStep, IrregularTimeStep, DaysOfMonthTimeStep, SimpleEquidistantTimeStep");
        return null;
      }
    }
  }

  /**
   * Replaces the combo model and the type codes together, so getProfileSelection stays in step
   * with the labels. With a null choice both stay unchanged and false is returned.
   */
  private boolean setProfileTypes(TimeSeriesSet timeSeriesSet) {
    ProfileChoice profileChoice = determineProfileChoice(timeSeriesSet);
    if (profileChoice != null) {
      profiles = profileChoice.getComboBoxOptions();
      profileTypes = profileChoice.getIndices();
      profileTypesComboBox.setModel(new DefaultComboBoxModel(profiles));
      return true;
    }
    return false;
  }

  /**
   * Wraps each array with the first header of its set and adds it to cumulative all/edit
   * collections. The panel is re-initialised on every iteration, so after the loop it shows every
   * set. Passing true to createFewsTimeSeriesHeader reads all locations, and historicArray ends up
   * from the last one read.
   */
  private void loadViewMultiData(List<TimeSeriesArray> timeSeriesArrays, List<TimeSeriesSet> timeSeriesSets) {
    previousSelectedProfile = profileTypesComboBox.getSelectedIndex();
    int i = 0;
    TimeSeriesArrays viewArrays = null;
    TimeSeriesArrays editArrays = null;
    TimeSeriesArrays allArrays = null;
    for (TimeSeriesArray timeSeriesArray : timeSeriesArrays) {
      TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
      final List<TimeSeriesHeader> headers;
      final TimeSeriesHeader parameterSeriesHeader;
      headers = createFewsTimeSeriesHeader(timeSeriesSet, true);
      parameterSeriesHeader = headers.get(0);
      final TimeSeriesArray parameterSeriesArray = new TimeSeriesArray(parameterSeriesHeader, timeSeriesArray);
      // On the first pass the same array seeds both collections; later arrays get a fresh wrapper
      // added to each.
      if(allArrays == null)
        allArrays = new TimeSeriesArrays(parameterSeriesArray);

      if (editArrays == null)
        editArrays = new TimeSeriesArrays(parameterSeriesArray);
      else {
        TimeSeriesArray array = new TimeSeriesArray(parameterSeriesHeader, timeSeriesArray);
        editArrays.add(array);
        allArrays.add(array);
      }

      if (editable) {
        if(historicArray != null && getProfileSelection() == 3)
          allArrays.add(historicArray);
        tableOptions.setEditableSeries(editArrays);
      } else
        tableOptions.setEditableSeries(null);

      panel.setDisplayPeriod(viewPeriod);
      // A NEVER period means the array has no times, so system time is used as the panel start.
      if (!parameterSeriesArray.getPeriod().equals(Period.NEVER))
        panel.initialize(parameterSeriesArray.getStartTime(), allArrays, editable);
      else  panel.initialize(environment.getSystemTime(), allArrays, editable);
      if (timeSeriesSet.getValueType() == TimeSeriesValueType.GRID) {
        panel.hideTimeSeriesChart();
      }
      ++i;
    }
  }

  /**
   * Loads one parameter array and, when the data set has a factor set, a factor array as the
   * second editable series. Without a factor set, every header from createFewsTimeSeriesHeader
   * becomes an edit series sharing the same values. Called with false, that method yields only the
   * first location's header. The panel is started at the array start, or at system time when the
   * array is empty.
   */
  private void loadViewData(TimeSeriesArray timeSeriesArray, TimeSeriesArray factorTimeSeriesArray, TimeSeriesSet timeSeriesSet) {
    previousSelectedProfile = profileTypesComboBox.getSelectedIndex();
    final List<TimeSeriesHeader> parameterSeriesHeaders;
    final TimeSeriesHeader parameterSeriesHeader;
    final TimeSeriesArray parameterSeriesArray;
    parameterSeriesHeaders = createFewsTimeSeriesHeader(timeSeriesSet, false);
    parameterSeriesHeader = parameterSeriesHeaders.get(0);
    parameterSeriesArray = new TimeSeriesArray(parameterSeriesHeader, timeSeriesArray);
    final TimeSeriesArrays allArrays = new TimeSeriesArrays(parameterSeriesArray);
    TimeSeriesArrays editArrays = null;
    final TimeSeriesHeader factorSeriesHeader2 = createFewsTimeSeriesHeader2();
    if (factorSeriesHeader2 == null) {
      for (TimeSeriesHeader header : parameterSeriesHeaders) {
        final TimeSeriesArray array = new TimeSeriesArray(header, timeSeriesArray);
        if (editArrays == null)
          editArrays = new TimeSeriesArrays(array);
        else {
          TimeSeriesArray newArray = new TimeSeriesArray(header, timeSeriesArray);
          editArrays.add(newArray);
          allArrays.add(newArray);
        }
      }
    } else {
      // Replaces the factorArray field with the factor values under the factor header, so later
      // code sees the array currently shown.
      factorArray = new TimeSeriesArray(factorSeriesHeader2, factorTimeSeriesArray);
      allArrays.add(factorArray);
      editArrays = new TimeSeriesArrays(parameterSeriesArray);
      editArrays.add(factorArray);
    }
    if (editable) {
      if(historicArray != null && getProfileSelection() == 3)
        allArrays.add(historicArray);
      tableOptions.setEditableSeries(editArrays);
    } else {
      tableOptions.setEditableSeries(null);
    }
    panel.setDisplayPeriod(viewPeriod);
    if (!parameterSeriesArray.getPeriod().equals(Period.NEVER))
      panel.initialize(parameterSeriesArray.getStartTime(), allArrays, editable);
    else panel.initialize(environment.getSystemTime(), allArrays, editable);
    if (timeSeriesSet.getValueType() == TimeSeriesValueType.GRID) {
      panel.hideTimeSeriesChart();
    }
  }

  /**
   * Builds one view header per sorted location, each using the set's relative view period at
   * system time with display units and thresholds. Reading each header also refreshes
   * historicArray, keeping it only when a non-missing value exists. When not editable it stops
   * after the first location. A null header appends NONE and ends the list early. Failures are
   * rethrown unchecked.
   */
  private List<TimeSeriesHeader> createFewsTimeSeriesHeader(TimeSeriesSet timeSeriesSet, boolean editable) {
    RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
    final List<TimeSeriesHeader> headers = new ArrayList<TimeSeriesHeader>();
    final Locations locations = timeSeriesSet.getLocations(environment.getSystemTime());
    final Locations list = locations.getSorted();
    for (int i = 0; i < list.size(); i++) {
      Location location = (Location) list.get(i);
      try {
        //View - read and set values
        final long time = environment.getSystemTime();
        final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
        timeSeriesView.setOverrulingViewPeriod(relativeViewPeriod.getPeriod(time));
        timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        timeSeriesView.setThresholdsVisible(true);
        FewsTimeSeriesHeader parameterSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet,
            location);

        if (parameterSeriesHeader == null) {
          headers.add(TimeSeriesHeader.NONE);
          return headers;
        }

        TimeSeriesArray hArray = timeSeriesView.read(parameterSeriesHeader);
        //read historical arrays
        if (hArray.containsNonMissingValue())
          this.historicArray = new TimeSeriesArray(parameterSeriesHeader.createCopyNewViewPeriod(Period.ANY_TIME), hArray);
        else this.historicArray = null;

        headers.add(parameterSeriesHeader);
        if (!editable)
          return headers;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return headers;
  }

  /**
   * Header for the factor series at the factor set's first sorted location, without display units
   * or thresholds; null when the data set has no factor set.
   */
  private TimeSeriesHeader createFewsTimeSeriesHeader2() {
    if(factorSet == null)
      return null;

    RelativePeriod relativeViewPeriod = factorSet.getRelativeViewPeriod();
    final long time = environment.getSystemTime();
    Location location = (Location) factorSet.getLocations(time).getSorted().get(0);
    try {
      //View - read and set values
      final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
      timeSeriesView.setOverrulingViewPeriod(relativeViewPeriod.getPeriod(time));
      timeSeriesView.setDisplayUnitsUsed(false);
      timeSeriesView.setThresholdsVisible(false);
      return timeSeriesView.createTimeSeriesHeader(factorSet,  location);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes changed arrays back to each data set whose TimeSeriesSet is the same object as the
   * array header's set. A set with no array gets an empty NONE-header array. Every set gets the
   * current profile type. With no changes it returns before any type is stored.
   */
  public void storeMultiSetViewData() {
    TimeSeriesArrays viewArrays = panel.getChangedTimeSeriesArrays();
    if (viewArrays == null || viewArrays.isEmpty())
      return;
    for (WhatIfScenarioTypicalProfileDataSet set : dataSets.values()) {
      for (int i = 0; i < viewArrays.size(); ++i) {
        TimeSeriesArray a = viewArrays.get(i);
        FewsTimeSeriesHeader fh = (FewsTimeSeriesHeader) a.getHeader();
        final TimeSeriesSet fSet = fh.getTimeSeriesSet();
        if(fSet == set.getTimeSeriesSet()) {
          set.setTimeSeriesSet(fSet);
          set.setTimeSeriesArray(a);
        }
      }
      if(set.getTimeSeriesArray() == null)
        set.setTimeSeriesArray(new TimeSeriesArray(TimeSeriesHeader.NONE));
      set.setProfileType(getProfileSelection());
    }
    // Forgetting changes makes hasChanged false, so the next profile switch asks no confirmation.
    panel.getTableBean().forgetChanges();
  }

  /**
   * Applies edits in single-set mode, or delegates when only dataSets is set. A changed array
   * whose parameter name equals the data set's parameter name becomes the main array, and any
   * other becomes the factors array. As in multi mode, nothing is stored, not even the profile
   * type, when no array changed.
   */
  public void storeViewData() {
    if(dataSets != null && dataSet == null) {
      storeMultiSetViewData();
      return;
    }

    TimeSeriesArrays viewArrays = panel.getChangedTimeSeriesArrays();
    if (viewArrays == null || viewArrays.isEmpty())
      return;
    for (int i = 0; i < viewArrays.size(); ++i) {
      TimeSeriesArray a = viewArrays.get(i);
      FewsTimeSeriesHeader fh = (FewsTimeSeriesHeader) a.getHeader();
      final TimeSeriesSet fSet = fh.getTimeSeriesSet();
      if(fSet.getParameter().getName().compareTo(dataSet.getTimeSeriesSet().getParameter().getName()) == 0) {
        dataSet.setTimeSeriesSet(fSet);
        dataSet.setTimeSeriesArray(a);
      } else {
        dataSet.setFactorsTimeSeriesSet(fSet);
        dataSet.setFactorsArray(a);
      }
    }
    if (dataSet.getTimeSeriesArray() == null) {
      TimeSeriesArray a = new TimeSeriesArray(TimeSeriesHeader.NONE);
      dataSet.setTimeSeriesArray(a);
    }
    dataSet.setProfileType(getProfileSelection());
    panel.getTableBean().forgetChanges();
  }

  /**
   * Clears the sum label and rebuilds the view whenever the combo selection is set, by the user or
   * by setSelectedIndex.
   */
  private ActionListener profileSelectionActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      accDataValue.setText(null);
      profileSelectionChanged();
    }

  };

  /**
   * True when the panel reports at least one changed array since the last load or forgetChanges.
   */
  public boolean hasChanged() {
    TimeSeriesArrays viewArrays = panel.getChangedTimeSeriesArrays();
    return !(viewArrays == null || viewArrays.isEmpty());
  }

  /**
   * Maps the selected combo position to a profile type code through profileTypes, e.g. with
   * TYPICAL_OR_YEAR position 1 gives 2 (year). Returns -1 before any data set has been given.
   */
  public int getProfileSelection() {
    if (profileTypesComboBox != null && profileTypes != null) {
      int selection = profileTypesComboBox.getSelectedIndex();
      int selectedProfileType = profileTypes[selection];
      return selectedProfileType;
    }
    return -1;
  }

  public TimeSeriesTableBean getTableBean() {
    return panel.getTableBean();
  }


}

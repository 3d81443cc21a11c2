/*
 * Builds an interactive historical-analysis view. calculate splits the input into non-cyclic
 * historical series and cyclic series, and provideChartComponent then builds lists of series,
 * years and seasons beside a main chart and an overview chart. For the chosen season, updateCharts
 * draws three things: the selected series cut to the season period around time zero and labelled
 * as the current year, any cyclic series at the same location, and one copy per selected year
 * shifted onto the current period. The overview chart shows the whole selected series. calculate,
 * setTimeZero and setConfiguredDateFormat fill fields that provideChartComponent reads, so they
 * run before it; a disableEvents flag keeps list events from re-entering updateCharts while it
 * changes selections itself.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.MultipleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.ChartComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.types.GMonthDay;
import org.jfree.data.general.Dataset;

/**
 * Plot historical data with forward looking period and selectable years.
 */
public class HistoricalAnalysisFunction extends TimeSeriesStatisticalFunction
                                        implements InputValidationProvider, TimeZeroConsumer,
                                                   MultipleTimeSeriesBasedStatisticalFunction, ChartComponentProvider,
                                                   DateFormatConsumer {

    /**
     * Seasons offered in the season list; index i pairs with index i of startForwardLookingPeriods
     * whenever a season period is computed.
     */
    private List<Season> seasons = null;
    /**
     * Reference time for the season periods; stays Long.MIN_VALUE until setTimeZero is called.
     */
    private long timeZero = Long.MIN_VALUE;
    private TimeSeriesArrays defaultTimeSeries = null;
    /**
     * Series chosen in the time series list; also the source of the group name in getPlotKey.
     */
    private TimeSeriesArray historicalTimeSeriesArray = null;
    /**
     * Non-missing cyclic series from the last calculate, or null when there are none.
     */
    private TimeSeriesArrays cyclicTimeSeriesArrays = null;

    /**
     * Season period of the first season at the time provideChartComponent ran;
     * assignInputToTimeSeriesTypes always cuts the default series to this period.
     */
    private Period currentSeasonalPeriod = null;
    private TimeSeriesChartBean timeSeriesChartBean = null;
    private JList yearList = null;
    private JList seasonList = null;
    private FastDateFormat dateFormat = null;
    /**
     * Set while updateCharts or provideChartComponent change list selections, so the selection
     * listeners return at once instead of redrawing recursively.
     */
    private boolean disableEvents = false;
    private List<GMonthDay> startForwardLookingPeriods = null;
    /**
     * Non-cyclic, not completely missing input series from calculate; the time series list mirrors
     * its order, so a list index is also an index here.
     */
    private TimeSeriesArrays input = null;
    private JList timeSeriesList = null;

    private TimeSeriesChartBean overviewChartBean = null;
    /**
     * Used by updateYearList to turn the input period bounds into year numbers in the default time
     * zone.
     */
    private FastGregorianCalendar calendar = null;
    private DefaultListModel timeSeriesListModel = null;

    /**
     * Default renderer for the time series list
     */
    public static class HistoricalAnalysisTimeSeriesListCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // FEWS headers are shown as parameter short name followed by location short name; any
            // other value goes to the default renderer unchanged.
            Object text = value;

            if (value instanceof FewsTimeSeriesHeader) {
                text = ((FewsTimeSeriesHeader) value).getParameter().getShortName() + " " +
                       ((FewsTimeSeriesHeader) value).getLocation().getShortName();
            }
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }
    }

    public HistoricalAnalysisFunction(FunctionType type, List<Season> seasons,
                                      List<GMonthDay> startForwardLookingPeriods) {

        // The seasons and matching forward-looking start dates are read with the same index, so
        // the two lists need equal length and order.
        super(type, 0, false);
        this.seasons = seasons;
        this.startForwardLookingPeriods = startForwardLookingPeriods;
    }

    public boolean validateInputTimeSeries(TimeSeriesArrays input) {
        // Accepts the input only if some series has data and belongs to a set with no cycle, which
        // provideChartComponent needs to fill the default and overview charts.
        TimeSeriesArrays historicalTimeSeriesArray = findTimeSeriesArrayForHistoricalAnalysis(input);
        return historicalTimeSeriesArray != null && !historicalTimeSeriesArray.isEmpty();
    }

    public void setConfiguredDateFormat(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;

    }

    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    /**
     * Left empty; the input is taken in calculate instead.
     */
    public void init(TimeSeriesArrays input) {

    }

    private static TimeSeriesArrays findCyclicTimeSeriesArrays(TimeSeriesArrays input) {
        // Collects series that carry data and whose time series set has a cycle other than
        // TimeSpan.NONE; each such header must be a FewsTimeSeriesHeader for the cast to succeed.
        // It returns null rather than an empty container when nothing matches, which
        // getTimeSeriesCurrentYear tests for.
        List<TimeSeriesArray> cyclicTimeSeriesArrays = new ArrayList<TimeSeriesArray>();
        for (int i = 0; i < input.size(); i++) {
            TimeSeriesArray inputArray = input.get(i);
            if (!inputArray.isCompletelyMissing()
                && ((FewsTimeSeriesHeader) inputArray.getHeader()).getTimeSeriesSet().getCycle() != TimeSpan.NONE)
                cyclicTimeSeriesArrays.add(inputArray);
        }
        if (cyclicTimeSeriesArrays.isEmpty())
            return null;
        return new TimeSeriesArrays(cyclicTimeSeriesArrays.toArray(new TimeSeriesArray[cyclicTimeSeriesArrays.size()]));
    }

    private static TimeSeriesArrays findTimeSeriesArrayForHistoricalAnalysis(TimeSeriesArrays input) {
        // Counterpart of findCyclicTimeSeriesArrays for sets with no cycle, except that it returns
        // an empty container, never null, when nothing matches.
        List<TimeSeriesArray> historicalTimeSeriesArrays = new ArrayList<TimeSeriesArray>();
        for (int i = 0; i < input.size(); i++) {
            TimeSeriesArray inputArray = input.get(i);
            if (!inputArray.isCompletelyMissing()
                && ((FewsTimeSeriesHeader) inputArray.getHeader()).getTimeSeriesSet().getCycle() == TimeSpan.NONE) {
                historicalTimeSeriesArrays.add(inputArray);
            }
        }
        return new TimeSeriesArrays(historicalTimeSeriesArrays.toArray(new TimeSeriesArray[historicalTimeSeriesArrays.size()]));
    }

    public TimeSeriesArrays calculate(TimeSeriesArrays input) {
        // Only non cyclic values are taken into account
        this.input = findTimeSeriesArrayForHistoricalAnalysis(input);
        cyclicTimeSeriesArrays = findCyclicTimeSeriesArrays(input);
        return null;
    }

    /**
     * set the historical and current records
     */
    private void assignInputToTimeSeriesTypes() {
        // Does nothing while no series is selected, leaving the previous historical and default
        // series in place; otherwise it looks up the selected header in input and rebuilds the
        // default series for currentSeasonalPeriod.
        TimeSeriesHeader selectedHeader = (TimeSeriesHeader) timeSeriesList.getSelectedValue();
        if (selectedHeader == null)
            return;

        historicalTimeSeriesArray = input.get(selectedHeader);

        defaultTimeSeries = getTimeSeriesCurrentYear(currentSeasonalPeriod);
    }

    private TimeSeriesArrays getTimeSeriesCurrentYear(Period period) {
        // The historical series is cut to the period and copied under a header whose parameter id
        // is the localized current-year label, which the chart then shows as its legend caption.
        TimeSeriesArray currentTimeSerie = filterTimeSeriesArrayForPeriod(historicalTimeSeriesArray, period);
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader(currentTimeSerie.getHeader());
        header.setParameterId(Messages.get("HISTORICALANALYSIS.CurrentYear"));
        TimeSeriesArray currentTimeSerieCopy = new TimeSeriesArray(header);
        currentTimeSerieCopy.putAll(currentTimeSerie);
        TimeSeriesArrays result = new TimeSeriesArrays(currentTimeSerieCopy);
        // calculation of the cyclic time series if required
        if (cyclicTimeSeriesArrays == null) {
            return result;
        }
        // Find a corresponding time series for the selected historical
        for (int i = 0; i < cyclicTimeSeriesArrays.size(); i++) {
            TimeSeriesArray candidateTimeSerie = cyclicTimeSeriesArrays.get(i);
            FewsTimeSeriesHeader cHeader = (FewsTimeSeriesHeader) candidateTimeSerie.getHeader();
            FewsTimeSeriesHeader hHeader = (FewsTimeSeriesHeader) currentTimeSerie.getHeader();
            // Locations are compared by reference, so only the same location instance matches;
            // several cyclic series can match and all of them are added.
            if (cHeader.getLocation() == hHeader.getLocation()) {
                candidateTimeSerie = filterTimeSeriesArrayForPeriod(candidateTimeSerie, period);
                DefaultTimeSeriesHeader cHeaderCopy = new DefaultTimeSeriesHeader(candidateTimeSerie.getHeader());
                StringBuilder parameterId = new StringBuilder(100);
                // Cyclic copies are labelled by the candidate's qualifier ids, each followed by a
                // space, when the historical header has qualifiers, and by the candidate's
                // parameter id otherwise.
                if (currentTimeSerie.getHeader().getQualifierCount() > 0) {
                    for (int q = 0; q < candidateTimeSerie.getHeader().getQualifierCount(); q++) {
                        parameterId.append(candidateTimeSerie.getHeader().getQualifierId(q) + " ");
                    }
                } else {
                    parameterId.append(candidateTimeSerie.getHeader().getParameterId());
                }
                cHeaderCopy.setParameterId(parameterId.toString());
                TimeSeriesArray candidateTimeSerieCopy = new TimeSeriesArray(cHeaderCopy);
                candidateTimeSerieCopy.putAll(candidateTimeSerie);
                result.add(candidateTimeSerieCopy);
            }
        }
        return result;
    }

    private static TimeSeriesArray filterTimeSeriesArrayForPeriod(TimeSeriesArray input, Period period) {
        TimeSeriesArray result = null;
        // For a regular time step the bounds are moved onto the step grid before subArray, so with
        // an hourly step a period from 10:30 to 15:30 becomes 11:00 to 15:00. Irregular series
        // keep every point that period.contains.
        TimeStep timeSteps = input.getTimeStep();
        if (timeSteps.isRegular()) {
            // handle regular time series
            long periodStartDateTime = timeSteps.nextTime(period.getStartTime());

            long periodEndDateTime = input.getTimeStep().previousTime(period.getEndTime());
            result = input.subArray(new Period(periodStartDateTime, periodEndDateTime));
        } else {
            // Handle non regular time series.
            result = new TimeSeriesArray(input.getHeader());
            for (int i = 0; i < input.size(); i++) {
                long boundary = input.getTime(i);
                if (period.contains(boundary))
                    result.put(boundary, input.getValue(i));
            }
        }
        // An empty slice gets one NaN value at the period start, aligned to the grid for regular
        // steps, so the chart still receives a series and its header.
        if (result.isEmpty()) {
            long boundary = Long.MIN_VALUE;
            if (result.getTimeStep().isRegular())
                boundary = result.getTimeStep().nextTime(period.getStartTime());
            else
                boundary = period.getStartTime();
            result.put(boundary, Float.NaN); // Force a value
        }
        return result;
    }

    private int getSeasonIndex(String season) {
        // Linear search by label; the first matching season wins, and -1 is returned when nothing
        // matches, including a null selection.
        for (int i = 0; i < seasons.size(); i++) {
            if (seasons.get(i).getLabel().equals(season))
                return i;
        }
        return -1;
    }

    /**
     * Update the charts when the selection changes
     */
    private final ListSelectionListener yearSelectionListener = event -> {
        // All three list listeners only redraw, and skip that while the flag is set.
        if (disableEvents)
            return;
        updateCharts();
    };

    private final ListSelectionListener seasonSelectionListener = event -> {
        if (disableEvents)
            return;
        updateCharts();

    };

    private final ListSelectionListener timeSeriesSelectionListener = event -> {
        if (disableEvents)
            return;
        updateCharts();
    };

    private void updateCharts() {
        // Redraws both charts from the current season, series and year selections. The flag is
        // raised first because updateTimeSeriesModel refills the series list, which fires
        // selection events.
        if (disableEvents)
            return;
        disableEvents = true;
        int selectedSeason = getSeasonIndex((String) seasonList.getSelectedValue());

        // No season selected: the flag is lowered again and the charts stay as they are.
        if (selectedSeason == -1) {
            disableEvents = false;
            return;
        }
        updateTimeSeriesModel();
        // An empty series list yields -1 here.
        int selectedTimeSeries = timeSeriesList.getSelectedIndex();
        if (selectedTimeSeries == -1) {
            disableEvents = false;
            return;
        }

        // Valid because the list model was just refilled from input in the same order.
        TimeSeriesArray selectedHistoricalArray = input.get(selectedTimeSeries);

        if (seasons != null && !seasons.isEmpty()) {
            // Season period around time zero, starting on the day and month configured at the same
            // index as the season.
            Period selectedPeriod = DisplayGroups.getSeasonPeriod(timeZero, seasons.get(selectedSeason),
                                                                  startForwardLookingPeriods.get(selectedSeason)
                                                                                            .getDay(),
                                                                  startForwardLookingPeriods.get(selectedSeason)
                                                                                            .getMonth());

            // Refreshes historicalTimeSeriesArray from the list so the slices below use the
            // selected series.
            assignInputToTimeSeriesTypes();  // Sync historical and current timeseries.
            TimeSeriesArrays newTimeSeriesArrays = getTimeSeriesCurrentYear(selectedPeriod);

            // Default zone and locale, as in the rest of the year arithmetic;
            // addTimeSeriesSelectedYears resets this calendar for each year.
            FastGregorianCalendar cal = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(),
                                                                          null);
            cal.setTimeInMillis(selectedPeriod.getStartTime());

            // Add the time series of all selected years
            addTimeSeriesSelectedYears(selectedHistoricalArray, cal, seasons.get(selectedSeason), selectedPeriod,
                                       newTimeSeriesArrays);
            // The chart is rebuilt from the new arrays and zoomed to the season.
            timeSeriesChartBean.init(newTimeSeriesArrays);
            timeSeriesChartBean.setZoomedPeriod(selectedPeriod);

            updateOverviewChartBean(selectedHistoricalArray);
            disableEvents = false;
        }
    }

    /**
     * Add the time series for all selected years to the charts for a certain interval,
     * shifted to the year of the current period
     */
    private void addTimeSeriesSelectedYears(
            TimeSeriesArray timeSeries,
            Calendar cal,
            Season currentInterval,
            Period currentPeriod,
            TimeSeriesArrays targetYearsTimeSeriesArrays) {
        // Each selected year becomes one series named after the year. The offset is the start year
        // of the current period minus the start year of that year's season period, and every point
        // moves by that many calendar years: a current period starting in 2024 and a year whose
        // season starts in 2019 give 5, so a value on 1 March 2019 is drawn on 1 March 2024.
        Object[] selectionArray = yearList.getSelectedValues();
        for (int j = 0; j < selectionArray.length; j++) {
            int calculationYear = ((Integer) selectionArray[j]).intValue();// Use this year as base year
            Period yearPeriod = currentInterval.getPeriod(calculationYear);
            cal.setTimeInMillis(yearPeriod.getStartTime());
            int selectedYear = cal.get(Calendar.YEAR);
            cal.setTimeInMillis(currentPeriod.getStartTime());
            int yearOffset = cal.get(Calendar.YEAR) - selectedYear;
            TimeSeriesArray slice = filterTimeSeriesArrayForPeriod(timeSeries, yearPeriod);

            DefaultTimeSeriesHeader newSelectedYearArrayHeader = new DefaultTimeSeriesHeader(slice.getHeader());

            TimeSeriesArray copyTimeSeriesArray = new TimeSeriesArray(newSelectedYearArrayHeader);
            newSelectedYearArrayHeader.setParameterId(String.valueOf(calculationYear));

            for (int i = 0; i < slice.size(); i++) {
                long boundary = slice.getTime(i);
                float value = slice.getValue(i);

                // Shifting through the calendar keeps month, day and time of day and changes only
                // the year.
                cal.setTimeInMillis(boundary);
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + yearOffset);
                boundary = cal.getTimeInMillis();
                copyTimeSeriesArray.putValue(boundary, value);
            }
            targetYearsTimeSeriesArrays.add(copyTimeSeriesArray);
        }
    }

    /**
     * Use the timeseries display group configuration to create plot
     */
    public JComponent provideChartComponent(
            Dataset aSpecificChartDataset,
            Map<Comparable, Color> colors,
            int chartHeight) {

        // Builds the whole panel: season, series and year lists on the left, the season chart on
        // the right and the overview below. The input from calculate must hold at least one
        // series, because the default series and the overview period come from the selected one.
        TimeSeriesArrays newTimeSeriesArrays = null;

        // Without any season an error is logged and an empty panel returned.
        if (seasons == null || seasons.size() < 1) {
            log.error("Unable to compute historical analysis since no season is configured !");
            return new JPanel();
        }

        // Kept raised while the lists are created and selected, so their listeners do not redraw a
        // half-built view; it is lowered just before the final updateCharts.
        disableEvents = true;
        // configure the display group
        seasonList = createSeasonList();
        JScrollPane seasonScrollPane = new JScrollPane();
        seasonScrollPane.getViewport().add(seasonList);

        // createSeasonList preselects the first entry, so the initial period is the first
        // season's.
        int currentSeasonSelection = getSeasonIndex((String) seasonList.getSelectedValue());
        currentSeasonalPeriod = DisplayGroups.getSeasonPeriod(timeZero, seasons.get(currentSeasonSelection),
                                                              startForwardLookingPeriods.get(currentSeasonSelection)
                                                                                        .getDay(),
                                                              startForwardLookingPeriods.get(currentSeasonSelection)
                                                                                        .getMonth());
        // Set to the season start; updateYearList then reuses this calendar for the year numbers.
        calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        calendar.setTimeInMillis(currentSeasonalPeriod.getStartTime());

        timeSeriesList = new JList();
        timeSeriesList.setCellRenderer(new HistoricalAnalysisTimeSeriesListCellRenderer());
        timeSeriesListModel = new DefaultListModel();
        timeSeriesList.setModel(timeSeriesListModel);

        // No listener is attached to the new series list yet, so filling it and selecting the
        // first series triggers no redraw.
        updateTimeSeriesModel();

        assignInputToTimeSeriesTypes();

        // On the first call no years are selected, so only the current-year series is drawn until
        // years are picked.
        updateYearList();

        // yearList survives between calls, so the listener is removed before being added to avoid
        // registering it twice.
        yearList.removeListSelectionListener(yearSelectionListener);
        yearList.addListSelectionListener(yearSelectionListener);

        JScrollPane yearScrollPane = new JScrollPane();
        yearScrollPane.getViewport().add(yearList);

        yearList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The split follows the earlier charts' heights when they exist, otherwise two thirds of
        // the requested height. For a chartHeight of 600 this gives 400, so the series/year
        // divider sits at 80, the season divider at 320 and the overview divider at 400.
        double currentChartHeight = timeSeriesChartBean == null ? 0d : timeSeriesChartBean.getSize().getHeight();
        double overviewChartBeanHeight = overviewChartBean == null ? 0d : overviewChartBean.getSize().getHeight();
        int chartPaneVerticalSplit = (int) (currentChartHeight == 0 ?
                                            2 * (double) chartHeight / 3d :
                                            2 * (currentChartHeight + overviewChartBeanHeight) / 3d);

        JSplitPane yearsChoicePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        JScrollPane tSeriesScrollPane = new JScrollPane();
        tSeriesScrollPane.getViewport().add(timeSeriesList);
        timeSeriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        timeSeriesList.addListSelectionListener(timeSeriesSelectionListener);
        yearsChoicePane.add(tSeriesScrollPane, JSplitPane.TOP);
        yearsChoicePane.add(yearScrollPane, JSplitPane.BOTTOM);
        yearsChoicePane.setDividerLocation(chartPaneVerticalSplit / 5);

        JSplitPane seasonSelectPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        seasonSelectPane.add(yearsChoicePane, JSplitPane.TOP);
        seasonSelectPane.add(seasonScrollPane, JSplitPane.BOTTOM);
        seasonSelectPane.setDividerLocation(chartPaneVerticalSplit * 4 / 5);

        DefaultChartOptions chartOptions = new DefaultChartOptions() {
            // Legend captions are the parameter id followed by any qualifier ids; since the
            // parameter ids were replaced by the current-year label or the year number, these tell
            // the lines apart.
            public String getSeriesCaption(TimeSeriesArray series) {
                TimeSeriesHeader header = series.getHeader();
                StringBuilder sb = new StringBuilder(100);
                sb.append(header.getParameterId());
                if (header.getQualifierCount() > 0) {
                    for (int i = 0; i < header.getQualifierCount(); i++)
                        sb.append(" " + header.getQualifierId(i));
                }
                return sb.toString();
            }

            public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
                return HistoricalAnalysisFunction.this.getPlotKey(timeSeriesArray);
            }
        };

        timeSeriesChartBean = new TimeSeriesChartBean(currentSeasonalPeriod, dateFormat, "local datum", "global datum",
                                                      chartOptions);
        timeSeriesChartBean.setTitle(Messages.get("HISTORICALANALYSIS.Title"));
        timeSeriesChartBean.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
        timeSeriesChartBean.setZoomedPeriod(currentSeasonalPeriod);

        // Add just the default current time series
        newTimeSeriesArrays = getTimeSeriesCurrentYear(currentSeasonalPeriod);
        timeSeriesChartBean.init(newTimeSeriesArrays);

        // Process the over view chart series
        FastDateFormat overviewDateFormatter = FastDateFormat.getInstance("MM-yyyy",
                                                                          TimeZoneUtils.GMT, Locale.US, null);

        // Its initial period is that of the default series, so defaultTimeSeries must already be
        // set by assignInputToTimeSeriesTypes; updateOverviewChartBean then zooms it to the full
        // historical series.
        overviewChartBean = new TimeSeriesChartBean(defaultTimeSeries.getPeriod(), overviewDateFormatter, "local datum",
                                                    "global datum", overViewListener);

        updateOverviewChartBean(historicalTimeSeriesArray);

        // Add over view chart bean to main area
        JSplitPane verticalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        verticalSplitPane.add(seasonSelectPane, JSplitPane.LEFT);
        verticalSplitPane.add(timeSeriesChartBean, JSplitPane.RIGHT);

        JSplitPane overViewSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        overViewSplitPane.add(verticalSplitPane, JSplitPane.TOP);
        overViewSplitPane.add(overviewChartBean, JSplitPane.BOTTOM);
        overViewSplitPane.setDividerLocation(chartPaneVerticalSplit);
        disableEvents = false;
        // Draws the full selection once the layout is complete.
        updateCharts();
        return overViewSplitPane;
    }

    private void updateTimeSeriesModel() {
        // Refills the series list from input in the same order and restores the previous selection
        // by header, falling back to the first entry when there was none or it is gone. Clearing
        // fires selection events, which the flag or a not yet attached listener keep from
        // redrawing.
        TimeSeriesHeader oldSelection = (TimeSeriesHeader) timeSeriesList.getSelectedValue();
        timeSeriesListModel.clear();
        for (int j = 0; j < input.size(); j++) {
            timeSeriesListModel.add(j, input.get(j).getHeader());
        }
        if (oldSelection != null) {
            int index = input.indexOf(oldSelection);
            timeSeriesList.setSelectedIndex(index == -1 ? 0 : index);
        } else {
            timeSeriesList.setSelectedIndex(0);
        }
    }

    private JList createSeasonList() {
        // Order of the seasons is the order of the entries in the list
        JList seasonList = new JList();
        seasonList.addListSelectionListener(seasonSelectionListener);
        // Entries are added in seasons order, so a selected label maps back to its season through
        // getSeasonIndex.
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < seasons.size(); i++) {
            listModel.add(i, seasons.get(i).getLabel());
        }
        seasonList.setModel(listModel);
        // The first season is preselected; provideChartComponent relies on this for its initial
        // period.
        seasonList.setSelectedIndex(0);
        seasonList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        seasonList.addListSelectionListener(seasonSelectionListener);
        return seasonList;
    }

    /**
     * Fill the year list with the years of the input period, keeping the previously selected years
     */
    private void updateYearList() {

        // The list is created once and reused, so the year selection persists when the panel is
        // rebuilt.
        if (yearList == null)
            yearList = new JList();

        // Years span the input's start to end year inclusive, read in the default zone; an input
        // from June 2015 to February 2024 yields the ten entries 2015 to 2024.
        Period inputPeriod = input.getPeriod();

        calendar.setTimeInMillis(inputPeriod.getStartTime());
        int startYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(inputPeriod.getEndTime());
        int endYear = calendar.get(Calendar.YEAR);
        ArrayList<Integer> menu = new ArrayList<Integer>();
        for (int i = startYear; i <= endYear; i++) {
            menu.add(i);
        }
        // Captured before setListData, which replaces the data and with it the selection.
        Object[] selectedYears = yearList.getSelectedValues();
        yearList.setListData(menu.toArray());
        if (selectedYears != null) {
            preSelectedYears(menu, selectedYears);
        }
    }

    private void preSelectedYears(ArrayList<Integer> menu, Object[] selectedYears) {
        // Keeps only the old selections still present in the new menu, packed into an exact-length
        // index array. For a menu of 2015 to 2024 and an old selection of 2017 and 2030 the result
        // is index 2, and 2030 is dropped.
        int index = 0;
        int[] selectedIndices = new int[menu.size()];
        for (int i = 0, size = menu.size(); i < size; i++) {
            if (ObjectArrayUtils.contains(selectedYears, menu.get(i))) {
                selectedIndices[index++] = i;
            }
        }
        int[] realSelection = new int[index];
        IntArrayUtils.arraycopy(selectedIndices, 0, realSelection, 0, realSelection.length);
        yearList.setSelectedIndices(realSelection);
    }

    /**
     * Update the overview time series array
     */
    private void updateOverviewChartBean(TimeSeriesArray historicalTimeSeriesArray) {
        // Shows the whole series with zooming switched off, so the overview keeps covering its
        // full period.
        overviewChartBean.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
        overviewChartBean.setZoomedPeriod(historicalTimeSeriesArray.getPeriod());
        overviewChartBean.setAllowHorizontalZoom(false);
        overviewChartBean.setAllowVerticalZoom(false);
        overviewChartBean.setZoomedPeriod(historicalTimeSeriesArray.getPeriod());
        overviewChartBean.init(new TimeSeriesArrays(historicalTimeSeriesArray));
    }

    /**
     * Overview options: the same plot key as the main chart, with the parameter name as caption.
     */
    private final DefaultChartOptions overViewListener = new DefaultChartOptions() {
        public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
            return HistoricalAnalysisFunction.this.getPlotKey(timeSeriesArray);
        }

        public String getSeriesCaption(TimeSeriesArray series) {
            return series.getHeader().getParameterName();
        }
    };

    private Object getPlotKey(TimeSeriesArray timeSeriesArray) {
        // The group name always comes from the selected historical series and the unit from the
        // given series, so series sharing a unit share one key of the form "group (unit) ".
        // Headers that are not FEWS headers give an empty key.
        TimeSeriesHeader timeSeriesHeader = historicalTimeSeriesArray.getHeader();
        if (timeSeriesHeader instanceof FewsTimeSeriesHeader) {
            return ((FewsTimeSeriesHeader) timeSeriesHeader).getParameter().getGroup().getName() + " " +
                   "(" + timeSeriesArray.getHeader().getUnit() + ") ";
        }
        return "";
    }


}

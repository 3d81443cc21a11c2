package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

import java.util.Set;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunctionFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.OverrideEqualsWrapper;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * API for creating time series statistical functions for the Time Series Statistics plugin.
 * <p>
 * The default {@link #calculate} expects the concrete function to be a {@link SingleTimeSeriesBasedStatisticalFunction}.
 */
public abstract class TimeSeriesStatisticalFunction {

    protected static final Messages MESSAGES = Messages.initLanguage(TimeSeriesStatisticalFunctionFactory.class.getPackage().getName(), "messages");
    protected static final Logger log = LogManager.getLogger();

    private final FunctionType functionType;
    private final boolean ignoreMissings;
    private final long timeSpan;

    protected TimeSeriesStatisticalFunction(final FunctionType functionType, final long timeSpan, final boolean ignoreMissings) {

        this.functionType = functionType;
        this.timeSpan = timeSpan;
        this.ignoreMissings = ignoreMissings;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }

    public boolean getIgnoreMissings() {
        return ignoreMissings;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    /**
     * Calculate a statistical value for the given collection of time series.
     *
     * @param timeSeriesArrays time series on which the functions must be calculated
     * @param locationSetId ID of the location set of the statistical time series
     * @param locationSetName additional information for the location of the statistical time series
     * @param temporaryLocationSets location sets to which new time series sets are added
     * @param existingLocationSets existing time series sets
     * @return statistical time series values
     */
    public TimeSeriesArrays calculate(final TimeSeriesArrays timeSeriesArrays,
                                      final String locationSetId, String locationSetName,
                                      final Set<OverrideEqualsWrapper<TimeSeriesSet>> temporaryLocationSets,
                                      final Set<OverrideEqualsWrapper<TimeSeriesSet>> existingLocationSets) {
        // Null input yields null, not an empty collection.
        if (timeSeriesArrays == null) {
            return null;
        }

        // Capacity matches the input count, the most that can be added.
        final TimeSeriesArrays statisticsArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {

            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            try {

                // The default path casts this to SingleTimeSeriesBasedStatisticalFunction; a
                // subclass that neither implements it nor overrides calculate fails here with a
                // ClassCastException, which is not caught below.
                final TimeSeriesArray statisticalTimeSeries = ((SingleTimeSeriesBasedStatisticalFunction) this).calculate(timeSeriesArray);
                // A null result means no statistic for this input, so the returned collection can
                // be shorter than the input.
                if (statisticalTimeSeries != null) {

                    final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) statisticalTimeSeries.getHeader();
                    final FewsTimeSeriesHeader statisticalHeader = new FewsStatisticHeader(header, this, locationSetName, locationSetId);
                    // Only series whose set selects locations by a filter get their own set for
                    // this statistic header; it is recorded as temporary unless an existing set
                    // already equals it.
                    if (header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE) {
                        final OverrideEqualsWrapper<TimeSeriesSet> timeSeriesSetOverrideEqualsWrapper = FewsUtils.wrapTimeSeriesSet(FewsUtils.createUniqueTimeSeriesSetForHeader(statisticalHeader.getTimeSeriesSet(), statisticalHeader));
                        if (!existingLocationSets.contains(timeSeriesSetOverrideEqualsWrapper)) {
                            temporaryLocationSets.add(timeSeriesSetOverrideEqualsWrapper);
                        }
                    }

                    // When the header's set is one of the temporary sets, the array is built from
                    // the header alone; otherwise it carries the calculated series.
                    if (temporaryLocationSets.contains(FewsUtils.wrapTimeSeriesSet(statisticalHeader.getTimeSeriesSet()))) {

                        statisticsArrays.add(new TimeSeriesArray(statisticalHeader));
                    } else {

                        statisticsArrays.add(new TimeSeriesArray(statisticalHeader, statisticalTimeSeries));
                    }
                }
            } catch (UnsupportedOperationException e) {
                if (log.isDebugEnabled()) {
                    log.debug(functionType + " calculation not supported for time series array " + timeSeriesArray, e);
                }
            }
        }

        return statisticsArrays;
    }

    /**
     * The key uses parameter and location only, so headers that differ in other fields share a
     * key.
     */
    public static StatisticalTimeSeriesKey getKey(FewsTimeSeriesHeader header) {
        return new StatisticalTimeSeriesKey(header.getParameter(), header.getLocation());
    }

    /**
     * Initialize the function based on all loaded time series. This can be used if you need initialization before calculation.
     *
     * @param timeSeriesArrays all time series on which the function will later be calculated
     */
    public abstract void init(TimeSeriesArrays timeSeriesArrays);

    /**
     * Get title for the statistical time series
     *
     * @param timeSeriesArrays original time series
     * @return title used in time series displays
     */
    public String getChartTitle(TimeSeriesArrays timeSeriesArrays) {

        final String functionName = getFunctionName(functionType);

        if (timeSeriesArrays == null) {
            return functionName;
        }

        final Period period = timeSeriesArrays.getPeriod();
        // These periods give no date range, so the title is just the function name.
        if (period == Period.NEVER || period == Period.ANY_TIME) {
            return functionName;
        }

        final FewsEnvironment environment = FewsInstance.getEnvironment();

        final String formattedStart =  environment.getDateFormat().format(period.getStartDate());
        final String formattedEnd = environment.getDateFormat().format(period.getEndDate());

        // Two-line title, for example "name" then "start - end".
        String title = functionName + "\n";
        title += formattedStart + " - " + formattedEnd;
        return title;
    }

    /**
     * Get caption for the specified time series.
     *
     * @param timeSeriesKey time series key
     * @param arrayHeader time series header
     * @return caption for the specified time series
     */
    public String getColumnCaption(Comparable timeSeriesKey, TimeSeriesHeader arrayHeader) {
        // The key is not used; a null header gives a null caption.
        if (arrayHeader != null) {
            return getTimeSeriesHeaderCaption(arrayHeader);
        }
        return null;
    }

    private static String getTimeSeriesHeaderCaption(final TimeSeriesHeader arrayHeader) {

        final FewsEnvironment environment = FewsInstance.getEnvironment();

        // Parts are separated by "\n" and "\r"; the final substring drops the last character,
        // which is the "\r" after the location id or, for an ensemble, the trailing space after
        // the member id.
        final StringBuilder caption = new StringBuilder(20);
        caption.append(environment.getIdNameDescription(arrayHeader.getParameterId(), arrayHeader.getParameterName(), null) + "\n");
        caption.append("(" + arrayHeader.getUnit() + ")\r");
        caption.append(environment.getIdNameDescription(null, arrayHeader.getLocationName(), arrayHeader.getLocationDescription()) + "\n");
        caption.append(arrayHeader.getLocationId() + "\r");

        // Ensemble and member ids appear only for series outside the main ensemble; getEnsembleId
        // must not be null here.
        if (!arrayHeader.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {

            caption.append(arrayHeader.getEnsembleId());
            caption.append("\n" + arrayHeader.getEnsembleMemberId() + " ");
        }

        return caption.substring(0, caption.length() - 1);
    }

    public static String getFunctionName(final FunctionType functionType) {
        // A null type is rejected because its resource key selects the message.
        if (functionType == null) {
            throw new IllegalArgumentException("functionType == null");
        }
        return MESSAGES.getString(functionType.getResourceKey());
    }

    /**
     * Should the original time series be hidden?
     *
     * By default, false is returned, but clients may override this.
     *
     * @return boolean true if the original time series should be hidden, otherwise false
     */
    public boolean isHideOriginalTimeSeries() {
        return false;
    }

}

package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

import java.util.Set;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunctionFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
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
 * Base class for calculating statistical functions on time series.
 */
public abstract class TimeSeriesStatisticalFunction {

	/**
	 * Resource keys from FunctionType are resolved in the "messages" bundle of the factory's
	 * package, not this class's package.
	 */
	protected static final Messages MESSAGES =
			Messages.initLanguage(TimeSeriesStatisticalFunctionFactory.class.getPackage().getName(), "messages");
	protected static final Logger log = LogManager.getLogger();

	/**
	 * The different types of time series statistics available.
	 */
	public enum FunctionType {
		ACCUMULATIONAGGREGATION("Statistics.Function.ACCUMULATIONAGGREGATION"),
		ACCUMULATIONINTERVAL("Statistics.Function.ACCUMULATIONINTERVAL"),
		BOXPLOT("Statistics.Function.BOXPLOT"),
		CALENDARAGGREGATION("Statistics.Function.CALENDARAGGREGATION"),
		CENTRALMOVINGAVERAGE("Statistics.Function.CENTRALMOVINGAVERAGE"),
		CUMULATIVE("Statistics.Function.CUMULATIVE"),
		DIFFERENCES("Statistics.Function.DIFFERENCES"),
		DOUBLEMASSCURVE("Statistics.Function.DOUBLEMASSCURVE"),
		DURATIONEXCEEDENCE("Statistics.Function.DURATIONEXCEEDENCE"),
		DURATIONNONEXCEEDENCE("Statistics.Function.DURATIONNONEXCEEDENCE"),
		ELEVATION("Statistics.Function.ELEVATION"),
		ENSEMBLEPERCENTILEEXCEEDENCE("Statistics.Function.ENSEMBLEPERCENTILEEXCEEDENCE"),
		FREQUENCYDISTRIBUTION("Statistics.Function.FREQUENCYDISTRIBUTION"),
		GAUSSIANCURVE("Statistics.Function.GAUSSIANCURVE"),
		HISTORICALANALYSIS("Statistics.Function.HISTORICALANALYSIS"),
		INTERACTIONSCATTERPLOT("Statistics.Function.INTERACTIONSCATTERPLOT"),
		MOVINGAVERAGE("Statistics.Function.MOVINGAVERAGE"),
		NORMALIZEDFLOW("Statistics.Function.NORMALIZEDFLOW"),
		PRINCIPALCOMPONENTANALYSIS("Statistics.Function.PRINCIPALCOMPONENTANALYSIS"),
		PRINCIPALCOMPONENTANALYSISJACKKNIFE("Statistics.Function.PRINCIPALCOMPONENTANALYSISJACKKNIFE"),
		RELATIVEAGGREGATION("Statistics.Function.RELATIVEAGGREGATION"),
		SCATTERPLOT("Statistics.Function.SCATTERPLOT"),
		HISTORICALSCATTERPLOT("Statistics.Function.HISTORICALSCATTERPLOT"),
		HISTORICALSHOWPEAKSABOVE("Statistics.Function.HISTORICALSHOWPEAKSABOVE"),
		HISTORICALSHOWLOWSBELOW("Statistics.Function.HISTORICALSHOWLOWSBELOW"),
		SHOWLOWSBELOW("Statistics.Function.SHOWLOWSBELOW"),
		SHOWPEAKSABOVE("Statistics.Function.SHOWPEAKSABOVE"),
		LONGTERMPERIODIC("Statistics.Function.LONGTERMPERIODIC"),
		NONE("Statistics.Function.NONE");

		private final String resourceKey;

		FunctionType(String resourceKey) {
			this.resourceKey = resourceKey;
		}

		public String getResourceKey() {
			return resourceKey;
		}
	}

	// Properties that optionally modify the behaviour
	private final FunctionType functionType;
	private final boolean ignoreMissings;
	private final long timeSpan;

	/**
	 * Creates a new {@code TimeSeriesStatisticalFunction} with the base properties.
	 *
	 * @param functionType   the {@link FunctionType}
	 * @param timeSpan       timeSpan to consider
	 * @param ignoreMissings whether missing values are ignored
	 */
	protected TimeSeriesStatisticalFunction(FunctionType functionType, long timeSpan, boolean ignoreMissings) {
		this.functionType = functionType;
		this.timeSpan = timeSpan;
		this.ignoreMissings = ignoreMissings;
	}

	/**
	 * Initializes the function.
	 *
	 * @param sourceTimeSeriesArray the source time series collection to initialize the statistical function on
	 */
	public abstract void init(TimeSeriesArrays sourceTimeSeriesArray);

	/**
	 * Returns the type of calculation.
	 *
	 * @return the type of calculation
	 */
	public FunctionType getFunctionType() {
		return functionType;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean getIgnoreMissings() {
		// Passed through unchanged from the constructor; subclasses decide how missing values are
		// treated.
		return ignoreMissings;
	}

	/**
	 * Passed through unchanged from the constructor; its use is left to subclasses.
	 */
	public long getTimeSpan() {
		return timeSpan;
	}

	/**
	 * If {@code true} the original time series will not be shown in plot, if {@code false} <u>both</u> the original and
	 * calculated time series will visualized in the plot. Default returns {@code false}.
	 *
	 * @return {@code true} if the original time series shouldn't be plotted as well
	 */
	public boolean isHideOriginalTimeSeries() {
		// Subclasses override this to show only the calculated series.
		return false;
	}

	/**
	 * Defaults to showing the legend; subclasses may override.
	 */
	public boolean isHideLegend() {
		return false;
	}

	/**
	 * Calculates the statistics that is handled by this function. It uses a {@link TimeSeriesSet filter} and description
	 * to create unique {@code TimeSeriesSet}s so that the series of each statistics can be easily recognized and a filter
	 * can be applied.
	 *
	 * @param sourceArrays  the previously loaded collection containing the (matching) time series
	 * @param uiDescription the UI description, gets set into the FewsStatisticHeader
	 * @param description   the description, the function name is used when {@code null}
	 * @param filter        the TimeSeriesSet filter
	 * @param visibleFilter the visible TimeSeriesSet filter
	 * @return a collection of (outcome of the) calculated time series, or {@code null} if {@code sourceArrays} is null
	 */
	public TimeSeriesArrays calculate(TimeSeriesArrays sourceArrays,
									  String uiDescription,
									  String description,
									  Set<OverrideEqualsWrapper<TimeSeriesSet>> filter,
									  Set<OverrideEqualsWrapper<TimeSeriesSet>> visibleFilter) {

		if (sourceArrays == null) return null;
		// The result keeps the source header class and is presized to the source count, which is
		// its upper bound.
		final TimeSeriesArrays resultingArrays = new TimeSeriesArrays(sourceArrays.getHeaderClass(), sourceArrays.size());
		for (int i = 0, n = sourceArrays.size(); i < n; i++) {
			final TimeSeriesArray<?> timeSeriesArray = sourceArrays.get(i);
			try {
				// Only subclasses that are a SingleTimeSeriesBasedStatisticalFunction can use this
				// method. For any other subclass this cast throws ClassCastException, which is not
				// caught below and ends the whole calculation.
				TimeSeriesArray statisticalTimeSeriesArray = ((SingleTimeSeriesBasedStatisticalFunction) this)
						.calculate(timeSeriesArray);
				// A series with no statistical result is skipped, so the returned collection can
				// hold fewer series than sourceArrays.
				if (statisticalTimeSeriesArray == null) continue;
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) statisticalTimeSeriesArray.getHeader();
				final FewsTimeSeriesHeader statisticalTimeSeriesHeader
						= new FewsStatisticHeader(header, this, description, uiDescription);
				// add the TimeSeriesSet describing the statistical time series to the filter;
				// the wrapper avoids having to override the TimeSeriesSet equals method
				if (header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE) {
					OverrideEqualsWrapper<TimeSeriesSet> uniqueTimeSeriesSet = FewsUtils.wrapTimeSeriesSetWithDescription(
							FewsUtils.createUniqueTimeSeriesSetForHeader(statisticalTimeSeriesHeader.getTimeSeriesSet(), statisticalTimeSeriesHeader),
							description);
					// only add to the filter if not already in the visible filter
					if (!visibleFilter.contains(uniqueTimeSeriesSet)) filter.add(uniqueTimeSeriesSet);
				}

				// The function name stands in for a null description, so the filter lookup below
				// never wraps a null description.
				String actualDescription = description == null ? getFunctionName(getFunctionType()) : description;
				// When the matching set is already in the filter, the series is added with its
				// header only and no values. The lookup key uses the plain set when every base set
				// is unique, and otherwise the per-header unique set. In both cases it is wrapped
				// with the function name when no description is given.
				boolean useBaseHeader = filter.contains(FewsUtils.wrapTimeSeriesSetWithDescription(
						FewsUtils.isEveryBaseSetUnique(FewsTimeSeriesHeaders.getHeaders(sourceArrays)) ?
							statisticalTimeSeriesHeader.getTimeSeriesSet() :
							FewsUtils.createUniqueTimeSeriesSetForHeader(statisticalTimeSeriesHeader.getTimeSeriesSet(), statisticalTimeSeriesHeader),
						actualDescription)
				);
				if (useBaseHeader) {
					resultingArrays.add(new TimeSeriesArray<>(statisticalTimeSeriesHeader));
				} else {
					resultingArrays.add(new TimeSeriesArray<>(statisticalTimeSeriesHeader, statisticalTimeSeriesArray));
				}
			} catch (final UnsupportedOperationException e) {
				if (log.isDebugEnabled()) {
					log.debug(functionType + " calculation not supported for time series array " + timeSeriesArray, e);
				}
			}
		}
		return resultingArrays;
	}

	/**
	 * Gets the {@code StatisticalTimeSeriesKey} that will be used to find the correct {@code StatisticalTimeSeriesValues}.
	 *
	 * @param header current column header ({@code FewsTimeSeriesHeader}) of time series set
	 * @return the key
	 */
	public static StatisticalTimeSeriesKey getKey(FewsTimeSeriesHeader header) {
		// Only parameter and location form the key. Series that differ in ensemble member or other
		// header fields map to the same key.
		return new StatisticalTimeSeriesKey(header.getParameter(), header.getLocation());
	}

	/**
	 * Returns the title of the statistical plot as string.
	 *
	 * @param tsz the source time series needed to get the time interval of the function
	 * @return the resource-extracted title
	 */
	public String getChartTitle(TimeSeriesArrays tsz) {
		String titleText = getFunctionName(functionType);

		if (tsz == null) return titleText;

		final Period period = tsz.getPeriod();
		// These sentinel periods have no real dates to format, so the title keeps only the
		// function name.
		if (period == Period.NEVER || period == Period.ANY_TIME) return titleText;

		final String startText = FewsInstance.getEnvironment().getDateFormat().format(period.getStartDate());
		final String endText = FewsInstance.getEnvironment().getDateFormat().format(period.getEndDate());

		titleText += "\n";
		titleText += startText;
		titleText += " - ";
		titleText += endText;
		return titleText;
	}

	/**
	 * Gives the caption text of the column for the given time series header.
	 *
	 * @param data   not used by default
	 * @param header time series header of which to get the caption
	 * @return the caption text, or {@code null} if {@code header} is null
	 */
	@SuppressWarnings("rawtypes")
	public String getColumnCaption(Comparable data, TimeSeriesHeader header) {
		if (header != null) return getTimeSeriesHeaderCaption(header);
		return null;
	}

	private static String getTimeSeriesHeaderCaption(TimeSeriesHeader header) {
		final FewsEnvironment environment = FewsInstance.getEnvironment();
		final StringBuilder stb = new StringBuilder(20);
		stb.append(environment.getIdNameDescription(header.getParameterId(), header.getParameterName(), null) + "\n")
				.append("(" + header.getUnit() + ")\r")
				.append(environment.getIdNameDescription(null, header.getLocationName(), header.getLocationDescription()) + "\n")
				.append(header.getLocationId() + "\r");

		// Ensemble id and member are appended only for series outside the main ensemble.
		if (!header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
			stb.append(header.getEnsembleId())
					.append("\n" + header.getEnsembleMemberId() + " ");
		}
		// drop the trailing separator character
		return stb.substring(0, stb.length() - 1);
	}

	/**
	 * Returns the name of the function in the resource package, based on the enumeration.
	 *
	 * @param functionType the function to get the name of
	 * @return the name of the function
	 */
	public static String getFunctionName(FunctionType functionType) {
		// A null type is rejected here rather than failing later on the resource lookup.
		if (functionType == null) throw new IllegalArgumentException("functionType == null");

		return MESSAGES.getString(functionType.getResourceKey());
	}
}

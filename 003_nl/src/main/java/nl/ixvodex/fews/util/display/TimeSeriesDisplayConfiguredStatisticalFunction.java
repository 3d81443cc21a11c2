/*
 * Holds the settings of one time series statistical function as read from XML configuration: its
 * type, moving accumulation spans, drawing time steps, sample spans, historical and colored
 * seasons, percentiles and parameter lists. createFromCastor is the main path. It copies each
 * optional XML element into the fields and collections of a new instance and then decides the
 * description shown to users. Every collection getter returns the field itself, so callers share
 * those lists and can change them. equals compares only the function type, time spans and
 * description.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ColoredSeasonComplexType;
import nl.ixvodex.fews.castor.LongTermStatisticFunctionType;
import nl.ixvodex.fews.castor.SampleSpanComplexType;
import nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction.FunctionType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.GMonthDay;

public class TimeSeriesDisplayConfiguredStatisticalFunction {
    private static final Logger log = LogManager.getLogger();

    private final FunctionType functionType;
    /**
     * Kept as a Boolean, so it is null when the constructor receives null.
     */
    private final Boolean ignoreMissings;
    private final Collection<Long> timeSpans = new ArrayList<Long>();
    private final Collection<TimeStep> timeSteps = new ArrayList<TimeStep>();
    private final Collection<Long> samples = new ArrayList<Long>();
    private final Collection<Float> percentiles = new ArrayList<Float>();
    private final ArrayList<String> observedParameterIds = new ArrayList<String>();
    private final ArrayList<String> simulatedParameterIds = new ArrayList<String>();
    private final ArrayList<String> allowedInputParameterIds = new ArrayList<String>();
    private String lineStyle = null;
    private String description = null;
    private FastDateFormat dataFormat = null;
    private ArrayList<Season> historicalSeasons = new ArrayList<Season>();
    private List<ColoredSeason> coloredSeasons = new ArrayList<ColoredSeason>();
    private String id = null;
    private String label = null;
    private String areaFunction = null;
    private String parameterId = null;
    private float maxValue = Float.NaN; // When NaN, no maximum value.
    private LongTermStatisticFunctionType[] statisticTypes =  null;
    /**
     * Filled together with historicalSeasons in createFromCastor, so entry i here is the
     * forward-looking start of historical season i.
     */
    private ArrayList<GMonthDay> startForwardLookingPeriods = new ArrayList<GMonthDay>();
    /**
     * Starts false, and createFromCastor only ever sets it to true.
     */
    private boolean aggregateByParameterType;

    public String getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(final String lineStyle) {
        this.lineStyle = lineStyle;
    }

    public ArrayList<Season> getHistoricalSeasons(){return this.historicalSeasons;}

    public List<ColoredSeason> getColoredSeasons(){return this.coloredSeasons;}

    public ArrayList<GMonthDay> getStartForwardLookingPeriods(){return this.startForwardLookingPeriods;}

    public float getMaxValue(){return this.maxValue;}

    public LongTermStatisticFunctionType[] getStatisticFunction() { return this.statisticTypes; }

    /**
     * The description starts as the type's name. It stays null when functionType is null.
     */
    public TimeSeriesDisplayConfiguredStatisticalFunction(final FunctionType functionType, final Boolean ignoreMissings) {
        this.functionType = functionType;
        this.ignoreMissings = ignoreMissings;
        if(functionType != null) {
            description = functionType.toString();
        }
    }

    public FunctionType getFunctionType() { return functionType; }
    public Collection<Long> getTimeSpans() { return timeSpans; }
    public Collection<TimeStep> getTimeSteps() { return timeSteps; }
    public Collection<Long> getSamples() { return samples; }
    public Collection<Float> getPercentiles() { return percentiles; }
    public ArrayList<String> getObservedParameterIds(){ return this.observedParameterIds; }
    public ArrayList<String> getSimulatedParameterIds(){ return this.simulatedParameterIds; }

    /**
     * Enum.valueOf throws IllegalArgumentException when the upper-cased XML function name matches
     * no FunctionType constant. Both percentile lists must be non-null because isEmpty is called
     * on them. storeSteps and file go to the time step, time span, season and color converters.
     */
    public static TimeSeriesDisplayConfiguredStatisticalFunction createFromCastor(final TimeSeriesStatisticalFunctionComplexType xmlFunction,
                                                                                  final List<Float> exceedencePercentiles,
                                                                                  final List<Float> nonExceedencePercentiles,
                                                                                  final TimeSteps storeSteps, ConfigFile file) throws Exception {
        // Basic function
        final TimeSeriesDisplayConfiguredStatisticalFunction function =
                new TimeSeriesDisplayConfiguredStatisticalFunction(FunctionType.valueOf(xmlFunction.getFunction().toString().toUpperCase()), xmlFunction.getIgnoreMissings());

        if (xmlFunction.getLineStyle() != null) {
            // Stores the string form of the XML line style value.
            function.lineStyle = xmlFunction.getLineStyle().toString();
        }
        // Function parameters
        if (xmlFunction.getMovingAccumulationTimeSpan() != null) {
            for (TimeSpanComplexType timeSpan : xmlFunction.getMovingAccumulationTimeSpan()) {
                // Each span is converted to a long by CastorUtils, and the XML order is kept.
                function.timeSpans.add(CastorUtils.createTimeSpanFromCastor(timeSpan, file));
            }
        }

        // Time steps to draw the statistical curve
        if (xmlFunction.getTimeStep() != null) {
            TimeStepComplexType[] castorTimeSteps = xmlFunction.getTimeStep();
            for (TimeStepComplexType castortimeStep : castorTimeSteps) {
                // Each step is created with GMT as its time zone and resolved against storeSteps.
                TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(castortimeStep, storeSteps, TimeZoneUtils.GMT, file);
                function.timeSteps.add(timeStep);
            }
        }

        if (xmlFunction.getSamples() != null) {
            for (SampleSpanComplexType sample : xmlFunction.getSamples()) {
                function.samples.add(CastorUtils.createSampleSpanFromCastor(sample));
            }
        }

        if (xmlFunction.getHistoricalPeriods() != null) {
            // Each historical period adds one season and one start day, which keeps
            // historicalSeasons and startForwardLookingPeriods the same length and index-aligned.
            for (int i = 0; i < xmlFunction.getHistoricalPeriods().getHistoricalPeriodCount(); i++) {
                Season season = CastorUtils.createSeasonFromCastor(xmlFunction.getHistoricalPeriods().getHistoricalPeriod(i).getSeason(), file);
                function.historicalSeasons.add(season);
                GMonthDay seasonDay = xmlFunction.getHistoricalPeriods().getHistoricalPeriod(i).getStartForwardLookingPeriod();
                function.startForwardLookingPeriods.add(seasonDay);
            }
        }

        // hasMaxEstimatedValue keeps an absent value apart from a configured 0. Without it, an
        // absent value would become 0 instead of NaN, which means no maximum.
        function.maxValue = xmlFunction.hasMaxEstimatedValue() ? xmlFunction.getMaxEstimatedValue() : Float.NaN;

        if(xmlFunction.getObservedParameterId()!=null){
            Collections.addAll(function.observedParameterIds,xmlFunction.getObservedParameterId());
        }

        if(xmlFunction.getSimulatedParameterId()!=null){
            Collections.addAll(function.simulatedParameterIds, xmlFunction.getSimulatedParameterId());
        }

        final String dateFormat = xmlFunction.getDateFormat();
        if (dateFormat != null) {
            // Parsed once here. See setDataFormat for the time zone and locale it uses.
            function.setDataFormat(dateFormat);
        }

        if (xmlFunction.getSeason() != null) {
            for (int i = 0; i < xmlFunction.getSeason().length; i++) {
                // Each colored season pairs the season converted from the element with that
                // element's own color.
                ColoredSeasonComplexType seasonXml = xmlFunction.getSeason()[i];
                Season season = CastorUtils.createSeasonFromCastor(seasonXml, file);
                Color color = CastorUtils.createColorFromCastor(seasonXml.getColor(), file);
                ColoredSeason coloredSeason = new ColoredSeason(season, color);
                function.coloredSeasons.add(coloredSeason);
            }
        }

        if(xmlFunction.getAreaFunction()!=null){
            function.areaFunction = xmlFunction.getAreaFunction();
        }

        if(xmlFunction.getParameterId()!=null){
            function.parameterId = xmlFunction.getParameterId();
        }

        if(xmlFunction.getStatisticType()!= null){
            function.statisticTypes = xmlFunction.getStatisticType();
        }

        if(xmlFunction.getAllowedInputParameterId()!=null){
            Collections.addAll(function.allowedInputParameterIds,xmlFunction.getAllowedInputParameterId());
        }

        // Both spans and steps are kept even when both are configured. The only effect is this
        // debug message.
        if(!function.timeSpans.isEmpty() && !function.timeSteps.isEmpty() && log.isDebugEnabled()) {
            log.debug("Configured time spans and time steps cannot be used in the same statistical function.");
        }

        // Only a function of the matching duration type takes a list. For example, a
        // DURATIONEXCEEDENCE function given exceedence [10, 50, 90] and non-exceedence [25] ends
        // with percentiles [10, 50, 90], and the second block logs a debug note about the ignored
        // 25. Any other type gets no percentiles.
        if (!exceedencePercentiles.isEmpty()) {
            if (function.functionType == FunctionType.DURATIONEXCEEDENCE) {
                for (Float percentile : exceedencePercentiles) {
                    function.percentiles.add(percentile);
                }
            } else if(function.functionType == FunctionType.DURATIONNONEXCEEDENCE && log.isDebugEnabled()){
                log.debug("The non-exceedence duration curve will not be drawn with vertical lines for the configured exceedende percentiles.");
            }
        }

        if (!nonExceedencePercentiles.isEmpty()) {
            if (function.functionType == FunctionType.DURATIONNONEXCEEDENCE) {
                for (Float percentile : nonExceedencePercentiles) {
                    function.percentiles.add(percentile);
                }
            } else if(function.functionType == FunctionType.DURATIONEXCEEDENCE && log.isDebugEnabled()){
                log.debug("The exceedence duration curve will not be drawn with vertical lines for the configured non-exceedende percentiles.");
            }
        }

        // Description precedence: the type name set by the constructor is replaced by the resource
        // name when getFunctionName returns non-null, and replaced again by the XML label below.
        // Moving the label step before this one would let the resource name override a configured
        // label.
        final String switchToResourceFunctionName = TimeSeriesStatisticalFunction.getFunctionName(function.functionType);
        if (switchToResourceFunctionName != null) {
            function.description = switchToResourceFunctionName;
        }

        if(xmlFunction.getId() != null) {
            function.id = xmlFunction.getId();
        }

        if(xmlFunction.getLabel() != null) {
            // The XML label is stored in description, not in the label field. The label field is
            // only set through setLabel.
            function.description = xmlFunction.getLabel();
        }
        if(xmlFunction.getAggregateByParameterType()) {
            function.aggregateByParameterType = true;
        }

        return function;
    }

    public Boolean getIgnoreMissings() { return ignoreMissings; }

    public String getDescription() { return description; }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDataFormat(final String dataFormatString) {
        if (dataFormatString == null) {
            dataFormat = null;
        } else {
            // Uses the JVM's default time zone and locale as read at the time of this call.
            // Passing null clears the format.
            dataFormat = FastDateFormat.getInstance(dataFormatString, TimeZone.getDefault(), Locale.getDefault(), null);
        }
    }
    public FastDateFormat getDateFormat() {
        return this.dataFormat;
    }

    public String getId() { return this.id; }

    public String getLabel() { return this.label; }
    public void setLabel(String label) { this.label = label; }

    @Override
    public String toString() {
        return description;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof TimeSeriesDisplayConfiguredStatisticalFunction)) {
            return false;
        }
        final TimeSeriesDisplayConfiguredStatisticalFunction that = (TimeSeriesDisplayConfiguredStatisticalFunction) object;
        // Requires the same enum constant, time spans equal in the same order (ArrayList
        // equality), and a non-null, equal description. All other fields are ignored.
        return that.functionType == this.functionType && that.timeSpans.equals(timeSpans) && that.description != null && that.description.equals(this.description);
    }

    @Override
    public int hashCode() {
        // Uses only the type and the spans, both of which equals compares, so two equal objects
        // always get the same hash.
        return functionType.hashCode() + 37 * timeSpans.hashCode();
    }

    public String getAreaFunction() {
        return areaFunction;
    }

    public String getParameterId() { return parameterId; }

    public ArrayList<String> getAllowedInputParameterIds(){ return this.allowedInputParameterIds; }

    public void setAggregateByParameterType(boolean aggregateByParameterType){
        this.aggregateByParameterType = aggregateByParameterType;
    }

    public boolean isAggregateByParameterType(){
        return aggregateByParameterType;
    }
}

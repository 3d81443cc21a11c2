/*
 * Maps each template function key to the function object that renders it, so a function named in a
 * template can be looked up by that name. The constructor builds one instance of every function,
 * each bound to the same template, and stores it under its key in lower case. Lookups lower-case
 * the requested key as well, so matching ignores case.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.plugin.report.Template;

public final class Functions {

    /**
     * Keyed by lower-cased function key. Only the constructor fills it, through add, and it is
     * only read afterwards, so every lookup for this template gets the same instance.
     */
    private final Map<String, TemplateFunction> templateFunctions = new HashMap<>();

    /**
     * Registration order matters only when two functions return keys that are equal or differ just
     * in case. Both then land on the same map key, and the later add replaces the earlier entry.
     * Each function receives the template it reads settings and series from.
     */
    public Functions(Template template) {
        add(new AnimatedGifFunction(template));
        add(new AviFunction(template));
        add(new AstronomicalPeaksAndLowsFunction(template));
        add(new ChartFunction(template));
        add(new CurrentTimeFunction(template));
        add(new DefinitionFunction(template));
        add(new EndTimeFunction(template));
        add(new EventTimeFunction(template));
        add(new ExpressionFunction(template));
        add(new ExternalForecastingStartTimeFunction(template));
        add(new FileContentFunction(template));
        add(new FileIncludeFunction(template));
        add(new FileResourceFunction(template));
        add(new FirstValueFunction(template));
        add(new FirstValueTimeFunction(template));
        add(new FirstValueAttributeFunction(template));
        add(new FirstValueCommentFunction(template));
        add(new ForecastMemoFunction(template));
        add(new ForecastNameFunction(template));
        add(new IndexTimeFunction(template));
        add(new IndexValueFunction(template));
        add(new IndexMaxWarningLevelFunction(template));
        add(new IndexMaxWarningLevelColorFunction(template));
        add(new LastValueFunction(template));
        add(new LastValueTimeFunction(template));
        add(new LastValueAttributeFunction(template));
        add(new LastValueCommentFunction(template));
        add(new LocationAttributeFunction(template));
        add(new LocationNameFunction(template));
        add(new LogEntryFunction(template));
        add(new LogEntriesFunction(template));
        add(new MaxTimeFunction(template));
        add(new MaxValueFunction(template));
        add(new MaxWarningLevelFunction(template));
        add(new MinTimeFunction(template));
        add(new MinValueFunction(template));
        add(new ParameterAttributeFunction(template));
        add(new ParameterNameFunction(template));
        add(new PeriodFunction(template));
        add(new PropertyFunction(template));
        add(new RatingCurveChartFunction(template));
        add(new SpatialPlotSnapshotFunction(template));
        add(new SsdAnimatedGifFunction(template));
        add(new SsdAviFunction(template));
        add(new SsdPngFunction(template));
        add(new SsdSvgFunction(template));
        add(new StartTimeFunction(template));
        add(new StatisticsExpressionFunction(template));
        add(new StatisticsFunction(template));
        add(new StatusFunction(template));
        add(new SummaryFunction(template));
        add(new TableContentsFunction(template));
        add(new TableFunction(template));
        add(new ThresholdLabelTableFunction(template));
        add(new TableHeaderFunction(template));
        add(new TaskRunFunction(template));
        add(new ThresholdCrossingFunction(template));
        add(new ThresholdCrossingCountFunction(template));
        add(new TimeZeroFunction(template));
        add(new UserNameFunction(template));
        add(new ValueCountFunction(template));
        add(new WorkflowFunction(template));
    }

    private void add(TemplateFunction function) {
        // Lower-casing here pairs with get, so a function registered as INDEXVALUE is found for
        // indexValue or indexvalue alike.
        templateFunctions.put(function.getKey().toLowerCase(), function);
    }

    public TemplateFunction get(String key) {
        // Returns null when no function was registered under the key. The key must not be null,
        // because it is lower-cased before the lookup.
        return templateFunctions.get(key.toLowerCase());
    }

    public int size() {
        // Counts distinct lower-cased keys, so it is smaller than the number of add calls if any
        // keys collide.
        return templateFunctions.size();
    }
}

/*
 * Registry of all template functions, built once per template and looked up by key. The
 * constructor registers every function with the same template instance. get then resolves a key
 * from the template text case-insensitively, because both registration and lookup lower-case the
 * key.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.plugin.report.Template;

public class Functions {

    /**
     * Maps a lower-cased function key to its function instance; it is filled only in the
     * constructor.
     */
    private Map<String, AbstractFunction> items = new HashMap<>();

    public Functions(Template aTemplate) {
        add(new CurrentTimeFunction(aTemplate));
        add(new ChartFunction(aTemplate));
        add(new SpatialPlotSnapshotFunction(aTemplate));
        add(new AviFunction(aTemplate));
        add(new AnimatedGifFunction(aTemplate));
        add(new TableFunction(aTemplate));
        add(new TableHeaderFunction(aTemplate));
        add(new TableContentsFunction(aTemplate));
        add(new FileIncludeFunction(aTemplate));
        add(new FileResourceFunction(aTemplate));
        add(new ForecastMemoFunction(aTemplate));
        add(new LocationNameFunction(aTemplate));
        add(new MinValueFunction(aTemplate));
        add(new MaxValueFunction(aTemplate));
        add(new LastValueFunction(aTemplate));
        add(new MinTimeFunction(aTemplate));
        add(new MaxTimeFunction(aTemplate));
        add(new LastValueTimeFunction(aTemplate));
        add(new TimeZeroFunction(aTemplate));
        add(new StartTimeFunction(aTemplate));
        add(new EndTimeFunction(aTemplate));
        add(new ForecastNameFunction(aTemplate));
        add(new DefinitionFunction(aTemplate));
        add(new SummaryFunction(aTemplate));
        add(new StatusFunction(aTemplate));
        add(new ExternalForecastingStartTimeFunction(aTemplate));
        add(new MaxWarningLevelFunction(aTemplate));
    }

    private void add(AbstractFunction aParser) {
        // HashMap.put replaces an existing entry, so if two functions shared a key, the one
        // registered later would win and size would count that key once.
        items.put(aParser.getKey().toLowerCase(), aParser);
    }

    public AbstractFunction get(String aKey) {
        // This returns null for an unknown key, and a null key throws NullPointerException from
        // toLowerCase.
        return items.get(aKey.toLowerCase());
    }

    /**
     * The result is the number of distinct keys registered, not the number of add calls.
     */
    public int size() {
        return items.values().size();
    }
}

/*
 * Maps configured viewer names to chart bean class names, kept as strings, together with a flag
 * saying whether the chart plots a single point in time. get resolves a name through MAP, which
 * the static block fills by passing each name and constant to CollectionUtils.extend. Unknown
 * names are logged as an error and resolved to STANDARD. The class names are only handed out as
 * strings; this enum never loads them.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Custom viewer types, each mapping a configured name to a chart bean class name.
 */
public enum CustomViewerType {

    /**
     * STANDARD is the only viewer that is not a one-point-in-time plot.
     */
    STANDARD("standard", "nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean", false),
    CATEGORY("category", "nl.ixvodex.fews.gui.plugin.timeseries.chart.CategoryChartBean", true),
    POLAR_COLOR_MAP_CHART_BEAN("polarColorMap", "nl.ixvodex.fews.gui.plugin.timeseries.chart.PolarColorMapChartBean", true);

    private final String name;
    private final String className;
    private final boolean onePointInTimePlot;

    private static final Map<String, CustomViewerType> MAP;
    private static final Logger log;

    CustomViewerType(final String name, final String className, final boolean onePointInTimePlot) {
        this.name = name;
        this.className = className;
        this.onePointInTimePlot = onePointInTimePlot;
    }

    static {
        CustomViewerType[] values = CustomViewerType.class.getEnumConstants();
        MAP = new HashMap<String, CustomViewerType>(values.length);
        for (CustomViewerType type : values) CollectionUtils.extend(MAP, type.name, type);
        log = LogManager.getLogger();
    }


    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public boolean isStandard() {
        return equals(STANDARD);
    }

    public boolean isOnePointInTimePlot() {
        return onePointInTimePlot;
    }

    /**
     * For example, "category" gives CATEGORY, while an unknown name such as "bar" logs an error
     * and gives STANDARD.
     */
    public static CustomViewerType get(String name) {
        CustomViewerType customPlotType = MAP.get(name);
        if (customPlotType != null) return customPlotType;
        log.error("Custom plot '" + name + "' not supported !");
        return STANDARD;
    }
}

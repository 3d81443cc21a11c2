/*
 * Maps configured table names to TimeSeriesDisplayTableBean implementation classes. get resolves a
 * name through MAP, which the static block fills. Unknown names are logged as an error and
 * resolved to STANDARD. getInstance creates a new bean of the constant's class by reflection on
 * every call.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.timeseries.colormaptable.ColorMapTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesDisplayTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum CustomTableType {

    STANDARD("standard",TimeSeriesTableBean.class),
    COLOR_MAP_TABLE("colorMapTable", ColorMapTableBean.class);

    private final String name;
    private final Class<? extends TimeSeriesDisplayTableBean> clz;

    /**
     * Keyed by the configured name; for example, "colorMapTable" maps to COLOR_MAP_TABLE.
     */
    private static final Map<String, CustomTableType> MAP;
    private static final Logger log;

    CustomTableType(String name, Class clz) {
        this.name = name;
        this.clz = clz;
    }

    static {
        CustomTableType[] values = CustomTableType.class.getEnumConstants();
        MAP = new HashMap<String, CustomTableType>(values.length);
        for (CustomTableType type : values) MAP.put(type.name, type);
        log = LogManager.getLogger();
    }


    public String getName() {
        return name;
    }

    public TimeSeriesDisplayTableBean getInstance() {
        try {
            // Needs an accessible no-argument constructor; the checked reflection exceptions are
            // rethrown wrapped in a RuntimeException.
            return clz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isStandard(){
        return equals(STANDARD);
    }

    /**
     * A null or unknown name finds no entry in the HashMap, so an error is logged and STANDARD is
     * returned instead of failing.
     */
    public static CustomTableType get(String name) {
        CustomTableType customPlotType = MAP.get(name);
        if (customPlotType != null) return customPlotType;
        log.error("Custom table '" + name + "' not supported !");
        return STANDARD;
    }
}

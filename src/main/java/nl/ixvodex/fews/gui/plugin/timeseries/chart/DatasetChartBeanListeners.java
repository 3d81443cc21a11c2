/*
 * Keeps an ordered set of chart listeners and answers each chart query by asking the listeners in
 * the order they were added, returning the first non-null answer. It returns null when no listener
 * answers or none are registered. Registration and removal change which listener is asked first,
 * so the order of add calls decides which listener wins when several answer.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;

public class DatasetChartBeanListeners {
    private ArrayList<DatasetChartBeanListener>list = new ArrayList<DatasetChartBeanListener>();

    public void add(DatasetChartBeanListener l) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added again and keeps its earlier position in the asking order.
        if (list.contains(l))
            return;
        list.add(l);


    }

    public void remove(DatasetChartBeanListener l) {
        // Removes only the first equal entry; removing a listener that was never added has no
        // effect.
        list.remove(l);
    }

    private DatasetChartBeanListener get(int i) {
        return list.get(i);
    }

    public String fireGetXAxisCaption() {
        for (int i = 0; i < list.size(); i++) {
            String caption = get(i).getXAxisCaption();
            if (caption != null)
                return caption;
        }
        return null;
    }

    public String fireGetLeftYAxisCaption() {
        for (int i = 0; i < list.size(); i++) {
            String caption = get(i).getLeftYAxisCaption();
            if (caption != null)
                return caption;
        }
        return null;
    }

    /**
     * The key is passed unchanged to each listener; if the first returns null and the second
     * returns a color, that color is returned and later listeners are not asked.
     */
    public Color fireGetSeriesColor(Comparable texts) {
        for (int i = 0; i < list.size(); i++) {
            Color color = get(i).getSeriesColor(texts);
            if (color != null)
                return color;
        }
        return null;
    }

    public String fireGetChartTitle() {
        for (int i = 0; i < list.size(); i++) {
            String title = get(i).getChartTitle();
            if (title != null)
                return title;
        }
        return null;
    }
    public CategoryToolTipGenerator fireGetCategoryToolTipGenerator() {
        for (int i = 0; i < list.size(); i++) {
            CategoryToolTipGenerator gen = get(i).getCategoryToolTipGenerator();
            if (gen != null)
                return gen;
        }
        return null;
    }
    public XYToolTipGenerator fireGetXYToolTipGenerator() {
        for (int i = 0; i < list.size(); i++) {
            XYToolTipGenerator gen = get(i).getXYToolTipGenerator();
            if (gen != null)
                return gen;
        }
        return null;

    }
}

package nl.ixvodex.libx.jfreechart;

import org.jfree.chart.axis.CategoryAxis;

/**
 * The category axis of the program's category and box-and-whisker charts (time series display
 * category viewer, statistics charts); it draws as the JFreeChart category axis.
 */
public class CategoryAxisPlus extends CategoryAxis {

    public CategoryAxisPlus() {
        super();
    }

    public CategoryAxisPlus(String label) {
        super(label);
    }
}

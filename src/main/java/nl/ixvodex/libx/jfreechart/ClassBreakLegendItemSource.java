/*
 * Supplies one legend item per class break, filled with the colour that the class break paint
 * scale gives for the break's lower value. Each item shows the break's own label when it has one.
 * Otherwise it shows a default label: ">= " plus the lower value in the default locale's number
 * format, and the unit when that is visible. The default label is always passed as the item's tool
 * tip text.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.ClassBreaksPaintScale;
import nl.ixvodex.libx.openmap.ClassBreaks;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.renderer.PaintScale;

public class ClassBreakLegendItemSource implements LegendItemSource {
    private final ClassBreaks classBreaks;
    private final PaintScale paintScale;

    public ClassBreakLegendItemSource(ClassBreaks classBreaks) {
        this.classBreaks = classBreaks;
        this.paintScale = new ClassBreaksPaintScale(classBreaks);
    }

    public LegendItemCollection getLegendItems() {
        LegendItemCollection collection = new LegendItemCollection();

        // Without class breaks the legend is empty.
        if (classBreaks == null) {
            return collection;
        }

        for (int i = 0; i < classBreaks.size(); i++) {
            String defaultLabel = getDefaultLabel(i);
            String label = classBreaks.getLabel(i) == null ? defaultLabel : classBreaks.getLabel(i);
            // A 14 by 10 box starting at -10,-5, so it sits mostly left of the item's anchor and
            // is centred on it vertically.
            Rectangle2D.Double box = new Rectangle2D.Double(-10, -5, 14, 10);
            Paint paint = paintScale.getPaint(classBreaks.getLowerValue(i));

            assert label != null;

            collection.add(new LegendItem(label, null, defaultLabel, null, box, paint));
        }

        return collection;
    }

    private String getDefaultLabel(int index) {
        String label = ">= " + NumberFormat.getInstance().format(classBreaks.getLowerValue(index));

        if (classBreaks.isUnitVisible() && classBreaks.getUnit() != null) {
            label += " " + classBreaks.getUnit();
        }

        return label;
    }
}

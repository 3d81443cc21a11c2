/*
 * A date tick that also carries the stroke to draw it with; every other value goes to DateTick
 * unchanged.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Stroke;
import java.util.Date;

import org.jfree.chart.axis.DateTick;
import org.jfree.ui.TextAnchor;

public class DateTickPlus extends DateTick {
    private final Stroke stroke;

    public DateTickPlus(Date date, String formattedDate, TextAnchor anchor, TextAnchor textAnchor, double angle, Stroke stroke) {
        super(date, formattedDate, anchor, textAnchor, angle);
        this.stroke = stroke;
    }

    public Stroke getStroke() {
        return stroke;
    }
}

package nl.ixvodex.libx.jfreechart;

import java.awt.Paint;
import java.awt.Stroke;

import org.jfree.chart.plot.ValueMarker;

/**
 * A value marker whose value the user moves (the cursor time of a chart). {@link XYPlotPlus} leaves
 * it out when it fits the range to the markers.
 */
public class EditableValueMarker extends ValueMarker {

	public EditableValueMarker(double value, Paint paint, Stroke stroke) {
		super(value, paint, stroke);
	}
}

/*
 * A vertical slider built on FlatLaf that can draw coloured markers, coloured "support ticks"
 * beside the labels, and marker labels painted to one side. Markers and support ticks are kept in
 * maps keyed by the integer slider value; the UI subclass reads these maps while painting. Support
 * ticks removed by clearSupportTicks are painted over in the background colour on the next paint.
 * Marker labels are put into the slider's own label table and remembered in markerLabels, so
 * clearMarkers removes only the labels that markers added. The tooltip and its position depend on
 * the label x position recorded during the last paint.
 */
package nl.ixvodex.fews.util.swing;

import com.formdev.flatlaf.ui.FlatSliderUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JSlider;

import nl.ixvodex.util.Box;

public class JSliderPlus extends JSlider {

	/**
	 * Locale.US gives a point as decimal separator; one decimal is always shown, e.g. 3 becomes
	 * "3.0".
	 */
	private static final DecimalFormat numberFormat = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));

	private boolean paintTicks = false;
	private boolean paintMarkers = false;
	private boolean paintOutOfBoundsMarkers = false;
	/**
	 * Marker colour per integer slider value, read by the tick painter and by marker labels.
	 */
	private HashMap<Integer,Color> markerColors = new HashMap<>(0);

	private HashMap<Integer, Box<Color, String>> supportTicks = new HashMap<>();
	/**
	 * Ticks cleared since the last paint; paintLabels erases them by redrawing in the background
	 * colour, then empties this map.
	 */
	private HashMap<Integer,Box<Color, String>> obsoleteSupportTicks = new HashMap<>();

	/**
	 * TRUE means the label already existed in the label table; FALSE means a marker added it and
	 * must be removed with the markers.
	 */
	private HashMap<Integer,Boolean> markerLabels = new HashMap<>(0);

	/**
	 * Tooltip anchor in component pixels, updated only when the mouse moves onto a different
	 * support tick, so the tooltip doesn't follow the mouse along one tick.
	 */
	private int x;
	private int y;
	/**
	 * x of the label area, recorded during paintLabels; tooltip hit testing depends on a paint
	 * having happened.
	 */
	private int xPos;
	private float currentSupportTick;

	public JSliderPlus() {
		super();
		setUI(animationSliderUI);
	}

	public void clearSupportTicks() {
		obsoleteSupportTicks.putAll(new HashMap<>(supportTicks));
		supportTicks.clear();
	}

	@Override
	public String getToolTipText(MouseEvent evt) {
		int tickValue = animationSliderUI.valueForYPosition(evt.getY());
		for (Map.Entry<Integer, Box<Color, String>> tick : supportTicks.entrySet()) {
			// A hit is within 10 slider-value units above or below the tick's value, and between 5
			// pixels left and 6 pixels right of the label area's x.
			boolean yPos = tickValue > tick.getKey() - 10 && tickValue < tick.getKey() + 10;
			int mouseX = evt.getX();

			boolean xPos = mouseX <= this.xPos + 6 && mouseX >= this.xPos - 5;
			if (yPos && xPos) {
				if(tick.getKey() != currentSupportTick) {
					x = evt.getX();
					y = evt.getY();
					currentSupportTick = tick.getKey();
				}

				// The key is shown divided by 1000: a tick at value 2500 with text "peak" shows
				// "2.5 peak".
				return tick.getKey()/1000f + " " + tick.getValue().getObject1();
			}
		}

		return null;
	}

	@Override
	public Point getToolTipLocation(MouseEvent evt) {
		// Places the tooltip 22 pixels left of and 20 pixels below the recorded mouse point.
		return new Point(x-22, y+20);
	}

	private FlatSliderUI animationSliderUI = new FlatSliderUI() {

		@Override
		protected void scrollDueToClickInTrack(int dir) {}

		public void paintLabels(Graphics g) {
			Rectangle labelRect = this.labelRect;
			// Recorded here for getToolTipText's hit test.
			xPos = labelRect.x;

			Graphics2D g2 = (Graphics2D) g;

			//remove all obsolete support ticks
			for (Map.Entry<Integer, Box<Color, String>> tick : obsoleteSupportTicks.entrySet()) {
				int y = yPositionForValue(tick.getKey());
				g2.translate(labelRect.x, y);
				g2.setColor(getBackground());
				g2.setStroke(new BasicStroke(3));
				// Same line as a support tick, 3 pixels wide, from 2 to 8 pixels left of the label
				// area, so it covers the old tick exactly.
				g2.drawLine( -2,0, -8,0);
				g2.translate(-labelRect.x, -y);
			}
			obsoleteSupportTicks.clear();

			//draw support ticks
			for (Map.Entry<Integer, Box<Color, String>> tick : supportTicks.entrySet()) {
				int y = yPositionForValue(tick.getKey());
				g.translate(labelRect.x, y);
				g.setColor(tick.getValue().getObject0());
				g2.setStroke(new BasicStroke(3));

				g.drawLine( -2,0, -8,0);

				g.translate(-labelRect.x, -y);
			}

			Dictionary<?,?> labelTable = slider.getLabelTable();

			if (labelTable != null) {
				Enumeration<?> values = labelTable.keys();

				int minValue = slider.getMinimum();
				int maxValue = slider.getMaximum();

				while (values.hasMoreElements()) {
					Integer key = (Integer)values.nextElement();
					int value = key.intValue();
					if ((value < minValue) || (value > maxValue)) {
						continue;
					}

					Component label = (Component)labelTable.get(key);

					if (slider.getOrientation() == JSlider.HORIZONTAL) {
						g.translate(0, labelRect.y);
						paintHorizontalLabel(g, value, label);
						g.translate(0, -labelRect.y);

					} else {

						// Zero offset: in-slider labels are painted at the label area's own x.
						int labelCenter = 0;

						Boolean markerLabel = markerLabels.get(key);

						if(markerLabel != null) {
							if(markerLabel) {
								// label is part of the slider
								g.translate(labelRect.x + labelCenter, 0);
								paintVerticalLabel(g, value, label);
								g.translate(-labelRect.x - labelCenter, 0);
							}

							// label is 'beyond' the slider
							int labelOffset = -(labelRect.width + 36);
							Color originalColor = label.getForeground();
							Color markerColor = getMarkerColor(key);
							if(markerColor != null)
								label.setForeground(markerColor);

							g.translate(labelRect.x + labelOffset, 0);
							paintVerticalLabel(g, value, label);
							g.translate( -labelRect.x - labelOffset, 0);
							if(markerColor != null)
								label.setForeground(originalColor);

						} else {
							g.translate(labelRect.x + labelCenter, 0);
							paintVerticalLabel(g, value, label);
							g.translate( -labelRect.x - labelCenter, 0);
						}
					}
				}
			}
		}

		@Override
		protected void paintMinorTickForVertSlider(Graphics g, Rectangle r, int y) {
			if (paintTicks) {
				// Normal minor tick lines are drawn only when setPaintTicks(true) was called on
				// this class.
				g.drawLine(0, y, r.width / 2 - 1, y);
			}

			if (!paintMarkers) {
				return;
			}

			Color oldColor = g.getColor();

			// Markers are matched by exact integer value, so only a marker whose value falls on a
			// minor tick position is drawn.
			int value = super.valueForYPosition(y);
			Color color = getMarkerColor(value);
			if (color != null) {
				g.setColor(color);
				// A bar 3 pixels high starting 25 pixels left of the tick area's right edge.
				g.fillRect(r.width - 25, y, r.width + 6, 3);
			}

			g.setColor(oldColor);
		}


	};

	private Color getMarkerColor(int value) {
		return markerColors.get(value);
	}


	@Override
	public void setPaintTicks(boolean b) {
		// Only the internal flag is set; the super flag, which makes the UI call the tick
		// painters, is controlled by setPaintMarkers.
		paintTicks = b;
	}

	public void setPaintMarkers(boolean b) {
		paintMarkers = b;
		// Markers are drawn by the minor tick painter, so ticks must be enabled in the superclass
		// for markers to appear.
		super.setPaintTicks(b);
	}


	/**
	 * Markers which are out of the range <min, max> of the slider will
	 * be shown when this option is activated. Markers close to min
	 * and max respectively will be shown in red at tick positions
	 * min+1 and max-1!
	 */
	public void setPaintOutOfBoundsMarkers(boolean b) {
		paintOutOfBoundsMarkers = b;
	}

	public void setMarker(double value, Color color, boolean addMarkerLabelToTable) {
		setMarker(value, null, color, addMarkerLabelToTable);
	}

	public void setSupportTick(double value, Color color, String text) {
		// The value is truncated to an int key; a second tick with the same key replaces the
		// first.
		supportTicks.put((int)value, new Box<>(color, text));
	}

	public void setMarker(double value, String label, Color color, boolean addMarkerLabelToTable) {

		// Fractions are truncated, so 4.9 and 4.1 both map to key 4; the unrounded value is still
		// used for the default label text.
		int intValue = (int)value;

		if (intValue < getMinimum()) {
			if (!paintOutOfBoundsMarkers) {
				return;
			}
			// Clamped inside the range and forced red: with minimum 0, a value of -5 is stored at
			// key 1.
			value = getMinimum()+1;
			intValue = (int)value;
			color = Color.red;

		} else if (intValue > getMaximum()) {
			if (!paintOutOfBoundsMarkers) {
				return;
			}
			value = getMaximum()-1;
			intValue = (int)value;
			color = Color.red;
		}

		Integer key = intValue;

		// A later marker at the same key replaces the colour.
		markerColors.put(key, color);

		if (addMarkerLabelToTable) {
			addMarkerLabelToTable(key,value,label);
		}
	}

	public void clearMarkers() {
		// Labels are removed from the label table before markerLabels is cleared, because removal
		// depends on it.
		if (markerLabels.size() > 0) {
			removeMarkerLabelsFromTable();
		}
		markerColors.clear();
		markerLabels.clear();
	}

	private void addMarkerLabelToTable(Integer key, double value, String label) {
		Dictionary<?,?> dic = getLabelTable();
		if (dic != null) {
			// Only a missing label is added and marked FALSE; an existing label is marked TRUE
			// once and left untouched. Nothing happens without a label table.
			if (dic.get(key) == null) {
				markerLabels.put(key,Boolean.FALSE);
				if(label == null)
					label = numberFormat.format(value);
				((Dictionary<Integer,JLabel>)dic).put(key, new JLabel(label));
			}
			else if (!markerLabels.containsKey(key)) {
				markerLabels.put(key, Boolean.TRUE);
			}
			// The table is set again so the slider picks up the changed dictionary.
			setLabelTable(dic);
		}
	}

	@SuppressWarnings("unchecked")
	private void removeMarkerLabelsFromTable() {
		Dictionary<Integer,JLabel> dic = (Dictionary<Integer, JLabel>) getLabelTable();

		if (dic != null) {
			Integer[] tmpArray = new Integer[markerLabels.size()];
			Integer[] keys = markerLabels.keySet().toArray(tmpArray);

			for (int i = 0; i < keys.length; i++) {
				Integer key = keys[i];
				Boolean mustRemove = markerLabels.get(key);
				if (mustRemove != null) {
					// Only labels that markers added (FALSE) are removed; labels that were already
					// there stay.
					if (!mustRemove) {
						dic.remove(key);
					}
				}
			}
			setLabelTable(dic);
		}
	}

}

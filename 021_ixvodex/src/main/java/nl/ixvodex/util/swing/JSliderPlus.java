/*
 * Extends the standard slider with a Windows-look UI that draws colored markers at chosen integer
 * values and shows labels for them. Two maps keyed by slider value hold the marker colors and
 * whether each marker's label already existed (TRUE) or was added for the marker (FALSE).
 * setMarker fills these maps and may insert a formatted label into the slider's label table, and
 * clearMarkers removes only the labels it added. The UI reads the same maps while painting ticks
 * and vertical labels, so marker bars appear only after setPaintMarkers(true) turns on one-unit
 * minor ticks.
 */
package nl.ixvodex.util.swing;

import com.sun.java.swing.plaf.windows.WindowsSliderUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class JSliderPlus extends JSlider {
    /**
     * Locale.US keeps the dot as decimal separator; with one fixed decimal, 12.34 formats as
     * "12.3" and 7 as "7.0".
     */
    private static final DecimalFormat numberFormat = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
    private boolean paintTicks = false;
    private boolean paintMarkers = false;
    private HashMap<Integer, Color> markerColors = new HashMap<Integer, Color>(0);
    /**
     * TRUE marks a label that was in the table before the marker; FALSE marks one this class
     * inserted and must remove on clear.
     */
    private HashMap<Integer, Boolean> markerLabels = new HashMap<Integer, Boolean>(0);

    public JSliderPlus() {
        setUI(animationSliderUI);
    }

    private WindowsSliderUI animationSliderUI = new WindowsSliderUI(this) {
        public void paintLabels(Graphics g) {
            Rectangle labelBounds = labelRect;
            Dictionary dictionary = slider.getLabelTable();
            if (dictionary != null) {
                Enumeration keys = dictionary.keys();
                int offset, value;
                int minValue = slider.getMinimum();
                int maxValue = slider.getMaximum();
                while (keys.hasMoreElements()) {
                    Integer key = (Integer) keys.nextElement();
                    value = (key).intValue();
                    if ((value >= minValue) && (value <= maxValue)) {
                        Component label = (Component) dictionary.get(key);
                        // Horizontal sliders paint labels unchanged; marker handling applies only
                        // to the vertical layout.
                        if (slider.getOrientation() == SwingConstants.HORIZONTAL) {
                            g.translate(0, labelBounds.y);
                            paintHorizontalLabel(g, value, label);
                            g.translate(0, -labelBounds.y);
                        } else {
                            offset = 0;
                            Boolean ordinaryLabel = markerLabels.get(key);
                            // A pre-existing label is painted twice, at its normal place and again
                            // 50 px to the left in marker color; an inserted label appears only at
                            // the shifted place.
                            if (ordinaryLabel != null) {
                                if (ordinaryLabel) {
                                    g.translate(labelBounds.x + offset, 0);
                                    paintVerticalLabel(g, value, label);
                                    g.translate(-labelBounds.x - offset, 0);
                                }
                                offset = -50;
                                // The label component lives in the shared table, so its foreground
                                // is restored after painting.
                                Color oldColor = label.getForeground();
                                Color markerColor = getMarkerColor(key);
                                if (markerColor != null)
                                    label.setForeground(markerColor);
                                g.translate(labelBounds.x + offset, 0);
                                paintVerticalLabel(g, value, label);
                                g.translate(-labelBounds.x - offset, 0);
                                if (markerColor != null)
                                    label.setForeground(oldColor);
                            } else {
                                g.translate(labelBounds.x + offset, 0);
                                paintVerticalLabel(g, value, label);
                                g.translate(-labelBounds.x - offset, 0);
                            }
                        }
                    }
                }
            }
        }

        protected void scrollDueToClickInTrack(int dir) {
            // clicking in the track does not scroll the slider
        }

        protected void paintMinorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
            // Minor tick lines depend on paintTicks, but marker bars below still draw when it is
            // false.
            if (paintTicks)
                g.drawLine(0, y, tickBounds.width / 2 - 1, y);
            if (!paintMarkers)
                return;
            Color oldColor = g.getColor();
            // Maps the tick's pixel y back to a slider value so its marker color can be looked up;
            // with spacing 1 every value gets a tick.
            int index = super.valueForYPosition(y);
            Color markerColor = getMarkerColor(index);
            if (markerColor != null){
                g.setColor(markerColor);
                // The bar is 3 px tall and starts 25 px left of the tick area's right edge.
                g.fillRect(tickBounds.width - 25, y, tickBounds.width + 6, 3);
            }
            g.setColor(oldColor);
        }

    };

    private Color getMarkerColor(int value) {
        Integer index = Integer.valueOf(value);
        return (Color) markerColors.get(index);
    }

    @Override
    public void setPaintTicks(boolean paint) {
        // Only the flag is stored; base tick painting is switched on by setPaintMarkers instead.
        paintTicks = paint;
    }

    public void setPaintMarkers(boolean paint) {
        paintMarkers = paint;
        // Enabling markers turns on tick painting with spacing 1 so the minor-tick hook runs for
        // each value.
        super.setPaintTicks(paint);
        if (paint)
            super.setMinorTickSpacing(1);
        else
            super.setMinorTickSpacing(0);
    }

    public void setMarker(double dblValue, Color color, boolean displayLabel) {
        // The cast truncates toward zero, so 4.9 is keyed as 4 while its label reads "4.9"; values
        // outside the range are ignored.
        int value = (int) dblValue;
        if ((value < getMinimum()) || (value > getMaximum()))
            return;
        Integer key = Integer.valueOf(value);
        markerColors.put(key, color);
        // A label is added only when the slider already has a label table.
        if (displayLabel)
            addMarkerLabelToTable(key, (double) dblValue);
    }

    public void clearMarkers() {
        if (markerLabels.size() > 0)
            removeMarkerLabelsFromTable();
        markerColors.clear();
        markerLabels.clear();
    }

    private void addMarkerLabelToTable(Integer key, double value) {
        Dictionary dictionary = getLabelTable();
        if (dictionary != null) {
            // An existing key already recorded keeps its flag, so a label this class inserted
            // earlier stays FALSE and is still removed later.
            if (dictionary.get(key) == null) {
                markerLabels.put(key, Boolean.FALSE);
                dictionary.put(key, new JLabel(numberFormat.format(value)));
            } else if (!markerLabels.containsKey(key)) {
                markerLabels.put(key, Boolean.TRUE);
            }
            // The table is set again so the slider picks up the changed labels.
            setLabelTable(dictionary);
        }
    }

    @SuppressWarnings({"unchecked"})
    private void removeMarkerLabelsFromTable() {
        Dictionary dictionary = getLabelTable();
        if (dictionary != null) {
            // Keys are copied to an array before the table is changed.
            Integer keys[] = new Integer[markerLabels.size()];
            keys = markerLabels.keySet().toArray(keys);
            for (int i = 0; i < keys.length; i++) {
                Integer key = keys[i];
                Boolean ordinaryLabel = markerLabels.get(key);
                // Only inserted labels are removed; labels that existed before the markers stay.
                if (ordinaryLabel != null && !ordinaryLabel)
                    dictionary.remove(key);
            }
            setLabelTable(dictionary);
        }
    }

}

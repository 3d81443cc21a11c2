/*
 * Renders table cells as centred, opaque labels and puts a description from a value attribute map
 * in place of numeric values. A value that is an Integer or a Float is looked up in the map, and
 * the attribute description is shown when one exists. Any other non-null value shows as its string
 * form, and null shows as empty text. Selected cells get a one-pixel border, and the background is
 * always the same label colour.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;

public class ThresholdOverviewAttributeTableCellRenderer implements TableCellRenderer {

    /**
     * One label is reconfigured and returned for every cell, so each call resets its border,
     * background and text.
     */
    private JLabel label = new JLabel();
    private Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER
        .getColor(), 1);

    ValueAttributeMap valueAttributeMap = null;
    private HashMap crossings = null;

    public ThresholdOverviewAttributeTableCellRenderer(ValueAttributeMap valueAttributeMap) {

      super();

      if (valueAttributeMap == null) {
        throw new IllegalArgumentException("Argument 'valueAttributeMap' is null.");
      }

      this.label.setOpaque(true);
      this.label.setHorizontalAlignment(SwingConstants.CENTER);

      this.valueAttributeMap = valueAttributeMap;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {

      // The border is reset on every call, so a cell drawn after a selected one does not keep its
      // border.
      if (isSelected) {
        label.setBorder(selectionBorder);
      }
      else {
        label.setBorder(null);
      }

      String text = "";

      // Only Integer and Float values are looked up; a description, when present, replaces the
      // value's string form.
      if (value != null) {
        text = String.valueOf(value);

        float floatRepresentation = getFloatRepresentation(value);
        if (!Float.isNaN(floatRepresentation)) {
          Color color = null;


          ValueAttributeMap.Attributes attributes = valueAttributeMap.getAttributes(floatRepresentation);
          if (attributes != null && attributes.getDescription() != null) {
            text = attributes.getDescription();
          }
        }
      }


      label.setBackground(PredefinedColor.LABEL_BACKGROUND.getColor());
      label.setText(text);

      return label;
    }

    /**
     * Any other type, Double and Long included, gives NaN, and no map lookup happens.
     */
    private float getFloatRepresentation(Object value) {
      float result;
      if (value instanceof Integer) {
        result = ((Integer)value).floatValue();
      }
      else if (value instanceof Float) {
        result = (Float)value;
      }
      else {
        result = Float.NaN;
      }

      return result;
    }
}

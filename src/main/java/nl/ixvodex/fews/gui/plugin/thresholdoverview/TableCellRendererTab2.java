/*
 * Renders colour-only cells through one shared opaque label: a Color value becomes the background,
 * and any other value, including null, gets the colour given to the constructor. The text is
 * always cleared, and the border is blue when the cell is selected and gray otherwise.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer that renders cells with colors only.
 *
 */
public class TableCellRendererTab2 implements TableCellRenderer {
  private JLabel label;
  private Border selectionBorder;
  private Border normalBorder;
  private Color colorNoCrossing;

  public TableCellRendererTab2(Color colorNoCrossing) {
    // A colour is required because every non-Color value falls back to it.
    if (colorNoCrossing == null)
      throw new IllegalArgumentException("Argument 'colorNoCrossing' is null !");

    this.colorNoCrossing = colorNoCrossing;

    this.label = new JLabel();
    this.selectionBorder = new LineBorder(Color.blue, 1);
    this.normalBorder = LineBorder.createGrayLineBorder();

    label.setOpaque(true);
    label.setHorizontalAlignment(SwingConstants.CENTER);
  }

  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column
  ) {
    if (isSelected) {
      label.setBorder(selectionBorder);
    }
    else {
      label.setBorder(normalBorder);
    }

    // A non-Color value such as a String also falls back to colorNoCrossing.
    if (value != null && value instanceof Color) {
      Color color = (Color) value;
      label.setBackground(color);
    }
    else {
      label.setBackground(colorNoCrossing);
    }

    // Cleared on every call because the label is shared between cells.
    label.setText("");


    return label;
  }
}

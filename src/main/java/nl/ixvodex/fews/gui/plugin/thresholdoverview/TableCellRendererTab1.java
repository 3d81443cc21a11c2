/*
 * Renders threshold overview cells through one shared, opaque, centred label that is reconfigured
 * on every call. Selected cells get a blue border and all others a gray one. A non-null value must
 * be ThresholdOverviewTabRowData, and the cell shows the colour and optional text at index column
 * minus one; null shows white and no text.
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
 * Renderer that renders cells with colors and text.
 *
 */
public class TableCellRendererTab1 implements TableCellRenderer {
  /**
   * Shared by all cells, so each property must be set on every call.
   */
  private JLabel label;
  private Border selectionBorder;
  private Border normalBorder;

  public TableCellRendererTab1() {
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

    if (value != null) {
      // Any other value type throws ClassCastException.
      ThresholdOverviewTabRowData crossing = (ThresholdOverviewTabRowData) value;
      Color[] colors = crossing.getColors();
      String[] text = crossing.getText();

      // With three colours, columns 1 to 3 use indexes 0 to 2, while column 0 and column 4 keep
      // the background and text left from the previously rendered cell.
      if ((column - 1) < colors.length && (column - 1) > -1) {
        label.setBackground(colors[column - 1]);
        if (crossing.isDisplayText())
          label.setText(text[column - 1]);
        else
          label.setText("");
      }
    }
    else {
      label.setBackground(Color.white);
      label.setText("");
    }
    return label;
  }
}

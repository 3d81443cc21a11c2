/*
 * Wraps the component from a delegate renderer in a reusable pair of panels and draws a bar
 * beneath it when the cell's column is selected. The same panels serve every cell:
 * getTableCellRendererComponent records the column's selection state just before the panel is
 * painted, and the border reads that flag while painting.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class RowHeaderRenderer implements TableCellRenderer {

	private final TableCellRenderer defaultTableCellRenderer;
	private final JPanel panel = new JPanel();
	private final JPanel defaultRowHeaderPanel = new JPanel();
	/**
	 * Reflects only the cell most recently requested; each render call overwrites it.
	 */
	private boolean currentColumnSelected = false;

	RowHeaderRenderer(TableCellRenderer defaultTableCellRenderer) {
		if (defaultTableCellRenderer == null) {
			throw new IllegalArgumentException("defaultTableCellRenderer == null");
		}
		this.defaultTableCellRenderer = defaultTableCellRenderer;
		panel.setLayout(new BorderLayout());
		defaultRowHeaderPanel.setLayout(new BorderLayout());
		panel.add(defaultRowHeaderPanel, BorderLayout.NORTH);
		defaultRowHeaderPanel.setBorder(selectionMarkBorder);
	}

	/**
	 * Field initializers run before the constructor body, so this border is already set when the
	 * constructor installs it. The bar fills the last 3 pixels of the height and ends 2 pixels
	 * short of the right edge; for example, a height of 20 paints rows 17 to 19.
	 */
	private final Border selectionMarkBorder = new AbstractBorder() {
		private final Insets insets= new Insets(0, 0, 2, 0);

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			if (!currentColumnSelected) return;
			g.setColor(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor());
			g.fillRect(x, y + height - 3, width - 2, 3);
		}

		@Override
		public Insets getBorderInsets(Component c, Insets insets) {
			return this.insets;
		}
	};

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Drops the previous cell's component so the shared panel holds exactly one child.
		defaultRowHeaderPanel.removeAll();
		defaultRowHeaderPanel.add(defaultTableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column), BorderLayout.CENTER);
		currentColumnSelected = table.isColumnSelected(column);
		return panel;
	}
}

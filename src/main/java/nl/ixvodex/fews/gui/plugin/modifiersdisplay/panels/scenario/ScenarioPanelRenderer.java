/*
 * Renders the scenario table: the Delete column shows a centred delete icon on every row, while
 * other columns show left-aligned text with no icon. Both icon and alignment are set on each call
 * because DefaultTableCellRenderer reuses one label for every cell.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.scenario;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.util.IconUtils;

public class ScenarioPanelRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (column == 1) {
			ImageIcon imageIcon = (ImageIcon) IconUtils.getIcon(ModifiersPanel.class, "icons", "del.png");
			setIcon(imageIcon);
			setHorizontalAlignment(CENTER);
		} else {
			setIcon(null);
			setHorizontalAlignment(LEFT);
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}

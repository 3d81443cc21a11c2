/*
 * Shows a ClassBreaks object as a read-only two-column legend table, with a colour swatch and
 * either a label or a ">= value" text for each break. setClassBreaks stores the object, builds a
 * new table model that reads it each time a cell is fetched, and adds the table to the panel.
 */
package nl.ixvodex.libx.openmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseListener;
import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ClassBreakLegendBean extends JPanel {

	private final JTable table = new JTable();
	private final BorderLayout borderLayout = new BorderLayout();

	private ClassBreaks classBreaks = null;
	private boolean inverted = true;

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public void setClassBreaks(ClassBreaks classBreaks) {
		setClassBreaks(classBreaks, false);
	}

	public void setClassBreaks(ClassBreaks classBreaks, boolean transparent) {
		// Passing the same instance returns at once, so a new transparent flag is ignored in that
		// case.
		if (this.classBreaks == classBreaks) { return; }
		this.classBreaks = classBreaks;
		initTable(transparent);
		setLayout(borderLayout);
		setCursor(null);
		add(table, BorderLayout.CENTER);
	}

	private void initTable(boolean transparent) {
		// Opacity is only ever switched off here, never back on.
		if (transparent) { table.setOpaque(false); }
		final NumberFormat numberFormat = NumberFormat.getInstance();
		table.setModel(new AbstractTableModel() {
			// A null ClassBreaks gives zero rows, so getValueAt is never asked for a row.
			public int getRowCount() { return classBreaks == null ? 0 : classBreaks.size(); }

			public int getColumnCount() { return 2; }

			public Object getValueAt(int rowIndex, int colIndex) {
				// When inverted, row order follows break order; otherwise it is reversed, e.g.
				// with 5 breaks row 0 shows break 4.
				int index = inverted ? rowIndex : classBreaks.size() - 1 - rowIndex;
				switch(colIndex) {
					case 0: return new Color(classBreaks.getRgbColor(index));
					case 1:
						String label = classBreaks.getLabel(index);
						// An explicit label wins over the generated lower-bound text.
						if (label != null) { return label; }
						// The lower bound is formatted in the default locale, e.g. 1000 becomes
						// ">= 1,000", plus " m" if the unit is "m" and visible.
						String lowerString = ">= " + numberFormat.format(classBreaks.getLowerValue(index));
						if (classBreaks.isUnitVisible() && classBreaks.getUnit() != null) {
							lowerString = lowerString + ' ' + classBreaks.getUnit();
						}
						return lowerString;
					default: return null;
				}
			}

			public boolean isCellEditable(int rowIndex, int colIndex) { return false; }
		});
		// Column 0 holds the swatch, capped at 50 pixels wide.
		TableColumn colorColumn = table.getColumnModel().getColumn(0);
		colorColumn.setCellRenderer(new ColorCellRenderer());
		colorColumn.setMaxWidth(50);
		table.setRowHeight(15);
	}

	public void registerMouseListenerWithInternalTable(MouseListener mouseListener) {
		table.addMouseListener(mouseListener);
	}

	private final EventListenerList listeners = new EventListenerList();

	public void addChangeListener(ChangeListener changeListener) {
		listeners.add(ChangeListener.class, changeListener);
	}

	public void removeChangeListener(ChangeListener changeListener) {
		listeners.remove(ChangeListener.class, changeListener);
	}

	public ClassBreaks getClassBreaks() { return classBreaks; }

	public boolean isInverted() { return inverted; }
}

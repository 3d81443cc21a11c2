/*
 * A Swing panel that shows ClassBreaks as a read-only two-column table, a color swatch and a label
 * per break. setClassBreaks installs the model and adds the table; getMaxHeight uses the same
 * 15-pixel row height the table is given.
 */
package nl.ixvodex.libx.openmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseListener;
import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ClassBreakLegendBean extends JPanel {
	private JTable table = new JTable();
	private BorderLayout borderLayout = new BorderLayout();
	private ClassBreaks classBreaks = null;

	/**
	 * Each call builds a new table model and adds the table to the panel again.
	 */
	public void setClassBreaks(ClassBreaks classBreaks) {
		this.classBreaks = classBreaks;
		initTable();

		this.setLayout(borderLayout);
		this.setCursor(null);
		this.add(table, BorderLayout.CENTER);
	}

	private void initTable() {
		final NumberFormat numberFormat = NumberFormat.getInstance();

		table.setModel(new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return classBreaks == null ? 0 : classBreaks.size();
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				switch (columnIndex) {
					case 0:
						// The class break's RGB int becomes a Color for the cell renderer of the
						// first column.
						return new Color(classBreaks.getRgbColor(rowIndex));
					case 1:
						String label = classBreaks.getLabel(rowIndex);
						if (label != null) {
							return label;
						}
						// Without a label the text is built from the lower bound, e.g. 2.5 with
						// unit "m" shown gives ">= 2.5 m"; the number follows the default locale.
						String string = ">= " + numberFormat.format(classBreaks.getLowerValue(rowIndex));
						if (classBreaks.isUnitVisible() && classBreaks.getDisplayUnit() != null) {
							string += ' ' + classBreaks.getDisplayUnit();
						}
						return string;
					default:
						return null;
				}
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		});

		TableColumn column = table.getColumnModel().getColumn(0);
		column.setCellRenderer(new ColorCellRenderer());
		column.setMaxWidth(50);
		table.setRowHeight(15);
	}

	/**
	 * 15 pixels per break, e.g. 4 breaks give 60; 1 when no breaks are set.
	 */
	public int getMaxHeight() {
		return classBreaks == null ? 1 : 15 * classBreaks.size();
	}

	/**
	 * Only binds the key to actionMapKey in the table's input map; the action must be in the
	 * table's action map.
	 */
	public void registerKeyBoardActionWithInternalTable(KeyStroke keyStroke, int condition, Object actionMapKey) {
		table.getInputMap(condition).put(keyStroke, actionMapKey);
	}

	public void registerMouseListenerWithInternalTable(MouseListener mouseListener) {
		table.addMouseListener(mouseListener);
	}

	private EventListenerList listeners = new EventListenerList();

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	public ClassBreaks getClassBreaks() {
		return classBreaks;
	}
}

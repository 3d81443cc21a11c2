/*
 * Swing panel that shows a class-break legend as a read-only, two-column table: a color swatch
 * rendered by ColorCellRenderer and a text label. setClassBreaks installs a table model that reads
 * the current ClassBreaks and the inverted flag each time a cell is asked for, so it holds no copy
 * of the breaks. The text column shows a break's own label when it has one, otherwise ">= lower
 * value" with an optional unit.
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

import nl.ixvodex.util.swing.SwingUtils;

public class ClassBreakLegendBean extends JPanel {

    private final JTable table = new JTable();
    private final BorderLayout borderLayout = new BorderLayout();
    private ClassBreaks classBreaks = null;
    private boolean inverted = true;

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setClassBreaks(final ClassBreaks classBreaks) {
        setClassBreaks(classBreaks, false);
    }

    /**
     * Passing the instance already shown returns at once, so the model is not rebuilt and the
     * table is not added again.
     */
    public void setClassBreaks(final ClassBreaks classBreaks, final boolean transparent) {
        if (this.classBreaks == classBreaks) return;
        this.classBreaks = classBreaks;
        initTable(transparent);
        this.setLayout(borderLayout);
        this.setCursor(null);
        this.add(table, BorderLayout.CENTER);
    }

    private void initTable(boolean transparent) {
        if (transparent) {
            // Opacity is only ever set to false here, so a later call with transparent false does
            // not make the table opaque again.
            table.setOpaque(false);
        }
        final NumberFormat numberFormat = NumberFormat.getInstance();
        table.setModel(new AbstractTableModel() {
            @Override public int getRowCount() {
                if (classBreaks == null) return 0;
                return classBreaks.size();
            }
            @Override public int getColumnCount() { return 2; }
            @Override public Object getValueAt(int rowIndex, int columnIndex) {
                final int index;
                // With inverted true row i shows break i; otherwise rows run in reverse, e.g. with
                // 5 breaks row 0 shows break 4.
                if (inverted) index = rowIndex;
                else index = classBreaks.size() - 1 - rowIndex;
                switch (columnIndex) {
                    case 0:
                        int rgb = classBreaks.getRgbColor(index);
                        return new Color(rgb);
                    case 1:
                        String label = classBreaks.getLabel(index);
                        if (label != null) return label;
                        String description = ">= "+numberFormat.format(classBreaks.getLowerValue(index));
                        // The unit is appended only when it is flagged visible and not null, e.g.
                        // ">= 1,000 m".
                        if (classBreaks.isUnitVisible() && classBreaks.getUnit()!=null) description += " "+classBreaks.getUnit();
                        return description;
                }
                return null;
            }
            @Override public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
        });

        TableColumn column = table.getColumnModel().getColumn(0);
        column.setCellRenderer(new ColorCellRenderer());
        // Widths and heights go through SwingUtils.scale.
        column.setMaxWidth(SwingUtils.scale(50));
        table.setRowHeight(SwingUtils.scale(15));
    }

    /**
     * Exposes the inner table for mouse handling, because clicks land on the table rather than on
     * this panel.
     */
    public void registerMouseListenerWithInternalTable(MouseListener listener) {
        table.addMouseListener(listener);
    }

    // - change listeners -

    private final EventListenerList listeners = new EventListenerList();

    public void addChangeListener(ChangeListener l) { listeners.add(ChangeListener.class, l); }
    public void removeChangeListener(ChangeListener l) { listeners.remove(ChangeListener.class, l); }

    public ClassBreaks getClassBreaks() {
        return classBreaks;
    }

    public boolean isInverted() {
        return inverted;
    }

}

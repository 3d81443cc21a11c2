/*
 * Renders the table header cell of a checkbox column as a "Select all" checkbox and acts on clicks
 * in that header. While rendering it registers itself once as a mouse listener on the header and
 * sets its icon from the model's counts of selected and total rows. A press followed by a single
 * click inside its own column toggles the checkbox, which fires the item listener given to the
 * constructor.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.forecastselectionframe;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.swing.CheckBoxIconModel;

public class CheckBoxHeader extends JCheckBox implements TableCellRenderer, MouseListener {

    private final CheckBoxIconModel checkBoxIconModel = new CheckBoxIconModel(PredefinedColor.GENERAL_BACKGROUND.getColor());
    /**
     * Holds this same instance; it is what gets returned as the renderer and registered on the
     * header.
     */
    private final CheckBoxHeader rendererComponent;
    /**
     * View column index of the last render; clicks are matched against it.
     */
    private int column = 0;
    /**
     * Records a press so a click is only handled when a press came first, and the flag is reset
     * after each handled click.
     */
    private boolean mousePressed = false;

    CheckBoxHeader(ItemListener itemListener) {
        rendererComponent = this;
        rendererComponent.setText("Select all");
        rendererComponent.addItemListener(itemListener);
    }

    /**
     * The contains check keeps the listener from being added again on every repaint of the header.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        this.column = column;
        JTableHeader header = table.getTableHeader();
        if (header != null && !Arrays.asList(header.getMouseListeners()).contains(rendererComponent)) {
            header.addMouseListener(rendererComponent);
        }
        rendererComponent.setIcon(getHeaderCheckBoxIcon(table));
        return rendererComponent;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Maps the click's x position to a view column, and also converts it to a model index to check
     * that it is not -1.
     */
    private void handleClickEvent(MouseEvent event) {
        if (mousePressed) {
            mousePressed = false;

            JTableHeader header = (JTableHeader) event.getSource();
            JTable tableView = header.getTable();

            int columnIndexAtX = tableView.getColumnModel().getColumnIndexAtX(event.getX());
            int column = tableView.convertColumnIndexToModel(columnIndexAtX);

            // doClick toggles the checkbox and fires its item listeners, so the rows are updated
            // through the dialog rather than here.
            if (columnIndexAtX == this.column && event.getClickCount() == 1 && column != -1) {
                doClick();
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Repaints so the header shows the checkbox's new state.
        handleClickEvent(e);
        ((JTableHeader) e.getSource()).repaint();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        mousePressed = true;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * All rows selected gives a ticked, enabled icon; none gives an empty, enabled one; a partial
     * selection, such as 2 of 5 rows, gives a ticked but disabled one. With 0 rows and 0 selected
     * the first case applies, so the icon is ticked.
     */
    private Icon getHeaderCheckBoxIcon(JTable table) {
        final ForecastSelectionTableModel model = (ForecastSelectionTableModel) table.getModel();
        final int rowCount = model.getRowCount();
        final int selectedRowCount = model.getSelectedRowCount();
        if (rowCount == selectedRowCount) {
            checkBoxIconModel.setSelected(true);
            checkBoxIconModel.setEnabled(true);
        } else if (selectedRowCount == 0) {
            checkBoxIconModel.setSelected(false);
            checkBoxIconModel.setEnabled(true);
        } else {
            checkBoxIconModel.setSelected(true);
            checkBoxIconModel.setEnabled(false);
        }
        return checkBoxIconModel.getIcon();
    }
}

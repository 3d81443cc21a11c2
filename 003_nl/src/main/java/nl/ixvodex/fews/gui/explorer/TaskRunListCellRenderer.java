/*
 * Renders explorer task runs with the label from the wrapped renderer and shows a row in bold when
 * its time zero equals the system time given to setSystemTime.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import nl.ixvodex.util.IconListCellRenderer;

/**
 * Cell renderer for ExplorerTaskRun.
 * Task runs with a time zero equal to the system time in bold face.
 */
public final class TaskRunListCellRenderer extends IconListCellRenderer {

    private Font boldFont = null;
    /**
     * Long.MIN_VALUE until setSystemTime is called, so a row is bold only when its time zero
     * equals that value.
     */
    private long systemTime = Long.MIN_VALUE;

    TaskRunListCellRenderer(final ListCellRenderer listCellRenderer) {
        super(listCellRenderer);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ExplorerTaskRun item = (ExplorerTaskRun) value;

        // Derived once from the font of the first list rendered and reused on every later call.
        if (boldFont == null) {
            boldFont = list.getFont().deriveFont(Font.BOLD);
        }

        if (item.getTaskRunDescriptor().getTime0() == systemTime) {
            label.setFont(boldFont);
        } else {
            // The font is set in both branches, so the label's font never depends on an earlier
            // call.
            label.setFont(list.getFont());
        }
        return label;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}

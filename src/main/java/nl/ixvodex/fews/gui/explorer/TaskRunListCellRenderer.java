/*
 * Renders task runs with the inherited list cell renderer, then chooses the font for each cell. A
 * run whose time zero equals systemTime gets the bold font, and every other run gets the list's
 * own font. systemTime starts at Long.MIN_VALUE, so until it is set only a run with that exact
 * time zero would be bold.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import nl.ixvodex.util.IconListCellRenderer;

/**
 * Cell renderer for task runs; runs whose time zero equals the system time are shown in bold.
 */
public class TaskRunListCellRenderer extends IconListCellRenderer {

    /**
     * Derived once from the first list rendered and then cached; it is reused even if a later list
     * has a different font.
     */
    private Font boldFont = null;

    private long systemTime = Long.MIN_VALUE;

    public TaskRunListCellRenderer(ListCellRenderer defaultRenderer) {
        super(defaultRenderer);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        JLabel res = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ExplorerTaskRun taskRun = (ExplorerTaskRun) value;
        if (boldFont == null) {
            // The int argument of deriveFont sets the style, and 1 is Font.BOLD.
            boldFont = list.getFont().deriveFont(1);
        }
        if (taskRun.getTaskRunDescriptor().getTime0() == systemTime) res.setFont(boldFont);
        else res.setFont(list.getFont());
        return res;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }
}

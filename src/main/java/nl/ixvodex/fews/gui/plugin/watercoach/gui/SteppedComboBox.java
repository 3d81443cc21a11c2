package nl.ixvodex.fews.gui.plugin.watercoach.gui;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box whose drop-down list can be wider than the box itself, so long entries (inbox
 * messages, dictionary words) are shown in full while the box keeps its width.
 */
public class SteppedComboBox extends JComboBox<Object> {
    private int popupWidth = 0;

    public SteppedComboBox(Object[] items) {
        super(items);
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                widenPopup();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /**
     * The width of the drop-down list; it is never narrower than the box.
     */
    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    private void widenPopup() {
        Object popup = getUI().getAccessibleChild(this, 0);
        if (!(popup instanceof ComboPopup)) return;
        JComponent scrollPane = (JComponent) ((JComponent) popup).getComponent(0);
        Dimension size = scrollPane.getPreferredSize();
        size.width = Math.max(popupWidth, getWidth());
        scrollPane.setPreferredSize(size);
        scrollPane.setMaximumSize(size);
    }
}

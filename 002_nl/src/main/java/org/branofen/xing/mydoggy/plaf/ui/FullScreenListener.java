/*
 * Switches the floating container's window into or out of full-screen mode whenever the watched
 * boolean property changes, but only while the tool window is floating or floating-free; for any
 * other type the event is ignored.
 */
package org.branofen.xing.mydoggy.plaf.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

import org.branofen.xing.mydoggy.ToolWindowType;
import org.branofen.xing.mydoggy.plaf.ui.util.SwingUtil;

class FullScreenListener implements PropertyChangeListener {
    final FloatingContainer floatingContainer;

    FullScreenListener(FloatingContainer floatingContainer) {
        this.floatingContainer = floatingContainer;
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (floatingContainer.toolWindow.getType() == ToolWindowType.FLOATING ||
                floatingContainer.toolWindow.getType() == ToolWindowType.FLOATING_FREE) {

            // The new value must be a non-null Boolean, since unboxing null throws; the window
            // must also be a JFrame for the casts below.
            if ((Boolean)event.getNewValue()) {
                SwingUtil.setFullScreen((JFrame)floatingContainer.window.getWindow(), true);
            } else {
                SwingUtil.restoreFullScreenWindow((JFrame)floatingContainer.window.getWindow());
            }

            SwingUtil.repaint(floatingContainer.window.getWindow());
        }
    }
}

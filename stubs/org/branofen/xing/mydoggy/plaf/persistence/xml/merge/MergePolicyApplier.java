// Stand-in for MyDoggy docking: applies the stored place and visibility of one tool window under a merge policy.
package org.branofen.xing.mydoggy.plaf.persistence.xml.merge;

import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowAnchor;

public interface MergePolicyApplier {
    void applyToolWindow(ToolWindow toolWindow, ToolWindowAnchor anchor, int anchorIndex, boolean visible, boolean active);

    /** Place and visibility exactly as stored. */
    MergePolicyApplier RESET = (toolWindow, anchor, anchorIndex, visible, active) -> {
        toolWindow.setAnchor(anchor, anchorIndex);
        toolWindow.setVisible(visible);
        if (visible && active) toolWindow.setActive(true);
    };

    /** Place as stored; a window that is visible now stays visible. */
    MergePolicyApplier UNION = (toolWindow, anchor, anchorIndex, visible, active) -> {
        toolWindow.setAnchor(anchor, anchorIndex);
        if (visible) toolWindow.setVisible(true);
        if (visible && active) toolWindow.setActive(true);
    };
}

// Stand-in for com.l2fprod.common.swing.PercentLayout (l2fprod-common, not served by a registry):
// lays the components in a row (or column) at their preferred sizes; a component added with the
// constraint "*" shares the space left, one added with "NN%" takes that part of the whole.
package com.l2fprod.common.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Preferred and minimum size add up the visible children's sizes along the axis plus the gaps, and
 * take the largest size across it. Layout gives each visible child its preferred length, or the
 * stated percent of the inner length, then splits what is left (never below zero) evenly among the
 * "*" children. Every child fills the whole cross length. Constraints are stored per component and
 * read only at layout time.
 */
public class PercentLayout implements LayoutManager2 {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int axis;
    private final int gap;
    private final Map<Component, String> constraints = new HashMap<Component, String>();

    public PercentLayout() {
        this(HORIZONTAL, 0);
    }

    public PercentLayout(int axis, int gap) {
        this.axis = axis;
        this.gap = gap;
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint != null) constraints.put(comp, constraint.toString().trim());
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    private Dimension size(Container parent, boolean preferred) {
        int along = 0;
        int across = 0;
        int visible = 0;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            along += axis == HORIZONTAL ? d.width : d.height;
            across = Math.max(across, axis == HORIZONTAL ? d.height : d.width);
            visible++;
        }
        if (visible > 1) along += (visible - 1) * gap;
        Insets in = parent.getInsets();
        return axis == HORIZONTAL
                ? new Dimension(along + in.left + in.right, across + in.top + in.bottom)
                : new Dimension(across + in.left + in.right, along + in.top + in.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int total = axis == HORIZONTAL ? parent.getWidth() - in.left - in.right : parent.getHeight() - in.top - in.bottom;
        int across = axis == HORIZONTAL ? parent.getHeight() - in.top - in.bottom : parent.getWidth() - in.left - in.right;
        Component[] components = parent.getComponents();
        int[] sizes = new int[components.length];
        int used = 0;
        int stars = 0;
        int visible = 0;
        for (int i = 0; i < components.length; i++) {
            Component c = components[i];
            if (!c.isVisible()) continue;
            visible++;
            String constraint = constraints.get(c);
            if ("*".equals(constraint)) {
                stars++;
                continue;
            }
            if (constraint != null && constraint.endsWith("%")) {
                sizes[i] = (int) (total * Float.parseFloat(constraint.substring(0, constraint.length() - 1)) / 100f);
            } else {
                Dimension d = c.getPreferredSize();
                sizes[i] = axis == HORIZONTAL ? d.width : d.height;
            }
            used += sizes[i];
        }
        if (visible > 1) used += (visible - 1) * gap;
        int rest = Math.max(0, total - used);
        int pos = axis == HORIZONTAL ? in.left : in.top;
        for (int i = 0; i < components.length; i++) {
            Component c = components[i];
            if (!c.isVisible()) continue;
            if ("*".equals(constraints.get(c))) sizes[i] = rest / stars;
            if (axis == HORIZONTAL) c.setBounds(pos, in.top, sizes[i], across);
            else c.setBounds(in.left, pos, across, sizes[i]);
            pos += sizes[i] + gap;
        }
    }
}

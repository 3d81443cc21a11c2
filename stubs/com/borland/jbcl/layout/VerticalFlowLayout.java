// Stand-in for com.borland.jbcl.layout.VerticalFlowLayout (JBuilder's jbcl, not served by a
// registry): lays the components out top to bottom at their preferred heights, stretched to the
// container width when hfill is set (the default), the last one taking the rest when vfill is set.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

public class VerticalFlowLayout implements LayoutManager, Serializable {
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private final int alignment;
    private final int hgap;
    private int vgap;
    private final boolean hfill;
    private boolean vfill;

    public VerticalFlowLayout() {
        this(TOP, 5, 5, true, false);
    }

    public VerticalFlowLayout(int alignment, int hgap, int vgap, boolean hfill, boolean vfill) {
        this.alignment = alignment;
        this.hgap = hgap;
        this.vgap = vgap;
        this.hfill = hfill;
        this.vfill = vfill;
    }

    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    public void setVerticalFill(boolean vfill) {
        this.vfill = vfill;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int width = 0;
            int height = 0;
            int visible = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width = Math.max(width, d.width);
                height += d.height;
                visible++;
            }
            if (visible > 0) height += (visible - 1) * vgap;
            Insets insets = target.getInsets();
            return new Dimension(width + insets.left + insets.right + 2 * hgap, height + insets.top + insets.bottom + 2 * vgap);
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int availableWidth = target.getWidth() - insets.left - insets.right - 2 * hgap;
            int availableHeight = target.getHeight() - insets.top - insets.bottom - 2 * vgap;
            Component[] components = target.getComponents();
            int used = 0;
            Component last = null;
            for (Component c : components) {
                if (!c.isVisible()) continue;
                if (last != null) used += vgap;
                used += c.getPreferredSize().height;
                last = c;
            }
            int y = insets.top + vgap;
            if (!vfill) {
                if (alignment == MIDDLE) y += Math.max(0, (availableHeight - used) / 2);
                else if (alignment == BOTTOM) y += Math.max(0, availableHeight - used);
            }
            for (Component c : components) {
                if (!c.isVisible()) continue;
                Dimension d = c.getPreferredSize();
                int width = hfill ? availableWidth : Math.min(d.width, availableWidth);
                int height = d.height;
                if (vfill && c == last) height = Math.max(height, insets.top + vgap + availableHeight - y);
                c.setBounds(insets.left + hgap, y, width, height);
                y += height + vgap;
            }
        }
    }
}

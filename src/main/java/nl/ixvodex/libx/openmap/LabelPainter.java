package nl.ixvodex.libx.openmap;

import java.awt.Graphics2D;

/**
 * A layer that paints its labels separately, after all layers painted their shapes, so labels
 * stay on top.
 */
public interface LabelPainter {
    void paintLabels(Graphics2D g);

    boolean isLabelsVisible();

    void setLabelsVisible(boolean labelsVisible);
}

package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.border.MatteBorder;

/**
 * Border of solid lines in one colour, each side as thick as its inset (0 draws no line on that
 * side).
 */
public class LinesBorder extends MatteBorder {

    public LinesBorder(Color color, int thickness) {
        super(thickness, thickness, thickness, thickness, color);
    }

    public LinesBorder(Color color, Insets insets) {
        super(insets, color);
    }
}

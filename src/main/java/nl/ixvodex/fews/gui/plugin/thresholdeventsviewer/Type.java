/*
 * Column value kinds for the threshold events table, each with a Swing horizontal alignment: text
 * and time values left, numbers right.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import javax.swing.SwingConstants;

public enum Type {
    TIME_SPAN(SwingConstants.LEFT),
    TIME_STAMP(SwingConstants.LEFT),
    TEXT(SwingConstants.LEFT),
    INT(SwingConstants.RIGHT),
    FLOAT(SwingConstants.RIGHT);

    private final int alignment;

    Type(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return alignment;
    }
}

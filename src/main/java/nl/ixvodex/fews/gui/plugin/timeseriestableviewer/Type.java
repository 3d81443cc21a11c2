/*
 * Lists the kinds of value a table column can hold, each with the SwingConstants alignment the
 * cell renderer applies: INT and FLOAT right, everything else left.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import javax.swing.SwingConstants;

public enum Type
{
    TIME_SPAN(SwingConstants.LEFT),
    TIME_STAMP(SwingConstants.LEFT),
    TEXT(SwingConstants.LEFT),
    PERCENTAGE(SwingConstants.LEFT),
    INT(SwingConstants.RIGHT),
    FLOAT(SwingConstants.RIGHT);

    private final int alignment;

    Type(final int alignment)
    {
        this.alignment = alignment;
    }

    public int getAlignment()
    {
        return alignment;
    }
}

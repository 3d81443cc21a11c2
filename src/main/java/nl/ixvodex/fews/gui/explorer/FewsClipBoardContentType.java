/*
 * Names two kinds of clipboard content: scalar time series and spatial copy modifiers.
 */
package nl.ixvodex.fews.gui.explorer;

public enum FewsClipBoardContentType
{
    SCALAR_TIME_SERIES, SPATIAL_COPY_MODIFIERS
}

package nl.ixvodex.util.swing;

/**
 * Where a row that is scrolled to visible ends up in the view (JTableUtils.scrollRowToVisible):
 * NONE scrolls just far enough, the others put it at the top, bottom or centre.
 */
public enum VerticalAlignment {
    NONE, TOP, BOTTOM, CENTER
}

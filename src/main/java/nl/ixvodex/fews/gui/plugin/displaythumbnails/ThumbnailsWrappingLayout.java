package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import nl.ixvodex.util.swing.WrappingLayout;

/**
 * Wrapping layout of the thumbnail panel: rows wrap at the width of the scroll pane that shows the
 * panel, so the pane scrolls vertically only.
 */
public class ThumbnailsWrappingLayout extends WrappingLayout {

    public ThumbnailsWrappingLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }
}

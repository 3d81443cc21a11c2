package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.omGraphics.OMRect;

/**
 * A named zoom extent of the map: the text shown for it and its rectangle.
 */
public class ExplorerZoomExtentDescriptor {
    private String text = null;
    private OMRect omRect = null;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public OMRect getOmRect() {
        return omRect;
    }

    public void setOmRect(OMRect omRect) {
        this.omRect = omRect;
    }
}

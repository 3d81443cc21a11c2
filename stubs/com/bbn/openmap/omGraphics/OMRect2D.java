// Stands in for the OMRect2D of the OpenMap version the project used (OpenMap is not served by a
// registry): a lat/lon rectangle as an OMRect, made from the corners of a rubber-band zoom box.
package com.bbn.openmap.omGraphics;

public class OMRect2D extends OMRect {

    public OMRect2D(float latNW, float lonNW, float latSE, float lonSE, int lineType) {
        super(latNW, lonNW, latSE, lonSE, lineType);
    }
}

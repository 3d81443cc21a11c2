/*
 * Holds an axis-aligned rectangle as two corners, with set ordering them so dX1/dY1 are the lower
 * and dX2/dY2 the upper bounds. cross clips the rectangle in place to another one, include and add
 * grow it in place to cover another, and move shifts both corners.
 */
package nl.ixvodex.lib.contour;

/**
 *
 * rectangle class with double members defining coordinates of left,right,bottom,top
 */
public class GDRect {
    double dX1 = 0.0D;
    double dY1 = 0.0D;
    double dX2 = 0.0D;
    double dY2 = 0.0D;

    public final void move(double dDiffX, double dDiffY) {
        dX1 += dDiffX;
        dX2 += dDiffX;
        dY1 += dDiffY;
        dY2 += dDiffY;
    }

    /**
     * Clips in place: (0,0,10,10) crossed with (5,5,20,20) becomes (5,5,10,10); the result is
     * always 0.
     */
    public final int cross(GDRect rect) {
        if (dX1 < rect.dX1)
            dX1 = rect.dX1;
        if (dX2 > rect.dX2)
            dX2 = rect.dX2;
        if (dY1 < rect.dY1)
            dY1 = rect.dY1;
        if (dY2 > rect.dY2)
            dY2 = rect.dY2;
        return 0;
    }

    public final void include(GDRect rect) {
        if (dX1 > rect.dX1)
            dX1 = rect.dX1;
        if (dX2 < rect.dX2)
            dX2 = rect.dX2;
        if (dY1 > rect.dY1)
            dY1 = rect.dY1;
        if (dY2 < rect.dY2)
            dY2 = rect.dY2;
    }

    /**
     * The absolute value keeps the height non-negative even when the corners are not ordered.
     */
    public final double getHeight() {
        return Math.abs(dY2 - dY1);
    }

    public final double getWidth() {
        return Math.abs(dX2 - dX1);
    }

    /**
     * Swaps values per axis, so set(10,0,0,5) stores dX1=0, dX2=10, dY1=0, dY2=5.
     */
    public final void set(double dX1i, double dY1i, double dX2i, double dY2i) {
        if (dX1i < dX2i) {
            dX1 = dX1i;
            dX2 = dX2i;
        } else {
            dX2 = dX1i;
            dX1 = dX2i;
        }
        if (dY1i < dY2i) {
            dY1 = dY1i;
            dY2 = dY2i;
        } else {
            dY2 = dY1i;
            dY1 = dY2i;
        }
    }

    public final GDRect copyFrom(GDRect rect) {
        set(rect.dX1, rect.dY1, rect.dX2, rect.dY2);
        return this;
    }

    /**
     * Same union as include, but returns this so calls can be chained.
     */
    public GDRect add(GDRect rect) {
        if (dX1 > rect.dX1)
            dX1 = rect.dX1;
        if (dX2 < rect.dX2)
            dX2 = rect.dX2;
        if (dY1 > rect.dY1)
            dY1 = rect.dY1;
        if (dY2 < rect.dY2)
            dY2 = rect.dY2;
        return this;
    }

    public void dispose() {
    }
}

package nl.ixvodex.util;

import java.awt.BasicStroke;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Arrow masks per class (length from the symbol size of the class, pixels) and direction (whole
 * degrees counter-clockwise from the x axis, as atan2(v, u) gives them), made on first use. A
 * flow arrow is centered on its point with its head downstream; a wind arrow starts at its point.
 */
public class ArrowBitmapMaskFactory {
    private final int[] symbolSizes;
    private final boolean centered;
    private final BitmapMask[][] masks;

    private ArrowBitmapMaskFactory(int[] symbolSizes, boolean centered) {
        this.symbolSizes = symbolSizes;
        this.centered = centered;
        this.masks = new BitmapMask[symbolSizes.length][];
    }

    public static ArrowBitmapMaskFactory createFlowArrowBitmapMaskFactory(int[] symbolSizes) {
        return new ArrowBitmapMaskFactory(symbolSizes, true);
    }

    // (used by grid display): only the head of the flow arrow, centered on its point; the layer paints
    // a (curved) tail itself
    public static ArrowBitmapMaskFactory createFlowArrowHeadBitmapMaskFactory(int[] symbolSizes) {
        ArrowBitmapMaskFactory res = new ArrowBitmapMaskFactory(symbolSizes, true);
        res.headOnly = true;
        return res;
    }

    private boolean headOnly = false;

    public static ArrowBitmapMaskFactory createWindArrowBitmapMaskFactory(int[] symbolSizes) {
        return new ArrowBitmapMaskFactory(symbolSizes, false);
    }

    /**
     * The arrow of the class pointing at angle degrees; null for a class with no symbol size.
     */
    public synchronized BitmapMask getMask(int classIndex, int angle) {
        if (classIndex < 0 || classIndex >= symbolSizes.length) return null;
        angle = ((angle % 360) + 360) % 360;
        BitmapMask[] classMasks = masks[classIndex];
        if (classMasks == null) classMasks = masks[classIndex] = new BitmapMask[360];
        BitmapMask res = classMasks[angle];
        if (res != null) return res;
        final int length = Math.max(3, symbolSizes[classIndex]);
        final double radians = Math.toRadians(angle);
        final int size = 2 * length + 3;
        res = BitmapMask.create(size, g -> {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            double center = size / 2;
            AffineTransform transform = new AffineTransform();
            transform.translate(center, center);
            // screen y points down, so a counter-clockwise angle turns the other way on screen
            transform.rotate(-radians);
            g.transform(transform);
            double head = Math.max(2, length / 3.0);
            double start = centered ? -length / 2.0 : 0;
            double end = headOnly ? head / 2 : start + length;
            g.setStroke(new BasicStroke(1f));
            if (!headOnly) g.draw(new java.awt.geom.Line2D.Double(start, 0, end, 0));
            Path2D.Double headShape = new Path2D.Double();
            headShape.moveTo(end, 0);
            headShape.lineTo(end - head, -head / 2);
            headShape.lineTo(end - head, head / 2);
            headShape.closePath();
            g.fill(headShape);
        });
        classMasks[angle] = res;
        return res;
    }
}

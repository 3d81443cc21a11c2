/*
 * Axis-aligned bounding box of a set of vertices, built from coordinate arrays and combined with
 * another box by union into a new box.
 */
package nl.ixvodex.fews.adapter.floodmap;

public class BoundingBox {

    public double xMin;
    public double xMax;
    public double yMin;
    public double yMax;

    private BoundingBox() {
    }

    /**
     * Needs at least one vertex, because x[0] and y[0] seed the extremes. Only the first
     * min(x.length, y.length) vertices count: x={3,1,5}, y={2,4} gives xMin 1, xMax 3, yMin 2,
     * yMax 4.
     */
    public BoundingBox(double[] x, double[] y) {
        xMin = xMax = x[0];
        yMin = yMax = y[0];

        for (int vertex = 1; vertex < Math.min(x.length, y.length); vertex++) {
            xMin = Math.min(xMin, x[vertex]);
            xMax = Math.max(xMax, x[vertex]);
            yMin = Math.min(yMin, y[vertex]);
            yMax = Math.max(yMax, y[vertex]);
        }
    }


    /**
     * Union of this bounding box and the given one.
     *
     * @param bb the bounding box
     * @return a new bounding box enclosing both
     */
    public BoundingBox union(BoundingBox bb) {
        // Neither this box nor bb is changed. The private constructor leaves the fields at zero,
        // and each one is then set here.
        BoundingBox box = new BoundingBox();
        box.xMin = Math.min(xMin, bb.xMin);
        box.xMax = Math.max(xMax, bb.xMax);
        box.yMin = Math.min(yMin, bb.yMin);
        box.yMax = Math.max(yMax, bb.yMax);
        return box;
    }


    @Override
    public String toString() {
        return "xMin= " + xMin + ", xMax= " + xMax +
                ",yMin= " + yMin + ", yMax= " + yMax;
    }

}

package nl.ixvodex.fews.adapter.floodmap;

import java.awt.geom.Line2D;

/**
 * <p>Description: The polygonDem is used for generating
 * Map Image Data</p>
 *
 */
public class PolygonDem
    extends VectorShape{
	/**
     * create an empty polygon
     */
    public PolygonDem() {
		nPoint = 0;
	}
/**
	 * Create new polygon from 2 polylines, closed by returning to the
	 * first point of the first polyline.
	 */
	public PolygonDem(Polyline cs1, Polyline cs2) {
		boundingBox= cs1.getBoundingBox().union(cs2.getBoundingBox());

		// Adds one extra slot that repeats cs1's first point to close the ring. For example, 3 and
		// 4 points give 8.
		nPoint = cs1.x.length +cs2.x.length + 1;
		x = new double[nPoint];
		y = new double[nPoint];
		for (int i = 0; i < cs1.x.length; i++) {
			x[i] = cs1.x[i];
			y[i] = cs1.y[i];
		}
        //find 2x2 sides for which to check intersects
        Line2D l1 = new Line2D.Double(cs1.x[cs1.x.length-1], cs1.y[cs1.x.length-1],
                                      cs2.x[cs2.x.length-1], cs2.y[cs2.x.length-1]);
        // l1 joins the two end points and l2 joins the two start points. If they do not cross, cs2
        // is appended reversed so that l1 and l2 become the polygon's closing edges. If they
        // cross, cs2 is appended forward.
        Line2D l2 = new Line2D.Double(cs1.x[0], cs1.y[0],
                                      cs2.x[0], cs2.y[0]);

		//append the second line in the order that does not cross itself
		for (int i = 0; i < cs2.x.length; i++) {
            // This test does not depend on i, so all of cs2 is taken in one direction.
            if (l1.intersectsLine(l2)) {
                x[cs1.x.length +i] = cs2.x[i];
                y[cs1.x.length +i] = cs2.y[i];
            }
            else {
                x[cs1.x.length +i] = cs2.x[cs2.x.length-i-1];
                y[cs1.x.length +i] = cs2.y[cs2.x.length-i-1];
            }
		}
		x[nPoint - 1] = cs1.x[0];
		y[nPoint - 1] = cs1.y[0];
		// Recomputed from the final vertices, replacing the union computed above.
		boundingBox= new BoundingBox(x,y);

	}

    /**
     * cut 4 polylines by their neighbouring lines and join the parts into a closed polygon,
     * returns null if any cut fails
     */
    public static PolygonDem generateByLines(Polyline l1, Polyline l2, Polyline l3,
        Polyline l4){
        // Each line is trimmed by its two neighbours, so l1 to l4 must be given in ring order.
        Polyline p1 = l1.cutByLines(l4, l2);
        Polyline p2 = l2.cutByLines(l1, l3);
        Polyline p3 = l3.cutByLines(l2, l4);
        Polyline p4 = l4.cutByLines(l3, l1);

        // Non-short-circuit OR evaluates every check. A null from any cut gives a null polygon.
        if (p1== null |p2 == null | p3 == null | p4==null)
            return null;
        PolygonDem p = new PolygonDem();
        // Shared corners are counted once. p2 and p3 drop their first point, p4 drops its first
        // and last, and one closing point is added. For example, 3+3+3+3-3 = 9.
        p.nPoint = p1.nPoint + p2.nPoint + p3.nPoint + p4.nPoint-3;
        p.x = new double[p.nPoint];
        p.y = new double[p.nPoint];
        for (int i = 0; i < p1.nPoint; i++) {
            p.x[i] = p1.x[i];
            p.y[i] = p1.y[i];
        }
        for (int i = 1; i < p2.nPoint; i++) {
            p.x[p1.nPoint + i - 1] = p2.x[i];
            p.y[p1.nPoint + i - 1] = p2.y[i];
        }
        for (int i = 1; i < p3.nPoint; i++) {
            p.x[p1.nPoint + p2.nPoint + i - 2] = p3.x[i];
            p.y[p1.nPoint + p2.nPoint + i - 2] = p3.y[i];
        }
        // p4's last point is skipped; the final slot repeats p1's first point instead.
        for (int i = 1; i < p4.nPoint - 1; i++) {
            p.x[p1.nPoint + p2.nPoint + p3.nPoint + i - 3] = p4.x[i];
            p.y[p1.nPoint + p2.nPoint + p3.nPoint + i - 3] = p4.y[i];
        }
        p.x[p.nPoint - 1] = p1.x[0];
        p.y[p.nPoint - 1] = p1.y[0];
        p.boundingBox = new BoundingBox(p.x, p.y);
        return p;
    }

}

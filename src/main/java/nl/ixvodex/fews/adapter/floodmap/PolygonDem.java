/*
 * Builds closed polygons as arrays of x and y vertices whose last point repeats the first. The
 * constructor joins two polylines into one ring. generateByLines takes four lines in order around
 * the polygon, trims each with Polyline.cutByLines between the lines on either side of it, and
 * chains the pieces corner to corner. Both end by rebuilding the bounding box from the final
 * vertices.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.awt.geom.Line2D;

public class PolygonDem extends VectorShape{
    public PolygonDem(){super(); nPoint = 0;}
    public PolygonDem(Polyline pl1, Polyline pl2){
        super();
        boundingBox = pl1.getBoundingBox().union(pl2.getBoundingBox());
        nPoint = pl1.x.length + pl2.x.length + 1;
        x = new double[nPoint];
        y = new double[nPoint];
        
        for(int i=0; i<pl1.x.length; i++){
            x[i] = pl1.x[i];
            y[i] = pl1.y[i];
        }
        Line2D line1= new Line2D.Double(pl1.x[pl1.x.length-1], pl1.y[pl1.x.length-1], pl2.x[pl2.x.length-1], pl2.y[pl2.x.length-1]);
        Line2D.Double line2 = new Line2D.Double(pl1.x[0], pl1.y[0], pl2.x[0], pl2.y[0]);
        for(int i=0; i<pl2.x.length; i++){
            // If the segment joining the two end points crosses the segment joining the two start
            // points, pl2 runs against pl1 and is copied as is; otherwise it is copied reversed.
            // For pl1 (0,0)-(10,0) and pl2 (0,1)-(10,1) the segments don't cross, so pl2 is added
            // from (10,1) back to (0,1).
            if (line1.intersectsLine(line2)){
                x[pl1.x.length+i] = pl2.x[i];
                y[pl1.x.length+i] = pl2.y[i]; 
             }
            else{
                x[pl1.x.length+i] = pl2.x[pl2.x.length-i-1];
                y[pl1.x.length+i] = pl2.y[pl2.x.length-i-1]; 
            }
        }
        x[nPoint-1] = pl1.x[0];
        y[nPoint-1] = pl1.y[0];
        // update the bounding box of the PolygonDEM
        boundingBox = new BoundingBox(x, y);
    }
    
    public static PolygonDem generateByLines(Polyline pl1, Polyline pl2, Polyline pl3, Polyline pl4){
        Polyline pl1Cut = pl1.cutByLines(pl4, pl2);
        Polyline pl2Cut = pl2.cutByLines(pl1, pl3);
        Polyline pl3Cut = pl3.cutByLines(pl2, pl4);
        Polyline pl4Cut = pl4.cutByLines(pl3, pl1);
        if (pl1Cut==null || pl2Cut==null || pl3Cut==null || pl4Cut==null)
            return null;
        PolygonDem poly = new PolygonDem();
        // One point is dropped at each corner that two pieces share: pl2Cut and pl3Cut lose their
        // first point, pl4Cut loses both ends, and pl1Cut's start closes the ring. With four
        // 3-point cuts that is 3+2+2+1+1 = 9 = 12-3.
        poly.nPoint = pl1Cut.nPoint + pl2Cut.nPoint + pl3Cut.nPoint + pl4Cut.nPoint -3;
        poly.x = new double[poly.nPoint];
        poly.y = new double[poly.nPoint];
        for(int i=0; i<pl1Cut.nPoint; i++){
            poly.x[i] = pl1Cut.x[i];
            poly.y[i] = pl1Cut.y[i];
        }
        for(int i=1; i<pl2Cut.nPoint; i++){
            poly.x[pl1Cut.nPoint+i-1] = pl2Cut.x[i];
            poly.y[pl1Cut.nPoint+i-1] = pl2Cut.y[i];
        }        
        for(int i=1; i<pl3Cut.nPoint; i++){
            poly.x[pl1Cut.nPoint+pl2Cut.nPoint+i-2] = pl3Cut.x[i];
            poly.y[pl1Cut.nPoint+pl2Cut.nPoint+i-2] = pl3Cut.y[i];
        }
        for(int i=1; i<pl4Cut.nPoint-1; i++){
            poly.x[pl1Cut.nPoint+pl2Cut.nPoint+pl3Cut.nPoint+i-3] = pl4Cut.x[i];
            poly.y[pl1Cut.nPoint+pl2Cut.nPoint+pl3Cut.nPoint+i-3] = pl4Cut.y[i];
        }        
        poly.x[poly.nPoint-1] = pl1Cut.x[0];
        poly.y[poly.nPoint-1] = pl1Cut.y[0];
        // update the bounding box of the PolygonDEM
        poly.boundingBox = new BoundingBox(poly.x,poly.y);
        return poly;
    }
}

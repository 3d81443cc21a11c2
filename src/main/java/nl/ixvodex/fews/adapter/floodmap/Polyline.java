/*
 * Holds a labelled open line of x and y vertices read from XML point elements and prepares it for
 * building polygons. resortAndReduceVertices thins the vertices to about twenty, ordered along the
 * longer axis of the line. cutByLines returns the part that lies between the crossings with two
 * other lines, and PolygonDem chains these parts into a polygon. Each method that changes or
 * creates vertices then rebuilds the bounding box from them.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.util.TextUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class Polyline extends VectorShape{
    private String label;
    public Polyline(){super(); nPoint = 0;}
    
    /**
     * Reads every point child in the given namespace in document order; label stays null when the
     * attribute is absent.
     */
    public Polyline(Element el, Namespace ns) throws Exception{
        label = el.getAttributeValue("label");
        List points = el.getChildren("point", ns);
        nPoint = points.size();
        x = new double[nPoint];
        y = new double[nPoint];
        for(int i=0; i<nPoint; i++){
           x[i] = TextUtils.parseFloat(((Element)points.get(i)).getAttributeValue("x"));
           y[i] = TextUtils.parseFloat(((Element)points.get(i)).getAttributeValue("y"));
        } 
        this.boundingBox = new BoundingBox(x,y);
    }
    
    public String getLabel() {
        return label;
    }
    /**
     * Needs at least two vertices and a current bounding box. The sort axis is x when the box is
     * wider than it is tall, else y. The first two original vertices tell whether the line ran up
     * or down that axis.
     */
    public void resortAndReduceVertices(){
        Point2D[] origPoints = new Point2D[x.length];
        for (int i=0; i<x.length; i++)
            origPoints[i] = new Point2D.Double(x[i],y[i]);
        List sortedPoints = new ArrayList(Arrays.asList(origPoints));
        List reducedPoints = new ArrayList();
        boolean order = true;
        if(boundingBox.xMax - boundingBox.xMin >  boundingBox.yMax - boundingBox.yMin){
            if (x[1]>x[0]) order=true;
            else order=false;
            Collections.sort(sortedPoints, new Point2DComparator(true));
        }
        else{
            if (y[1]>y[0]) order=true;
            else order=false;
            Collections.sort(sortedPoints, new Point2DComparator(false));
        }
        // Keeps every step-th sorted point plus the last one; with 45 points the step is 2, giving
        // indices 0 to 42 and then 44, so 23 points.
        int step = Math.max(origPoints.length/20,1);
        for (int i=0; i<sortedPoints.size()-1; i=i+step)
            reducedPoints.add(sortedPoints.get(i));
        reducedPoints.add(sortedPoints.get(sortedPoints.size()-1));
        // create reduced polyline
        nPoint = reducedPoints.size();
        x = new double[nPoint];
        y = new double[nPoint];
        // reorder the points if needed
        for(int i=0; i<nPoint; i++){
            // When the original line ran toward smaller values on the sort axis, the sorted points
            // are copied backwards so the line keeps its direction.
            if (order){
             x[i] = ((Point2D)reducedPoints.get(i)).getX();
             y[i] = ((Point2D)reducedPoints.get(i)).getY();}
            else{
             x[i] = ((Point2D)reducedPoints.get(nPoint-i-1)).getX();
             y[i] = ((Point2D)reducedPoints.get(nPoint-i-1)).getY();}
       } 
        this.boundingBox = new BoundingBox(x,y);
    }
    
    /**
     * Returns the piece of this line from where it crosses pl1 to where it crosses pl2, or null if
     * either is never crossed. Later crossings overwrite earlier ones, so the last matching
     * segment pair is used.
     */
    public Polyline cutByLines(Polyline pl1, Polyline pl2){
        int seg1 = -1, seg2 = -1;
        double newX1=0, newX2=0, newY1=0, newY2=0, dist1=0, dist2=0;
        Polyline pl = new Polyline();
        
        for(int i=0; i<nPoint-1; i++){
            for (int j =0; j<pl1.nPoint-1; j++){
                if(Line2D.Double.linesIntersect(x[i], y[i], x[i+1], y[i+1], pl1.x[j], pl1.y[j], pl1.x[j+1], pl1.y[j+1])){
                    seg1 = i;
                    dist1 = distanceAlong(x[i], y[i], x[i+1], y[i+1], pl1.x[j], pl1.y[j], pl1.x[j+1], pl1.y[j+1]);
                    double lenSeg = Math.sqrt((x[i+1]-x[i])*(x[i+1]-x[i])+(y[i+1]-y[i])*(y[i+1]-y[i]));
                    // A segment shorter than 0.00001 takes its start point as the cut, so the
                    // ratio is never divided by a near-zero length.
                    if (lenSeg < 0.00001){
                        newX1 = x[i];
                        newY1 = y[i];
                    }
                    else{
                        // The cut point lies along the segment at the distance from x[i] to
                        // where it crosses the line through the crossed segment, capped at the
                        // segment end.
                        // For example, a segment from (0,0) to (10,0) cut by the line x=4 gives a
                        // distance of 4, a ratio of 0.4, and the point (4,0).
                        newX1 = x[i] + Math.min(dist1/lenSeg,1) * (x[i+1]-x[i]);
                        newY1 = y[i] + Math.min(dist1/lenSeg,1) * (y[i+1]-y[i]);
                    }
                  
                    }
            }
            for (int j =0; j<pl2.nPoint-1; j++){
                if(Line2D.Double.linesIntersect(x[i], y[i], x[i+1], y[i+1], pl2.x[j], pl2.y[j], pl2.x[j+1], pl2.y[j+1])){
                    seg2 = i;
                    dist2 = distanceAlong(x[i], y[i], x[i+1], y[i+1], pl2.x[j], pl2.y[j], pl2.x[j+1], pl2.y[j+1]);
                    double lenSeg = Math.sqrt((x[i+1]-x[i])*(x[i+1]-x[i])+(y[i+1]-y[i])*(y[i+1]-y[i]));
                    if (lenSeg < 0.00001){
                        newX2 = x[i];
                        newY2 = y[i];
                    }
                    else{
                        newX2 = x[i] + Math.min(dist2/lenSeg,1) * (x[i+1]-x[i]);
                        newY2 = y[i] + Math.min(dist2/lenSeg,1) * (y[i+1]-y[i]);
                    }
                }
            }            
        }        
        if (seg1==-1 || seg2==-1){
            return null;
        }
        else{
            boolean order = true;
            // The cut runs forward along this line when pl2 is crossed on a later segment, or
            // further along the same segment.
            if (seg2 > seg1)
                order = true;
            else if(seg1 == seg2 && dist2 > dist1)
                order = true;
            else 
                order = false;
            // create new polyline, which lies within intersecting lines
            pl.nPoint = 2 + Math.abs(seg2-seg1);
            pl.x = new double[pl.nPoint];
            pl.y = new double[pl.nPoint];
            pl.x[0] = newX1;
            pl.y[0] = newY1;
            
            // For seg1=1 and seg2=3 the result is cut1, x[2], x[3], cut2; for seg1=3 and seg2=1 it
            // is cut1, x[3], x[2], cut2.
            if (order){
                for(int i=0; i<seg2-seg1; i++ ){
                    pl.x[i+1] = x[seg1+i+1];
                    pl.y[i+1] = y[seg1+i+1];
                }
             }
            else{
                for(int i=0; i<seg1-seg2; i++ ){
                    pl.x[i+1] = x[seg1-i];
                    pl.y[i+1] = y[seg1-i]; 
                }
            }

            pl.x[pl.nPoint-1] = newX2;
            pl.y[pl.nPoint-1] = newY2; 
            
            pl.boundingBox = new BoundingBox(pl.x, pl.y);
            return pl;
        }
    }

    /**
     * Distance from (ax,ay) along segment a-b to where it crosses the line through c and d.
     */
    private static double distanceAlong(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy){
        // h0 and h1 are the distances of a and b from the line through c and d. Because the
        // segments cross, the crossing splits a-b in the ratio h0 to h0+h1. The result is zero
        // when both ends lie on that line.
        double h0 = Line2D.ptLineDist(cx, cy, dx, dy, ax, ay);
        double h1 = Line2D.ptLineDist(cx, cy, dx, dy, bx, by);
        if (h0 + h1 == 0)
            return 0;
        return h0 / (h0 + h1) * Point2D.distance(ax, ay, bx, by);
    }
}

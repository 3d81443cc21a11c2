/*
 * Orders Point2D objects by their x coordinate when built with true, otherwise by y, using
 * Double.compare; Polyline sorts its vertices with it along the longer axis of the line.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class Point2DComparator implements Comparator{
    boolean xDir;
    public Point2DComparator(boolean dir)
    {
        xDir = dir;
    }
    
    @Override
    public int compare(Object point1, Object point2){
        double num1, num2;
        if (xDir)
        {
            num1 = ((Point2D)point1).getX();
            num2 = ((Point2D)point2).getX();
        }
        else
        {
            num1 = ((Point2D)point1).getY();
            num2 = ((Point2D)point2).getY();
        }   
        return Double.compare(num1, num2);
    }    
}

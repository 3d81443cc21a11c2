package nl.ixvodex.fews.adapter.floodmap;

import java.awt.geom.Point2D;
import java.util.Comparator;

/*
 * Compare two Point2D objects ing y or x direction
 */
public class Point2DComparator implements Comparator{

	/**
	 * True orders points by x, false orders them by y.
	 */
	boolean xDir;
	/**
	 * choose x or y direction ;
	 * @param bool	xDir
	 */	
	public Point2DComparator(boolean bool){
		xDir = bool;
	}
	/*
	 * Compare two Point2D objects by their x or y position
	 */
	@Override
	public int compare(Object o1, Object o2){
		double c1,c2 ;
		if (xDir) {
			c1 = ((Point2D) o1).getX();
			c2 = ((Point2D) o2).getX();
		} else {
			c1 = ((Point2D) o1).getY();
			c2 = ((Point2D) o2).getY();
		}
		// Double.compare gives a total order that also covers NaN and -0.0, so sorts stay
		// consistent.
		return Double.compare(c1,c2);
	}
}

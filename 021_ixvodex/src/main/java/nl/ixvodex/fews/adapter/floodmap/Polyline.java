package nl.ixvodex.fews.adapter.floodmap;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.util.TextUtils;

import org.jdom.Element;
import org.jdom.Namespace;

public class Polyline extends VectorShape
	{
	private String label; 
	public Polyline()
		{
		nPoint=0;
		}
	/**
	 * Reads one polyline from its "point" children in namespace ns; nPoint is the number of those
	 * children and each x/y attribute is parsed as a float.
	 */
	public Polyline(Element e,Namespace ns) throws Exception
		{
		label=e.getAttributeValue("label");
		List p=e.getChildren("point",ns);
		nPoint=p.size();
		x=new double[nPoint];
		y=new double[nPoint];
		for (int i=0;i<nPoint;i++)
			{
			x[i]=TextUtils.parseFloat(((Element)p.get(i)).getAttributeValue("x"));
			y[i]=TextUtils.parseFloat(((Element)p.get(i)).getAttributeValue("y"));
			}
		boundingBox=new BoundingBox(x,y);
		}
	public String getLabel()
		{
		return label;
		}
	/**
	 * Sorts the vertices along the longest side of the bounding box, keeps the
	 * original direction and thins them out to roughly 20 points.
	 */
	public void resortAndReduceVertices()
		{
		Point2D[] p=new Point2D[x.length];
		for (int i=0;i<x.length;i++)
			{
			p[i]=new Point2D.Double(x[i],y[i]);
			}
		List pl=new ArrayList(Arrays.asList(p));
		List pl2=new ArrayList();
		boolean up;
		if ((boundingBox.xMax-boundingBox.xMin)>(boundingBox.yMax-boundingBox.yMin))
			{
			// The direction is taken from the first two unsorted vertices, so at least two
			// vertices are required; it is used below to reverse the sorted list back into that
			// direction.
			up=(x[1]>x[0]);
			Collections.sort(pl,new Point2DComparator(true));
			}
		else
			{
			up=(y[1]>y[0]);
			Collections.sort(pl,new Point2DComparator(false));
			}
		// Example: 45 vertices give step 2, keeping indices 0, 2, ..., 42 plus the last one, so 23
		// points.
		int step=Math.max((int)(p.length/20),1);
		
		for (int i=0;i<pl.size()-1;i=i+step)
			{
			pl2.add(pl.get(i));
			}
		// The last sorted vertex is always kept, whatever the step.
		pl2.add(pl.get(pl.size()-1));
		nPoint=pl2.size();
		x=new double[nPoint];
		y=new double[nPoint];
		for (int i=0;i<nPoint;i++)
			{
			if (up)
				{
				x[i]=((Point2D)pl2.get(i)).getX();
				y[i]=((Point2D)pl2.get(i)).getY();
				}
			else
				{
				x[i]=((Point2D)pl2.get(nPoint-i-1)).getX();
				y[i]=((Point2D)pl2.get(nPoint-i-1)).getY();
				}
			}
		boundingBox=new BoundingBox(x,y);
		}
	/**
	 * Returns the part of this polyline between its intersections with l1 and l2,
	 * or null when either line does not intersect it.
	 */
	public Polyline cutByLines(Polyline l1,Polyline l2)
		{
		int iIndx1=-1;
		int iIndx2=-1;
		double x1=0,x2=0,y1=0,y2=0;
		double r1=0,r2=0;
		Polyline p=new Polyline();
		// When a line crosses several segments, the last crossing segment found overwrites the
		// earlier one.
		for (int i=0;i<nPoint-1;i++)
			{
			for (int j=0;j<l1.nPoint-1;j++)
				{
				if (Line2D.Double.linesIntersect(x[i],y[i],x[i+1],y[i+1],l1.x[j],l1.y[j],l1.x[j+1],l1.y[j+1]))
					{
					iIndx1=i;
					// The cut point lies r1/d along segment i, where r1 is the distance from vertex
					// i to the crossing along the segment, capped at the segment's end.
					r1=distanceAlong(x[i],y[i],x[i+1],y[i+1],l1.x[j],l1.y[j],l1.x[j+1],l1.y[j+1]);
					double d=Math.sqrt((x[i+1]-x[i])*(x[i+1]-x[i])+(y[i+1]-y[i])*(y[i+1]-y[i]));
					// Segments shorter than 1e-5 use their start vertex, so r1/d never divides by
					// a near-zero length.
					if (d<1.E-5)
						{
						x1=x[i];
						y1=y[i];
						}
					else
						{
						x1=x[i]+Math.min(r1/d, 1)*(x[i+1]-x[i]);
						y1=y[i]+Math.min(r1/d, 1)*(y[i+1]-y[i]);
						}
					}
				}
			for (int j=0;j<l2.nPoint-1;j++)
				{
				if (Line2D.Double.linesIntersect(x[i],y[i],x[i+1],y[i+1],l2.x[j],l2.y[j],l2.x[j+1],l2.y[j+1]))
					{
					iIndx2=i;
					r2=distanceAlong(x[i],y[i],x[i+1],y[i+1],l2.x[j],l2.y[j],l2.x[j+1],l2.y[j+1]);
					double d=Math.sqrt((x[i+1]-x[i])*(x[i+1]-x[i])+(y[i+1]-y[i])*(y[i+1]-y[i]));
					if (d<1.E-5)
						{
						x2=x[i];
						y2=y[i];
						}
					else
						{
						x2=x[i]+Math.min(r2/d, 1)*(x[i+1]-x[i]);
						y2=y[i]+Math.min(r2/d, 1)*(y[i+1]-y[i]);
						}
					}
				}
			}
		if ((iIndx1==-1)|(iIndx2==-1))
			return null;
		boolean increasing;
		if (iIndx2>iIndx1)
			increasing=true;
		else if ((iIndx1==iIndx2)&(r2>r1))
			increasing=true;
		else
			increasing=false;
		// Example: cuts on segments 3 and 5 give the first cut point, vertices 4 and 5, then the
		// second cut point: 4 points.
		p.nPoint=2+Math.abs(iIndx2-iIndx1);
		p.x=new double[p.nPoint];
		p.y=new double[p.nPoint];
		p.x[0]=x1;
		p.y[0]=y1;
		if (increasing)
			{
			for (int i=0;i<iIndx2-iIndx1;i++)
				{
				p.x[i+1]=x[iIndx1+i+1];
				p.y[i+1]=y[iIndx1+i+1];
				}
			}
		else
			{
			// Going backwards copies vertices iIndx1 down to iIndx2+1.
			for (int i=0;i<iIndx1-iIndx2;i++)
				{
				p.x[i+1]=x[iIndx1-i];
				p.y[i+1]=y[iIndx1-i];
				}
			}
		p.x[p.nPoint-1]=x2;
		p.y[p.nPoint-1]=y2;
		p.boundingBox=new BoundingBox(p.x,p.y);
		return p;
		}
	/**
	 * Distance from (ax,ay) along segment a-b to where it crosses the line through c and d.
	 */
	private static double distanceAlong(double ax,double ay,double bx,double by,double cx,double cy,double dx,double dy)
		{
		double h0=Line2D.ptLineDist(cx,cy,dx,dy,ax,ay);
		double h1=Line2D.ptLineDist(cx,cy,dx,dy,bx,by);
		if (h0+h1==0)
			return 0;
		return h0/(h0+h1)*Point2D.distance(ax,ay,bx,by);
		}
	}

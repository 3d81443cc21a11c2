/*
 * Holds vertex arrays and a bounding box; toString writes one 1-based "index x y" row per entry of
 * x, then a NaN row.
 */
package nl.ixvodex.fews.adapter.floodmap;

public class VectorShape
	{
	protected BoundingBox boundingBox;
	public int nPoint;
	public double[] x,y;
	public BoundingBox getBoundingBox()
		{
		return boundingBox;
		}
	public String toString()
		{
		StringBuffer s=new StringBuffer();
		for (int i=0;i<x.length;i++)
			{
			s.append(((i+1)+" "+x[i]+" "+y[i]+"\n"));
			}
		s.append("NaN NaN NaN\n");
		return s.toString();
		}
	}

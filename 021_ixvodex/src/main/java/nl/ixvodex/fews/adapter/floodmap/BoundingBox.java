/*
 * Axis-aligned rectangle holding the coordinate extremes of a point set, which union can combine
 * with another.
 */
package nl.ixvodex.fews.adapter.floodmap;

public class BoundingBox
{
	public double xMin;
	public double xMax;
	public double yMin;
	public double yMax;
	
	private BoundingBox()
	{
		
	}
	
	public BoundingBox(double[] x, double[] y)
	{
		// Starts from the first point, so both arrays need at least one element. Only the first
		// min(x.length, y.length) points count: for example x={3,1,5} and y={2,4} give x from 1 to
		// 3 and y from 2 to 4.
		xMin = xMax = x[0];
		yMin = yMax = y[0];
		for (int i = 1; i < Math.min(x.length,y.length); i++)
		{
			xMin = Math.min (xMin, x[i]);
			xMax = Math.max (xMax, x[i]);
			yMin = Math.min (yMin, y[i]);
			yMax = Math.max (yMax, y[i]);
		}
	}
	
	public BoundingBox union(BoundingBox b)
	{
		BoundingBox union = new BoundingBox();
		union.xMin = Math.min(xMin, b.xMin);
		union.xMax = Math.max(xMax, b.xMax);
		union.yMin = Math.min(yMin, b.yMin);
		union.yMax = Math.max(yMax, b.yMax);
		return union;
	}
	
	@Override
	public String toString()
	{
		String s = "xMin= " + xMin + ", xMax= " + xMax
			+ ",yMin= " + yMin + ", yMax= " + yMax;
		return s;
	}

}

/*
 * Holds a shape's point coordinates as parallel x and y arrays plus a bounding box.
 */
package nl.ixvodex.fews.adapter.floodmap;

public class VectorShape
{
    protected BoundingBox boundingBox;
	public int nPoint;
	public double[] x;
	public double[] y;

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		// Loops over x.length, not nPoint, prints one numbered point per line and ends with a NaN
		// line.
		for (int i = 0; i < x.length; i++)
			result.append((i+1)+" "+x[i]+" "+y[i]+"\n");
		result.append("NaN NaN NaN\n");
		return result.toString();
	}

}

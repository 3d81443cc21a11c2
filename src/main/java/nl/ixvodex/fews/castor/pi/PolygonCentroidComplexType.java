package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the centroid of a PI polygon shape: x, y and an optional z, like a point.
 */
public class PolygonCentroidComplexType extends PolygonPtComplexType {

	public PolygonCentroidComplexType() {
		super();
	}
}

package nl.ixvodex.fews.castor.pi;

/**
 * Castor descriptor for PolygonCentroidComplexType: the attributes of a polygon point.
 */
public class PolygonCentroidComplexTypeDescriptor extends PolygonPtComplexTypeDescriptor {

    public PolygonCentroidComplexTypeDescriptor() {
        super();
    }

    @Override
    public Class getJavaClass() {
        return PolygonCentroidComplexType.class;
    }

    @Override
    public String getXMLName() {
        return "PolygonCentroidComplexType";
    }
}

/*
 * Holds the geodetic datum and the grid definition of a regular grid, and reads and writes them as
 * XML through Castor. The datum is a plain string, and the other fields each carry one way of
 * describing the projection or the grid's placement. Plain getters and setters fill the fields.
 * marshal writes the object to a Writer or a SAX ContentHandler, and the static unmarshal method
 * builds a new instance from a Reader. validate and isValid check the object against the rules
 * Castor has for this class.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class RegularGridComplexTypeChoice implements java.io.Serializable {

    /**
     * Geodetic datum for coordinate system
     */
    private java.lang.String _geoDatum;

    private PolarStereographicGeoDatumComplexType _polarStereographic;

    /**
     * Both rotated poles are held as latitude/longitude pairs of the same type. They are kept
     * apart only by which field, and so which accessor, is used.
     */
    private LatLongComplexType _rotatedNorthPole;

    private LatLongComplexType _rotatedSouthPole;

    private RotatedCartesianComplexType _rotatedCartesian;

    private GridCornersComplexType _gridCorners;

    private GridFirstCellCenterAndCellSize _gridFirstCellCenterAndCellSize;

    public RegularGridComplexTypeChoice() {
        super();
    }

    /**
     * @return Geodetic datum for coordinate system
     */
    public java.lang.String getGeoDatum() {
        return this._geoDatum;
    }

    public GridCornersComplexType getGridCorners() {
        return this._gridCorners;
    }

    public GridFirstCellCenterAndCellSize getGridFirstCellCenterAndCellSize() {
        return this._gridFirstCellCenterAndCellSize;
    }

    public void setGridCorners(GridCornersComplexType gridCorners) {
        this._gridCorners = gridCorners;
    }

    public void setGridFirstCellCenterAndCellSize(GridFirstCellCenterAndCellSize gridFirstCellCenterAndCellSize) {
        this._gridFirstCellCenterAndCellSize = gridFirstCellCenterAndCellSize;
    }

    public PolarStereographicGeoDatumComplexType getPolarStereographic() {
        return this._polarStereographic;
    }

    public RotatedCartesianComplexType getRotatedCartesian() {
        return this._rotatedCartesian;
    }

    public LatLongComplexType getRotatedNorthPole() {
        return this._rotatedNorthPole;
    }

    public LatLongComplexType getRotatedSouthPole() {
        return this._rotatedSouthPole;
    }

    /**
     * Calls validate and returns false if it throws a ValidationException, so callers can test the
     * object without handling the exception. Any other exception from validate still propagates.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Hands the whole object to Castor's static Marshaller, which writes it as XML to the given
     * Writer. It can fail with the declared MarshalException or ValidationException.
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Same as the Writer overload, but Castor sends the result as SAX events to the handler
     * instead of writing text. That is why this overload may also throw IOException.
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * @param geoDatum Geodetic datum for coordinate system
     */
    public void setGeoDatum(java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    public void setPolarStereographic(PolarStereographicGeoDatumComplexType polarStereographic) {
        this._polarStereographic = polarStereographic;
    }

    public void setRotatedCartesian(RotatedCartesianComplexType rotatedCartesian) {
        this._rotatedCartesian = rotatedCartesian;
    }

    public void setRotatedNorthPole(LatLongComplexType rotatedNorthPole) {
        this._rotatedNorthPole = rotatedNorthPole;
    }

    public void setRotatedSouthPole(LatLongComplexType rotatedSouthPole) {
        this._rotatedSouthPole = rotatedSouthPole;
    }

    /**
     * Castor reads XML from the reader and builds an object of this class, which is then cast to
     * this type. Parse or mapping errors come out as MarshalException or ValidationException.
     */
    public static RegularGridComplexTypeChoice unmarshalRegularGridComplexTypeChoice(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (RegularGridComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RegularGridComplexTypeChoice.class, reader);
    }

    /**
     * Creates a new Castor Validator on each call and checks this object. A failed check surfaces
     * as the thrown ValidationException.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
